/*
 * Stand-in for the platform's client library: an object stored in the repository.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfPersistentObject extends IDfTypedObject
{
    void save() throws DfException;

    void destroy() throws DfException;

    void revert() throws DfException;

    /** Reads the stored state again; false for an object not saved yet. */
    boolean fetch(String typeName) throws DfException;

    IDfType getType() throws DfException;

    int getVStamp() throws DfException;

    boolean isNew() throws DfException;

    /** Whether the object holds changes not stored yet. */
    boolean isDirty() throws DfException;

    // Relations (dm_relation)

    IDfCollection getChildRelatives(String relationName) throws DfException;

    IDfCollection getParentRelatives(String relationName) throws DfException;

    IDfRelation addChildRelative(String relationName, IDfId childId, String childLabel, boolean permanentLink,
                                 String description) throws DfException;

    void removeChildRelative(String relationName, IDfId childId, String childLabel) throws DfException;
}
