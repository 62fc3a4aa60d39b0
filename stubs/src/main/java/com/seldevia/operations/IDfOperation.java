/*
 * Stand-in for the platform's client library: an operation on repository objects, run by execute.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfOperation
{
    /** Runs the operation on the objects added; false when an error was collected. */
    boolean execute() throws DfException;

    /** The errors (IDfOperationError) of the last execute. */
    IDfList getErrors() throws DfException;
}
