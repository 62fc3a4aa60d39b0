/*
 * Stand-in for the platform's client library: a populator, run by an operation on each object added
 * to it (see DfOperation); it may add further objects to the operation.
 */
package com.seldevia.operations.populators;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationNode;

public class DfPopulator
{
    private IDfOperation operation;

    /** Called by the operation the populator works for. */
    public void setOperation(IDfOperation operation)
    {
        this.operation = operation;
    }

    public IDfOperation getOperation()
    {
        return operation;
    }

    /** Looks at an object added to the operation; the plain populator adds nothing. */
    public IDfOperationNode process(Object object) throws DfException
    {
        return null;
    }
}
