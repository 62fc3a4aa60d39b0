package com.seldevia.services.preset.impl;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A container for localized resources.
 */
public class NlsResources {

	// Public Members
	/**
	 * Constructor
	 */
	public NlsResources(Locale locale, String name) {
		m_locale = locale;
		m_bundleName = name;
	}

	public NlsResources(Locale locale, String name, URL[] classLoaderURLs) {
		m_locale = locale;
		m_bundleName = name;

		// Create a new ClassLoader for locating Preset nls properties
		ClassLoader classLoader = new URLClassLoader(classLoaderURLs);
		if (classLoader != null) {
			m_classLoader = classLoader;
		}
	}

	/**
	 * Gets a localized property.
	 * 
	 * @param strName
	 *            Name of the property
	 * @return method returns localized value
	 */
	public String getProperty(String strName) {

		// A missing bundle or key never throws; it yields a marker instead, e.g. "FOO" gives
		// "XXX_FOO_XXX".
		String strValue = null;

		try {
			ResourceBundle resources = getResourceBundle();
			if (resources == null) {
				// Resources not found
				strValue = "XXX_" + strName + "_XXX";
			} else {
				strValue = resources.getString(strName);
			}
		} catch (MissingResourceException mre) {
			strValue = "XXX_" + strName + "_XXX";
		}
		return strValue;
	}

	// Private members
	private ResourceBundle getResourceBundle() {

		// A null bundle name means every lookup returns the marker string.
		if (m_bundleName == null) {
			return null;
		}

		// A found bundle is kept for the life of this object. A missing bundle throws and is not
		// stored, so it is looked up again on each call.
		if (m_nlsProps == null) {
			if (m_classLoader != null) {
				m_nlsProps = ResourceBundle.getBundle(m_bundleName, m_locale,
						m_classLoader);
			} else {
				m_nlsProps = ResourceBundle.getBundle(m_bundleName, m_locale);

			}
		}
		return m_nlsProps;
	}

	// Private members.
	private ResourceBundle m_nlsProps = null;

	private String m_bundleName = null;
	
	private Locale m_locale;

	private ClassLoader m_classLoader = null;
}
