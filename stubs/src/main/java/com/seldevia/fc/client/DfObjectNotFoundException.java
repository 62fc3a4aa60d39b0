/*
 * Stand-in for the platform's client library: the object asked for does not exist (see
 * DfIdNotFoundException, the one getObject throws for an unknown id).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfObjectNotFoundException extends DfException
{
    public DfObjectNotFoundException(String message, Object[] args)
    {
        super(message, args);
    }
}
