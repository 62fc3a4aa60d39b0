/*
 * Looks up inbox settings by key in a resource bundle named after this class, which is loaded once
 * on first use and reused for every later lookup.
 */
package com.seldevia.services.workflow.inbox;

import java.util.ResourceBundle;

public class InboxResources
{
	private static ResourceBundle s_resourceBundle = null;

	public static final String QUICKFLOW_DOC_VERSION = "QUICKFLOW_DOC_VERSION";
	public static final String OPTIONAL_DOC_VERSION = "OPTIONAL_DOC_VERSION";
	public static final String INBOX_QUERY_GROUP_COUNT = "INBOX_QUERY_GROUP_COUNT";
	public static final String ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD = "ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD";

	
	public static String getString(String key)
	{
		// A key absent from the bundle makes ResourceBundle.getString throw
		// MissingResourceException rather than return null.
		return getResourceBundle().getString(key);
	}
		
	/**
	 * Synchronized so that threads making the first call at the same time load the bundle only
	 * once.
	 */
	public static synchronized ResourceBundle getResourceBundle()
	{
		if (s_resourceBundle == null)
		{
			s_resourceBundle = ResourceBundle.getBundle(InboxResources.class.getName());
		}
		return s_resourceBundle;
	}
}
