package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

/**
 * Comments found by ICommentManager2.getComments, read one at a time: each row holds the
 * attributes the filter selected.
 */
public interface ICommentList
{
	/**
	 * Moves to the next row and returns false once no row is left.
	 */
	public boolean next() throws DfException;
	public IDfTypedObject getTypedObject() throws DfException;
	public void close() throws DfException;
}
