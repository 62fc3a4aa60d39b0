package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

/**
 * An interface containing methods for manipulating typed objects. These are typed objects
 * created with the service object manager. Each different type of object will provide its own
 * implementation, and method calls are routed to the correct implementation.
 * 
 */
public interface ITypedObject {

	/**
	 * Set a value onto the bound object under a specified attribute.
	 * 
	 * @param attribute
	 *            A string containing the attribute name.
	 * @param type
	 *            The IDfType for the attribute.
	 * @param value
	 *            A string representation of the value.
	 * @param over
	 *            An array of objects that might provide additional information.
	 */
	public void setRawValue(String attribute, int type, String value, Object[] over)
			throws DfException;

	/**
	 * Return the session associated with the object.
	 * 
	 * @return The session that is attached to the object.
	 */
	public IDfSession getSession() throws DfException;
}
