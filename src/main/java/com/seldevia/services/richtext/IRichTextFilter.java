package com.seldevia.services.richtext;

import com.seldevia.fc.common.IDfProperties;

/**
 * User exit to filter rich text body.
 */
public interface IRichTextFilter
{
	/**
	 * Called for each tag; RichTextFilter returns the properties unchanged as the pass-through
	 * case.
	 */
	public IDfProperties onTag(IRichText comments, String in_strAttrName, IDfProperties in_props);
	public String onBodyTag(IRichText comments, String in_strAttrName, String in_strBody);
}
