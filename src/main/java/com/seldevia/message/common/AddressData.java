package com.seldevia.message.common;

import com.seldevia.services.message.IMessageAddressData;

/**
 * An e-mail address and the id of its dm_message_address row. Two address data are the same address
 * when their address texts are equal.
 */
public class AddressData implements IMessageAddressData
{
    private String m_addressId;
    private String m_address;

    public String getAddressId()
    {
        return m_addressId;
    }

    public void setAddressId(String addressId)
    {
        m_addressId = addressId;
    }

    public String getAddress()
    {
        return m_address;
    }

    public void setAddress(String address)
    {
        m_address = address;
    }

    /**
     * Only the address text counts, not the id, so a stored copy and a not yet stored copy of one
     * address are equal and a Set keeps only one of them.
     */
    public boolean equals(Object other)
    {
        return other instanceof AddressData && String.valueOf(m_address).equals(String.valueOf(((AddressData) other).m_address));
    }

    /**
     * Hashes the same text that equals compares, as hash sets require.
     */
    public int hashCode()
    {
        return String.valueOf(m_address).hashCode();
    }
}
