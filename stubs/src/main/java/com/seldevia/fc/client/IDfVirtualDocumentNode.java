/*
 * Stand-in for the platform's client library: a node of a virtual document: the object chosen for it and
 * its child nodes.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfVirtualDocumentNode
{
    IDfSysObject getSelectedObject() throws DfException;

    int getChildCount() throws DfException;

    IDfVirtualDocumentNode getChild(int index) throws DfException;
}
