package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.dam.df.transform.IParameterContentAttribute;

/**
 * This class implements IParameterContentAttribute interface. It holds the
 * name, the token and the value of one content attribute of a
 * transformation profile parameter.
 *
 * @see com.seldevia.services.dam.df.transform.IParameterContentAttribute
 */
public class ParameterContentAttributeImpl implements IParameterContentAttribute
{
    /**
     * A fixed serial version keeps stored instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String m_name;
    private String m_token;
    private String m_value;

    /**
     * This constructor creates a content attribute instance from scratch.
     *
     * @param name the name of the attribute (ex: ContentObjectId)
     * @param token the token of the attribute (ex: doc_token_contentObjectId)
     * @param value the value of the attribute
     */
    public ParameterContentAttributeImpl(String name, String token, String value)
    {
        // Values are kept as given. Null name, token or value are not rejected.
        m_name = name;
        m_token = token;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setToken(String token)
    {
        m_token = token;
    }

    public void setValue(String value)
    {
        m_value = value;
    }
}
