package com.seldevia.services.message;

/**
 *  this class provides a storage object for the to,cc,bcc,from,aditional from,distribution lists addresses for a message.
 */
public interface IRouteData    {
    /**
     *  public constant returns the routeType for To addresses
     */
    int ROUTE_TYPE_TO = 1;

    /**
     *  public constant returns the routeType for From addresses
     */
    int ROUTE_TYPE_FROM = 2;

    /**
     *  public constant returns the routeType for CC addresses
     */
    int ROUTE_TYPE_CC = 3;

    /**
     *  public constant returns the routeType for BCC addresses
     */
    int ROUTE_TYPE_BCC = 4;

    /**
     *  public constant returns the routeType for Distribution List
     */
    int ROUTE_TYPE_DIST_LIST = 5;

    /**
     *  public constant returns the routeType for Additional From address
     */
    int ROUTE_TYPE_AID = 6;

    /**
     *  public method returns the routeType of this route
     */
    int getRouteType();

    /**
     *  public method sets the routeType of this route, one of the ROUTE_TYPE_* constants
     */
    void setRouteType(int routeType);

    /**
     *  public method returns the messageSource
     */
    String getMessageSource();

    /**
     *  public method sets the messageSource
     */
    void setMessageSource(String messageSource);

    /**
     *  public method returns the messageAddressId (AddressLink) of this address
     */
    String getMessageAddressId();

    /**
     *  public method sets the messageAddressId (AddressLink)
     */
    void setMessageAddressId(String messageAddressID);

    /**
     *  public method returns the messageAddress
     */
    String getMessageAddress();

    /**
     *  public method sets the messageAddress
     */
    void setMessageAddress(String messageAddress);

    /**
     *  public method returns the RouteBitMask
     */
    RouteBitMask getRouteBitMask();

    /**
     *  public method sets the RouteBitMask
     */
    void setRouteBitMask(RouteBitMask routeBitMask);

}
