/*
 * Stand-in for the platform's client library: attaching an aspect with a callback, and the aspects attached.
 */
package com.seldevia.fc.client.aspect;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfAspects
{
    /**
     * Attaches the aspect as IDfPersistentObjectInternal.attachAspect does, then hands the aspect-class object to
     * the callback; an exception of the callback that is no DfException comes back wrapped in one.
     */
    void attachAspect(String aspectName, IDfAttachAspectCallback callback) throws DfException;

    /** The names (String) of the aspects attached to the object (r_aspect_name). */
    IDfList getAspects() throws DfException;
}
