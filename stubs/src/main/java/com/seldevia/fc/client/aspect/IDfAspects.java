/*
 * Stand-in for the platform's client library: attaching an aspect with a callback.
 */
package com.seldevia.fc.client.aspect;

import com.seldevia.fc.common.DfException;

public interface IDfAspects
{
    /**
     * Attaches the aspect as IDfPersistentObjectInternal.attachAspect does, then hands the aspect-class object to
     * the callback; an exception of the callback that is no DfException comes back wrapped in one.
     */
    void attachAspect(String aspectName, IDfAttachAspectCallback callback) throws DfException;
}
