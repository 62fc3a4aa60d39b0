/*
 * Stand-in for the platform's sync library: a synchronization failed.
 */
package com.seldevia.util.synchronization;

public class SyncServiceException extends Exception
{
    public SyncServiceException(String message)
    {
        super(message);
    }

    public SyncServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
