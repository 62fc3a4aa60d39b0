/*
 * Holds a profile type string that the constructor sets once and getType returns.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.dam.df.transform.IProfileType;

public class ProfileTypeImpl implements IProfileType
{

    public ProfileTypeImpl(String type)
    {
        m_type = null;
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }

    private String m_type;
}
