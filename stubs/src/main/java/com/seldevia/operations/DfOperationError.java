/*
 * Stand-in for the platform's client library: an error an operation collected (the exception's message).
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

class DfOperationError implements IDfOperationError
{
    private final DfException exception;

    DfOperationError(DfException exception)
    {
        this.exception = exception;
    }

    public String getMessage() { return exception.getMessage(); }

    public Throwable getException() { return exception; }
}
