package com.seldevia.services.message;

// API to help expose methods to get and set address data for email address
// objects stored in an object repository.  It is used to encapsulate
// the registration data for a single email address.
public interface IMessageAddressData {
  /**
   * The address ID is a string, unlike the IDfId used by IMessageIdentities.
   */
  public String getAddressId();
  public void setAddressId(String addressId);
  public String getAddress();
  public void setAddress(String address);
}
