/*
 * Holds one route of a message as a plain mutable bean with no checks on its values. The
 * message-file reader fills one for each route section of the file.
 */
package com.seldevia.message.common;

import com.seldevia.services.message.IRouteData;

/**
 * A route of a message: an address and how the message went to or came from it (IRouteData.ROUTE_TYPE_...).
 */
public class RouteData implements IRouteData
{
    private int m_routeType;
    private String m_messageSource;
    private String m_messageAddressId;
    private String m_messageAddress;

    public int getRouteType()
    {
        return m_routeType;
    }

    public void setRouteType(int type)
    {
        m_routeType = type;
    }

    public String getMessageSource()
    {
        return m_messageSource;
    }

    public void setMessageSource(String source)
    {
        m_messageSource = source;
    }

    public String getMessageAddressId()
    {
        return m_messageAddressId;
    }

    /**
     * May stay null or empty; RouteTable.saveEntry then looks the id up by the address text
     * instead.
     */
    public void setMessageAddressId(String addressId)
    {
        m_messageAddressId = addressId;
    }

    public String getMessageAddress()
    {
        return m_messageAddress;
    }

    public void setMessageAddress(String address)
    {
        m_messageAddress = address;
    }
}
