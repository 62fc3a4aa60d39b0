/*
 * Stand-in for the platform's client library: no object has the id asked for.
 */
package com.seldevia.fc.client;

public class DfIdNotFoundException extends DfObjectNotFoundException
{
    public DfIdNotFoundException(String message, Object[] args)
    {
        super(message, args);
    }
}
