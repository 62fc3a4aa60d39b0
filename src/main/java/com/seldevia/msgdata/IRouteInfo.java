/*
 * Holds one address entry of a message: an email address, its id, the message source and an int
 * route type.
 */
package com.seldevia.msgdata;

public interface IRouteInfo
{
    /**
     * These are the route type codes; setRouteType accepts any int, so these five values are only
     * the named choices.
     */
    public final static int ROUTE_TYPE_TO               = 1;
    public final static int ROUTE_TYPE_FROM             = 2;
    public final static int ROUTE_TYPE_CC               = 3;
    public final static int ROUTE_TYPE_BCC              = 4;
    public final static int ROUTE_TYPE_DIST_LIST        = 5;

    public int getRouteType();
    public void setRouteType(int routeType);
    public String getMessageSource();
    public void setMessageSource(String messageSource);
    public String getEmailAddressId();
    public void setEmailAddressId(String emailAddressId);
    public String getEmailAddress();
    public void setEmailAddress(String emailAddress);


}
