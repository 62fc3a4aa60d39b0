/*
 * Declares a tag and value pair carried with a message, read and written through getters and
 * setters; the new-value accessors are deprecated.
 */
package com.seldevia.services.message;

/**
 * Defines IUserData interface
 * 
 */
public interface IUserData {

	public String getUserTag();

	public void setUserTag(String userTag);

	public String getUserValue();

	public void setUserValue(String userValue);

	@Deprecated
	public String getUserNewValue();

	@Deprecated
	public void setUserNewValue(String userNewValue);

}
