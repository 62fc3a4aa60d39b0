/*
 * Stand-in for the platform's client library: copying sysobjects into a folder.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCopyOperation extends IDfOperation
{
    /** Whether a folder added from now on is copied with its contents (down to the last level). */
    void setDeepFolders(boolean deepFolders) throws DfException;

    void setDestinationFolderId(IDfId folderId) throws DfException;

    IDfOperationNode add(IDfSysObject object) throws DfException;
}
