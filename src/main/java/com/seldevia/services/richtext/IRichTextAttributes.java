package com.seldevia.services.richtext;

import com.seldevia.fc.common.DfException;

import java.util.List;

/**
 * This interface is to support richtext attributes for persistent objects of
 * any type.
 */
public interface IRichTextAttributes
{
	List<String> getRichTextAttributeNames() throws DfException;
	/**
	 * attrName takes one of the names listed by getRichTextAttributeNames.
	 */
	IRichText getRichText(String attrName)throws DfException;
}
