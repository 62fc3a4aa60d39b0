/*
 * Stand-in for the platform's client library: destroying sysobjects.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfDeleteOperation extends IDfOperation
{
    /** Whether a folder added from now on is destroyed with its contents (down to the last level). */
    void setDeepFolders(boolean deepFolders) throws DfException;

    boolean getDeepFolders() throws DfException;

    /** 2: all versions of each object; any other value: the version added. */
    void setVersionDeletionPolicy(int policy) throws DfException;

    IDfOperationNode add(IDfSysObject object) throws DfException;
}
