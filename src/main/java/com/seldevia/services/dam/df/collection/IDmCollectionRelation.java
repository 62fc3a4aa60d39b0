/*
 * Declares the setters for a collection relation. One group sets the item's full format, page
 * modifier and page, and a parallel group sets the same three values for the source. Separate
 * setters cover a numeric status and a temporary flag.
 */
package com.seldevia.services.dam.df.collection;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfRelation;

import java.io.Serializable;

/**
 *  This interface represents the relation from a collection to a rendition 
 *  object within Documentum.
 */
public interface IDmCollectionRelation extends IDfRelation, IDfBusinessObject, Serializable
{
	/**
	 * These four status codes are the values meant for setStatus; they run from 0 to 3.
	 */
	public static final int STATUS_EXISTING = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_TRANSFORMABLE = 2;
	public static final int STATUS_NON_TRANSFORMABLE = 3;
	
	public void setFullFormat(String format);
	public void setPageModifier(String desc);
	public void setPage(int page);
	
	/**
	 * These mirror the three setters above but apply to the source side of the relation.
	 */
	public void setSrcFullFormat(String format);
	public void setSrcPageModifier(String desc);
	public void setSrcPage(int page);
	
	public void setStatus(int status);
	
	public void setIsTemporary(boolean temp);
}
