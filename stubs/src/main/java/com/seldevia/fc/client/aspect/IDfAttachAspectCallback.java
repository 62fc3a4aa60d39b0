/*
 * Stand-in for the platform's client library: what runs once an aspect is attached (see IDfAspects).
 */
package com.seldevia.fc.client.aspect;

import com.seldevia.fc.client.IDfPersistentObject;

public interface IDfAttachAspectCallback
{
    /** Gets the object as an instance of the aspect's class (the same state as the object attached to). */
    void doPostAttach(IDfPersistentObject object) throws Exception;
}
