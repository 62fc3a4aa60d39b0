package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableColumn;

/**
 * Additional functions for an IDataTableColumn
 * 
 */
public interface IDataTableColumnInternal extends IDataTableColumn
{

	/**
	 * Initialize the column with all the data at once. This should not be called
	 * if the column is not new
	 *
	 */ 
	public void initData(com.seldevia.services.collaboration.priv.ColumnDef def) throws DfException;
	
	
	/**
	 * Get the underlying column attribute name
	 */
	public String getAttribute();
	
	/**
	 * Set the underlying column attribute name
	 * @param attribute
	 */
	public void setAttribute(String attribute);
		
	/**
	 * Get the underlying old column attribute name.  on an edit, 
	 * the old one is needed for SQL
	 */
	public String getOldAttribute();
		
	/**
	 * Get the old type.   on an edit, the old type is needed for SQL
	 */
	public int getOldType();
}
