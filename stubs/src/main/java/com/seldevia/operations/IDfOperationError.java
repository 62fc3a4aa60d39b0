/*
 * Stand-in for the platform's client library: an error an operation collected.
 */
package com.seldevia.operations;

public interface IDfOperationError
{
    String getMessage();

    /** The exception that made the error. */
    Throwable getException();
}
