/*
 * Holds the data of one message as plain mutable state: setters and add methods fill it, and
 * getters read it back. The six address lists and the folder path list start as empty DfLists, and
 * each add method goes through append, which recreates a list that a setter had set to null. The
 * attachment, small attachment and embedded message lists are final and have add methods only, and
 * their getters return arrays. getMessageId cuts the stored id to m_messageIdLength.
 * getRepositoryMessageIdLength only reads a length from the repository and does not set that
 * field.
 */
package com.seldevia.message.parser.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfList;
import com.seldevia.message.parser.IContentData;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;
import com.seldevia.services.richtext.IRichText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The data of one message as read from a message file (see BinaryDataHandler), kept as plain state.
 * The address lists hold IRouteData.
 */
public class MessageArchiveData implements IMessageArchiveDataInternal
{
  /**
   * Passed to toArray so that the result's runtime type is IContentData[]. It has zero length, so
   * a non-empty list gets a newly allocated array, and an empty list gets this shared array back,
   * which has no elements to change.
   */
  private static final IContentData[] NO_CONTENT = new IContentData[0];

  private String m_messageId;
  /**
   * A value of 0 or less turns the cut in getMessageId off, and 0 is the default until
   * setMessageIdLength is called.
   */
  private int m_messageIdLength;
  private long m_messageSize;
  private Calendar m_sentDate;
  private Calendar m_receiveDate;
  private Calendar m_retentionStartDate;
  private char m_messageClass;
  private char m_messageDocType;
  private char m_messageSensitivity;
  private char m_messageImportance;
  private String m_messageSubject;
  private int m_attachmentCount;
  private String m_parentMessageID;
  private boolean m_isMessageArchive;
  private String m_idTimestamp;
  private String m_conversationId;
  private boolean m_isEncrypted;
  private String m_trackingId;
  /**
   * Each list starts empty, so its getter returns a non-null list unless a setter stored null.
   */
  private IDfList m_fromAddresses = new DfList();
  private IDfList m_toAddresses = new DfList();
  private IDfList m_ccAddresses = new DfList();
  private IDfList m_bccAddresses = new DfList();
  private IDfList m_distAddresses = new DfList();
  private IDfList m_aidAddresses = new DfList();
  private IDfList m_folderPaths = new DfList();
  private String m_userGroup;
  private String m_retainerId;
  private String m_storageType;
  private String m_logEntry;
  private String m_ownerName;
  private String m_aclName;
  private String m_aclDomain;
  private IRichText m_messageBody;
  private IContentData m_messageData;
  /**
   * These three lists have no setters, so entries are only added, in call order, with no duplicate
   * check.
   */
  private final List m_attachments = new ArrayList();
  private final List m_smallAttachments = new ArrayList();
  private final List m_embeddedMessages = new ArrayList();

  /**
   * The message id, cut to the length set by setMessageIdLength.
   */
  public String getMessageId()
  {
    // All three conditions must hold for the id to be cut. For example, id "abcdefghij" with
    // length 4 gives "abcd", while length 0 or an id of 4 characters or fewer comes back as
    // stored, and a null id stays null.
    if (m_messageId != null && m_messageIdLength > 0 && m_messageId.length() > m_messageIdLength)
      return m_messageId.substring(0, m_messageIdLength);
    return m_messageId;
  }

  public void setMessageId(String messageID)
  {
    m_messageId = messageID;
  }

  /**
   * There is no range check, and a negative value behaves like 0, that is, no cut.
   */
  public void setMessageIdLength(int messageIdLength)
  {
    m_messageIdLength = messageIdLength;
  }

  /**
   * Returns the declared length of attribute message_id on type dm_message_archive, or 0 for a
   * null session, a missing type or a DfException.
   */
  public int getRepositoryMessageIdLength(IDfSession session)
  {
    if (session == null)
      return 0;
    try
    {
      IDfType type = session.getType("dm_message_archive");
      return (type == null) ? 0 : type.getTypeAttrLength("message_id");
    }
    catch (DfException e)
    {
      // The failure is logged only at debug level and reported as 0, the same value that in
      // m_messageIdLength means no cut.
      DfLogger.debug(this, "no length of dm_message_archive.message_id: " + e.getMessage(), null, null);
      return 0;
    }
  }

  public long getMessageSize()
  {
    return m_messageSize;
  }

  public void setMessageSize(long messageSize)
  {
    m_messageSize = messageSize;
  }

  public Calendar getSentDate()
  {
    return m_sentDate;
  }

  public void setSentDate(Calendar sentDate)
  {
    m_sentDate = sentDate;
  }

  public Calendar getReceiveDate()
  {
    return m_receiveDate;
  }

  public void setReceiveDate(Calendar receiveDate)
  {
    m_receiveDate = receiveDate;
  }

  public Calendar getRetentionStartDate()
  {
    return m_retentionStartDate;
  }

  public void setRetentionStartDate(Calendar retentionStartDate)
  {
    m_retentionStartDate = retentionStartDate;
  }

  public char getMessageClass()
  {
    return m_messageClass;
  }

  public void setMessageClass(char messageClass)
  {
    m_messageClass = messageClass;
  }

  public char getMessageDocType()
  {
    return m_messageDocType;
  }

  public void setMessageDocType(char messageDocType)
  {
    m_messageDocType = messageDocType;
  }

  public char getMessageSensitivity()
  {
    return m_messageSensitivity;
  }

  public void setMessageSensitivity(char messageSensitivity)
  {
    m_messageSensitivity = messageSensitivity;
  }

  public char getMessageImportance()
  {
    return m_messageImportance;
  }

  public void setMessageImportance(char messageImportance)
  {
    m_messageImportance = messageImportance;
  }

  public String getMessageSubject()
  {
    return m_messageSubject;
  }

  public void setMessageSubject(String messageSubject)
  {
    m_messageSubject = messageSubject;
  }

  public int getAttachmentCount()
  {
    return m_attachmentCount;
  }

  public void setAttachmentCount(int attachmentCount)
  {
    m_attachmentCount = attachmentCount;
  }

  public String getParentMessageID()
  {
    return m_parentMessageID;
  }

  public void setParentMessageID(String parentMessageID)
  {
    m_parentMessageID = parentMessageID;
  }

  public boolean getIsMessageArchive()
  {
    return m_isMessageArchive;
  }

  public void setIsMessageArchive(boolean isMessageArchive)
  {
    m_isMessageArchive = isMessageArchive;
  }

  public String getIdTimestamp()
  {
    return m_idTimestamp;
  }

  public void setIdTimestamp(String idTimestamp)
  {
    m_idTimestamp = idTimestamp;
  }

  public String getConversationId()
  {
    return m_conversationId;
  }

  public void setConversationId(String conversationId)
  {
    m_conversationId = conversationId;
  }

  public boolean getIsEncrypted()
  {
    return m_isEncrypted;
  }

  public void setIsEncrypted(boolean isEncrypted)
  {
    m_isEncrypted = isEncrypted;
  }

  public String getTrackingId()
  {
    return m_trackingId;
  }

  public void setTrackingId(String trackingId)
  {
    m_trackingId = trackingId;
  }

  public IDfList getFromAddresses()
  {
    return m_fromAddresses;
  }

  /**
   * The list is kept by reference, so later addFromAddress calls append to the caller's own list
   * object when it is non-null.
   */
  public void setFromAddresses(IDfList fromAddresses)
  {
    m_fromAddresses = fromAddresses;
  }

  public void addFromAddress(IRouteData fromRouteData)
  {
    // append may return a new list when the field was null, so its result is stored back into the
    // field.
    m_fromAddresses = append(m_fromAddresses, fromRouteData);
  }

  public IDfList getToAddresses()
  {
    return m_toAddresses;
  }

  public void setToAddresses(IDfList toAddresses)
  {
    m_toAddresses = toAddresses;
  }

  public void addToAddress(IRouteData toRouteData)
  {
    m_toAddresses = append(m_toAddresses, toRouteData);
  }

  public IDfList getCcAddresses()
  {
    return m_ccAddresses;
  }

  public void setCcAddresses(IDfList ccAddresses)
  {
    m_ccAddresses = ccAddresses;
  }

  public void addCcAddress(IRouteData ccRouteData)
  {
    m_ccAddresses = append(m_ccAddresses, ccRouteData);
  }

  public IDfList getBccAddresses()
  {
    return m_bccAddresses;
  }

  public void setBccAddresses(IDfList bccAddresses)
  {
    m_bccAddresses = bccAddresses;
  }

  public void addBccAddress(IRouteData bccRouteData)
  {
    m_bccAddresses = append(m_bccAddresses, bccRouteData);
  }

  public IDfList getAidAddresses()
  {
    return m_aidAddresses;
  }

  public void setAidAddresses(IDfList aidAddresses)
  {
    m_aidAddresses = aidAddresses;
  }

  public void addAidAddress(IRouteData aidRouteData)
  {
    m_aidAddresses = append(m_aidAddresses, aidRouteData);
  }

  public IDfList getDistAddresses()
  {
    return m_distAddresses;
  }

  public void setDistAddresses(IDfList distAddresses)
  {
    m_distAddresses = distAddresses;
  }

  public void addDistAddress(IRouteData distRouteData)
  {
    m_distAddresses = append(m_distAddresses, distRouteData);
  }

  public IDfList getFolderPaths()
  {
    return m_folderPaths;
  }

  public void setFolderPaths(IDfList folderPaths)
  {
    m_folderPaths = folderPaths;
  }

  /**
   * Folder paths are Strings, not IRouteData, and this works because append takes any Object.
   */
  public void addFolderPath(String folderPath)
  {
    m_folderPaths = append(m_folderPaths, folderPath);
  }

  public String getUserGroup()
  {
    return m_userGroup;
  }

  public void setUserGroup(String userGroup)
  {
    m_userGroup = userGroup;
  }

  public String getRetainerId()
  {
    return m_retainerId;
  }

  public void setRetainerId(String retainerID)
  {
    m_retainerId = retainerID;
  }

  public String getStorageType()
  {
    return m_storageType;
  }

  public void setStorageType(String storageType)
  {
    m_storageType = storageType;
  }

  public String getLogEntry()
  {
    return m_logEntry;
  }

  public void setLogEntry(String logEntry)
  {
    m_logEntry = logEntry;
  }

  public String getOwnerName()
  {
    return m_ownerName;
  }

  public void setOwnerName(String ownerName)
  {
    m_ownerName = ownerName;
  }

  public String getACLName()
  {
    return m_aclName;
  }

  public void setACLName(String ACL)
  {
    m_aclName = ACL;
  }

  public String getACLDomain()
  {
    return m_aclDomain;
  }

  public void setACLDomain(String aclDomain)
  {
    m_aclDomain = aclDomain;
  }

  public IRichText getMessageBody()
  {
    return m_messageBody;
  }

  public void setMessageBody(IRichText messageBody)
  {
    m_messageBody = messageBody;
  }

  public IContentData getMessageData()
  {
    return m_messageData;
  }

  public void setMessageData(IContentData messageData)
  {
    m_messageData = messageData;
  }

  public IContentData[] getAttachments()
  {
    // Each call copies the list, so changing the returned array does not change the attachments
    // held here.
    return (IContentData[]) m_attachments.toArray(NO_CONTENT);
  }

  public void addAttachment(IContentData attachment)
  {
    // A null attachment is accepted and then appears as a null element in getAttachments.
    m_attachments.add(attachment);
  }

  public IContentData[] getSmallAttachments()
  {
    // Works the same way as getAttachments, but reads the separate small attachment list, which
    // has its own add method.
    return (IContentData[]) m_smallAttachments.toArray(NO_CONTENT);
  }

  public void addSmallAttachment(IContentData smallAttachment)
  {
    m_smallAttachments.add(smallAttachment);
  }

  public IContentData[] getEmbeddedMessages()
  {
    // Embedded messages are kept apart from attachments, and their entries are read back in the
    // order they were added.
    return (IContentData[]) m_embeddedMessages.toArray(NO_CONTENT);
  }

  public void addEmbeddedMessage(IContentData embeddedMessage)
  {
    m_embeddedMessages.add(embeddedMessage);
  }

  public String toString()
  {
    // Uses getMessageId and not the field, so the id shown is cut to the same length.
    return "MessageArchiveData[" + getMessageId() + ", " + m_messageSubject + "]";
  }

  // appends to the list, making one when the list was set to null
  private static IDfList append(IDfList list, Object value)
  {
    // A null list is replaced by a new empty DfList, so the caller must store the returned list,
    // as each add method does.
    IDfList target = (list == null) ? new DfList() : list;
    try
    {
      target.append(value);
    }
    catch (DfException e)
    {
      // The checked DfException is wrapped in an unchecked exception, so the add methods need no
      // throws clause, and the original exception is kept as the cause.
      throw new IllegalStateException("cannot append to the address list", e);
    }
    return target;
  }
}
