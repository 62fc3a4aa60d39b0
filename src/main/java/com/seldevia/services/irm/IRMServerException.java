/*
 * Signals a server-side IRM failure; wrapping a Throwable makes its message the single argument of
 * the general server message.
 */
package com.seldevia.services.irm;

public class IRMServerException extends IRMException
{
	private static final long serialVersionUID = 1L;
	public static final String IRMGeneralServerMessage = "IRM_E_SERVER_EXCEPTION";

	protected IRMServerException(String message, Object[] args)
	{
		super(message, args);
	}

	/**
	 * cause must be non-null, because its message is read while building the arguments.
	 */
	public IRMServerException(Throwable cause)
	{
		super("IRM_E_SERVER_EXCEPTION",
				new Object[]
				{ cause.getMessage() }, cause);
	}
}
