package com.seldevia.message.common;

import com.seldevia.services.message.IUserData;

/**
 * A user tag of a message with its value (and, for an update, the new value).
 */
public class UserData implements IUserData
{
    private String m_userTag;
    private String m_userValue;
    /**
     * Per the class comment, only an update carries this value, which replaces the user value.
     */
    private String m_userNewValue;

    public String getUserTag()
    {
        return m_userTag;
    }

    public void setUserTag(String userTag)
    {
        m_userTag = userTag;
    }

    public String getUserValue()
    {
        return m_userValue;
    }

    public void setUserValue(String value)
    {
        m_userValue = value;
    }

    public String getUserNewValue()
    {
        return m_userNewValue;
    }

    public void setUserNewValue(String newValue)
    {
        m_userNewValue = newValue;
    }
}
