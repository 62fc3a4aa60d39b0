package com.seldevia.services.message.internal;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.IDfList;
import com.seldevia.message.parser.IContentData;
import com.seldevia.services.message.IMessageArchiveDataForImport;

import java.util.Calendar;

/**
 * The message data the import works on: the public import data plus what the message file holds beyond it
 * (content, attachments, embedded messages) and the values the import sets on the way.
 */
public interface IMessageArchiveDataInternal extends IMessageArchiveDataForImport
{
  /**
   * Sets the longest message id the repository keeps; getMessageId() is cut to it. 0 or less: no limit.
   */
  void setMessageIdLength(int messageIdLength);

  /**
   * The length of the message_id attribute of dm_message_archive in the session's repository; 0 when it cannot be
   * read (no session, no such type).
   */
  int getRepositoryMessageIdLength(IDfSession session);

  /**
   * The date the retention of the message starts from.
   */
  Calendar getRetentionStartDate();

  /**
   * Sets the date the retention of the message starts from.
   */
  void setRetentionStartDate(Calendar retentionStartDate);

  /**
   * The time stamp part of the message id; null when the file gives none.
   */
  String getIdTimestamp();

  /**
   * The id of the conversation the message belongs to; null when the file gives none.
   */
  String getConversationId();

  /**
   * Whether the message is encrypted.
   */
  boolean getIsEncrypted();

  /**
   * The tracking id of the message; null when the file gives none.
   */
  String getTrackingId();

  /**
   * The message itself: the primary content of the archive object.
   */
  IContentData getMessageData();

  /**
   * The attachments kept as files beside the message (references); an empty array when there are none.
   */
  IContentData[] getAttachments();

  /**
   * The embedded messages (content data an IMessageArchiveDataInternal); an empty array when there are none.
   */
  IContentData[] getEmbeddedMessages();

  /**
   * The attachments held inside the message file; an empty array when there are none.
   */
  IContentData[] getSmallAttachments();

  /**
   * The list of aid addresses (IRouteData).
   */
  IDfList getAidAddresses();

  /**
   * Sets the id of the parent message (for an embedded message, the object id of its parent).
   */
  void setParentMessageID(String parentMessageID);
}
