/*
 * Holds the two ways of naming an archived message, its repository object id and its message id,
 * and fills in a missing one by querying the dm_message_archive type through a session. Callers
 * build it from either value or both, then call resolve before reading the getters. MessageService
 * does this before it loads, deletes or edits an archive object. resolve can also treat the
 * message id as a file path and replace it with the id parsed from that file.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.message.parser.IDataHandler;
import com.seldevia.message.parser.impl.BinaryDataHandler;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;

import java.io.File;

public class MessageIdentities implements IMessageIdentities
{
  public MessageIdentities(IDfId objectId)
  {
    this.m_objectId = objectId;
  }

  public MessageIdentities(String messageId)
  {
    this.m_messageId = messageId;
  }

  public MessageIdentities(IDfId objectId, String messageId)
  {
    this.m_objectId = objectId;
    this.m_messageId = messageId;
  }

  /**
   * Copies both fields from the source, so resolving the copy assigns only the copy's fields.
   */
  public MessageIdentities(IMessageIdentities identities)
  {
    this.m_objectId = identities.getObjectId();
    this.m_messageId = identities.getMessageId();
  }

  public String getMessageId()
  {
    return this.m_messageId;
  }

  public IDfId getObjectId()
  {
    return this.m_objectId;
  }

  /**
   * Fills in at most one missing value per call. When both values are set, nothing is queried. Any
   * failure is rethrown as a MessageArchiveException, including a null object id reaching
   * findMessageId.
   */
  public void resolve(IDfSession session)
    throws MessageArchiveException
  {
    try
    {
      if ((this.m_messageId == null) || (this.m_messageId.length() == 0))
      {
        this.m_messageId = findMessageId(session);
      }
      else if (this.m_objectId == null)
      {
        // When the message id is the path of an existing file, the file is parsed as a message and
        // its id length is set from the repository. The parsed id then replaces the path, and the
        // object id stays null in this branch.
        File file = new File(this.m_messageId);
        if (file.exists())
        {
          IDataHandler dataHandler = new BinaryDataHandler();
          byte[] bytes = IOUtil.readFileContentAsBinary(this.m_messageId);
          dataHandler.setInput(bytes);
          IMessageArchiveDataInternal mailMessageData = dataHandler.doParse();
          mailMessageData.setMessageIdLength(mailMessageData.getRepositoryMessageIdLength(session));
          this.m_messageId = mailMessageData.getMessageId();
        }
        else
        {
          this.m_objectId = findObjectId(session);
        }
      }
    }
    catch (Throwable t)
    {
      throw MailMessageUtil.convertToMessageArchiveException(t.getMessage(), t);
    }
  }

  /**
   * Builds a qualification, not full DQL. For message id a'b it becomes: dm_message_archive where
   * message_id = 'a''b'.
   */
  IDfId findObjectId(IDfSession session)
    throws DfException
  {
    StringBuffer buf = new StringBuffer();
    buf.append("dm_message_archive where message_id = '")
       .append(escapeQuotes(this.m_messageId))
       .append("'");
    return session.getIdByQualification(buf.toString());
  }

  /**
   * The subquery takes the largest message_link_count among archives with this message id. The
   * outer qualification then matches an archive whose link count equals that value.
   */
  IDfId findObjectIdWithMaxLink(IDfSession session)
    throws DfException
  {
    StringBuffer buf = new StringBuffer();
    buf.append("dm_message_archive where message_link_count = ");
    buf.append("(select max(message_link_count) from dm_message_archive ");
    buf.append("where message_id='")
       .append(escapeQuotes(this.m_messageId))
       .append("')");
    return session.getIdByQualification(buf.toString());
  }

  // Doubles single quotes so the value stays inside its DQL string literal
  private static String escapeQuotes(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Runs a read query on the object id and returns the first row's message_id, or null when no row
   * matches. The collection is closed in finally even if the query or the read throws.
   */
  private String findMessageId(IDfSession session)
    throws DfException
  {
    String messageId = null;
    String qry = "select message_id from dm_message_archive where r_object_id = '"
                 + this.m_objectId
                 .getId()
                 + "'";

    IDfCollection col = null;
    try
    {
      IDfQuery q = new DfQuery();
      q.setDQL(qry);
      col = q.execute(session, IDfQuery.DF_READ_QUERY);

      if (col.next())
      {
        messageId = col.getString("message_id");
      }
    }
    finally
    {
      if (col != null)
      {
        col.close();
      }
    }

    return messageId;
  }

  /**
   * Renders as [objectId,messageId], with "null" for a missing part, for example [null,abc].
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer(43);
    buf.append('[');
    buf.append(this.m_objectId == null ? "null" : this.m_objectId
               .getId());
    buf.append(',');
    buf.append(this.m_messageId == null ? "null" : this.m_messageId);
    buf.append(']');
    return buf.toString();
  }

  private IDfId m_objectId = null;

  private String m_messageId = null;
}
