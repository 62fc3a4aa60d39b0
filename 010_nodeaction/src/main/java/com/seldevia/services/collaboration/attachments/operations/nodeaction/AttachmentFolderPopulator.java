/*
 * Extends a delete operation's populator so that deleting an object with an attachments aspect
 * also deletes its attachments folder. process checks both interfaces, resolves the folder by id
 * through the object's session, and adds it to the same delete operation with deep-folder deletion
 * forced on. The object is then flagged as being inside a delete operation. It always returns
 * null.
 */
package com.seldevia.services.collaboration.attachments.operations.nodeaction;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.populators.DfPopulator;
import com.seldevia.services.collaboration.priv.IAttachmentsAspectInternal;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

public class AttachmentFolderPopulator extends DfPopulator implements IDfBusinessObject {
    public String getVendorString() {
        return "EMC|Documentum";
    }

    public String getVersion() {
        return "6.7.0000.0211";
    }

    public boolean isCompatible(String name) {
        return IDfBusinessObjectImpl.isCompatible(name);
    }

    public boolean supportsFeature(String feature) {
        // Matches only the exact name "AttachmentFolderPopulator"; a null feature throws
        // NullPointerException.
        return feature.equals("AttachmentFolderPopulator") ? true : false;
    }

    @Override
    public IDfOperationNode process(Object object) throws DfException {
        if (object instanceof IDfSysObject && object instanceof IAttachmentsAspectInternal) {
            IDfSysObject sysObj = (IDfSysObject) object;
            IAttachmentsAspectInternal attAspect = (IAttachmentsAspectInternal) object;
            IDfId folderId = attAspect.getAttachmentsFolderId();
            // A folder id that is not a valid object id skips both the folder lookup and the flag.
            if (folderId.isObjectId()) {
                IDfSysObject folder = (IDfSysObject) sysObj.getSession().getObject(folderId);
                recursiveAddFolder(folder);
                sysObj.setBoolean("_dcs_inside_delete_op",true);
            }
        }
        return null;
    }

    private void recursiveAddFolder(IDfSysObject folderId) throws DfException {
        // The cast assumes this populator serves a delete operation; any other operation throws
        // ClassCastException.
        IDfDeleteOperation operation = (IDfDeleteOperation) getOperation();
        boolean deepFolders = operation.getDeepFolders();
        try {
            // always delete the attachment folder content, regardless whether the action wants to delete the deep folders
            operation.setDeepFolders(true);
            operation.add(folderId);
        } finally {
            // Restoring here keeps the caller's deep-folder setting even when add throws.
            operation.setDeepFolders(deepFolders);
        }
    }
}
