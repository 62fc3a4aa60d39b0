package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableRow;

/**
 * Additional functions for a IDataTableRow
 * 
 */
public interface IDataTableRowInternal {
	
	/**
	 * Copy row data only.   No validation is done here.
	 * 
	 * @param sourceRow
	 */
	
	public void copyRowData(IDataTableRow sourceRow) throws DfException;
	
	/**
	 * Allow the checking of column type on set to be optionally disabled.
	 * 
	 */
	public void setCheckColumnType(boolean bool) throws DfException;
	
	/**
	 * Ignore check out or not.  Public, but used by move and copy.
	 * @param ignore flag
	 */
	public void setIgnoreCheckOut(boolean ignore);

	/**
	 * Update the object name to the provided row value.
	 * 
	 * @param columnName
	 * @param value  two possibilities.  If it is a DfId, 
	 * the rename name will be derived from the object and column.
	 * If the value
	 * is meant to be used directly as a rename, the object name
	 * should be set to null.
	 * @throws DfException
	 */
	public void updateObjectName(String columnName, Object value) throws DfException;
}
