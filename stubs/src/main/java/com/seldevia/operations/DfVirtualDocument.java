/*
 * Stand-in for the platform's client library: a virtual document opened on a sysobject. The export operation
 * exports its root object.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;

public class DfVirtualDocument implements IDfVirtualDocument
{
    final IDfSysObject root;

    public DfVirtualDocument(IDfSysObject root)
    {
        this.root = root;
    }
}
