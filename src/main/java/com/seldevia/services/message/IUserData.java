package com.seldevia.services.message;

// API to help expose methods to get and set value data for generic
// string property data stored in an object repository.  It is used to
// encapsulate the user data for a single string property.
public interface IUserData {
  public String getUserTag();
  public void setUserTag(String userTag);
  // gets the user parameter that has the given tag (ie. "subject")
  public String getUserValue();
  public void setUserValue(String value);
  /**
   * The new value sits beside the current one, so an update can name both the old value and the
   * new value.
   */
  public String getUserNewValue();
  public void setUserNewValue(String newValue);
}
