/*
 * Stand-in for the platform's web-services runtime: the checked exception of a web service.
 */
package com.emc.documentum.fs.rt;

public class ServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
