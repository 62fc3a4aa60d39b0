/*
 * Stand-in for the platform's client library: the aspect members of a stored object, as the
 * object itself serves them (see DfPersistentObject).
 */
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IPersistentObject
{
    IDfPersistentObject attachAspect(String aspectName) throws DfException;

    void detachAspect(String aspectName) throws DfException;

    /** The names (String) of the attached aspects, as r_aspect_name holds them. */
    IDfList getAspects() throws DfException;

    void save() throws DfException;
}
