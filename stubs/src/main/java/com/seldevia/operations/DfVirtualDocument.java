/*
 * Stand-in for the platform's client library: a virtual document opened on a sysobject. A node's children are
 * the parts of its object (dmr_containment rows, by order_no), as stored.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class DfVirtualDocument implements IDfVirtualDocument
{
    private final IDfSysObject root;

    public DfVirtualDocument(IDfSysObject root)
    {
        this.root = root;
    }

    public IDfVirtualDocumentNode getRootNode() { return new Node(root); }

    private final class Node implements IDfVirtualDocumentNode
    {
        private final IDfSysObject object;
        private List<IDfSysObject> children;

        Node(IDfSysObject object)
        {
            this.object = object;
        }

        public IDfSysObject getSelectedObject() { return object; }

        public int getChildCount() throws DfException { return children().size(); }

        public IDfVirtualDocumentNode getChild(int index) throws DfException { return new Node(children().get(index)); }

        private List<IDfSysObject> children() throws DfException
        {
            if (children != null)
                return children;
            IDfSession session = object.getSession();
            List<IDfId> ids = new ArrayList<>();
            IDfCollection c = new DfQuery("select component_id from dmr_containment where parent_id = '"
                + object.getObjectId().getId() + "' order by order_no").execute(session, IDfQuery.DF_READ_QUERY);
            try {
                while (c.next())
                    ids.add(c.getId("component_id"));
            } finally {
                c.close();
            }
            children = new ArrayList<>();
            for (IDfId id : ids)
                children.add((IDfSysObject) session.getObject(id));
            return children;
        }
    }
}
