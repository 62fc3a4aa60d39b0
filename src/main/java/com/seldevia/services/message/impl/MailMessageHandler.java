/*
 * Imports a parsed mail message into the repository as an archive object and exports stored
 * messages back to files. importMailMessage opens a transaction and calls performImport, which
 * runs importAllMailMessages through the inner ImportHelper to set attributes, content, folder
 * links, routing data and attachments. It then saves the collected address and route entries
 * before the commit. Unique-key clashes in the route or address tables and DBMS deadlocks make the
 * whole transaction retry, up to DEADLOCK_RETRY_COUNT times. Export resolves a message and uses
 * ExportHelper to return its primary content, write renditions and embedded messages to the output
 * directory and, for non-archive messages, walk the attachment folder.
 */
package com.seldevia.services.message.impl;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObjectInternal;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.message.common.DocbaseSpecificFactory;
import com.seldevia.message.common.EmailAddressManager;
import com.seldevia.message.common.MailAttachmentTable;
import com.seldevia.message.common.RouteTable;
import com.seldevia.message.common.Util;
import com.seldevia.message.parser.IContentData;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveDataForImport;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;
import com.seldevia.services.message.internal.IMessageArchiveInternal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MailMessageHandler implements IMailMessageHandler
{
  /**
   * Instance of the docbase name.
   */
  protected String               m_docbaseName         = null;

  /**
   * Instance of the class IDfSessionManager
   */
  protected IDfSessionManager    m_sessionManager      = null;

  /**
   * Session borrowed from m_sessionManager for the length of one performImport call; it is
   * released and reset to null in that method's finally block.
   */
  private IDfSession             m_session             = null;

  /**
   * Client factory used by ImportHelper to get format recognizers that turn attachment file names
   * into repository format names.
   */
  private IDfClientX             m_dfclientx           = null;

  /**
   * Looked up per docbase in the constructor; it removes already-stored addresses before saving,
   * and afterwards caches the ids of addresses saved in a committed import.
   */
  private EmailAddressManager    m_addressManager      = null;

  /**
   * Prefix of the rendition page modifier for external attachments; position 3 gives "attach_3".
   */
  private static final String    PAGE_MODIFIER_ATTACHMENT     = "attach_";
  private static final String    DM_ATTR_TOTAL_ATTACHMENTS    = "attachment_count";
  /**
   * Regex character class of characters stripped from exported file names in
   * exportAttachmentFolder.
   */
  private static final String    INVLAID_DOS_CHARS    = "[\\/:*?\"<>|]";
  /**
   * Maximum number of transactional import attempts in importMailMessage before it gives up.
   */
  private static final int       DEADLOCK_RETRY_COUNT         = 5;

  /**
   * Address data gathered by ImportHelper.handleRoutingInfo during one import, merged with the
   * sets of any embedded child messages; it is emptied in importMailMessage's finally block after
   * each attempt.
   */
  private Set                    m_emailAddressesToBeSaved;
  /**
   * RouteTable entries gathered during one import, including those of embedded child messages, and
   * saved by saveRouteTableEntries inside the same transaction.
   */
  private Set                    m_RouteEntriesToBeSaved;
  /**
   * Result codes of parseUniqueConstraintViolation: 1 and 2 cause a retry, 3 means the message is
   * already stored, and 4 means no known duplicate.
   */
  private static final int       DUPLICATE_IN_ROUTE_TABLE                     = 1;
  private static final int       DUPLICATE_IN_EMAIL_ADDRESS_TABLE             = 2;
  private static final int       DUPLICATE_IN_MAIL_MESSAGE_TABLE              = 3;
  private static final int       NO_DUPLICATE_MESSAGE                         = 4;
  /**
   * Save mail message files
   * 
   */
  public IDfId importMailMessage(
      IMessageArchiveDataForImport messageArchiveData,
      IMessageImportConfig importConfig) throws DfException,
      MessageArchiveException
  {
    // Each pass is a full attempt in a fresh transaction, so nothing from a failed attempt
    // survives except what the finally block clears.
    for(int i = 0 ; i < DEADLOCK_RETRY_COUNT ; i++)
    {
      try
      {
        // The transaction covers the archive object save and the address and route inserts, so a
        // clash in any of them rolls back all of them.
        beginTransaction();
        IDfId objId = performImport(messageArchiveData, importConfig);
        commitTransaction();
        // Runs only after a successful commit, so the address cache only learns ids that are
        // really stored.
        m_addressManager.cacheEmailAddressIds(m_emailAddressesToBeSaved);
        return objId;
      }
      catch (DfException e)
      {
        String message = e.getMessage();
        // Example: a message with "unique constraint", "violated" and "dm_message_route" gives
        // DUPLICATE_IN_ROUTE_TABLE, so this attempt is dropped and the loop tries again.
        int parseResult = parseUniqueConstraintViolation(message);
        // Another import may have inserted the same address or route row in parallel; on retry
        // removeDuplicateEmailAddresses can see the committed row. The loop repeats whether or not
        // info logging is on.
        if(parseResult == DUPLICATE_IN_ROUTE_TABLE || parseResult == DUPLICATE_IN_EMAIL_ADDRESS_TABLE)
        {
          if(DfLogger.getLogger(this).isInfoEnabled())
            DfLogger.getLogger(this).info("Inside unique constraint retry : " + message);
          else
            continue;
        }
        else if(parseDeadlock(message))
        {
          // A deadlock falls through to the finally block and the loop starts a new attempt.
          if(DfLogger.getLogger(this).isInfoEnabled())
            DfLogger.getLogger(this).info("Inside deadlock retry : " + message);
        }
        else if(parseResult == DUPLICATE_IN_MAIL_MESSAGE_TABLE)
        {
          if(DfLogger.getLogger(this).isInfoEnabled())
            DfLogger.getLogger(this).info("MessageArchiveException::[EX_MESSAGE_EXISTS]info: Message already exists");
          // A duplicate in the archive table itself is not retried, because the same message would
          // clash again.
          throw new MessageArchiveException("MessageArchiveException::[EX_MESSAGE_EXISTS]info: Message already exists");
        }
        else
        {
          if(DfLogger.getLogger(this).isInfoEnabled())
            DfLogger.getLogger(this).info("Failed to import the msg: " + message);
          // Any other repository error ends the import at once, wrapped as a
          // MessageArchiveException.
          throw new MessageArchiveException(e);
        }
      }
      finally
      {
        // Clearing here also runs after a successful return, once cacheEmailAddressIds has used
        // the set.
        if(m_emailAddressesToBeSaved != null)
          m_emailAddressesToBeSaved.clear();
        // After a commit no transaction is active, so this only rolls back a failed attempt.
        abortTransaction();
      }
    }
    // Reached only when every attempt ended in a retryable clash or deadlock.
    throw new MessageArchiveException("Failed to import message after retries");
  }

  private void beginTransaction() throws DfException
  {
    m_sessionManager.beginTransaction();
  }

  private void commitTransaction() throws DfException
  {
    // The active check keeps these helpers usable from the finally block whether or not the
    // transaction is still open.
    if(m_sessionManager.isTransactionActive())
      m_sessionManager.commitTransaction();
  }

  private void abortTransaction() throws DfException
  {
    if(m_sessionManager.isTransactionActive())
      m_sessionManager.abortTransaction();
  }

  /**
   * Imports the message tree, then saves the address and route entries that importAllMailMessages
   * collected, all with one session inside the caller's transaction.
   */
  private IDfId performImport(IMessageArchiveDataForImport messageArchiveData,
      IMessageImportConfig importConfig) throws DfException
  {
    IDfId objId = null;
    try
    {
      m_session = m_sessionManager.getSession(m_docbaseName);
      objId = importAllMailMessages(m_session, messageArchiveData, importConfig);
      // Removes addresses already in the repository from the set before inserting, so only new
      // addresses are saved.
      m_addressManager.removeDuplicateEmailAddresses(m_session, m_emailAddressesToBeSaved);
      m_addressManager.saveEmailAddressTableEntries(m_session, m_emailAddressesToBeSaved);
      // Runs after the archive objects are saved, so each route entry's message object id refers
      // to a stored object.
      saveRouteTableEntries(m_session, m_RouteEntriesToBeSaved);
      
    }
    finally
    {
      // The session is released even when the import throws, so a retry gets a fresh one from the
      // manager.
      if (m_session != null)
      {
        m_sessionManager.release(m_session);
        m_session = null;
      }
    }
    
    return objId;
  }

  /**
   * Save mail message files
   * 
   *
   *  
   */
  private class ImportHelper
  {
    private IMessageArchiveDataInternal m_messageArchiveData = null;

    private IMessageImportConfig        m_importConfig       = null;

    private IMessageArchive             m_messageArchive     = null;

    /**
     * Taken from the archive object, so child imports and attachment table inserts use the same
     * session as the message being built.
     */
    private IDfSession                  m_session            = null;

    public ImportHelper(IMessageArchiveDataForImport messageArchiveData,
        IMessageImportConfig importConfig, IMessageArchive messageArchive)
    {
      m_messageArchiveData = (IMessageArchiveDataInternal) messageArchiveData;
      m_importConfig = importConfig;
      m_messageArchive = messageArchive;
      m_session = ((IDfSysObject) m_messageArchive).getSession();
      // The allowed message id length depends on the repository, so it is queried before any
      // attribute is set.
      m_messageArchiveData.setMessageIdLength(m_messageArchiveData
          .getRepositoryMessageIdLength(m_session));
    }

    /**
     * Copies header data onto the archive object; optional attributes are set only when the object
     * type has them, so types without them still import.
     */
    private void handleAttributes() throws DfException
    {
      IDfSysObject msgSObj = (IDfSysObject) m_messageArchive;

      msgSObj.setString("message_id", m_messageArchiveData.getMessageId());
      if (msgSObj.hasAttr("message_id_timestamp"))
        msgSObj.setString("message_id_timestamp", m_messageArchiveData
            .getIdTimestamp());
      if (msgSObj.hasAttr("conversation_id"))
        msgSObj.setString("conversation_id", m_messageArchiveData
            .getConversationId());
      if (msgSObj.hasAttr("is_encrypted"))
        msgSObj.setString("is_encrypted", String.valueOf(m_messageArchiveData
            .getIsEncrypted()));

      if (msgSObj.hasAttr("retention_start_date"))
      {
        msgSObj.setTime("retention_start_date", Util
            .toDfTime(m_messageArchiveData.getRetentionStartDate()));
      }
      
      Long msgSize = new Long(m_messageArchiveData.getMessageSize());
      // The long size is narrowed with intValue, so only its low 32 bits are stored.
      msgSObj.setInt("message_size", msgSize.intValue());
      
      msgSObj.setTime("receive_date", Util.toDfTime(m_messageArchiveData
          .getReceiveDate()));
      msgSObj.setTime("sent_date", Util.toDfTime(m_messageArchiveData
          .getSentDate()));
      msgSObj.setString("message_subject", m_messageArchiveData
          .getMessageSubject());
      // The subject also becomes the object name.
      msgSObj.setString("object_name", m_messageArchiveData.getMessageSubject());
      msgSObj.setString("message_class", String.valueOf(m_messageArchiveData
          .getMessageClass()));
      msgSObj.setString("message_doctype", String.valueOf(m_messageArchiveData
          .getMessageDocType()));
      msgSObj.setString("message_importance", String.valueOf(m_messageArchiveData
          .getMessageImportance()));
      msgSObj.setInt("attachment_count", m_messageArchiveData
          .getAttachmentCount());
      msgSObj.setString("message_sensitivity", String.valueOf(m_messageArchiveData
          .getMessageSensitivity()));
      msgSObj.setString("tracking_id", m_messageArchiveData.getTrackingId());
      msgSObj.setString("log_entry", m_messageArchiveData.getLogEntry());

      String ownerName = m_messageArchiveData.getOwnerName();
      // Owner, ACL name and ACL domain are set only when given and non-empty; otherwise the
      // repository defaults are kept.
      if ((ownerName != null) && (ownerName.length() != 0))
        msgSObj.setString("owner_name", m_messageArchiveData.getOwnerName());

      String aclName = m_importConfig.getAclName();
      if ((aclName != null) && (aclName.length() > 0))
      {
        msgSObj.setACLName(aclName);
      }

      String aclDomain = m_importConfig.getAclDomain();
      if ((aclDomain != null) && (aclDomain.length() > 0))
      {
        msgSObj.setACLDomain(aclDomain);
      }

      //add data model version number
      msgSObj.setString("datamodel_version", "5.3.2");

      //add parent meaasge id
      String parent_msg_id = m_messageArchiveData.getParentMessageID();
      // A missing parent id is stored as an empty string.
      if(parent_msg_id == null)
      {
        msgSObj.setString("parent_message_id", "");
      }
      else
      {
        msgSObj.setString("parent_message_id", m_messageArchiveData.getParentMessageID());
      }
      
      //add is_archive_message
      msgSObj.setString("is_archive_message", m_importConfig.isArchiveMode() ? "1" : "0");
      
      //apply email vault property
      applyEmailVaultProperty(msgSObj);
    }

    /**
     * Sets the message body as page 0 of the primary content: a reference is read as a file from
     * the attachment directory, and other content is passed as bytes.
     */
    private void handlePrimaryMessage() throws DfException
    {
      IDfSysObject msgSObj = (IDfSysObject) m_messageArchive;
      IContentData contentData = m_messageArchiveData.getMessageData();
      String formatName = contentData.getContentFormat();

      if (contentData.isReference())
      {
        File file = new File(m_importConfig.getAttachmentDirectory(),
            contentData.getContentName());
        msgSObj.setFileEx(file.getAbsolutePath(), formatName, 0, null);
      }
      else
        msgSObj.setContentEx(IOUtil
            .toByteArrayOutputStream(contentData.getDataAsByteArray()),
            formatName, 0);
    }

    /**
     * All six address lists feed both the route set and the address set; a message with no
     * addresses still imports and only logs the empty result.
     */
    private void handleRoutingInfo() throws DfException
    {
      IDfList fromAddr = m_messageArchiveData.getFromAddresses();
      IDfList toAddr = m_messageArchiveData.getToAddresses();
      IDfList ccAddr = m_messageArchiveData.getCcAddresses();
      IDfList bccAddr = m_messageArchiveData.getBccAddresses();
      IDfList distAddr = m_messageArchiveData.getDistAddresses();
      IDfList aidAddr = m_messageArchiveData.getAidAddresses();

      // Assigns the enclosing handler's field, so this must run before handleAttachment, which
      // adds child entries to the same set.
      m_RouteEntriesToBeSaved = buildRouteTable(fromAddr, toAddr, ccAddr, bccAddr, distAddr, aidAddr);
      if((m_RouteEntriesToBeSaved == null) || (m_RouteEntriesToBeSaved.size() == 0))
      {
        if(DfLogger.getLogger(this).isInfoEnabled())
          DfLogger.getLogger(this).info("ImportHelper::handleRoutingInfo(): No Routing information availalble");
      }
      
      m_emailAddressesToBeSaved = buildEmailAddressTable(fromAddr, toAddr, ccAddr, bccAddr, distAddr, aidAddr);
      if((m_emailAddressesToBeSaved == null) || (m_emailAddressesToBeSaved.size() == 0))
      {
        if(DfLogger.getLogger(this).isInfoEnabled())
          DfLogger.getLogger(this).info("ImportHelper::handleRoutingInfo(): From, To addresses not availalble");
      }
      
    }
    
    /**
     * Collects route entries from every address list into a set, so an entry that compares equal
     * to one already added is kept once.
     */
    private HashSet buildRouteTable(IDfList fromAdd, IDfList toAddr, IDfList ccAddr, IDfList bccAddr, IDfList distAddr, IDfList aidAddr) throws DfException
    {
      HashSet routeTable = new HashSet();
      
      addRoutesFromRouteInfoArrayToRouteTableSet(fromAdd, routeTable);
      addRoutesFromRouteInfoArrayToRouteTableSet(toAddr, routeTable);
      addRoutesFromRouteInfoArrayToRouteTableSet(ccAddr, routeTable);
      addRoutesFromRouteInfoArrayToRouteTableSet(bccAddr, routeTable);
      addRoutesFromRouteInfoArrayToRouteTableSet(distAddr, routeTable);
      addRoutesFromRouteInfoArrayToRouteTableSet(aidAddr, routeTable);
      
      return routeTable;
    }
      
    /**
     * Builds a route entry linked to this archive object's id; a null route item gives a null
     * entry.
     */
    private RouteTable createRouteTableFromRouteInfo(IRouteData ir) throws DfException
    {
      if (ir == null)
        return null;
      IDfSysObject msgObj = (IDfSysObject)m_messageArchive;
      return RouteTable.createRouteTable(msgObj.getSession(), ir, msgObj.getObjectId());
    }
    
    /**
     * A null list is skipped; each item is cast to IRouteData.
     */
    private void addRoutesFromRouteInfoArrayToRouteTableSet(IDfList routeInfoArray, HashSet routeTable) throws DfException
    {
      if(routeInfoArray == null)
        return;
      for(int i = 0; i < routeInfoArray.getCount(); i++)
      {
        IRouteData ir = (IRouteData)routeInfoArray.get(i);
        routeTable.add(createRouteTableFromRouteInfo(ir));
      }
    }
    
    /**
     * Builds the address set from the same six lists; equal address entries are kept once.
     */
    private HashSet buildEmailAddressTable(IDfList fromAdd, IDfList toAddr, IDfList ccAddr, IDfList bccAddr, IDfList distAddr, IDfList aidAddr) throws DfException
    {
      HashSet emailAddressTable = new HashSet();
      
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(fromAdd, emailAddressTable);
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(toAddr, emailAddressTable);
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(ccAddr, emailAddressTable);
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(bccAddr, emailAddressTable);
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(distAddr, emailAddressTable);
      addEmailAddressesFromRouteInfoArrayToEmailAddressTable(aidAddr, emailAddressTable);
      
      return emailAddressTable;
    }
      
    private void addEmailAddressesFromRouteInfoArrayToEmailAddressTable(IDfList routeInfoArray, HashSet emailAddressTable) throws DfException
    {
      if(routeInfoArray == null)
        return;
      for(int i = 0; i < routeInfoArray.getCount(); i++)
      {
        IRouteData ir = (IRouteData)routeInfoArray.get(i);
        emailAddressTable.add(createEmailAddressTableFromRouteInfo(ir));
      }
    }
    
    /**
     * Copies only the address text and its id; a null route item adds a null element to the set.
     */
    private IMessageAddressData createEmailAddressTableFromRouteInfo(IRouteData ir)
    {
      if (ir == null)
        return null;
      IMessageAddressData addrData = MessagingFactory.getInstance().createMessageAddressData();
      addrData.setAddress(ir.getMessageAddress());
      addrData.setAddressId(ir.getMessageAddressId());
      return addrData;
    }
    
    
    /**
     * Small attachments, external attachments and embedded messages are all recorded in the
     * attachment table under this message's object id.
     */
    private void handleAttachment() throws DfException, MessageArchiveException
    {
      // handling small attachments
      handleSmallAttachments();

      handleExternalAttachments();

      handleEmbeddedMessages();
    }

    /**
     * Each external attachment becomes a rendition of the archive object, with its own attachment
     * table row.
     */
    private void handleExternalAttachments() throws DfException
    {
      IContentData[] attachmentList = m_messageArchiveData.getAttachments();

      if (attachmentList != null)
      {
        for (int i = 0; i < attachmentList.length; i++)
        {
          IContentData itemAttr = attachmentList[i];
          String attachment_type = itemAttr.getContentMimeType();
          String attachment_name = itemAttr.getContentName();
        
          String filePath;
          String attachmentPath = m_importConfig.getAttachmentDirectory();
          // With no attachment directory configured, the content data itself is used as the file
          // path; otherwise it is resolved against that directory.
          if(attachmentPath == null)
            filePath = (String)itemAttr.getContentData();
          else
          {
            File file = new File(attachmentPath,(String)itemAttr.getContentData());
            filePath = file.getAbsolutePath();
          }
          
          int dot_position = attachment_name.lastIndexOf('.');
          String attachment_extension = null;
          // A name ending in a dot, or with its only dot first, gets no extension; "a.txt" gives
          // "txt".
          if(dot_position > 0)
          {
            if(dot_position == (attachment_name.length() - 1))
              ;//nothing
            else
              attachment_extension = attachment_name.substring(dot_position+1);    
          }
          else
            attachment_extension = null; 
          int attachment_position = itemAttr.getContentPosition();
          // The repository format is guessed from the file name alone.
          String documentum_format = m_dfclientx.getFormatRecognizer(m_session, attachment_name, null).getDefaultSuggestedFileFormat();
          
          //Removes backslashes from attachment names.
          String correct_attachment_name = attachment_name.replaceAll("\\\\", "");
          if(attachment_name!= null && attachment_name.length() > 0)
            attachment_name = attachment_name.replaceAll("\\\\'", "''");
           
          //populate MailMessageAttachment table.
          populateAttachmentSpecificAttributes(attachment_position, correct_attachment_name, documentum_format);
          ((IMessageArchiveInternal)m_messageArchive).setFileAsRendition(filePath, documentum_format, PAGE_MODIFIER_ATTACHMENT + String.valueOf(attachment_position), attachment_name, attachment_type);
        }
      }
    }

    /**
     * Each embedded message is imported as a child archive object through a new handler in the
     * same session and appended as a part of this object.
     */
    private void handleEmbeddedMessages() throws DfException,
        MessageArchiveException
    {
      IContentData[] embeddedMessageList = m_messageArchiveData
          .getEmbeddedMessages();

      if (embeddedMessageList != null)
      {
        for (int i = 0; i < embeddedMessageList.length; i++)
        {
          IContentData itemAttr = embeddedMessageList[i];
          IMessageArchiveDataInternal childMessageArchiveData = (IMessageArchiveDataInternal) itemAttr
              .getContentData();

          // The child needs its own repository-based id length, just as the constructor sets it
          // for the top-level message.
          childMessageArchiveData
              .setMessageIdLength(childMessageArchiveData
                  .getRepositoryMessageIdLength(m_session));
          
          //populate primary attributes
          int attachment_position = itemAttr.getContentPosition();
          // Embedded messages are recorded in the attachment table with the "emcmf" format and
          // their subject as the name.
          populateAttachmentSpecificAttributes
            (attachment_position, childMessageArchiveData.getMessageSubject(), "emcmf");
          
          MailMessageHandler childHandler = new MailMessageHandler(
              m_sessionManager, m_docbaseName);
          //set the folder
        
          DfClientX cx = new DfClientX();
          // The child is filed only in the configured import folder, replacing any folder paths it
          // carried.
          IDfList folderList = cx.getList();
          folderList.appendString(m_importConfig.getFolderPath());
          childMessageArchiveData.setFolderPaths(folderList);
          //this is a child message, set parent message objectid.
          childMessageArchiveData.setParentMessageID(((IDfSysObject) m_messageArchive)
              .getObjectId().getId());
          // The child's retention starts at GMT midnight of its receive date.
          childMessageArchiveData.setRetentionStartDate(Util.midnight(childMessageArchiveData
              .getReceiveDate().getTime(), Util.GMT_ZONE));
          
          // Calls importAllMailMessages directly, so the child is saved in the caller's open
          // transaction and session, without another retry loop.
          IDfId childObjectId = childHandler.importAllMailMessages(m_session,
              childMessageArchiveData, m_importConfig);
          
          // The child's address and route entries are merged into this handler's sets so
          // performImport saves them with the parent's.
          m_emailAddressesToBeSaved.addAll(childHandler.m_emailAddressesToBeSaved);
          m_RouteEntriesToBeSaved.addAll(childHandler.m_RouteEntriesToBeSaved);
          ((IDfSysObject) m_messageArchive).appendPart(childObjectId, null,
              false, false, 0);
          
          if (DfLogger.getLogger(this).isInfoEnabled())
            DfLogger.getLogger(this).info(
                "Attachment is a embedded childMessageArchiveData, "
                    + childObjectId);
        }
      }
    }

    /**
     * Small attachments get only an attachment table row; no rendition is stored here.
     */
    private void handleSmallAttachments() throws DfException,
        MessageArchiveException
    {
      IContentData[] smallAttList = m_messageArchiveData.getSmallAttachments();

      if (smallAttList != null)
      {
        for (int i = 0; i < smallAttList.length; i++)
        {
          String attachment_name = smallAttList[i].getContentName();
          String attachment_ext = smallAttList[i].getContentMimeType();  

          if (attachment_ext != null)
          {
            // The MIME type value is added as an extension: name "report" with "pdf" gives
            // "report.pdf".
            attachment_name = attachment_name + "." + attachment_ext;
          }
          
          //remove all backslashes from attachment name
          String correct_attachment_name = attachment_name.replaceAll("\\\\", "");
          
          if(attachment_name!= null && attachment_name.length() > 0)
            attachment_name = attachment_name.replaceAll("\\\\'", "'");
          
          // The format is guessed from the name after the quote replacement, and the
          // backslash-free name goes into the table.
          String documentum_format = m_dfclientx.getFormatRecognizer(m_session, attachment_name, null).getDefaultSuggestedFileFormat();
          populateAttachmentSpecificAttributes
            (smallAttList[i].getContentPosition(), correct_attachment_name, documentum_format);            
        }
      }
    }    
    
    // Populate Mail Msg. attch. table.
    private void populateAttachmentSpecificAttributes
      (int index,String name,String type)throws DfException
    {
      // The row is keyed by the archive object id, which is allocated by newObject before the
      // save, so rows can be written before the object is saved.
      MailAttachmentTable.insertAttachmentEntry(m_session,
          ((IDfSysObject) m_messageArchive).getObjectId().getId(), index, name, type);
    }
   
    /**
     * Returns the text after the last dot when that dot is not the first character; "a.txt" gives
     * "txt", ".profile" and null give null.
     */
    private String getFileExtension(String fileName)
    {
      if (fileName != null)
      {
        int dotIndex = fileName.lastIndexOf(".");

        if (dotIndex > 0){            
            return (fileName.substring(dotIndex + 1));           
        }          
      }
      return null;
    }
   
    /**
     * Links the object into every folder path in the message data; a null list links nothing.
     */
    private void handleLinks(IDfSysObject syObject) throws DfException
    {
      IDfList folderPaths = m_messageArchiveData.getFolderPaths();
      int count = (folderPaths == null) ? 0 : folderPaths.getCount();

      for (int i = 0; i < count; i++)
      {
          syObject.link(folderPaths.getString(i));
      }
    }

    /**
     * Storage type and the user group grant are applied only when given; the grant changes the ACL
     * the object holds after handleAttributes set any configured ACL.
     */
    private void applyEmailVaultProperty(IDfSysObject sysObject) throws DfException
    {
      String storageType = m_messageArchiveData.getStorageType();
      String userGroup = m_messageArchiveData.getUserGroup();

      if ((storageType != null) && (storageType.length() > 0))
        sysObject.setStorageType(m_messageArchiveData.getStorageType());
      if ((userGroup != null) && (userGroup.length() > 0))
      {
        IDfACL acl = sysObject.getACL();
        // permit level 5 (version)
        acl.grant(m_messageArchiveData.getUserGroup(),
            5, null);
      }
    }
  }

  /**
   * Creates, fills and saves one archive object in the given session without managing a
   * transaction; importMailMessage and handleEmbeddedMessages supply the transaction.
   */
  public IDfId importAllMailMessages(IDfSession session,
      IMessageArchiveDataForImport messageArchiveData,
      IMessageImportConfig importConfig) throws DfException,
      MessageArchiveException
  {
    IDfId objectId = null;
    try
    {
      String objectType = importConfig.getObjectType();
      // An empty or missing object type falls back to "dm_message_archive".
      if (objectType == null || objectType.length() == 0)
        objectType = "dm_message_archive";

      IMessageArchive messageArchive = (IMessageArchive) session
          .newObject(objectType);
      IDfList list = importConfig.getAspectNames();

      int count = (list == null) ? 0 : list.getCount();

      for (int i = 0; i < count; i++)
      {
        String aspectName = (String) list.get(i);
        // attachAspect returns the object to keep working with, so the reference is replaced after
        // each aspect.
        messageArchive = (IMessageArchive) ((IDfPersistentObjectInternal) messageArchive)
            .attachAspect(aspectName);
      }

      objectId = ((IDfSysObject) messageArchive).getObjectId();

      if (DfLogger.getLogger(this).isInfoEnabled())
        DfLogger.getLogger(this).info("Msg Saving " + objectId);

      // The helper reads the session from the new object, so it shares the caller's session.
      MailMessageHandler.ImportHelper helper = new MailMessageHandler.ImportHelper(
          messageArchiveData, importConfig, messageArchive);
      // set transient data
      ((IMessageArchiveInternal) messageArchive)
          .setEmailMessageData((IMessageArchiveDataInternal) messageArchiveData);
      
      // Order matters: routing info must run before attachments, because embedded children add
      // entries to the sets it creates.
      helper.handleAttributes();
      helper.handleLinks((IDfSysObject) messageArchive);
      helper.handlePrimaryMessage();
      helper.handleRoutingInfo();

      helper.handleAttachment();

      // doImportMessage()
      messageArchive.doImportMessage(messageArchiveData, importConfig);

      //check product version -- 53SP2
      boolean is53SP2 =  DocbaseSpecificFactory.is53SP2(session);
      // When is53SP2 is true, an archive-mode message is frozen before the single save; otherwise
      // it is saved, then frozen and saved again.
      if(is53SP2)
      {
        if (importConfig.isArchiveMode())
          ((IDfSysObject) messageArchive).freeze(false);
        ((IDfSysObject) messageArchive).save();
      } 
      else
      {
        ((IDfSysObject) messageArchive).save();
        if (importConfig.isArchiveMode())
        {
          ((IDfSysObject) messageArchive).freeze(false);
          ((IDfSysObject) messageArchive).save();
        }
      }

      if (DfLogger.getLogger(this).isInfoEnabled())
        DfLogger.getLogger(this).info("Msg saved " + objectId.getId());
    }
    catch (DfException e)
    {
      if (DfLogger.getLogger(this).isInfoEnabled())
        DfLogger.getLogger(this).info(
            "failed to import the msg: " + objectId, e);
      // The exception is rethrown unchanged so importMailMessage can inspect its text for
      // duplicate or deadlock markers.
      throw e;
    }
    
    return objectId;
  }
  
  /*
   * This method parses the String to see if it contains certain strings and
   * returns a code telling which table holds the duplicate, if any.
   */
  private int parseUniqueConstraintViolation(String message)
  {
    // The condition groups as "duplicate key row" OR ("unique constraint" AND "violated"); only
    // then is the table name checked.
    if(message.indexOf("Cannot insert duplicate key row in object") != -1
        || message.indexOf("unique constraint") != -1
        && message.indexOf("violated") != -1)
    {
      // Tables are checked in the order route, address, archive, so a message naming several gets
      // the first match.
      if(message.indexOf("dm_message_route") != -1)
        return DUPLICATE_IN_ROUTE_TABLE;
      else if(message.indexOf("dm_message_address") != -1)
        return DUPLICATE_IN_EMAIL_ADDRESS_TABLE;
      else if (message.indexOf("dm_message_archive") != -1)
        return DUPLICATE_IN_MAIL_MESSAGE_TABLE;
    }
    // Also returned for a unique violation on a table not listed above.
    return NO_DUPLICATE_MESSAGE;
  }
  
  /*
   * Check for certain strings to determine if a deadlock exists.
   */
  private boolean parseDeadlock(String message)
  {
    // Both markers must appear; a message with only one of them is not treated as a deadlock.
    return (message.indexOf("DM_SESSION_E_DEADLOCK") != -1 && message
        .indexOf("DBMS Deadlock") != -1);
  }

  /**
   * Returns the primary content bytes of the resolved message and, as side effects, writes its
   * attachments, embedded messages and attachment folder to the export output directory.
   */
  public byte[] exportMailMessage(IMessageIdentities ids,
      IMessageExportConfig exportConfig) throws DfException,
      MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      session = m_sessionManager.getSession(m_docbaseName);

      // Fills in the object id from whatever identity was given; an id that is missing or null is
      // reported as "Message not found".
      ids.resolve(session);

      IDfId objectId = ids.getObjectId();
      if ((objectId == null) || objectId.isNull())
        throw new DfException("Message not found");

      IMessageArchive messageArchive = (IMessageArchive) session
          .getObject(objectId);

      if (messageArchive == null)
        throw new DfException("Message not found");

      if (DfLogger.getLogger(this).isDebugEnabled())
        DfLogger.getLogger(this).debug("Creating binary file for mail message");

      // The helper reuses this session, which the finally block releases after all export steps
      // finish.
      ExportHelper helper = new ExportHelper(exportConfig, messageArchive);

      // export parent message
      byte[] emcmfBytes = helper.exportMailMessageContent();

      // export all attachments
      helper.exportAttachments();

      // export all embedded attachments
      helper.exportEmbeddedAttachments();

      // The attachment folder is walked only for non-archive messages and only when the repository
      // has route-registered table support.
      if(!messageArchive.isArchiveMessage() && DocbaseSpecificFactory.hasRouteRegisteredTableSupport(session))
      {
        exportAttachmentFolder((IMessageArchiveInternal)messageArchive, exportConfig);
      }
      
      
      messageArchive.doExportMessage(exportConfig);

      return emcmfBytes;
    }
    finally
    {
      if (session != null)
      {
        m_sessionManager.release(session);
        session = null;
      }
    }
  }

  /**
   * Save mail message files of attached folder except for archive message
   * 
   *
   *  
   */
  private void exportAttachmentFolder(IDfSysObject message,IMessageExportConfig config) throws DfException
  {
    IDfQuery q = new DfQuery();
    // Reads the child id and description of each relation whose parent is an attachment row of
    // this message.
    String sQuery = "select r.child_id,r.description from " +
                    "dm_message_attachment a, dm_relation r where " +
                    "a.message_object_id='" + message.getObjectId() + "' " +
                    "and a.r_object_id=r.parent_id";

      
    q.setDQL(sQuery);
    IDfSession session = message.getSession();
    IDfCollection coll = q.execute(session, IDfQuery.DF_READ_QUERY);
    List descriptions = new ArrayList();
    try
    {
      // All rows are read into a list and the collection is closed before the object lookups below
      // issue their own queries.
      while(coll.next())
      {
        descriptions.add(coll.getTypedObject());
      }
    }
    finally
    {
      coll.close();
    }
      
    Iterator it = descriptions.iterator();
    while(it.hasNext())
    {
      IDfTypedObject data = (IDfTypedObject)it.next();
      // Objects are fetched by chronicle id, so the lookup finds the version that
      // getObjectByQualification selects for that chronicle.
      IDfSysObject att = (IDfSysObject)session.getObjectByQualification("dm_sysobject where i_chronicle_id='" +
                         data.getId("child_id") + "'");
      // The file name comes from the relation description.
      String sFileName = getAttFileName(descriptions,data.getString("description"),att.getObjectName());
      File destFile = new File(config.getOutputDirectory(),sFileName);
      att.getFile(destFile.getAbsolutePath());
    }
      
    q = new DfQuery();
    // Second phase: every archive object in the message's attachments folder is written out under
    // its object name.
    IDfId folderId = DocbaseSpecificFactory.getAttachmentsManager(session).getFolder(message);
      
    if(folderId != null && ! folderId.isNull())
    {
      sQuery = "Select distinct r_object_id from dm_message_archive where " +
               "folder (ID('" + folderId.getId()+"'))";
      q.setDQL(sQuery);
      coll = q.execute(session, IDfQuery.DF_READ_QUERY);
      try
      {
        while(coll.next())
        {
          IDfSysObject att = (IDfSysObject)session.getObjectByQualification("dm_sysobject where i_chronicle_id='" +
                             coll.getId("r_object_id") + "'");
          String sFileName = att.getObjectName();
          // Characters matching the class are removed: "Re: a/b" becomes "Re ab".
          sFileName = sFileName.replaceAll(INVLAID_DOS_CHARS,"");
          File destFile = new File(config.getOutputDirectory(),sFileName);
          att.getFile(destFile.getAbsolutePath());
            
          // A child that has attachments is exported the same way, recursing into its own
          // relations and folder.
          if(att.getInt(DM_ATTR_TOTAL_ATTACHMENTS) > 0)
          {
           exportAttachmentFolder(att,config);
          }
        }
      }
      finally
      {
        coll.close();
      }
    }
  }
    
  /**
   * Returns the given description in every case.
   */
  private String getAttFileName(List descriptions,String sDescriptionName,String objectName) throws DfException{
    String sFileName = sDescriptionName;
      
    Iterator it = descriptions.iterator();
    while(it.hasNext())
    {
      IDfTypedObject data = (IDfTypedObject)it.next();
      if(data.getString("description").compareToIgnoreCase(objectName) == 0)
      {
        sFileName = sDescriptionName;
        break;
      }
    }
      
    return sFileName;
  }

  /**
   * Save route table entries
   * 
   *
   */
  private void saveRouteTableEntries(IDfSession session, Set list)throws DfException
  {
    // A null set saves nothing; each entry saves itself through the given session.
    if(list == null)
      return;
    
    for(Iterator it = list.iterator(); it.hasNext();)
    {
      RouteTable routeTable = (RouteTable)it.next();
      routeTable.saveEntry(session);
    }
  }
  
  /**
   * Export mail message files
   * 
   *
   *  
   */
  private class ExportHelper
  {
    /**
     * Left open at the end: the caller appends the quoted parent id. Rows whose parent equals
     * their component are excluded.
     */
    private final static String DQL_ATTC_COMPS =
      "select component_id, r_object_type from dmr_containment cont, " +
      "dm_sysobject sys where cont.component_id = sys.r_object_id and " +
        "cont.parent_id <> cont.component_id and cont.parent_id = ";

    private IMessageExportConfig m_exportConfig = null;
    private IMessageArchive m_messageArchive = null;
    private IDfSession m_session = null;

    public ExportHelper(IMessageExportConfig exportConfig,
        IMessageArchive messageArchive)
    {
      m_exportConfig = exportConfig;
      m_messageArchive = messageArchive;
      m_session = ((IDfSysObject) m_messageArchive).getSession();
    }

    /**
     * Returns the object's primary content as bytes.
     */
    private byte[] exportMailMessageContent() throws DfException
    {
      IDfSysObject sobj = (IDfSysObject) m_messageArchive;

      return IOUtil.toByteArray(sobj.getContent());
    }

    private void exportAttachments() throws DfException
    {
      IDfCollection results = null;

      try
      {
        // only get non email message rendition.
        results = ((IDfSysObject) m_messageArchive)
            .getRenditions("r_object_id, set_file, full_format, page_modifier");

        while (results.next())
        {
          // Renditions without a recorded set file have no file to copy and are skipped.
          String fileOldPath = results.getValue("set_file").asString();
          if (fileOldPath == null || fileOldPath.length() == 0)
          {
            // no file content
          }
          else if("emcmf".equals(results.getValue("full_format").asString())){
            //EMCMF type rendition is an internal format 
            //and should not be exported
          }
          else
          {
            String fileOldName;
            File file;
            // Only the last path segment of the original file path is kept, so renditions with the
            // same file name overwrite each other in the output directory.
            fileOldName = fileOldPath.substring(fileOldPath.lastIndexOf(File.separator) + 1);
            file = new File(m_exportConfig.getOutputDirectory(), fileOldName);
            ((IDfSysObject) m_messageArchive).getFileEx2(file.getAbsolutePath(),
                results.getValue("full_format").asString(), 0,
                results.getValue("page_modifier").asString(), false);
            
          }
        }
      }
      finally
      {
        if (results != null)
          results.close();
      }
    }

    private void exportEmbeddedAttachments() throws DfException,
        MessageArchiveException
    {
      IDfCollection results = null;

      try
      {
        String objectId = ((IDfSysObject) m_messageArchive).getObjectId()
        .getId();

        IDfQuery q = new DfQuery();
        q.setDQL(DQL_ATTC_COMPS + "'" + objectId + "'");

        if (DfLogger.getLogger(this).isDebugEnabled())
          DfLogger.getLogger(this).debug(
              "Executing dql for attachment, " + q.getDQL());

        results = q.execute(m_session, IDfQuery.DF_READ_QUERY);

        while (results.next())
        {
          String rObjectType = results.getString("r_object_type");
          
          // Only components of the archive type or its subtypes are exported here; other component
          // types are ignored.
          if (rObjectType.equals("dm_message_archive")
              || m_session.getType(rObjectType).isSubTypeOf(
                  "dm_message_archive"))
          {
            if (DfLogger.getLogger(this).isInfoEnabled())
              DfLogger.getLogger(this).info("Got the embedded mail msg");
            
            // Each embedded message is exported through a new handler, which gets its own session
            // and recurses into that message's attachments.
            MailMessageHandler childHandler = new MailMessageHandler(
                m_sessionManager, m_docbaseName);
            
            IMessageIdentities im = new MessageIdentities(results
                .getId("component_id"), null);
            // The message id is read after exportMailMessage has resolved the identity, and it
            // names the written file.
            writeMessageFile(childHandler.exportMailMessage(im, m_exportConfig), im.getMessageId());
          }
        }
      }
      finally
      {
        if (results != null)
          results.close();
      }
    }

    /**
     * @param bytes
     * @param messageID
     * @throws MessageArchiveException
     */
    private void writeMessageFile(byte[] bytes, String messageID)
        throws MessageArchiveException
    {
      String outputDir = m_exportConfig.getOutputDirectory();
      IOUtil.checkAndCreateDir(outputDir);
      // Writes the bytes to "<messageID>.emcmf" in the output directory, creating the directory
      // first if needed.
      String emcmfFilePath = new File(outputDir, messageID + "."
          + "emcmf").getAbsolutePath();
      IOUtil.writeContentToFileSystem(bytes, emcmfFilePath);
    }
  }
  
  /**
   * Child imports and exports build handlers with this constructor, passing on the same session
   * manager and docbase name.
   */
  public MailMessageHandler(IDfSessionManager sessionManager, String docbaseName)
  {
    m_sessionManager = sessionManager;
    m_docbaseName = docbaseName;
    m_addressManager = DocbaseSpecificFactory.getEmailAddressManager(docbaseName);
    m_dfclientx = new DfClientX();
  }
}
