/*
 * Stand-in for the platform's client library: a virtual document opened on a sysobject. A node's children are
 * the parts of its object (dmr_containment rows, by order_no); with a version label, a part is the version of the
 * part's chronicle holding that label (the part as stored when none does).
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
    private final String versionLabel;

    /** The virtual document of the object, its parts bound to the versions of that label (null: as stored). */
    public DfVirtualDocument(IDfSysObject root, String versionLabel)
    {
        this.root = root;
        this.versionLabel = versionLabel == null || versionLabel.isEmpty() ? null : versionLabel;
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
            for (IDfId id : ids) {
                IDfSysObject part = (IDfSysObject) session.getObject(id);
                if (versionLabel != null) {
                    IDfSysObject bound = (IDfSysObject) session.getObjectByQualification(
                        "dm_sysobject (all) where i_chronicle_id = '" + part.getChronicleId().getId()
                        + "' and any r_version_label = '" + versionLabel.replace("'", "''") + "'");
                    part = bound == null ? part : bound;
                }
                children.add(part);
            }
            return children;
        }
    }
}
