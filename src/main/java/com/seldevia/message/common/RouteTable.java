package com.seldevia.message.common;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.message.IRouteData;

/**
 * A route of an archived message (a dm_message_route row): the message, the address and the route
 * type. The address's id is looked up when the entry is saved, after the addresses are stored. Two
 * entries are the same route when message, address and type are.
 */
public class RouteTable
{
    private final IDfId m_messageObjectId;
    private final String m_address;
    private final String m_addressId;
    private final int m_routeType;
    private final String m_messageSource;
    private final String m_docbase;

    /**
     * Values are copied from the route now, so later changes to the route do not reach this entry.
     */
    private RouteTable(String docbase, IRouteData route, IDfId messageObjectId)
    {
        // Kept so saveEntry can reach this docbase's address manager and its id cache.
        m_docbase = docbase;
        m_messageObjectId = messageObjectId;
        m_address = route.getMessageAddress();
        m_addressId = route.getMessageAddressId();
        m_routeType = route.getRouteType();
        m_messageSource = route.getMessageSource();
    }

    public static RouteTable createRouteTable(IDfSession session, IRouteData route, IDfId messageObjectId)
        throws DfException
    {
        return new RouteTable(session.getDocbaseName(), route, messageObjectId);
    }

    /** Stores the route; its address must be stored already. */
    public void saveEntry(IDfSession session) throws DfException
    {
        String addressId = m_addressId;
        // An empty id counts as none and falls back to a lookup by address text.
        if (addressId == null || addressId.length() == 0)
            addressId = DocbaseSpecificFactory.getEmailAddressManager(m_docbase).findAddressId(session, m_address);
        // A route row is never saved without an address row to point at.
        if (addressId == null)
            throw new DfException("DM_MESSAGE_E_NO_ADDRESS: the address {0} of a route is not stored", new Object[] {m_address});
        IDfPersistentObject row = session.newObject("dm_message_route");
        row.setId("message_object_id", m_messageObjectId);
        row.setId("address_id", new DfId(addressId));
        row.setInt("route_type", m_routeType);
        row.setString("message_source", m_messageSource);
        row.save();
    }

    /**
     * Message source and address id take no part here; m_messageObjectId must not be null.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof RouteTable))
            return false;
        RouteTable route = (RouteTable) other;
        return m_messageObjectId.equals(route.m_messageObjectId) && String.valueOf(m_address).equals(String.valueOf(route.m_address))
            && m_routeType == route.m_routeType;
    }

    public int hashCode()
    {
        // Built from the same three fields equals compares, so equal entries hash alike.
        return m_messageObjectId.getId().hashCode() * 31 + String.valueOf(m_address).hashCode() + m_routeType;
    }
}
