/*
 * Reads and writes a message-archive repository object whose email metadata lives in attributes
 * prefixed "dmc_migrated_msg_archive.", and keeps those attributes and one content page from being
 * changed. populateEmailMetadata fills the attributes from a caller's map plus the object's own
 * message-archive values. It is the one method that sets the m_canAspectAttributesBeModified flag,
 * which doSetString and doInsertString check. The page holding the .msg content is found by
 * following message_content_id to its content object and finding this object among that content's
 * parents. Content writes and removals on that page are refused, and a nameless download of it is
 * renamed to end in "msg". getEmailProperties reads the attributes back into a map that uses the
 * same address keys populateEmailMetadata consumes, with address lists carried as single quoted
 * strings.
 */
package com.seldevia.services.message.migrated.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.content.IDfContent;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.services.message.impl.MessageArchive;
import com.seldevia.services.message.internal.IMessageArchiveInternal;
import com.seldevia.services.message.migrated.internal.IMigratedMsgArchiveInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MigratedMsgArchive extends MessageArchive implements IMigratedMsgArchiveInternal {
    /**
     * Starts locked, so string writes to aspect attributes are refused until populateEmailMetadata
     * sets the flag.
     */
    public MigratedMsgArchive() {
        m_canAspectAttributesBeModified = false;
    }

    /**
     * Each getter falls back to null, -1, -1.0 or false when the attribute holds no value, and
     * that fallback still goes into the map. Only a null or null-date send or receive time leaves
     * its key out.
     */
    public Map<String, Object> getEmailProperties() throws DfException {
        Map<String, Object> emailProperties = new HashMap<String, Object>();

        emailProperties.put("message_subject", this.getMessageSubject());
        emailProperties.put("to_addr", this.getToAddressesAsString());
        emailProperties.put("from_addr", this.getFromAddressesAsString());
        emailProperties.put("bcc_addr", this.getBccAddressesAsString());
        emailProperties.put("cc_addr", this.getCcAddressesAsString());

        IDfTime receiveDate = getMessageReceivedDate();
        if ((receiveDate != null) && (!receiveDate.isNullDate()))
            emailProperties.put("receive_date", receiveDate.getDate().getTime());

        IDfTime sendDate = getMessageSendDate();
        if ((sendDate != null) && !sendDate.isNullDate()) {
            emailProperties.put("send_date", sendDate.getDate().getTime());
        }

        emailProperties.put("message_sensitivity", getMessageSensitivity());
        emailProperties.put("attachment_count", getAttachmentCount());
        emailProperties.put("is_signed", isMessageSigned());
        emailProperties.put("message_importance", getMessageImportance());
        emailProperties.put("message_class", getMessageClass());
        emailProperties.put("message_id", getMessageId());
        emailProperties.put("message_size", getOutlookMessageSize());

        return emailProperties;
    }

    /**
     * Throws when message_content_id is unset or not an object id, or when that content does not
     * list this object as a parent. Callers such as the content-write guards therefore throw for
     * an object whose aspect has no valid content id.
     */
    public int getMsgContentPageNumber() throws DfException {
        IDfId msgContentId = getMessageContentId();
        IDfContent msgContent = getMessageContent(msgContentId);
        return determineMsgContentPageNumber(msgContent);
    }

    public String getMessageSubject() throws DfException {
        return getAttrValueAsString("dmc_migrated_msg_archive.message_subject");
    }

    public String getMessageClass() throws DfException {
        return getAttrValueAsString("dmc_migrated_msg_archive.message_class");
    }

    public String getMessageId() throws DfException {
        return getAttrValueAsString("dmc_migrated_msg_archive.message_id");
    }

    public IDfTime getMessageSendDate() throws DfException {
        return getAttrValueAsTime("dmc_migrated_msg_archive.send_date");
    }

    public IDfTime getMessageReceivedDate() throws DfException {
        return getAttrValueAsTime("dmc_migrated_msg_archive.receive_date");
    }

    /**
     * A missing value reads as -1 for sensitivity, importance and attachment count, so -1 is
     * indistinguishable from a stored -1.
     */
    public Integer getMessageSensitivity() throws DfException {
        return Integer.valueOf(getAttrValueAsInteger("dmc_migrated_msg_archive.message_sensitivity"));
    }

    public Integer getMessageImportance() throws DfException {
        return Integer.valueOf(getAttrValueAsInteger("dmc_migrated_msg_archive.message_importance"));
    }

    /**
     * A missing size reads as -1.0. setOutlookMessageSize does not write negative sizes, so such a
     * value is never written back through that path.
     */
    public Double getOutlookMessageSize() throws DfException {
        return Double.valueOf(getAttrValueAsDouble("dmc_migrated_msg_archive.message_size"));
    }

    /**
     * Returns false both for a stored false and for no stored value.
     */
    public Boolean isMessageSigned() throws DfException {
        return Boolean.valueOf(getAttrValueAsBoolean("dmc_migrated_msg_archive.is_signed"));
    }

    public Integer getAttachmentCount() throws DfException {
        return Integer.valueOf(getAttrValueAsInteger("dmc_migrated_msg_archive.attachment_count"));
    }

    /**
     * Each address getter returns "" when the repeating attribute has no values; otherwise it
     * returns one single-quoted joined string built by getRepeatingAddressValuesString.
     */
    public String getToAddressesAsString() throws DfException {
        return getRepeatingAddressValuesString("dmc_migrated_msg_archive.to_addr");
    }

    public String getFromAddressesAsString() throws DfException {
        return getRepeatingAddressValuesString("dmc_migrated_msg_archive.from_addr");
    }

    public String getCcAddressesAsString() throws DfException {
        return getRepeatingAddressValuesString("dmc_migrated_msg_archive.cc_addr");
    }

    public String getBccAddressesAsString() throws DfException {
        return getRepeatingAddressValuesString("dmc_migrated_msg_archive.bcc_addr");
    }

    /**
     * Throws before writing anything unless the object's type derives from dm_message_archive. Map
     * values are written only when present and usable, so an absent key leaves that attribute
     * untouched. Send date, received date, attachment count, subject and message id come from the
     * object itself, not from the map.
     */
    public void populateEmailMetadata(Map<String, Object> emailMetadata)
            throws DfException {
        // Lets doSetString and doInsertString accept aspect attribute names while the setters
        // below run.
        m_canAspectAttributesBeModified = true;
        verifyPrerequisitesForPopulatingEmailMetadata();

        // The content id is checked against the content's parent list before being stored. A
        // content that does not list this object makes this call throw, and no later setter runs.
        setMsgContentId(emailMetadata);
        setMessageSensitivity(emailMetadata);
        setMessageImportance(emailMetadata);
        setOutlookMessageSize(emailMetadata);
        setMessageClass(emailMetadata);
        setIsSigned(emailMetadata);
        setFromAddresses(emailMetadata);
        setToAddresses(emailMetadata);
        setCcAddresses(emailMetadata);
        setBccAddresses(emailMetadata);
        // From here the values are taken from the object through IMessageArchiveInternal; a null
        // date is skipped by setAttrValueAsDate.
        setSendDate();
        setReceivedDate();
        setAttachmentCount();
        setMessageSubject();
        setMessageId();

        // Closes the flag again, so later string writes to aspect attributes are refused.
        m_canAspectAttributesBeModified = false;
    }

    private void verifyPrerequisitesForPopulatingEmailMetadata() throws DfException {
        checkIfMsgArchiveObj();
    }

    private void checkIfMsgArchiveObj() throws DfException {
        if (!isMessageArchive())
            throw new DfException("Cannot populate email metadata on the object - ''{0}'' because it is not a message-archive email.",
                    new IDfId[]{getObjectId()});
    }

    private boolean isMessageArchive()
            throws DfException {
        IDfType type = getType();
        // Uses isTypeOf, so subtypes of dm_message_archive also pass.
        return type.isTypeOf("dm_message_archive");
    }

    private void setSendDate() throws DfException {
        IMessageArchiveInternal msgArchive = (IMessageArchiveInternal) this;
        setAttrValueAsDate("dmc_migrated_msg_archive.send_date", msgArchive.getSentDate());
    }

    private void setReceivedDate() throws DfException {
        IMessageArchiveInternal msgArchive = (IMessageArchiveInternal) this;
        setAttrValueAsDate("dmc_migrated_msg_archive.receive_date", msgArchive.getReceiveDate());
    }

    private void setAttachmentCount() throws DfException {
        IMessageArchiveInternal msgArchive = (IMessageArchiveInternal) this;
        setAttrValueAsInt("dmc_migrated_msg_archive.attachment_count", msgArchive.getTotalAttachmentCount());
    }

    private void setMessageSubject() throws DfException {
        IMessageArchiveInternal msgArchive = (IMessageArchiveInternal) this;
        setAttrValueAsString("dmc_migrated_msg_archive.message_subject", msgArchive.getSubject());
    }

    private void setMessageId() throws DfException {
        IMessageArchiveInternal msgArchive = (IMessageArchiveInternal) this;
        // message_id is read as a plain attribute of the object, not from the aspect.
        setAttrValueAsString("dmc_migrated_msg_archive.message_id", msgArchive.getString("message_id"));
    }

    private void setFromAddresses(Map<String, Object> emailMetadata) throws DfException {
        // A non-String value under this key fails the cast with ClassCastException. Null or ""
        // skips the write; any other text is split and written value by value.
        String fromAddresses = (String) emailMetadata.get("from_addr");
        if (!isEmptyOrNull(fromAddresses))
            putRepeatingAddressValues("dmc_migrated_msg_archive.from_addr", fromAddresses);
    }

    private void setToAddresses(Map<String, Object> emailMetadata) throws DfException {
        String toAddresses = (String) emailMetadata.get("to_addr");
        if (!isEmptyOrNull(toAddresses))
            putRepeatingAddressValues("dmc_migrated_msg_archive.to_addr", toAddresses);
    }

    private void setCcAddresses(Map<String, Object> emailMetadata) throws DfException {
        String ccAddresses = (String) emailMetadata.get("cc_addr");
        if (!isEmptyOrNull(ccAddresses))
            putRepeatingAddressValues("dmc_migrated_msg_archive.cc_addr", ccAddresses);
    }

    private void setBccAddresses(Map<String, Object> emailMetadata) throws DfException {
        String bccAddresses = (String) emailMetadata.get("bcc_addr");
        if (!isEmptyOrNull(bccAddresses))
            putRepeatingAddressValues("dmc_migrated_msg_archive.bcc_addr", bccAddresses);
    }

    private void setMessageSensitivity(Map<String, Object> emailMetadata) throws DfException {
        // Zero and negative values are written as given; only a missing key skips the write.
        Integer sensitivity = (Integer) emailMetadata.get("message_sensitivity");
        if (sensitivity != null) {
            setAttrValueAsInt("dmc_migrated_msg_archive.message_sensitivity", sensitivity.intValue());
        }
    }

    private void setMsgContentId(Map<String, Object> emailMetadata) throws DfException {
        IDfId id = (IDfId) emailMetadata.get("message_content_id");
        // A null id or one that is not an object id is skipped silently. A valid id is stored only
        // after determineMsgContentPageNumber finds this object among the content's parents with a
        // non-negative page; otherwise that call throws and population stops.
        if ((id != null) && (id.isObjectId())) {
            IDfContent msgContent = getMessageContent(id);
            int msgContentPageNo = determineMsgContentPageNumber(msgContent);

            if (msgContentPageNo < 0) {
                return;
            }
            setAttrValueAsID("dmc_migrated_msg_archive.message_content_id", id);
        }
    }

    private void setOutlookMessageSize(Map<String, Object> emailMetadata) throws DfException {
        Double outlookMsgSize = (Double) emailMetadata.get("message_size");
        // Negative sizes such as -1.0 are not written.
        if ((outlookMsgSize != null) && (outlookMsgSize.doubleValue() >= 0.0D))
            setAttrValueAsDouble("dmc_migrated_msg_archive.message_size", outlookMsgSize.doubleValue());
    }

    private void setMessageImportance(Map<String, Object> emailMetadata) throws DfException {
        Integer importance = (Integer) emailMetadata.get("message_importance");
        if (importance != null)
            setAttrValueAsInt("dmc_migrated_msg_archive.message_importance", importance.intValue());
    }

    private void setMessageClass(Map<String, Object> emailMetadata) throws DfException {
        String msgClass = (String) emailMetadata.get("message_class");
        // An empty class string is treated like a missing one.
        if (!isEmptyOrNull(msgClass))
            setAttrValueAsString("dmc_migrated_msg_archive.message_class", msgClass);
    }

    private void setIsSigned(Map<String, Object> emailMetadata) throws DfException {
        Boolean isSigned = (Boolean) emailMetadata.get("is_signed");
        // Only null skips; a false value is written.
        if (isSigned != null)
            setAttrValueAsBoolean("dmc_migrated_msg_archive.is_signed", isSigned.booleanValue());
    }

    // A nameless download of the .msg content page gets its file renamed to carry the ".msg" extension.
    @Override
    public synchronized String getFileEx2(String fileName, String formatName, int page, String pageModifier, boolean other) throws DfException {
        // There are three cases. A named download goes straight to the base class. A nameless
        // download of the .msg page in the "migrated-archive-msg" format is fetched and then
        // renamed. Any other nameless call also goes to the base class. Every nameless call first
        // evaluates getMsgContentPageNumber, so it throws when the content id is invalid.
        String finalDownloadedMsgFilePath = null;
        if (!isNamelessGetFileInvocation(fileName)) {
            finalDownloadedMsgFilePath = super.getFileEx2(fileName, formatName, page, pageModifier, other);
        } else if (isOutlookMsgContentPageBeingRequested(formatName, page)) {
            // The custom format name is replaced by null for the base download; the ".msg" name is
            // applied afterwards.
            String originalMsgFilePath = super.getFileEx2(fileName, null, page, pageModifier, other);
            finalDownloadedMsgFilePath = originalMsgFilePath;
            File originalMsgFile = new File(originalMsgFilePath);
            // If no file exists at the returned path, that path is returned unchanged.
            if (originalMsgFile.exists()) {
                String extension = "";
                String originalMsgFilePathPrefix = originalMsgFilePath;
                // Example: "/tmp/abc.txt" gives extension "txt" and prefix "/tmp/abc.", which
                // becomes "/tmp/abc.msg". With a trailing dot, as in "/tmp/abc.", the dot is the
                // last character, so the whole path is the prefix and the result is again
                // "/tmp/abc.msg".
                int indexOfFileNameExtensionSeparator = originalMsgFilePath.lastIndexOf(".");
                if ((indexOfFileNameExtensionSeparator >= 0) && (indexOfFileNameExtensionSeparator < originalMsgFilePath.length() - 1)) {
                    extension = originalMsgFilePath.substring(indexOfFileNameExtensionSeparator + 1).toLowerCase();
                    originalMsgFilePathPrefix = originalMsgFilePath.substring(0, indexOfFileNameExtensionSeparator + 1);
                }
                // A file already ending in "msg", in any case, is kept under its downloaded path.
                if (!extension.equalsIgnoreCase("msg"))
                    finalDownloadedMsgFilePath = generateContentFileWithMsgExtension(originalMsgFile, originalMsgFilePathPrefix);
            }
        } else {
            finalDownloadedMsgFilePath = super.getFileEx2(fileName, formatName, page, pageModifier, other);
        }

        return finalDownloadedMsgFilePath;
    }

    protected synchronized boolean doSetContent(ByteArrayOutputStream content, String format, int page, boolean useDFS, Object[] extendedArgs) throws DfException {
        // Refuses writes to the .msg page before the base class runs. It also throws for every
        // page when message_content_id is invalid, because the page lookup throws first.
        preventOutlookMsgContentPageFromBeingUpdated(page);
        return super.doSetContent(content, format, page, useDFS, extendedArgs);
    }

    protected synchronized void doSetStream(InputStream stream, long size, String format, int page, InputStream thumbnailStream, long thumbnailSize, Object[] extendedArgs) throws DfException {
        preventOutlookMsgContentPageFromBeingUpdated(page);
        super.doSetStream(stream, size, format, page, thumbnailStream, thumbnailSize, extendedArgs);
    }

    protected synchronized void doSetFile(String fileName, String format, int page, String thumbnailFileName, Object[] extendedArgs) throws DfException {
        preventOutlookMsgContentPageFromBeingUpdated(page);
        super.doSetFile(fileName, format, page, thumbnailFileName, extendedArgs);
    }

    public synchronized void removeContent(int pageNumber) throws DfException {
        // Removal of the .msg page is refused by the same check as content writes.
        preventOutlookMsgContentPageFromBeingUpdated(pageNumber);

        super.removeContent(pageNumber);
    }

    protected void doSetString(String attrName, int idx, String strValue, Object[] extParams) throws DfException {
        // Refuses string writes to any name starting with "dmc_migrated_msg_archive." unless the
        // flag is set; other attributes pass straight through.
        checkIfAspectAttributeCanBeUpdated(attrName);
        super.doSetString(attrName, idx, strValue, extParams);
    }

    protected void doInsertString(String attrName, int idx, String strValue, Object[] extParams) throws DfException {
        // Insertions into repeating string attributes follow the same prefix-and-flag rule.
        checkIfAspectAttributeCanBeUpdated(attrName);
        super.doInsertString(attrName, idx, strValue, extParams);
    }

    private void preventOutlookMsgContentPageFromBeingUpdated(int page) throws DfException {
        // The page number is looked up on every call rather than kept, so it follows the current
        // value of message_content_id.
        int msgContentPageNo = getMsgContentPageNumber();
        if (msgContentPageNo == page) {
            throw new DfException("The .msg content present at page - ''{0}'' for migrated message-archive email - ''{1}'' cannot be modified.",
                    new Object[]{Integer.valueOf(page), getObjectId()});
        }
    }

    private IDfContent getMessageContent(IDfId msgContentId) throws DfException {
        IDfContent msgContent = null;
        IDfSession session = getObjectSession();
        try {
            // A lookup failure is rethrown with both the content id and this object's id, keeping
            // the original exception as the cause. An id that points at a non-content object fails
            // the cast with ClassCastException.
            msgContent = (IDfContent) session.getObject(msgContentId);
        } catch (DfException e) {
            throw new DfException("Following exception occurred while trying to get the .msg content object - ''{0}'' associated with migrated message-archive email - ''{1}'' : ",
                    new IDfId[]{msgContentId, getObjectId()}, e);
        }

        return msgContent;
    }

    private boolean isNamelessGetFileInvocation(String fileName) {
        return isEmptyOrNull(fileName);
    }

    private String generateContentFileWithMsgExtension(File originalMsgFile, String originalMsgFilePathPrefix) throws DfException {
        String newMsgFilePath = originalMsgFilePathPrefix + "msg";
        File newMsgFile = new File(newMsgFilePath);

        // The boolean result of renameTo is not used; success is judged by whether a file exists
        // at the new path afterwards.
        originalMsgFile.renameTo(newMsgFile);

        if (!newMsgFile.exists()) {
            throw new DfException("Failed to generate .msg content for migrated message-archive object - ''{0}''.",
                    new String[]{getObjectId().getId()});
        }

        return newMsgFile.getAbsolutePath();
    }

    private boolean isOutlookMsgContentPageBeingRequested(String formatName, int page) throws DfException {
        // The page is resolved before the format is compared, so this can throw even when the
        // format is not "migrated-archive-msg". The format comparison is case-sensitive.
        int msgContentPageNo = getMsgContentPageNumber();

        return (msgContentPageNo == page) && ("migrated-archive-msg".equals(formatName));
    }

    private void checkIfAspectAttributeCanBeUpdated(String attrName) throws DfException {
        // The name's prefix decides whether an attribute is protected; while the flag is set,
        // every aspect attribute is accepted.
        if ((isMigratedMsgArchiveAspectAttr(attrName)) && (!m_canAspectAttributesBeModified))
            throw new DfException("The attribute - ''{0}'' of ''{1}'' aspect set on migrated message-archive email - ''{2}'' cannot be modified.",
                    new String[]{attrName, "dmc_migrated_msg_archive", getObjectId().getId()});
    }

    private boolean isMigratedMsgArchiveAspectAttr(String attrName) {
        // The prefix includes the dot, so a name such as "dmc_migrated_msg_archive_x" does not
        // match.
        return attrName.startsWith("dmc_migrated_msg_archive.");
    }

    private IDfId getMessageContentId() throws DfException {
        IDfId msgContentId = getId("dmc_migrated_msg_archive.message_content_id");
        // An unset or non-object id throws here instead of being returned.
        if ((msgContentId == null) || (!msgContentId.isObjectId())) {
            throw new DfException("The id of .msg content stored in attribute attribute - ''{0}'' for migrated message-archive email - ''{1}'' is invalid.",
                    new String[]{"dmc_migrated_msg_archive.message_content_id", getObjectId().getId()});
        }

        return msgContentId;
    }

    private int determineMsgContentPageNumber(IDfContent msgContent) throws DfException {
        int indexOfMigratedMsgArchiveParent = determineMigratedMsgArchiveParentIdIndex(msgContent);

        // Parent ids and page numbers are read at the same index. Example: parents [A, B, this]
        // with pages [0, 0, 2] give index 2 and page 2.
        int msgContentPageNumber = msgContent.getPage(indexOfMigratedMsgArchiveParent);
        // A negative page stored at that index throws rather than being returned.
        if (msgContentPageNumber < 0) {
            IDfId[] params = {msgContent.getObjectId(), getObjectId()};
            throw new DfException("The page number at which .msg content page - ''{0}'' is stored for the migrated message-archive email - ''{1}'' is invalid.", params);
        }

        return msgContentPageNumber;
    }

    private int determineMigratedMsgArchiveParentIdIndex(IDfContent msgContent) throws DfException {
        IDfId migratedMsgArchiveObjId = getObjectId();
        IDfId parentId = null;

        int totalParentRefCnt = msgContent.getParentCount();

        int indexOfMigratedMsgArchiveParent = -1;
        // Scans the parents in order and stops at the first match, so if this object is listed
        // twice only the first position counts. Zero parents or no match leaves -1 and throws
        // below.
        for (int parentIdIndex = 0; parentIdIndex < totalParentRefCnt; parentIdIndex++) {
            parentId = msgContent.getParentId(parentIdIndex);
            if (migratedMsgArchiveObjId.equals(parentId)) {
                indexOfMigratedMsgArchiveParent = parentIdIndex;
                break;
            }
        }

        if (indexOfMigratedMsgArchiveParent == -1) {
            IDfId[] params = {msgContent.getObjectId(), migratedMsgArchiveObjId};
            throw new DfException("The .msg content - ''{0}'' is not associated with the migrated message-archive email - ''{1}''.", params);
        }

        return indexOfMigratedMsgArchiveParent;
    }

    private boolean isEmptyOrNull(String value) {
        return (value == null) || (value.length() == 0);
    }

    /**
     * A null calendar returns without writing. A write failure is logged with the attribute name
     * and object id, then rethrown unchanged; the other setters follow the same pattern.
     */
    private void setAttrValueAsDate(String attrName, Calendar attrValueCal) throws DfException {
        try {
            if (attrValueCal == null) {
                return;
            }
            IDfTime time = new DfTime(attrValueCal.getTime());
            setTime(attrName, time);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private void setAttrValueAsInt(String attrName, int attrValue) throws DfException {
        try {
            setInt(attrName, attrValue);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private void setAttrValueAsID(String attrName, IDfId attrValue) throws DfException {
        try {
            setId(attrName, attrValue);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private void setAttrValueAsDouble(String attrName, double attrValue) throws DfException {
        try {
            setDouble(attrName, attrValue);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private void setAttrValueAsString(String attrName, String attrValue) throws DfException {
        try {
            setString(attrName, attrValue);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private void setAttrValueAsBoolean(String attrName, boolean attrValue) throws DfException {
        try {
            setBoolean(attrName, attrValue);
        } catch (DfException e) {
            DfLogger.error(this, "Failed to set value for attribute - ''{0}'' on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    /**
     * The getters share the log-then-rethrow pattern. Each maps a null IDfValue to a fallback:
     * null for time and string, -1 for int, -1.0 for double, false for boolean.
     */
    private IDfTime getAttrValueAsTime(String attrName) throws DfException {
        try {
            IDfValue val = getValue(attrName);
            return val != null ? val.asTime() : null;
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get value of attribute - ''{0}'' stored on migrated message-archive email - ''{1}''.", new String[]{attrName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private int getAttrValueAsInteger(String attName) throws DfException {
        try {
            IDfValue val = getValue(attName);
            return val != null ? val.asInteger() : -1;
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get value of attribute - ''{0}'' stored on migrated message-archive email - ''{1}''.", new String[]{attName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private boolean getAttrValueAsBoolean(String attName) throws DfException {
        try {
            IDfValue val = getValue(attName);
            return (val != null) && (val.asBoolean());
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get value of attribute - ''{0}'' stored on migrated message-archive email - ''{1}''.", new String[]{attName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private double getAttrValueAsDouble(String attName) throws DfException {
        try {
            IDfValue val = getValue(attName);
            return val != null ? val.asDouble() : -1.0D;
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get value of attribute - ''{0}'' stored on migrated message-archive email - ''{1}''.", new String[]{attName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private String getAttrValueAsString(String attName) throws DfException {
        try {
            IDfValue val = getValue(attName);
            return val != null ? val.asString() : null;
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get value of attribute - ''{0}'' stored on migrated message-archive email - ''{1}''.", new String[]{attName, getObjectId().getId()}, e);
            throw e;
        }
    }

    private String getRepeatingAddressValuesString(String repeatingAttrName)
            throws DfException {
        // Joins the repeating values into one quoted string. Example: values "a" and "b" become
        // "'a ',' b'". No values gives "". A null or empty first value gives "''", and the
        // remaining values are not appended.
        StringBuffer buff = new StringBuffer("");
        String token = " ',' ";
        int count = getValueCount(repeatingAttrName);
        if (count > 0) {
            ArrayList values = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                values.add(getRepeatingString(repeatingAttrName, i));
            }
            // The opening quote is added only when at least one value exists, so an attribute with
            // no values gives "" rather than "''".
            buff = new StringBuffer("'");
            count = values.size();
            String tmp = (String) values.get(0);
            if ((tmp != null) && (tmp.length() != 0)) {
                buff.append(tmp);
                for (int j = 1; j < count; j++) {
                    String val = (String) values.get(j);
                    if ((val != null) && (val.length() != 0)) {
                        buff.append(token);
                        // Single quotes are escaped in values after the first; the first value is
                        // appended as read.
                        String value = makeTransportReplacements(val);
                        buff.append(value);
                    }
                }
            }

            buff.append('\'');
        }
        return buff.toString();
    }

    // Escapes every single quote as \'
    private String makeTransportReplacements(String inputString) {
        String value = "";
        // The quote delimiter comes back as its own token, so "O'Neil" yields "O", "'", "Neil" and
        // becomes "O\'Neil".
        StringTokenizer st = new StringTokenizer(inputString, "'", true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("'")) {
                token = "\\'";
            }
            value = value + token;
        }
        return value;
    }

    private void putRepeatingAddressValues(String attrName, String attrValue) throws DfException {
        // Splitting on ">," drops the ">" from every element but the last, so it is put back
        // before writing. Example: "'a <x@y>,b <z@w>'" splits to "a <x@y" and "b <z@w>", and the
        // first becomes "a <x@y>". Each value is then unescaped and written at index i.
        String[] values = splitRepeatingString(attrValue);
        for (int i = 0; i < values.length; i++) {
            if (i != values.length - 1) {
                values[i] = (values[i] + ">");
            }
            String value = removeTransportReplacements(values[i]);
            setRepeatingString(attrName, i, value);
        }
    }

    private static String[] splitRepeatingString(String repString) {
        // Strips one leading and one trailing quote. Example: "'" becomes "" and yields an empty
        // array, so nothing is written. The length check keeps a lone quote, so "''" becomes "'"
        // and yields one value "'".
        if (repString.startsWith("'")) {
            repString = repString.substring(1);
        }
        if ((repString.endsWith("'")) && (repString.length() > 1)) {
            repString = repString.substring(0, repString.length() - 1);
        }
        String[] values = repString.split(">,");
        // An empty first element, for example from input starting with ">,", is skipped by copying
        // from index 1.
        int i = (values[0] == null) || (values[0].length() == 0) ? 1 : 0;
        String[] ret = new String[values.length - i];
        System.arraycopy(values, i, ret, 0, ret.length);
        return ret;
    }

    // Drops the backslash of every \' sequence
    private static String removeTransportReplacements(String inputString) {
        String value = "";
        int idxS = 0;
        // Example "O\'Neil": a match at index 1 copies "O", idxS moves to the quote at index 2,
        // and the tail "'Neil" is appended, giving "O'Neil".
        for (int idxE = inputString.indexOf("\\'"); idxE >= 0; idxE = inputString.indexOf("\\'", idxS)) {
            value = value + inputString.substring(idxS, idxE);
            idxS = idxE + 1;
        }

        value = value + inputString.substring(idxS, inputString.length());

        return value;
    }

    /**
     * Per-instance flag read by checkIfAspectAttributeCanBeUpdated. populateEmailMetadata sets it
     * to true at its start and back to false at its end.
     */
    private boolean m_canAspectAttributesBeModified = false;

    private static final String ASPECT_ATTR_PREFIX = "dmc_migrated_msg_archive.";
    private static final String ATTR_NAME_MSG_CONTENT_ID = "message_content_id";
    private static final String ASPECT_ATTR_MSG_CONTENT_ID = "dmc_migrated_msg_archive.message_content_id";
    private static final String ASPECT_ATTR_MSG_FROM_ADDRESS = "dmc_migrated_msg_archive.from_addr";
    private static final String ASPECT_ATTR_MSG_TO_ADDRESS = "dmc_migrated_msg_archive.to_addr";
    private static final String ASPECT_ATTR_MSG_CC_ADDRESS = "dmc_migrated_msg_archive.cc_addr";
    private static final String ASPECT_ATTR_MSG_BCC_ADDRESS = "dmc_migrated_msg_archive.bcc_addr";
    private static final String ASPECT_ATTR_MSG_SEND_DATE = "dmc_migrated_msg_archive.send_date";
    private static final String ASPECT_ATTR_MSG_RECEIVED_DATE = "dmc_migrated_msg_archive.receive_date";
    private static final String ASPECT_ATTR_MSG_SIZE = "dmc_migrated_msg_archive.message_size";
    private static final String ASPECT_ATTR_MSG_ATTACHMENT_COUNT = "dmc_migrated_msg_archive.attachment_count";
    private static final String ASPECT_ATTR_MSG_IS_SIGNED = "dmc_migrated_msg_archive.is_signed";
    private static final String ASPECT_ATTR_MSG_IMPORTANCE = "dmc_migrated_msg_archive.message_importance";
    private static final String ASPECT_ATTR_MSG_SUBJECT = "dmc_migrated_msg_archive.message_subject";
    private static final String ASPECT_ATTR_MSG_SENSITIVITY = "dmc_migrated_msg_archive.message_sensitivity";
    private static final String ASPECT_ATTR_MSG_CLASS = "dmc_migrated_msg_archive.message_class";
    private static final String ASPECT_ATTR_MSG_ID = "dmc_migrated_msg_archive.message_id";

    /**
     * Base type that isMessageArchive tests with isTypeOf before any metadata is populated.
     */
    private static final String MESSAGE_ARCHIVE_BASE_TYPE = "dm_message_archive";
    private static final String OUTLOOK_MSG_EXTENSION = "msg";
    private static final String FORMAT_NAME_FOR_NAMELESS_GETFILE_OF_MIGRATED_MSG_ARCHIVE = "migrated-archive-msg";
}
