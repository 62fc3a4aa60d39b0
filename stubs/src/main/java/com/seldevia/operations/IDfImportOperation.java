/*
 * Stand-in for the platform's client library: importing local files as new docbase objects.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfImportOperation extends IDfOperation
{
    /** Adds a file to import; the node (an IDfImportNode). */
    IDfOperationNode add(String filePath) throws DfException;

    /** The session the objects are made in. */
    void setSession(IDfSession session) throws DfException;

    /** The folder the new objects are linked to. */
    void setDestinationFolderId(IDfId folderId) throws DfException;
}
