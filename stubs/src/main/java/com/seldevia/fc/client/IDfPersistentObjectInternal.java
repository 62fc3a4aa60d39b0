/*
 * Stand-in for the platform's client library: the aspects of a stored object.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfPersistentObjectInternal
{
    /** Attaches the aspect; the result is the same object (the same state) as an instance of the aspect's class. */
    IDfPersistentObject attachAspect(String aspectName) throws DfException;

    void detachAspect(String aspectName) throws DfException;
}
