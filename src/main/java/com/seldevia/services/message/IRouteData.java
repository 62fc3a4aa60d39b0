package com.seldevia.services.message;

// API to help expose methods to get and set message route data for email
// objects stored in an object repository.  It is used to encapsulate
// the route data for a single message route.  A single message may be
// sent "to" or "from" multiple users.  Care should be taken to
// not store multiple copies of the same user's email address.
public interface IRouteData {

  // type code values
  public static final int ROUTE_TYPE_TO = 1;
  /**
   * The codes run from 1 to 6 with no zero code, so a route type of 0 matches none of them.
   */
  public static final int ROUTE_TYPE_FROM = 2;
  public static final int ROUTE_TYPE_CC = 3;
  public static final int ROUTE_TYPE_BCC = 4;
  public static final int ROUTE_TYPE_DIST_LIST = 5;
  public static final int ROUTE_TYPE_AID = 6;

  // gets the routing type of a message address data object
  public int getRouteType();
  /**
   * Expects one of the ROUTE_TYPE codes above.
   */
  public void setRouteType(int type);

  // gets the source string (not escaped) as received from the mail system
  public String getMessageSource();
  public void setMessageSource(String source);

  // gets the email address objectId
  public String getMessageAddressId();
  /**
   * This ID is a string, like IMessageAddressData.getAddressId.
   */
  public void setMessageAddressId(String addressId);

  // gets the canonical form of the user's email address
  public String getMessageAddress();
  /**
   * Store the canonical form here and keep the raw text in the message source.
   */
  public void setMessageAddress(String address);
}
