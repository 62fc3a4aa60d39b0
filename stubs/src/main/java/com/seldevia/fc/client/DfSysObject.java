/*
 * Stand-in for the platform's client library: a sysobject. link and unlink go through the
 * protected doLink and doUnlink hooks (and link then through the folder's onLink); a folder is
 * named by its path or its id. Content: the pages of the primary content (in the format a_content_type) and
 * their renditions (by format and page modifier), kept with the object's state and stored with its save, each
 * then a dmr_content object; setContent, setContentEx and setFileEx go through doSetContent and doSetFile,
 * getFile through getFileEx2.
 * The ACL is the dm_acl named by acl_name and acl_domain; setACL, useACL, grant, revoke, grantPermit,
 * revokePermit, saveAsNew and destroyAllVersions go through their doXxx hooks. Permits are reported,
 * not enforced. Versions: checkoutEx locks the object for the session user; checkinEx stores its state
 * through doSave as the next version of its chronicle (the one CURRENT, latest and in the folders);
 * cancelCheckout and cancelCheckoutEx go through doCancelCheckout. A lock is stored at once.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.client.impl.ISysObject;
import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.DfVirtualDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DfSysObject extends DfPersistentObject implements IDfSysObject, IDfSysObjectInternal, ISysObject
{
    /** The version labels of the checkin in progress (see checkinEx), null outside one. */
    private String checkinLabels;
    /** The id of the version the last checkin stored. */
    private String checkedIn;

    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public String getTitle() throws DfException { return getString("title"); }

    public void setTitle(String title) throws DfException { setString("title", title); }

    public void setSubject(String subject) throws DfException { setString("subject", subject); }

    public String getTypeName() { return data.type.name; }

    public String getOwnerName() throws DfException { return getString("owner_name"); }

    public void setOwnerName(String ownerName) throws DfException { setString("owner_name", ownerName); }

    public void setHidden(boolean hidden) throws DfException { setBoolean("a_is_hidden", hidden); }

    public boolean getFullText() throws DfException { return getBoolean("a_full_text"); }

    public void setFullText(boolean fullText) throws DfException { setBoolean("a_full_text", fullText); }

    /** True for the version in the folders: the server sets it on a new object and moves it on checkin. */
    public boolean getHasFolder() throws DfException { return getBoolean("i_has_folder"); }

    /** True for the latest version: the server sets it on a new object and moves it on checkin. */
    public boolean getLatestFlag() throws DfException { return getBoolean("i_latest_flag"); }

    public IDfId getChronicleId() throws DfException { return getId("i_chronicle_id"); }

    public IDfTime getCreationDate() throws DfException { return getTime("r_creation_date"); }

    /** Links through doLink, then asks the folder's onLink; when the folder refuses, the link is taken back. */
    public void link(String folderSpec) throws DfException
    {
        doLink(folderSpec, null);
        String folderId = folder(folderSpec).id;
        IDfPersistentObject folder = getSession().getObject(new DfId(folderId));
        if (folder instanceof DfFolder) {
            try {
                ((DfFolder) folder).onLink(this);
            } catch (DfException e) {
                int i = data.values("i_folder_id").lastIndexOf(folderId);
                if (i >= 0)
                    data.values("i_folder_id").remove(i);
                throw e;
            }
        }
    }

    public void unlink(String folderSpec) throws DfException { doUnlink(folderSpec, null); }

    public int getFolderIdCount() throws DfException { return getValueCount("i_folder_id"); }

    public IDfId getFolderId(int index) throws DfException { return getRepeatingId("i_folder_id", index); }

    public String getContentType() throws DfException { return getString("a_content_type"); }

    public void setContentType(String format) throws DfException { setString("a_content_type", format); }

    // Content

    public ByteArrayInputStream getContent() throws DfException { return getContentEx(null, 0); }

    /** A page of the primary content, or its rendition in another format (without page modifier). */
    public ByteArrayInputStream getContentEx(String format, int page) throws DfException
    {
        return getContentEx2(format, page, null);
    }

    /** A page of the primary content (format null: the content type), or its rendition of that page modifier. */
    public ByteArrayInputStream getContentEx2(String format, int page, String pageModifier) throws DfException
    {
        return new ByteArrayInputStream(content(format, page, pageModifier).bytes());
    }

    public boolean setContent(ByteArrayOutputStream content) throws DfException
    {
        return doSetContent(content, null, 0, false, null);
    }

    public boolean setContentEx(ByteArrayOutputStream content, String format, int page) throws DfException
    {
        return doSetContent(content, format, page, false, null);
    }

    public void setFile(String fileName) throws DfException { doSetFile(fileName, null, 0, null, null); }

    /** The size of page 0 of the primary content (content a seed file set too); 0 when there is none. */
    public long getContentSize() throws DfException
    {
        ObjectData.Content first = data.content(getContentType(), 0, null);
        return first == null ? getLong("r_content_size") : first.bytes().length;
    }

    public String getApplicationType() throws DfException { return getString("a_application_type"); }

    public void setApplicationType(String type) throws DfException { setString("a_application_type", type); }

    public void setFileEx(String fileName, String format, int page, String otherFile) throws DfException
    {
        doSetFile(fileName, format, page, otherFile, null);
    }

    /** Sets a page of the primary content (see setPage); the other flag names no content the stand-in keeps. */
    protected boolean doSetContent(ByteArrayOutputStream content, String format, int page, boolean other,
                                   Object[] extendedArgs) throws DfException
    {
        setPage(format, page, "", content.toByteArray());
        return true;
    }

    /** Sets a page of the primary content read from the file, its set_file; the other file is not kept. */
    protected void doSetFile(String fileName, String format, int page, String otherFile, Object[] extendedArgs)
        throws DfException
    {
        setPage(format, page, fileName, read(fileName));
    }

    /** Sets a page of the primary content from the stream (size bytes; all when negative); the other is not kept. */
    protected void doSetStream(InputStream stream, long size, String format, int page, InputStream otherStream,
                               long otherSize, Object[] extendedArgs) throws DfException
    {
        try {
            setPage(format, page, "", size < 0 ? stream.readAllBytes() : stream.readNBytes((int) size));
        } catch (IOException e) {
            throw new DfException("DM_SYSOBJECT_E_CANT_READ_STREAM: cannot read the content of {0}",
                                  new Object[] {data.id}, e);
        }
    }

    /**
     * Sets page n of the primary content, in place of page n or after the last page: the format (null: the
     * content type) is the content type from then on, which the object's other pages must have. r_page_cnt counts
     * the pages, r_content_size is the size of page 0. The page's renditions stay.
     */
    private void setPage(String format, int page, String setFile, byte[] bytes) throws DfException
    {
        String f = format == null ? getContentType() : format;
        int pages = pageCount();
        if (page < 0 || page > pages)
            throw new DfException("DM_SYSOBJECT_E_BAD_PAGE: {0} has {1} content pages; page {2} cannot be set",
                                  new Object[] {data.id, pages, page});
        for (ObjectData.Content c : data.contents)
            if (!c.rendition() && c.page() != page && !c.format().equals(f))
                throw new DfException("DM_SYSOBJECT_E_FORMAT_MISMATCH: the content of {0} is in format {1}, not {2}",
                                      new Object[] {data.id, c.format(), f});
        data.contents.removeIf(c -> !c.rendition() && c.page() == page);
        data.putContent(new ObjectData.Content(null, f, page, "", false, setFile, bytes));
        if (!f.equals(getContentType()))
            setContentType(f);
        data.set("r_page_cnt", Math.max(pages, page + 1));
        if (page == 0)
            data.set("r_content_size", bytes.length);
    }

    /** The number of pages of the primary content. */
    private int pageCount()
    {
        int pages = 0;
        for (ObjectData.Content c : data.contents)
            if (!c.rendition())
                pages = Math.max(pages, c.page() + 1);
        return pages;
    }

    /** Removes a page of the primary content and its renditions; the later pages move up one. */
    public void removeContent(int page) throws DfException
    {
        int pages = pageCount();
        if (page < 0 || page >= pages)
            throw new DfException("DM_SYSOBJECT_E_BAD_PAGE: {0} has {1} content pages; page {2} cannot be removed",
                                  new Object[] {data.id, pages, page});
        data.contents.removeIf(c -> c.page() == page);
        data.contents.replaceAll(c -> c.page() > page ? c.withPage(c.page() - 1) : c);
        data.set("r_page_cnt", pages - 1);
        ObjectData.Content first = data.content(getContentType(), 0, null);
        data.set("r_content_size", first == null ? 0 : first.bytes().length);
    }

    /**
     * Adds a rendition of a page of the primary content, read from the file: in a format, told apart from the
     * page's other renditions by the page modifier (null: none). set_file of its dmr_content object is the
     * rendition name (null or empty: the file's path). A rendition of the same format, page and page modifier is
     * replaced. It is stored with the object's next save.
     */
    public void addRenditionEx2(String fileName, String format, int page, String pageModifier, String renditionName)
        throws DfException
    {
        if (format == null || format.isEmpty())
            throw new DfException("DM_SYSOBJECT_E_NO_FORMAT: no format for the rendition {0} of {1}",
                                  new Object[] {fileName, data.id});
        if (page < 0 || page >= pageCount())
            throw new DfException("DM_SYSOBJECT_E_BAD_PAGE: {0} has no content page {1}", new Object[] {data.id, page});
        ObjectData.Content old = data.content(format, page, pageModifier);
        if (old != null && !old.rendition())
            throw new DfException("DM_SYSOBJECT_E_IS_PRIMARY: page {0} of {1} in format {2} is the primary content",
                                  new Object[] {page, data.id, format});
        String setFile = renditionName == null || renditionName.isEmpty() ? fileName : renditionName;
        data.putContent(new ObjectData.Content(null, format, page, pageModifier, true, setFile, read(fileName)));
    }

    /** The dmr_content rows (the attributes listed) of the stored object: its content pages and renditions. */
    public IDfCollection getRenditions(String attrList) throws DfException
    {
        return ((DfSession) getSession()).query("select " + attrList + " from dmr_content where any parent_id = '"
                                                + data.id + "'");
    }

    /** Writes page 0 of the primary content to the file (see getFileEx2). */
    public String getFile(String fileName) throws DfException
    {
        return getFileEx2(fileName, null, 0, null, false);
    }

    /**
     * Writes a content page (format null: the primary content's) or its rendition of that page modifier to the
     * file, or when the name is null or empty to a new temporary file named with the format's dos_extension; gives
     * the file's path. The other flag names no content the stand-in keeps.
     */
    public String getFileEx2(String fileName, String format, int page, String pageModifier, boolean other)
        throws DfException
    {
        ObjectData.Content c = content(format, page, pageModifier);
        try {
            File file;
            if (fileName == null || fileName.isEmpty()) {
                IDfFormat f = getSession().getFormat(c.format());
                String extension = f == null ? "" : f.getString("dos_extension");
                file = File.createTempFile(data.id + "_", extension.isEmpty() ? "" : "." + extension);
            } else {
                file = new File(fileName);
                if (file.getAbsoluteFile().getParentFile() != null)
                    file.getAbsoluteFile().getParentFile().mkdirs();
            }
            Files.write(file.toPath(), c.bytes());
            return file.getPath();
        } catch (IOException e) {
            throw new DfException("DM_SYSOBJECT_E_CANT_WRITE_FILE: cannot write the content of {0} to {1}",
                                  new Object[] {data.id, fileName}, e);
        }
    }

    /** The content of the format (null: the content type), page and page modifier; an error when there is none. */
    private ObjectData.Content content(String format, int page, String pageModifier) throws DfException
    {
        String f = format == null ? getContentType() : format;
        ObjectData.Content c = data.content(f, page, pageModifier);
        if (c == null)
            throw new DfException("DM_SYSOBJECT_E_NO_CONTENT: {0} has no content page {1} in format {2}",
                                  new Object[] {data.id, page, f});
        return c;
    }

    private static byte[] read(String fileName) throws DfException
    {
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException | RuntimeException e) {
            throw new DfException("DM_SYSOBJECT_E_CANT_ACCESS_FILE: cannot read {0}", new Object[] {fileName}, e);
        }
    }

    protected void doLink(String folderSpec, Object[] extendedArgs) throws DfException
    {
        appendString("i_folder_id", folder(folderSpec).id);
    }

    protected void doUnlink(String folderSpec, Object[] extendedArgs) throws DfException
    {
        int i = findString("i_folder_id", folder(folderSpec).id);
        if (i < 0)
            throw new DfException("DM_SYSOBJECT_E_NOT_LINKED: {0} is not linked to {1}", new Object[] {data.id, folderSpec});
        remove("i_folder_id", i);
    }

    private ObjectData folder(String folderSpec) throws DfException
    {
        ObjectData folder = docbase().object(folderSpec);
        if (folder == null)
            folder = docbase().objectByPath(folderSpec);
        if (folder == null || !folder.type.isSubTypeOf("dm_folder"))
            throw new DfException("DM_API_E_BADPATH: no folder {0}", new Object[] {folderSpec});
        return folder;
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        String user = getSession().getLoginUserName();
        if (isNull("r_creation_date")) {
            setTime("r_creation_date", new DfTime());
            setString("r_creator_name", user);
        }
        if (getString("owner_name").isEmpty())
            setString("owner_name", user);
        if (getValueCount("r_version_label") == 0) {
            appendString("r_version_label", "1.0");
            appendString("r_version_label", "CURRENT");
        }
        setTime("r_modify_date", new DfTime());
        setString("r_modifier", user);
        String labels = checkinLabels;
        checkinLabels = null;
        if (labels == null)
            super.doSave(saveLock, versionLabels, extendedArgs);
        else
            checkin(saveLock, labels);
    }

    public void saveLock() throws DfException { saver().doSave(true, null, null); }

    public IDfId saveAsNew(boolean shareContent) throws DfException { return doSaveAsNew(shareContent, false, null); }

    /**
     * doSaveAsNew with the extended arguments {flag, target session}. The copy is stored in this object's
     * docbase, so the target session must be on it.
     */
    public IDfId saveAsNew(boolean shareContent, boolean copyRelations, boolean flag, IDfSession targetSession)
        throws DfException
    {
        IDfSession target = targetSession == null ? getSession() : targetSession;
        if (!target.getDocbaseName().equalsIgnoreCase(getSession().getDocbaseName()))
            throw new DfException("DM_API_E_OTHER_DOCBASE: {0} of docbase {1} cannot be copied into docbase {2}",
                                  new Object[] {data.id, getSession().getDocbaseName(), target.getDocbaseName()});
        return doSaveAsNew(shareContent, copyRelations, new Object[] {flag, target});
    }

    public void destroyAllVersions() throws DfException { doDestroyAllVersions(null); }

    /**
     * Stores a copy of the object's present state as a new object (its own chronicle, version 1.0 CURRENT,
     * created now by the session user, in the same folders, with the same ACL and aspects, sharing the content
     * objects when shareContent, else with its own) and gives its id; the
     * object itself is not saved. Of the relations whose parent is the object, the permanent ones
     * (permanent_link) are copied to the new object, all of them when copyRelations is set.
     */
    protected IDfId doSaveAsNew(boolean shareContent, boolean copyRelations, Object[] extendedArgs) throws DfException
    {
        Docbase db = docbase();
        String user = getSession().getLoginUserName();
        ObjectData copy = data.copy(db.newObject(data.type.name).id);
        if (!shareContent)
            copy.contents.replaceAll(c -> c.withId(null));
        copy.set("r_creation_date", new Date());
        copy.set("r_creator_name", user);
        copy.set("r_modify_date", new Date());
        copy.set("r_modifier", user);
        copy.set("i_chronicle_id", null);
        copy.set("r_lock_owner", null);
        copy.values("r_version_label").clear();
        copy.append("r_version_label", "1.0");
        copy.append("r_version_label", "CURRENT");
        if (((String) copy.get("owner_name")).isEmpty())
            copy.set("owner_name", user);
        db.store(copy);
        copyRelations(db, data.id, copy.id, copyRelations);
        return new DfId(copy.id);
    }

    /** Copies the relations whose parent is from (the permanent ones, or all) to the parent to. */
    private static void copyRelations(Docbase db, String from, String to, boolean all) throws DfException
    {
        for (ObjectData r : db.objectsOf("dm_relation"))
            if (from.equalsIgnoreCase((String) r.get("parent_id")) && (all || (Boolean) r.get("permanent_link"))) {
                ObjectData relation = r.copy(db.newObject(r.type.name).id);
                relation.set("parent_id", to);
                db.store(relation);
            }
    }

    // Versions and locks

    public String getLockOwner() throws DfException { return getString("r_lock_owner"); }

    public String getVersionLabel(int index) throws DfException { return getRepeatingString("r_version_label", index); }

    /** The stored versions of the chronicle (the attributes listed), the latest (the last made) first. */
    public IDfCollection getVersions(String attrList) throws DfException
    {
        return ((DfSession) getSession()).query("select " + attrList + " from " + data.type.name
            + " (all) where i_chronicle_id = '" + getChronicleId().getId() + "' order by r_object_id desc");
    }

    /** Sets r_frozen_flag; the object's next save stores it. The components are not frozen by the stand-in. */
    public void freeze(boolean freezeComponents) throws DfException { data.set("r_frozen_flag", true); }

    public void setStorageType(String storageType) throws DfException { setString("a_storage_type", storageType); }

    // Virtual documents

    public boolean isVirtualDocument() throws DfException { return getBoolean("r_is_virtual_doc"); }

    /** The virtual document opened on this object (see DfVirtualDocument). */
    public IDfVirtualDocument asVirtualDocument(String versionLabel, boolean includeBrokenBindings) throws DfException
    {
        return new DfVirtualDocument(this);
    }

    /**
     * Appends the stored object as the last part of this virtual document: a dmr_containment (parent_id this
     * object, component_id the part, order_no one after the last), stored at once; this object becomes a virtual
     * document (r_is_virtual_doc, stored with its next save). The version binding and copy arguments are not kept.
     */
    public IDfId appendPart(IDfId componentId, String versionLabel, boolean useNodeVerLabel, boolean followAssembly,
                            int copyBehavior) throws DfException
    {
        Docbase db = docbase();
        if (componentId == null || db.object(componentId.getId()) == null)
            throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {componentId});
        int order = 0;
        for (ObjectData c : db.objectsOf("dmr_containment"))
            if (data.id.equals(c.get("parent_id")))
                order = Math.max(order, (Integer) c.get("order_no"));
        ObjectData part = db.newObject("dmr_containment");
        part.set("parent_id", data.id);
        part.set("component_id", componentId.getId());
        part.set("order_no", order + 1);
        db.store(part);
        data.set("r_is_virtual_doc", true);
        return new DfId(part.id);
    }

    public boolean isCheckedOut() throws DfException { return !getLockOwner().isEmpty(); }

    public void checkout() throws DfException { checkoutEx(null, null, null); }

    /** Adds the version label (when the object has not got it); the object's next save stores it. */
    public void mark(String versionLabel) throws DfException
    {
        if (versionLabel != null && !versionLabel.isEmpty() && findString("r_version_label", versionLabel) < 0)
            appendString("r_version_label", versionLabel);
    }

    /**
     * Locks the stored object for the session user and gives its id. The three arguments name what to fetch
     * with the lock; the stand-in has no files to fetch and uses none. An object locked by another user cannot
     * be checked out; its lock owner may check it out again.
     */
    public IDfId checkoutEx(String docRef, String format, String allowedTypes) throws DfException
    {
        if (isNew())
            throw new DfException("DM_SYSOBJECT_E_CANT_CHECKOUT_NEW: {0} is not saved", new Object[] {data.id});
        String user = getSession().getLoginUserName();
        String owner = (String) docbase().object(data.id).get("r_lock_owner");
        if (!owner.isEmpty() && !owner.equals(user))
            throw new DfException("DM_SYSOBJECT_E_LOCKED: {0} is checked out by {1}", new Object[] {data.id, owner});
        storeLock(user);
        return getObjectId();
    }

    /**
     * Stores the object's state as the next version of its chronicle through doSave (saveLock: keepLock) and
     * gives the new version's id; the object must be checked out by the session user. The new version (a new
     * id, the same i_chronicle_id) takes the numeric label of versionLabels (comma-separated), else the last
     * part of this version's number counted up (1.0 -> 1.1), CURRENT and the other labels given, which the
     * other versions lose; it is the latest version and the one in the folders, locked by the user only when
     * keepLock, and has the permanent relations of this version copied. This object is then the stored old
     * version, unlocked. The file, format and the other arguments name content to read; the stand-in checks
     * in the content the object holds.
     */
    public IDfId checkinEx(boolean keepLock, String file, String versionLabels, String format,
                           String pageModifiers, String extendedArgs) throws DfException
    {
        if (isNew())
            throw new DfException("DM_SYSOBJECT_E_CANT_CHECKIN_NEW: {0} is not saved", new Object[] {data.id});
        String user = getSession().getLoginUserName();
        if (!user.equals(docbase().object(data.id).get("r_lock_owner")))
            throw new DfException("DM_SYSOBJECT_E_NOT_LOCKED: {0} is not checked out by {1}",
                                  new Object[] {data.id, user});
        checkinLabels = versionLabels == null ? "" : versionLabels;
        checkedIn = null;
        try {
            doSave(keepLock, versionLabels, null);
        } finally {
            checkinLabels = null;
        }
        return checkedIn == null ? DfId.DF_NULLID : new DfId(checkedIn);
    }

    /** The checkin part of doSave (see checkinEx). */
    private void checkin(boolean keepLock, String versionLabels) throws DfException
    {
        Docbase db = docbase();
        String user = getSession().getLoginUserName();
        String number = null;
        List<String> labels = new ArrayList<>(List.of("CURRENT"));
        for (String label : versionLabels.split(",")) {
            label = label.trim();
            if (label.matches("\\d+(\\.\\d+)*"))
                number = number == null ? label : number;
            else if (!label.isEmpty() && !labels.contains(label))
                labels.add(label);
        }
        labels.add(0, number != null ? number : nextVersion(db.object(data.id).values("r_version_label")));
        ObjectData version = data.copy(db.newObject(data.type.name).id);
        version.values("r_version_label").clear();
        version.values("r_version_label").addAll(labels);
        version.set("r_creation_date", new Date());
        version.set("r_creator_name", user);
        version.set("r_lock_owner", keepLock ? user : null);
        for (ObjectData o : db.objectsOf("dm_sysobject"))
            if (o.get("i_chronicle_id").equals(data.get("i_chronicle_id"))) {
                ObjectData old = o.copy();
                old.values("r_version_label").removeAll(labels);
                old.set("i_latest_flag", false);
                old.set("i_has_folder", false);
                if (old.id.equals(data.id))
                    old.set("r_lock_owner", null);
                if (!old.sameAs(o))
                    db.store(old);
            }
        db.store(version);
        copyRelations(db, data.id, version.id, false);
        data.assign(db.object(data.id).copy());
        checkedIn = version.id;
    }

    /** The version number after the first numeric label (the last part counted up); 1.0 when there is none. */
    private static String nextVersion(List<Object> labels)
    {
        for (Object label : labels)
            if (label.toString().matches("\\d+(\\.\\d+)*")) {
                String number = label.toString();
                int dot = number.lastIndexOf('.');
                return number.substring(0, dot + 1) + (Integer.parseInt(number.substring(dot + 1)) + 1);
            }
        return "1.0";
    }

    public void cancelCheckout() throws DfException { doCancelCheckout(false, null, null, null); }

    public void cancelCheckoutEx(boolean revert, String objectIds, String suppress) throws DfException
    {
        doCancelCheckout(revert, objectIds, suppress, null);
    }

    /**
     * Releases the object's lock, if it has one (stored at once); revert also drops the object's unsaved changes
     * (through doRevert). The ids and the suppress list name what else to release; the stand-in uses neither.
     */
    protected void doCancelCheckout(boolean revert, String objectIds, String suppress, Object[] extendedArgs)
        throws DfException
    {
        if (isNew())
            return;
        if (!((String) docbase().object(data.id).get("r_lock_owner")).isEmpty())
            storeLock(null);
        if (revert)
            doRevert(false, null);
    }

    /** Stores the lock owner (only that) and takes it into the object's state. */
    private void storeLock(String owner) throws DfException
    {
        ObjectData stored = docbase().object(data.id).copy();
        stored.set("r_lock_owner", owner);
        docbase().store(stored);
        data.set("r_lock_owner", owner);
        data.set("i_vstamp", stored.get("i_vstamp"));
    }

    /** Destroys every stored version of the object's chronicle. */
    protected void doDestroyAllVersions(Object[] extendedArgs) throws DfException
    {
        ObjectData stored = docbase().object(data.id);
        if (stored == null)
            return;
        for (ObjectData o : docbase().objectsOf("dm_sysobject"))
            if (o.get("i_chronicle_id").equals(stored.get("i_chronicle_id")))
                docbase().remove(o.id);
    }

    /** Called by an indexing agent (the stand-in has none): the object adds its own text to the document. */
    protected void customExportForIndexing(IDfFtExportContext context) throws DfException
    {
    }

    // ACL and permits

    public String getACLName() throws DfException { return getString("acl_name"); }

    public String getACLDomain() throws DfException { return getString("acl_domain"); }

    public void setACLName(String aclName) throws DfException { setString("acl_name", aclName); }

    public void setACLDomain(String aclDomain) throws DfException { setString("acl_domain", aclDomain); }

    /** The dm_acl of acl_name in acl_domain (in any domain when that is empty); null when acl_name is empty. */
    public IDfACL getACL() throws DfException
    {
        String name = getACLName(), domain = getACLDomain();
        if (name.isEmpty())
            return null;
        String qualification = "dm_acl where object_name = '" + name.replace("'", "''") + "'";
        if (!domain.isEmpty())
            qualification += " and owner_name = '" + domain.replace("'", "''") + "'";
        IDfACL acl = (IDfACL) getSession().getObjectByQualification(qualification);
        if (acl == null)
            throw new DfException("DM_SYSOBJECT_E_NO_ACL: the ACL {0} of domain {1} does not exist",
                                  new Object[] {name, domain});
        return acl;
    }

    public void setACL(IDfACL acl) throws DfException { doSetACL(acl, null); }

    /** Sets acl_domain and acl_name through setACLDomain and setACLName. */
    protected void doSetACL(IDfACL acl, Object[] extendedArgs) throws DfException
    {
        if (acl == null)
            throw new DfException("DM_API_E_BADARG: no ACL");
        setACLDomain(acl.getDomain());
        setACLName(acl.getObjectName());
    }

    public void useACL(String aclType) throws DfException { doUseACL(aclType, null); }

    /** "FOLDER" (the only kind the stand-in knows): the ACL of the primary folder, through setACL. */
    protected void doUseACL(String aclType, Object[] extendedArgs) throws DfException
    {
        if (!"folder".equalsIgnoreCase(aclType))
            throw new DfException("DM_SYSOBJECT_E_BAD_ACL_TYPE: unknown ACL kind {0}", new Object[] {aclType});
        IDfACL acl = getFolderIdCount() == 0 ? null : ((IDfSysObject) getSession().getObject(getFolderId(0))).getACL();
        if (acl == null)
            throw new DfException("DM_SYSOBJECT_E_NO_FOLDER_ACL: {0} has no primary folder with an ACL",
                                  new Object[] {data.id});
        setACL(acl);
    }

    /**
     * The basic permit of the session user (1 None .. 7 Delete): Delete for a superuser or when the object has no
     * ACL, else what the ACL gives the user (as DfACL works it out, dm_owner when the user owns the object).
     */
    public int getPermit() throws DfException
    {
        String user = getSession().getLoginUserName();
        IDfUser u = getSession().getUser(user);
        if (u != null && u.isSuperUser())
            return 7;
        IDfACL acl = getACL();
        return acl == null ? 7 : ((DfACL) acl).permitOf(user, user.equals(getOwnerName()));
    }

    /** Takes back the stored acl_name and acl_domain (doRevert, aclOnly). */
    public void revertACL() throws DfException { doRevert(true, null); }

    /** The basic permit the ACL gives the owner (as DfACL works it out); Delete (7) when the object has no ACL. */
    public int getOwnerPermit() throws DfException
    {
        IDfACL acl = getACL();
        return acl == null ? 7 : ((DfACL) acl).permitOf(getOwnerName(), true);
    }

    public void grant(String accessorName, int accessorPermit, String extendedPermission) throws DfException
    {
        doGrant(accessorName, accessorPermit, extendedPermission, null);
    }

    public void revoke(String accessorName, String extendedPermission) throws DfException
    {
        doRevoke(accessorName, extendedPermission, null);
    }

    public void grantPermit(IDfPermit permit) throws DfException { doGrantPermit(permit, null); }

    public void revokePermit(IDfPermit permit) throws DfException { doRevokePermit(permit, null); }

    protected void doGrant(String accessorName, int accessorPermit, String extendedPermission, Object[] extendedArgs)
        throws DfException
    {
        DfACL acl = ownAcl();
        acl.grant(accessorName, accessorPermit, extendedPermission);
        acl.save();
    }

    protected void doRevoke(String accessorName, String extendedPermission, Object[] extendedArgs) throws DfException
    {
        DfACL acl = ownAcl();
        acl.revoke(accessorName, extendedPermission);
        acl.save();
    }

    protected void doGrantPermit(IDfPermit permit, Object[] extendedArgs) throws DfException
    {
        DfACL acl = ownAcl();
        acl.grantPermit(permit);
        acl.save();
    }

    protected void doRevokePermit(IDfPermit permit, Object[] extendedArgs) throws DfException
    {
        DfACL acl = ownAcl();
        acl.revokePermit(permit);
        acl.save();
    }

    /**
     * The ACL a permit change of this object goes to (saved at once): the object's own custom ACL (named
     * dm_<its id>, used by no other stored object), else a new custom ACL copied from the object's ACL, in the
     * owner's domain, which the object takes (acl_name and acl_domain, saved with the object).
     */
    private DfACL ownAcl() throws DfException
    {
        DfACL acl = (DfACL) getACL();
        if (acl != null && acl.getObjectName().equals("dm_" + acl.getObjectId().getId())) {
            boolean shared = false;
            for (ObjectData o : docbase().objectsOf("dm_sysobject"))
                shared |= !o.id.equals(data.id) && o.get("acl_name").equals(acl.getObjectName())
                    && o.get("acl_domain").equals(acl.getDomain());
            if (!shared)
                return acl;
        }
        DfACL own = (DfACL) getSession().newObject("dm_acl");
        if (acl != null)
            own.copyPermits(acl);
        own.setString("owner_name", getOwnerName().isEmpty() ? getSession().getLoginUserName() : getOwnerName());
        own.save();
        data.set("acl_name", own.getObjectName());
        data.set("acl_domain", own.getDomain());
        return own;
    }

    // Queue

    /**
     * Queues the saved object to a user: a dmi_queue_item like a notification (item_id the object, item_type
     * its type, router_id the null id, task_number and dependency_type blank), sent now by the session user.
     * The stand-in sends no mail.
     */
    public IDfId queue(String queueOwner, String event, int priority, boolean sendMail, IDfTime dueDate, String message)
        throws DfException
    {
        if (isNew())
            throw new DfException("DM_SYSOBJECT_E_NOT_SAVED: {0} is not saved", new Object[] {data.id});
        ObjectData item = docbase().newObject("dmi_queue_item");
        item.set("name", queueOwner);
        item.set("item_id", data.id);
        item.set("item_name", getObjectName());
        item.set("item_type", data.type.name);
        item.set("content_type", getContentType());
        item.set("event", event);
        item.set("priority", priority);
        item.set("sent_by", getSession().getLoginUserName());
        item.set("date_sent", new Date());
        item.set("due_date", dueDate == null ? null : dueDate.getDate());
        item.set("message", message);
        item.set("delete_flag", false);
        item.set("stamp", item.id);
        docbase().store(item);
        return new DfId(item.id);
    }
}
