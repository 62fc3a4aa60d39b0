/*
 * Stand-in for the platform's client library: the checkin operation. execute sets the node's file (if any) as
 * page 0 of each object's primary content and checks the object in (checkinEx) as its next version: numbered as
 * the checkin version says from the object's version number (1.0 when it has none), with the version labels
 * given, locked by the user when the lock is retained (SAME_VERSION: stored in place); the rules of the object's XML
 * application set its attributes from the file (DfXMLUtils.applyRules). The local file is removed after the
 * checkin unless the node keeps it.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;

public class DfCheckinOperation extends DfOperation implements IDfCheckinOperation
{
    private int checkinVersion = NEXT_MINOR;
    private boolean retainLock;
    private IDfSession session;
    private String versionLabels = "";

    public DfCheckinOperation() throws DfException
    {
        super("checkin");
    }

    public void setCheckinVersion(int checkinVersion) { this.checkinVersion = checkinVersion; }

    public void setRetainLock(boolean retainLock) { this.retainLock = retainLock; }

    public void setSession(IDfSession session) { this.session = session; }

    public void setVersionLabels(String versionLabels) { this.versionLabels = versionLabels == null ? "" : versionLabels; }

    public boolean execute() throws DfException
    {
        return execute(nodes);
    }

    Node newNode(IDfSysObject object, boolean deep)
    {
        return new CheckinNode(object, deep);
    }

    void run(Node node, boolean deep) throws DfException
    {
        CheckinNode n = (CheckinNode) node;
        IDfSysObject object = n.object;
        if (session != null && !session.getDocbaseName().equals(object.getSession().getDocbaseName()))
            throw new DfException("DM_OPERATION_E_OTHER_DOCBASE: {0} is not of the docbase {1}",
                                  new Object[] {object.getObjectId().getId(), session.getDocbaseName()});
        if (!object.isCheckedOut())
            throw new DfException("DM_SYSOBJECT_E_NOT_LOCKED: {0} is not checked out",
                                  new Object[] {object.getObjectId().getId()});
        String number = nextNumber(object);
        if (n.filePath != null && !n.filePath.isEmpty()) {
            object.setFileEx(n.filePath, null, 0, null);
            new DfXMLUtils().applyRules(object, n.filePath);
        }
        String labels = versionLabels.isEmpty() ? number : number + "," + versionLabels;
        if (checkinVersion == SAME_VERSION) {
            // the same version: the object is stored in place and keeps its id
            object.save();
            if (!retainLock)
                object.cancelCheckout();
            n.newObjectId = object.getObjectId();
        } else
            n.newObjectId = object.checkinEx(retainLock, n.filePath, labels, null, null, null);
        if (n.filePath != null && !n.filePath.isEmpty() && !n.keepLocalFile)
            new File(n.filePath).delete();
    }

    /** The new version's number, from the object's first numeric label (1.0 when it has none). */
    private String nextNumber(IDfSysObject object) throws DfException
    {
        String current = null;
        for (int i = 0; i < object.getValueCount("r_version_label") && current == null; i++) {
            String label = object.getRepeatingString("r_version_label", i);
            if (label.matches("\\d+(\\.\\d+)*"))
                current = label;
        }
        if (current == null)
            current = "1.0";
        String[] parts = current.split("\\.");
        switch (checkinVersion) {
            case NEXT_MAJOR:
                return (Integer.parseInt(parts[0]) + 1) + ".0";
            case NEXT_MINOR:
                parts[parts.length - 1] = Integer.toString(Integer.parseInt(parts[parts.length - 1]) + 1);
                return String.join(".", parts);
            case SAME_VERSION:
                return current;
            default:
                throw new DfException("DM_OPERATION_E_BAD_CHECKIN_VERSION: unknown checkin version {0}",
                                      new Object[] {checkinVersion});
        }
    }

    static final class CheckinNode extends Node implements IDfCheckinNode
    {
        String filePath;
        boolean keepLocalFile;
        IDfId newObjectId = DfId.DF_NULLID;

        CheckinNode(IDfSysObject object, boolean deep)
        {
            super(object, deep);
        }

        public void setFilePath(String filePath) { this.filePath = filePath; }

        public void setKeepLocalFile(boolean keepLocalFile) { this.keepLocalFile = keepLocalFile; }

        public IDfId getNewObjectId() { return newObjectId; }
    }
}
