/*
 * Base for IRM exceptions whose messages come from a localized resource bundle. Each constructor
 * passes its message and arguments through getMessageHelper. That method asks getLocale for the
 * user's locale, loads the bundle for that locale or the default one, and wraps everything in a
 * MessageHelper handed to DfException. A missing bundle is logged and the helper is built without
 * one, so lack of resources never stops construction. The constructors are protected, so only
 * subclasses create these exceptions.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.impl.MessageHelper;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class IRMException extends DfException
{
	private static final long serialVersionUID = 1L;
	private static final Logger s_logger = Logger.getLogger(IRMException.class);
	private static final String s_bundleName = "com/seldevia/services/irm/IRMExceptionBundle";

	// Looks up the web tier's locale via reflection; null when that class is not available.
	protected static Locale getLocale()
	{
		Locale theLocale = null;
		try
		{
			ClassLoader loader = IRMException.class.getClassLoader();
			Class localeClass = loader
					.loadClass("com.seldevia.web.common.LocaleService");
			if (localeClass == null)
			{
				return null;
			}
			Class[] classes = null;
			// Passing null as the parameter types selects the no-argument getLocale method.
			Method localeMethod = localeClass.getMethod("getLocale", classes);
			if (localeMethod == null)
			{
				return null;
			}
			Object[] objects = null;
			// Invoking on null requires getLocale to be static. Any failure, including a
			// non-Locale result, lands in the catch and yields null.
			theLocale = (Locale) localeMethod.invoke(null, objects);
		} catch (Exception e)
		{
			theLocale = null;
		}
		return theLocale;
	}

	private static MessageHelper getMessageHelper(String message,
			Object[] args)
	{
		Locale userLocale = getLocale();

		ResourceBundle ourBundle = null;

		try
		{
			// With no known locale, the bundle is looked up for the JVM default locale.
			if (userLocale == null)
			{
				ourBundle = ResourceBundle
						.getBundle("com/seldevia/services/irm/IRMExceptionBundle");
			} else
			{
				ourBundle = ResourceBundle
						.getBundle(
								"com/seldevia/services/irm/IRMExceptionBundle",
								userLocale);
			}
		} catch (MissingResourceException e)
		{
			s_logger.error(e);
			ourBundle = null;
		}

		if (ourBundle == null)
		{
			return new MessageHelper(message, args);
		}

		return new MessageHelper(message, args, ourBundle);
	}

	protected IRMException(String message)
	{
		super(getMessageHelper(message, null));
	}

	protected IRMException(String message, Object[] args)
	{
		super(getMessageHelper(message, args));
	}

	protected IRMException(String message, Object[] args, Throwable cause)
	{
		super(getMessageHelper(message, args), cause);
	}
}
