/*
 * Stand-in for the platform's client library: a virtual document: a sysobject with its parts (dmr_containment),
 * read as a tree of nodes (see com.seldevia.operations.DfVirtualDocument).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVirtualDocument
{
    /** The node of the object the virtual document was opened on. */
    IDfVirtualDocumentNode getRootNode() throws DfException;
}
