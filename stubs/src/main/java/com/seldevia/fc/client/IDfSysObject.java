/*
 * Stand-in for the platform's client library: a document-like object: name, folders, content.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IDfSysObject extends IDfPersistentObject
{
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getTitle() throws DfException;

    void setTitle(String title) throws DfException;

    void setSubject(String subject) throws DfException;

    String getTypeName() throws DfException;

    String getOwnerName() throws DfException;

    void setOwnerName(String ownerName) throws DfException;

    void setHidden(boolean hidden) throws DfException;

    boolean getFullText() throws DfException;

    void setFullText(boolean fullText) throws DfException;

    boolean getHasFolder() throws DfException;

    boolean getLatestFlag() throws DfException;

    IDfId getChronicleId() throws DfException;

    IDfTime getCreationDate() throws DfException;

    void link(String folderSpec) throws DfException;

    void unlink(String folderSpec) throws DfException;

    int getFolderIdCount() throws DfException;

    IDfId getFolderId(int index) throws DfException;

    String getContentType() throws DfException;

    void setContentType(String format) throws DfException;

    ByteArrayInputStream getContent() throws DfException;

    /** A content page in a format (null: the primary format). */
    ByteArrayInputStream getContentEx(String format, int page) throws DfException;

    boolean setContent(ByteArrayOutputStream content) throws DfException;

    /** Sets a page of the primary content in a format. */
    boolean setContentEx(ByteArrayOutputStream content, String format, int page) throws DfException;

    /** Sets a page of the primary content in a format from a file; the other file is a companion (a thumbnail). */
    void setFileEx(String fileName, String format, int page, String otherFile) throws DfException;

    /** The content objects (dmr_content rows, the attributes listed) of the object. */
    IDfCollection getRenditions(String attrList) throws DfException;

    /** Sets page 0 of the primary content (in the content type's format) from a file. */
    void setFile(String fileName) throws DfException;

    /** The size of page 0 of the primary content (r_content_size). */
    long getContentSize() throws DfException;

    /** Writes page 0 of the primary content to the file; its path. */
    String getFile(String fileName) throws DfException;

    /** Writes a content page or rendition to the file (empty name: a new temporary file); its path. */
    String getFileEx2(String fileName, String format, int page, String pageModifier, boolean other)
        throws DfException;

    void setStorageType(String storageType) throws DfException;

    /** Marks the object frozen (unchangeable). */
    void freeze(boolean freezeComponents) throws DfException;

    boolean isVirtualDocument() throws DfException;

    /** The object opened as a virtual document (its root), its parts bound to the versions of that label. */
    IDfVirtualDocument asVirtualDocument(String versionLabel, boolean includeBrokenBindings) throws DfException;

    /** Appends an object as the last part of this virtual document. */
    IDfId appendPart(IDfId componentId, String versionLabel, boolean useNodeVerLabel, boolean followAssembly,
                     int copyBehavior) throws DfException;

    void saveLock() throws DfException;

    /** Stores a copy as a new object and gives its id; the object itself is not saved. */
    IDfId saveAsNew(boolean shareContent) throws DfException;

    void destroyAllVersions() throws DfException;

    // Versions and locks

    String getVersionLabel(int index) throws DfException;

    /** The versions of the object's chronicle (the attributes listed), the latest first. */
    IDfCollection getVersions(String attrList) throws DfException;

    /** The user holding the lock; "" when the object is not checked out. */
    String getLockOwner() throws DfException;

    /** Whether the object is locked (r_lock_owner set). */
    boolean isCheckedOut() throws DfException;

    /** As checkoutEx(null, null, null). */
    void checkout() throws DfException;

    /** Adds the version label to the object (when it has not got it); the object's next save stores it. */
    void mark(String versionLabel) throws DfException;

    /** Locks the object for the session user; the object's id. */
    IDfId checkoutEx(String docRef, String format, String allowedTypes) throws DfException;

    /** Stores the object as its next version; the new version's id. */
    IDfId checkinEx(boolean keepLock, String file, String versionLabels, String format, String pageModifiers,
                    String extendedArgs) throws DfException;

    void cancelCheckout() throws DfException;

    /** Releases the lock; revert: also drops the unsaved changes. */
    void cancelCheckoutEx(boolean revert, String objectIds, String suppress) throws DfException;

    // ACL and permits

    IDfACL getACL() throws DfException;

    void setACL(IDfACL acl) throws DfException;

    String getACLName() throws DfException;

    String getACLDomain() throws DfException;

    void setACLName(String aclName) throws DfException;

    void setACLDomain(String aclDomain) throws DfException;

    /** "FOLDER": the ACL of the primary folder. */
    void useACL(String aclType) throws DfException;

    int getOwnerPermit() throws DfException;

    /** The basic permit of the session user (1 None .. 7 Delete). */
    int getPermit() throws DfException;

    /** Takes back the stored ACL (acl_name, acl_domain). */
    void revertACL() throws DfException;

    void grant(String accessorName, int accessorPermit, String extendedPermission) throws DfException;

    void revoke(String accessorName, String extendedPermission) throws DfException;

    void grantPermit(IDfPermit permit) throws DfException;

    void revokePermit(IDfPermit permit) throws DfException;

    /** Queues the object to a user's inbox; the id of the queue item. */
    IDfId queue(String queueOwner, String event, int priority, boolean sendMail, IDfTime dueDate, String message)
        throws DfException;
}
