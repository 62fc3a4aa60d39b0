package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

import java.util.ResourceBundle;

/**
 * The messages of the collaboration services' error ids (DMC_TOPIC_E_..., DMC_DISCUSSION_E_...,
 * DMC_RICHTEXT_E_...), in the bundle ErrorMessages.properties beside this class.
 */
public final class ErrorMessages
{
	private ErrorMessages()
	{
	}

	// Makes the client library give these ids their messages
	public static void registerBundle()
	{
		// The bundle is found by the class's full name, so ErrorMessages.properties must sit in
		// this package. If it is missing, getBundle throws MissingResourceException.
		DfException.registerMessages(ResourceBundle.getBundle(ErrorMessages.class.getName()));
	}
}
