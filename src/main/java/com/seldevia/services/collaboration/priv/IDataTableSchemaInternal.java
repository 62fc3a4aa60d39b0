package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTableSchema;

/**
 * Additional functions for the Data Table schema interface.
 * 
 */
public interface IDataTableSchemaInternal extends IDataTableSchema
{	
	/**
	 * Get the Id of the static schema object.
	 * @return the schema id.
	 */
	public IDfId getSchemaId();
	
	/**
	 * Increment the counter with the given name if necessary and return the value.
	 * This will fail if the session is not connected as the aspect.  Assumes that
	 * the calling code has checked for an aspect and has called attachAsDTableAspect()
	 * if necessary.
	 * 
	 * @param name The name of the counter. Cannot be null.
	 * @param session The session to use for the counter.
	 * @return the new value.
	 */
	public int incrementAutoNumber(String name, IDfSession session) throws DfException;
	
	/**
	 * Get (but don't increment) the value of a counter.
	 * 
	 * @param name The name of the counter. Cannot be null.
	 * @param session The session to use for the counter.
	 * @return the new value.
	 */
	public int getNextAutoNumber(String name, IDfSession session) throws DfException;
	
	/**
	 * Get the next unused attribute name.Column ids are attribute names in a data table.
	 * 
	 * @return next attribute name
	 */
	public String getNextAttributeName();
	
	/**
	 * set the default acl name and domain 
	 * 
	 * @param aclName - the default acl name
	 * @param aclDomain - the default acl domain 
	 */
	void setACL(String aclName,String aclDomain);
	/**
	 * Reset a schema back to initialized state
	 * 
	 */
	public void reset() throws DfException;
}
