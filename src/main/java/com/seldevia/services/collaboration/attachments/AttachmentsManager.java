/*
 * Manages attachments folders linked to sysobjects by the attachments aspect. createFolder
 * attaches the aspect if needed, has it set up a new hidden folder, then saves the folder and the
 * object. getFolder asks the aspect for the related folder id. copyFolder deep-copies one object's
 * folder contents into another's folder. The delete methods run a deep delete operation and detach
 * the aspect on success. copyFolder and query take the module session and release it in finally;
 * operation failures surface as a DfException with the first error's message.
 */
package com.seldevia.services.collaboration.attachments;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSingleDocbaseModule;
import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObjectInternal;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.collaboration.priv.IAttachmentsAspectInternal;
import com.seldevia.services.collaboration.priv.IAttachmentsManagerInternal;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

public class AttachmentsManager extends DfSingleDocbaseModule implements
        IAttachmentsManager2, IAttachmentsManagerInternal, IDfBusinessObject
{

    public String getVendorString()
    {
        return "EMC|Documentum";
    }

    public String getVersion()
    {
        return "22.2.0000.0051";
    }

    public boolean isCompatible(String otherVersion)
    {
        return IDfBusinessObjectImpl.isCompatible(otherVersion);
    }

    public boolean supportsFeature(String feature)
    {
        return feature.equals("AttachmentsManager");
    }

    public IDfId createFolder(IDfSysObject sysobj, String strFolderType)
            throws DfException
    {
        if (sysobj == null)
            throw new IllegalArgumentException();
        IDfSession session = sysobj.getSession();
        // An empty type defaults to dm_folder; a type not derived from dm_folder returns DF_NULLID
        // rather than throwing.
        if (strFolderType == null || strFolderType.length() == 0)
            strFolderType = "dm_folder";
        else
        if (!session.getType(strFolderType).isSubTypeOf("dm_folder") && !strFolderType.equals("dm_folder"))
            return DfId.DF_NULLID;
        IDfId folderId = getFolder(sysobj);
        // An existing folder is returned as is, so repeated calls never create a second one.
        if (!folderId.isNull())
            return folderId;
        if (!hasAspectAttached(sysobj))
            sysobj = (IDfSysObject) ((IDfPersistentObjectInternal) sysobj).attachAspect("dmc_attachments_aspect");
        IAttachmentsAspectInternal aspect = (IAttachmentsAspectInternal) sysobj;
        IDfSysObject folder = (IDfSysObject) session.newObject(strFolderType);
        aspect.initFolder(folder);
        folder.setHidden(true);
        // The folder is saved before the object, because the object's save creates the relation
        // that needs the folder's id.
        folder.save();
        sysobj.save();
        return folder.getObjectId();
    }

    public IDfId getFolder(IDfSysObject sysobj)
            throws DfException
    {
        if (sysobj == null)
            throw new IllegalArgumentException();
        IDfSession session = sysobj.getSession();
        IDfId folderId = DfId.DF_NULLID;
        if (hasAspectAttached(sysobj))
        {
            // Re-fetches the object by id and casts it to the internal aspect interface to read
            // the folder id.
            IAttachmentsAspectInternal aspect = (IAttachmentsAspectInternal) session.getObject(sysobj.getObjectId());
            folderId = aspect.getAttachmentsFolderId();
        }
        return folderId;
    }

    public void copyFolder(IDfId fromId, IDfId toId, boolean tempIsWorkCopy)
            throws DfException
    {
        if (fromId == null || toId == null)
            throw new IllegalArgumentException();
        IDfSession session = getSession();
        try
        {
            IDfRelationType type = session.getRelationType("dmc_attachments_relation");
            // Nothing is copied when the relation type reports copy behavior 1 with a permanent
            // link.
            if (type.getCopyBehavior() == 1 && type.getPermanentLink())
                return;
            IDfSysObject source = (IDfSysObject) session.getObject(getFolder((IDfSysObject) session.getObject(fromId)));
            String folderType = source.getType().getName();
            IDfSysObject destination = (IDfSysObject) session.getObject(toId);
            // Uses the source folder's type; if the destination already has a folder, createFolder
            // returns it and the copies go there.
            IDfId newFolderId = createFolder(destination, folderType);
            IDfClientX clientX = new DfClientX();
            IDfCopyOperation copyOp = clientX.getCopyOperation();
            copyOp.setDeepFolders(true);
            copyOp.setDestinationFolderId(newFolderId);
            // Only the source folder's direct children are added; setDeepFolders makes the
            // operation copy any subfolders in full.
            IDfCollection colContent = ((IDfFolder) source).getContents("r_object_id");
            try
            {
                while (colContent.next()) 
                {
                    IDfId objectId = colContent.getId("r_object_id");
                    IDfSysObject obj = (IDfSysObject) session.getObject(objectId);
                    copyOp.add(obj);
                }
            }
            finally
            {
                colContent.close();
            }
            // On failure the first non-null error is rethrown, and the session is still released
            // by the finally block.
            if (!copyOp.execute())
            {
                IDfList errors = copyOp.getErrors();
                handleOperationErrors(errors);
            }
        }
        finally
        {
            releaseSession(session);
        }
    }

    public void deleteFolder(IDfSysObject sysobj, boolean destroy)
            throws DfException
    {
        if (sysobj == null)
            throw new IllegalArgumentException();
        // The destroy flag is passed as deleteAttachmentsFolder's skipUnlink argument; returned
        // errors are turned into an exception.
        IDfList errors = deleteAttachmentsFolder(sysobj, destroy);
        if (errors.getCount() > 0)
            handleOperationErrors(errors);
    }

    /**
     * strWhere is inserted verbatim as a dm_sysobject condition, and rows are ordered by
     * parent_id. The collection is returned open after the session is released, and the caller
     * closes it.
     */
    public IDfCollection query(String strWhere)
            throws DfException
    {
        StringBuffer dql = new StringBuffer();
        dql.append("select r_object_id, parent_id, child_id from dm_relation where ");
        dql.append("relation_name='dmc_attachments_relation' ");
        dql.append("and parent_id in (select r_object_id from dm_sysobject where ");
        dql.append(strWhere);
        dql.append(") order by parent_id");
        IDfQuery query = new DfQuery();
        query.setDQL(dql.toString());
        IDfSession session = getSession();
        try
        {
            return query.execute(session, IDfQuery.DF_READ_QUERY);
        }
        finally
        {
            releaseSession(session);
        }
    }

    private void unlinkChildrenWithMultipleLinks(IDfId folderId, IDfSession session)
            throws DfException
    {
        IDfFolder folder = (IDfFolder) session.getObject(folderId);
        IDfCollection coll = folder.getContents("r_object_id");
        try
        {
            while (coll.next()) 
            {
                IDfId childId = coll.getId("r_object_id");
                IDfSysObject child = (IDfSysObject) session.getObject(childId);
                // Children also linked elsewhere are unlinked and saved, so the deep delete leaves
                // them in their other folders.
                if (child.getFolderIdCount() > 1)
                {
                    child.unlink(folder.getObjectId().toString());
                    child.save();
                }
            }
        }
        finally
        {
            coll.close();
        }
    }

    /**
     * With no folder, an empty list is returned. The aspect is detached only when the delete
     * succeeds, and errors are returned rather than thrown.
     */
    public IDfList deleteAttachmentsFolder(IDfSysObject sysobj, boolean skipUnlink)
            throws DfException
    {
        if (sysobj == null)
            throw new IllegalArgumentException();
        IDfId folderId = getFolder(sysobj);
        if (folderId.isNull())
        {
            return new DfList();
        } else
        {
            IDfSession session = sysobj.getSession();
            IDfSysObject folder = (IDfSysObject) session.getObject(folderId);
            if (!skipUnlink)
                unlinkChildrenWithMultipleLinks(folderId, session);
            IDfClientX clientX = new DfClientX();
            IDfDeleteOperation deleteOp = clientX.getDeleteOperation();
            deleteOp.add(folder);
            deleteOp.setDeepFolders(true);
            deleteOp.setVersionDeletionPolicy(2);
            if (deleteOp.execute())
                ((IDfPersistentObjectInternal) sysobj).detachAspect("dmc_attachments_aspect");
            return deleteOp.getErrors();
        }
    }

    private void handleOperationErrors(IDfList errors)
            throws DfException
    {
        // A null or empty list does nothing; otherwise the first non-null error is thrown.
        if (errors != null && errors.getCount() > 0)
        {
            for (int i = 0; i < errors.getCount(); i++)
            {
                IDfOperationError error = (IDfOperationError) errors.get(i);
                if (error != null)
                    throw new DfException(error.getMessage());
            }

        }
    }

    private boolean hasAspectAttached(IDfSysObject sysobj)
            throws DfException
    {
        // findString returns -1 when the aspect name is missing from r_aspect_name.
        return sysobj.findString("r_aspect_name", "dmc_attachments_aspect") != -1;
    }

}
