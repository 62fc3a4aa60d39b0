/*
 * Ties a sysobject to a hidden attachments folder through the "dmc_attachments_relation" relation.
 * initFolder names, secures and links a new folder. For an object that is already saved, it
 * relates the folder at once. For a new object it holds the folder in m_newfolder until doSave
 * relates it. ACL-changing overrides set m_AclChanged, and doSave then copies the security
 * settings onto the folder. Link and unlink calls are mirrored onto the folder, and destroys
 * remove it only inside a delete operation. m_folder caches the fetched folder until the end of
 * doSave or doRevert.
 */
package com.seldevia.services.collaboration.attachments;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.aspect.IDfAspects;
import com.seldevia.fc.client.aspect.IDfAttachAspectCallback;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.priv.IAttachmentsAspectInternal;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

import java.util.ArrayList;

public class AttachmentsAspect extends DfSysObject implements
        IAttachmentsAspectInternal, IDfBusinessObject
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
        // Only the exact string "AttachmentsAspect" matches; a null feature throws
        // NullPointerException.
        return feature.equals("AttachmentsAspect");
    }

    /**
     * Needs at least one folder link on this object, because getValidFolderName reads
     * getFolderId(0). The callback replaces m_newfolder with the object that attachAspect hands
     * back, so the later steps work on that object.
     */
    public void initFolder(IDfSysObject folder)
            throws DfException
    {
        m_newfolder = folder;
        m_newfolder.setObjectName(getValidFolderName());
        ((IDfAspects) m_newfolder).attachAspect("dmc_attachmentfolder_aspect",
                new IDfAttachAspectCallback()
                {

                    public void doPostAttach(IDfPersistentObject object)
                            throws Exception
                    {
                        m_newfolder = (IDfFolder) object;
                    }
                });
        propagateSecurity(m_newfolder);
        syncFolderLinks(m_newfolder);
        // A new object has no saved row to relate yet, so the relation is created in doSave; an
        // existing object gets it here.
        if (!isNew())
            addChildRelative("dmc_attachments_relation", m_newfolder
                    .getObjectId(), null, true, null);
    }

    /**
     * A new object with a pending folder returns that folder's id, since no relation exists yet;
     * otherwise the first related child is used, or DF_NULLID if there is none.
     */
    public IDfId getAttachmentsFolderId()
            throws DfException
    {
        if (isNew() && m_newfolder != null)
            return m_newfolder.getObjectId();
        IDfCollection coll = getChildRelatives("dmc_attachments_relation");
        try
        {
            if (coll.next())
                return coll.getId("child_id");
        }
        finally
        {
            coll.close();
        }
        return DfId.DF_NULLID;
    }

    /**
     * Two pseudo-attributes are kept in fields and not passed to the superclass: any value other
     * than "T" clears the delete flag, and "syncAcl" is held for propagateSecurity.
     */
    protected void doSetString(String attr, int index, String value, Object aLogger[])
            throws DfException
    {
        if (attr.equals("_dcs_inside_delete_op"))
        {
            m_insideDeleteOperation = value.equals("T");
        } else
        if (attr.equals("syncAcl"))
            m_syncAcl = value;
        else
            super.doSetString(attr, index, value, aLogger);
    }

    /**
     * Each ACL override calls the superclass first, so the flag is set only if that call does not
     * throw.
     */
    protected void doGrant(String to, int permit, String name, Object aLogger[])
            throws DfException
    {
        super.doGrant(to, permit, name, aLogger);
        m_AclChanged = true;
    }

    protected void doRevoke(String from, String name, Object aLogger[])
            throws DfException
    {
        super.doRevoke(from, name, aLogger);
        m_AclChanged = true;
    }

    protected void doGrantPermit(IDfPermit permit, Object aLogger[])
            throws DfException
    {
        super.doGrantPermit(permit, aLogger);
        m_AclChanged = true;
    }

    protected void doRevokePermit(IDfPermit permit, Object aLogger[])
            throws DfException
    {   
        super.doRevokePermit(permit, aLogger);        
            m_AclChanged = true;
    }

    protected void doSetACL(IDfACL acl, Object aLogger[])
            throws DfException
    {
        super.doSetACL(acl, aLogger);
        m_AclChanged = true;
    }

    protected void doUseACL(String name, Object aLogger[])
            throws DfException
    {
        super.doUseACL(name, aLogger);
        m_AclChanged = true;
    }

    protected void doSave(boolean force, String stats, Object aLogger[])
            throws DfException
    {
        // Read before the superclass save, which makes the object no longer new.
        boolean isNew = isNew();
        super.doSave(force, stats, aLogger);
        if (m_newfolder != null && isNew)
        {
            // The folder must already be saved (createFolder saves it first) so that it has an id
            // to relate. It then becomes m_folder, so the dirty check below saves any pending
            // changes to it.
            addChildRelative("dmc_attachments_relation",
                    m_newfolder.getObjectId(), null, true, null);
            m_folder = m_newfolder;
            m_newfolder = null;
        }
        if (m_AclChanged)
        {
            // Loads the folder through the relation if it is not cached; this reaches it on any
            // save after an ACL change.
            IDfSysObject folder = fetchAttachmentsFolder();
            if (folder != null)
                propagateSecurity(folder);
            m_AclChanged = false;
        }
        if (m_folder != null && m_folder.isDirty())
            m_folder.save();
        // Clearing these means a syncAcl value applies only to the save that follows it, and the
        // next save reloads the folder.
        m_syncAcl = null;
        m_folder = null;
    }

    protected IDfId doSaveAsNew(boolean dropLatest, boolean resetLock, Object aLogger[])
            throws DfException
    {
        IDfId id = super.doSaveAsNew(dropLatest, resetLock, aLogger);
        IDfSysObject obj = (IDfSysObject) getSession().getObject(id);
        // A copy that lacks the aspect gets it, and the callback saves the copy right after
        // attaching; findString returns -1 when the name is absent.
        if (obj.findString("r_aspect_name", "dmc_attachments_aspect") == -1)
            ((IDfAspects) obj).attachAspect("dmc_attachments_aspect",
                    new IDfAttachAspectCallback()
                    {

                        public void doPostAttach(IDfPersistentObject object)
                                throws Exception
                        {
                            object.save();
                        }

                    });
        return id;
    }

    protected void doDestroy(boolean all, Object aLogger[])
            throws DfException
    {
        // The folder is destroyed before the object itself, and only when "_dcs_inside_delete_op"
        // was set to "T".
        if (m_insideDeleteOperation)
            destroyAttachmentsFolder();
        super.doDestroy(all, aLogger);
    }

    protected void doDestroyAllVersions(Object aLogger[])
            throws DfException
    {
        if (m_insideDeleteOperation)
            destroyAttachmentsFolder();
        super.doDestroyAllVersions(aLogger);
    }

    /**
     * Drops the pending ACL flag, reverts any unsaved folder changes and forgets a folder that was
     * never related.
     */
    protected void doRevert(boolean dropLatest, Object aLogger[])
            throws DfException
    {
        super.doRevert(dropLatest, aLogger);
        m_AclChanged = false;
        if (m_folder != null && m_folder.isDirty())
            m_folder.revert();
        m_folder = null;
        m_newfolder = null;
    }

    protected void doUnlink(String folderId, Object aLogger[])
            throws DfException
    {
        // The folder is not saved here; it stays cached in m_folder, so the next doSave saves it
        // if dirty. The same holds for doLink.
        super.doUnlink(folderId, aLogger);
        IDfSysObject folder = fetchAttachmentsFolder();
        if (folder != null)
            folder.unlink(folderId);
    }

    protected void doLink(String folderId, Object aLogger[])
            throws DfException
    {
        super.doLink(folderId, aLogger);
        IDfSysObject folder = fetchAttachmentsFolder();
        if (folder != null)
            folder.link(folderId);
    }

    /**
     * The ACL is copied only when both its name and domain are non-empty. Owner and
     * a_controlling_app are always copied. A DMC_RM_RECORD_SECURITY error is swallowed, but the
     * setters after the failing one are skipped.
     */
    private void propagateSecurity(IDfSysObject targetFolder)
            throws DfException
    {
        try
        {
            if (getACLName() != null && getACLDomain() != null && getACLName().length() > 0 && getACLDomain().length() > 0)
            {
                targetFolder.setACLName(getACLName());
                targetFolder.setACLDomain(getACLDomain());
            }
            targetFolder.setOwnerName(getOwnerName());
            targetFolder.setString("a_controlling_app", getString("a_controlling_app"));
            if (m_syncAcl != null)
                targetFolder.setString("syncAcl", m_syncAcl);
        }
        catch (DfException e)
        {
            if (!e.getMessageId().equals("DMC_RM_RECORD_SECURITY"))
                throw e;
        }
    }

    private void syncFolderLinks(IDfSysObject target)
            throws DfException
    {
        // Links the target into every folder this object is linked to, so the folder sits
        // alongside it.
        int linkCount = getFolderIdCount();
        for (int i = 0; i < linkCount; i++)
            target.link(getFolderId(i).getId());

    }

    private String getValidFolderName()
            throws DfException
    {
        // num counts matches plus one, e.g. existing siblings "X" and "X(2)" give num 3 and the
        // name "X(3)". The loop below bumps num when that name is already taken. With no matches,
        // the base name is returned unchanged.
        int num = 1;
        String folderName = getObjectId().getId() + "_attachment_folder";
        String folderId = getFolderId(0).getId();

        // be sure to escape the quote in any single quote qualifications in DQL
        String qString;
        // Searches the first parent folder for names equal to the base name or the base name
        // followed by "(...)"; the name is quote-escaped for DQL.
        qString = "select object_name from dm_folder where folder(id('" + folderId;
        qString = qString+"')) and (object_name LIKE '";
        qString = qString + DfUtil.escapeQuotedString(folderName);
        qString = qString+"(%)' or object_name LIKE '";
        qString = qString + DfUtil.escapeQuotedString(folderName);
        qString = qString+"')";

        DfQuery query = new DfQuery();
        query.setDQL(qString);
        IDfCollection coll = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
        ArrayList folderNames = new ArrayList();
        try
        {
            while (coll.next()) 
            {
                num++;
                folderNames.add(coll.getString("object_name"));
            }
        }
        finally
        {
            coll.close();
        }
        if (num > 1)
        {
            folderName = folderName + "(" + num + ")";
            for (String item : (ArrayList<String>) folderNames)
                if (item.equals(folderName))
                {
                    num++;
                    folderName = folderName + "(" + num + ")";
                }

        }
        return folderName;
    }

    private IDfSysObject fetchAttachmentsFolder()
            throws DfException
    {
        // Lazy load: it stays null when no related folder exists, and callers check for null.
        if (m_folder == null)
        {
            IDfId attachmentsFolderId = getAttachmentsFolderId();
            if (!attachmentsFolderId.isNull())
                m_folder = (IDfSysObject) getSession().getObject(
                        attachmentsFolderId);
        }
        return m_folder;
    }

    private void destroyAttachmentsFolder()
            throws DfException
    {
        IDfSysObject folder = fetchAttachmentsFolder();
        if (folder != null)
            folder.destroy();
    }

    /**
     * Set by any ACL change, cleared after doSave propagates it or by doRevert.
     */
    private boolean m_AclChanged;
    /**
     * Set only through the "_dcs_inside_delete_op" pseudo-attribute; it gates folder destruction.
     */
    private boolean m_insideDeleteOperation;
    /**
     * The loaded attachments folder, reset to null at the end of each save and revert.
     */
    private IDfSysObject m_folder;
    /**
     * A folder created by initFolder whose relation still waits for the owning object's first
     * save.
     */
    private IDfSysObject m_newfolder;
    private String m_syncAcl;
    private static final String SYNC_ACL = "syncAcl";
    private static final String ATTACHMENT_FOLDER_NAME_POSTFIX = "_attachment_folder";

    public AttachmentsAspect()
    {
        m_AclChanged = false;
        m_insideDeleteOperation = false;
        m_folder = null;
        m_newfolder = null;
        m_syncAcl = null;
    }
}
