/*
 * Pass-through filter: onTag returns the given properties and onBodyTag the given body text, both
 * unchanged.
 */
package com.seldevia.services.richtext;

import com.seldevia.fc.common.IDfProperties;

/**
 * User exit to filter rich text body.
 */
public class RichTextFilter implements IRichTextFilter
{
	public RichTextFilter()
	{}

	public IDfProperties onTag(IRichText comments, String in_strTag, IDfProperties props)
	{
		return props;
	}

	public String onBodyTag(IRichText comments, String in_strTag, String in_strValue)
	{
		return in_strValue;
	}
}
