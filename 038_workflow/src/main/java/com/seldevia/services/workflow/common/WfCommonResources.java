/*
 * Gives lazy, shared access to the resource bundle whose base name is this class's fully qualified
 * name. getString always goes through getResourceBundle, which loads the bundle once under the
 * class lock and caches it.
 */
package com.seldevia.services.workflow.common;

import java.util.ResourceBundle;

public class WfCommonResources {
	public static final String ACTIVITY_INFO_IGNORE_ATTR = "ACTIVITY_INFO_IGNORE_ATTR";
	public static final String TO_BE_RESOLVED_FROM_PROCESS_DATA = "TO_BE_RESOLVED_FROM_PROCESS_DATA";
	
	public static final String COPYRIGHT = "Copyright \251 2002-2007. Sample Vendor Inc.  All Rights Reserved.";
	/**
	 * Stays null until the first getResourceBundle call; after that, the same bundle is reused.
	 */
	private static ResourceBundle			s_resourceBundle		= null;
	
	/**
	 * Retrieve a string resource for the given identifier.
	 * 
	 * @param identifier
	 *            String resource identifier
	 * @return String
	 */
	public static String getString(String identifier) {
		// Throws MissingResourceException when the identifier has no entry in the bundle.
		return getResourceBundle().getString(identifier);
	}
	
	/**
	 * Return a resource bundle for this API (synchronized).
	 * 
	 * @return ResourceBundle
	 */
	public static synchronized ResourceBundle getResourceBundle() {
		// Holding the class lock means concurrent first calls load the bundle only once. A null
		// cached Class is resolved by name, and its name becomes the bundle base name.
		if (s_resourceBundle == null)
			s_resourceBundle = ResourceBundle.getBundle(CLASS$com$documentum$services$workflow$common$WfCommonResources
				== null ? (CLASS$com$documentum$services$workflow$common$WfCommonResources = loadClass("com.seldevia.services.workflow.common.WfCommonResources")).getName()
				: CLASS$com$documentum$services$workflow$common$WfCommonResources.getName());
			return s_resourceBundle;
	}
	
	/* *****************************************************************
	 * Java Compiler compatibility support and other supporting methods.
	 * ***************************************************************** */
	
	static Class CLASS$com$documentum$services$workflow$common$WfCommonResources = null;
	
	/**
	 * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the original
	 * exception as its cause.
	 */
	static Class loadClass(String param) {
		try {
			return Class.forName(param);
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
