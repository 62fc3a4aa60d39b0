/*
 * Stand-in for the platform's client library: the exception of a service or a session manager.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfServiceException extends DfException
{
    public DfServiceException(String message)
    {
        super(message);
    }

    public DfServiceException(String message, Object[] args)
    {
        super(message, args);
    }

    public DfServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
