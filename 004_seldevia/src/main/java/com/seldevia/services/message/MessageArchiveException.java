/*
 * Exception type for the message archive service, passing a message, a cause or message parameters
 * on to the DfException base.
 */
package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;

/**
 * Message Archive service general exception class.
 * 
 */
public class MessageArchiveException extends DfException {

	public MessageArchiveException() {
		super();
	}

	public MessageArchiveException(Throwable th) {
		super(th);
	}

	public MessageArchiveException(String message) {
		// A null message is replaced with a single space before it reaches the base class, and the
		// two constructors below do the same.
		super(message == null ? " " : message);
	}

	public MessageArchiveException(String message, Throwable th) {
		super(message == null ? " " : message, th);
	}

	public MessageArchiveException(String message, Object[] params) {
		super(message == null ? " " : message, params);
	}

	@Override
	public String toString() {
		// Returns only getMessage(), without the class name that Throwable.toString adds.
		return getMessage();
	}

}
