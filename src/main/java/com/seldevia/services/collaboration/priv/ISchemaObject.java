package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableSchema;

/**
 * A basic interface for a schema object.
 * 
 */
public interface ISchemaObject extends IDfSysObject {
	
	/**
	 * Get the schema embedded in the object. The base implementation returns null. Some examples
	 * for implementation include a format template and a data table user object.
	 * 
	 * @return The schema or null for the base class.
	 */
	public IDataTableSchema getSchema() throws DfException;

	/**
	 * Return true if the object is an enterprise template, false otherwise.
	 * 
	 * @return true - Enterprise template; false - Personal Template.
	 */
	public boolean isEnterprise() throws DfException;

	/**
	 * Save the schema embedded in the object. If there is no schema, this is a no-op. The base
	 * class does nothing, but other implementations save the schema. If the object is not dirty,
	 * then it does not do anything.
	 */
	public void saveSchema() throws DfException;
}
