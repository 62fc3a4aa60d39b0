/*
 * Stand-in for the platform's client library: exporting the content of sysobjects to local files.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;

public interface IDfExportOperation extends IDfOperation
{
    /** Adds the object; the node (an IDfExportNode). */
    IDfOperationNode add(IDfSysObject object) throws DfException;

    /** Adds the root object of the virtual document; the node (an IDfExportNode). */
    IDfOperationNode add(IDfVirtualDocument document) throws DfException;

    /** The folder the files go to when their node names no file path; by default the client's export directory. */
    String getDestinationDirectory() throws DfException;

    void setDestinationDirectory(String directory) throws DfException;
}
