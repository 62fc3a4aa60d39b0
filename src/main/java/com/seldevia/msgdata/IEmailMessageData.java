/*
 * Carries one email message and its archive metadata as plain properties: identity and dates,
 * single-character codes, address previews, attachment counts, ownership and ACL, routing records,
 * custom attributes and content parts. Each array-valued field with a setter also has an add
 * method for single entries, while small attachments have only add and get. Route and content
 * fields are typed as IRouteInfo and IContentInfo. Partition, group, retainer and storage fields
 * sit beside the message fields. The interface fixes no order of calls and no defaults.
 */
package com.seldevia.msgdata;

import java.util.Calendar;

public interface IEmailMessageData
{
    /**
     * The root flag is a plain boolean, and no link to the parent message id fields below is
     * enforced here.
     */
    public boolean isRootMessage ();
    public void setRootMessage (boolean root);
    public String getEmailObjectType ();
    public void setEmailObjectType (String emailObjectType);
    public String getMessageId();
    public void setMessageId(String messageId);
    /**
     * Message size is an int, unlike the long size limits in IEmailExportConfig.
     */
    public int getMessageSize();
    public void setMessageSize(int messageSize);
    public Calendar getSentDate();
    public void setSentDate(Calendar sentDate);
    public Calendar getReceiveDate();
    public void setReceiveDate(Calendar receiveDate);
    /**
     * These char getters and setters hold one-character codes, and the interface defines no
     * allowed values for them.
     */
    public char getMessageClass();
    public void setMessageClass(char messageClass);
    public char getMessageDocType();
    public void setMessageDocType(char messageDocType);
    public char getConnectorType();
    public void setConnectorType(char connectorType);
    public char getMessageSource();
    public void setMessageSource(char messageSource);
    public char getMessageSensititvity();
    public void setMessageSensititvity(char messageSensititvity);
    public char getMessageImportance();
    public void setMessageImportance(char messageImportance);
    public String getMessageLanguage();
    public void setMessageLanguage(String messageLanguage);
    /**
     * Each preview address is a single string, kept apart from the IRouteInfo fields that hold the
     * full address records.
     */
    public String getPreviewToAddr();
    public void setPreviewToAddr(String previewToAddr);
    public String getPreviewFromAddr();
    public void setPreviewFromAddr(String previewFromAddr);
    public String getPreviewCCAddr();
    public void setPreviewCCAddr(String previewCCAddr);
    public String getPreviewBCCAddr();
    public void setPreviewBCCAddr(String previewBCCAddr);
    public int getApplicationId();
    public void setApplicationId(int applicationId);
    /**
     * The total and stored attachment counts are independent ints, and nothing at this level keeps
     * them consistent with the attachment arrays.
     */
    public int getTotalAttachments();
    public void setTotalAttachments(int totalAttachments);
    public int getAttachmentsStored();
    public void setAttachmentsStored(int attachmentsStored);
    public String getMessageCheckSum();
    public void setMessageCheckSum(String checkSum);
    public boolean isMessageEdited();
    public void setMessageEdited(boolean messageEdited);
    public String getSubject();
    public void setSubject(String subject);
    public String[] getAuthors();
    public void setAuthors(String[] authors);
    public void addAuthor(String author);
    public String[] getTitles();
    public void setTitles(String[] titles);
    public void addTitle(String title);
    public String[] getFolderPaths();
    public void setFolderPaths(String[] folderPaths);
    public void addFolderPath(String folderPath);
    public String[] getVersionFlags();
    public void setVersionFlags(String[] versionFlags);
    public void addVersionFlag(String versionFlag);
    public String getACLName();
    public void setACLName(String aclName);
    public String getACLDomain();
    public void setACLDomain(String aclDomain);

    public String getObjectName();
    public void setObjectName(String objectName);
    public String[] getKeyWords();
    public void setKeyWords(String[] keyWords);
    public void addKeyWord(String keyword);
    public String[] getUserData();
    public void setUserData(String[] userData);
    public void addUserData(String userData);
    /**
     * From is a single IRouteInfo, while the to, cc, bcc and distribution addresses are arrays
     * that also take single entries through add methods.
     */
    public IRouteInfo getFromAddr();
    public void setFromAddr(IRouteInfo fromAddr);

    public IRouteInfo[] getToAddr();
    public void setToAddr(IRouteInfo[] routeInfo);
    public void addToAddr(IRouteInfo toAddr);

    public IRouteInfo[] getCcAddr();
    public void setCcAddr(IRouteInfo[] ccAddr);
    public void addCcAddr(IRouteInfo ccAddr);

    public IRouteInfo[] getBccAddr();
    public void setBccAddr(IRouteInfo[] bccAddr);
    public void addBccAdd(IRouteInfo bccAddr);

    public IRouteInfo[] getDistAddr();
    public void setDistAddr(IRouteInfo[] distAddr);
    public void addDistAdd(IRouteInfo distAddr);

    /**
     * Custom attributes carry a name, an Object value, an index and a repeating flag through
     * IAttributeInfo.
     */
    public IAttributeInfo[] getCustomAttributes();
    public void setCustomAttributes(IAttributeInfo[] customAttributes);
    public void addCustomAttribute(IAttributeInfo customAttribute);

    /**
     * Message data, native message, body and subject are each a single content part, while
     * attachments and embedded messages are arrays.
     */
    public IContentInfo getMessageData();
    public void setMessageData(IContentInfo message);
    public IContentInfo getNativeMessage();
    public void setNativeMessage(IContentInfo message);
    public IContentInfo getMessageBody();
    public void setMessageBody(IContentInfo message);
    public IContentInfo getSubjectAsContent();
    public void setSubjectAsContent(IContentInfo message);
    public IContentInfo[] getAttachments();
    public void setAttachments(IContentInfo[] attachments);
    public void addAttachment(IContentInfo attachment);

    public IContentInfo[] getEmbeddedMessages();
    public void setEmbeddedMessages(IContentInfo[] embeddedMessages);
    public void addEmbeddedMessage(IContentInfo embeddedMessage);
    public void setParentMessageId();

    // partition related information
    public int getPartitionNumber();
    /**
     * Partition number, user group, retainer id and storage type are plain values with no checks
     * at this level.
     */
    public void setPartitionNumber(int partitionNumber);

    public String getUserGroup();
    public void setUserGroup(String userGroup);

    public String getRetainerId();
    public void setRetainerId(String retainerId);

    public String getStorageType();
    public void setStorageType(String storageType);

    /**
     * The copy count is an int with no range set by the interface.
     */
    public void setMessageCopyCount(int messageCopyCount);
    public int getMessageCopyCount();

    public void setParentMessageID (String parentMessageId);
    public String getParentMessageID ();

    /**
     * Small attachments can only be added one at a time and read back as an array, because there
     * is no setter to replace them.
     */
    public void addSmallAttachment(IContentInfo smallAttachment);
    public IContentInfo[] getSmallAttachments();

    public String getLogEntry (); // log string for tracking errors/warnings
    public void setLogEntry (String log);
    /**
     * The owner name is a single string, separate from the authors array.
     */
    public String getOwnerName ();
    public void setOwnerName (String ownerName);

}
