/*
 * Stand-in for the platform's client library: no object has the id asked for.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfIdNotFoundException extends DfException
{
    public DfIdNotFoundException(String message, Object[] args)
    {
        super(message, args);
    }
}
