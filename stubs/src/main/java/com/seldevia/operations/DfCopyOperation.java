/*
 * Stand-in for the platform's client library: the copy operation. execute copies each object added into
 * the destination folder: a new object (new id, its own chronicle, the content copied) made by the object's
 * saveAsNew (so the hooks of its class run), filed in the destination folder only. A deep folder (see
 * DfOperation) is copied with its contents (their current versions), each level into the new folder.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public class DfCopyOperation extends DfOperation implements IDfCopyOperation
{
    private IDfId destinationFolderId;

    public DfCopyOperation() throws DfException
    {
        super("copy");
    }

    public void setDestinationFolderId(IDfId folderId) { this.destinationFolderId = folderId; }

    public boolean execute() throws DfException
    {
        return execute(nodes);
    }

    void run(Node node, boolean deep) throws DfException
    {
        IDfSysObject object = node.object;
        if (destinationFolderId == null || destinationFolderId.isNull())
            throw new DfException("DM_OPERATION_E_NO_DESTINATION: the copy of {0} has no destination folder",
                                  new Object[] {object.getObjectId().getId()});
        copy(object, destinationFolderId, deep);
    }

    private void copy(IDfSysObject object, IDfId folderId, boolean deep) throws DfException
    {
        IDfSession session = object.getSession();
        List<IDfId> contents = deep && isFolder(object) ? contents(object, false) : List.of();
        IDfSysObject copy = (IDfSysObject) session.getObject(object.saveAsNew(false));
        copy.removeAll("i_folder_id");
        copy.link(folderId.getId());
        copy.save();
        for (IDfId id : contents)
            copy((IDfSysObject) session.getObject(id), copy.getObjectId(), true);
    }
}
