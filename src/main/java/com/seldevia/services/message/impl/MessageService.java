/*
 * Repository module that moves archived mail messages in and out of one docbase and edits them.
 * Imports turn a URL, stream, file or byte array into bytes, parse them with BinaryDataHandler and
 * hand the result to MailMessageHandler. Exports go through MailMessageHandler and are wrapped as
 * bytes, a stream, a file or a URL. Each edit opens a session-manager transaction and a session,
 * resolves the identities to an archive object, changes it and commits. The finally block always
 * releases the session and aborts any transaction still active, so a failure before commit rolls
 * back. Every error reaches callers as a MessageArchiveException.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.DfSingleDocbaseModule;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.message.common.DocbaseSpecificFactory;
import com.seldevia.message.common.EmailAddressManager;
import com.seldevia.message.common.ManifestInfo;
import com.seldevia.message.common.Util;
import com.seldevia.message.parser.IDataHandler;
import com.seldevia.message.parser.impl.BinaryDataHandler;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.IMessageServiceForCOM;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MessageService extends DfSingleDocbaseModule implements IMessageServiceForCOM, IMessageService, IDfModule
{
  public MessageService()
  {
  }

  /**
   * Hands the session manager and docbase name to the inherited init. The other methods read them
   * back through getSessionManager and getDocbaseName.
   */
  public MessageService(IDfSessionManager sMgr, String docbaseName)
  {
    init(sMgr, docbaseName);
  }

  /**
   * All four import entry points turn their input into a byte array and share importMsg.
   */
  public IMessageIdentities importMessageURL(URL emcmfFile, IMessageImportConfig config)
    throws MessageArchiveException
  {
    return importMsg(IOUtil.toByteArray(emcmfFile), config);
  }

  public IMessageIdentities importMessageStream(InputStream emcmfStream, IMessageImportConfig config)
    throws MessageArchiveException
  {
    return importMsg(IOUtil.toByteArray(emcmfStream), config);
  }

  public IMessageIdentities importMessageFile(String emcmfFilePath, IMessageImportConfig config)
    throws MessageArchiveException
  {
    return importMsg(IOUtil.readFileContentAsBinary(emcmfFilePath), config);
  }

  public IMessageIdentities importMessageBytes(byte[] emcmfStream, IMessageImportConfig config)
    throws MessageArchiveException
  {
    return importMsg(emcmfStream, config);
  }

  public URL exportMessageURL(IMessageIdentities identities, IMessageExportConfig config)
    throws MessageArchiveException
  {
    try
    {
      // Writes the export file first and then turns its absolute path into a URL, so a URL export
      // always leaves a file in the output directory.
      return new File(exportMessageFile(identities, config)).toURL();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to export the msg as URL", t);
      throw convertToMessageArchiveException(t);
    }
  }

  public InputStream exportMessageStream(IMessageIdentities identities, IMessageExportConfig config)
    throws MessageArchiveException
  {
    try
    {
      // Wraps the exported bytes in memory; nothing is written to disk.
      return new ByteArrayInputStream(exportMessage(identities, config));
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to export the msg as Stream", t);
      throw convertToMessageArchiveException(t);
    }
  }

  public String exportMessageFile(IMessageIdentities identities, IMessageExportConfig config)
    throws MessageArchiveException
  {
    try
    {
      // exportMessage validates the config before this point, so the output directory here is
      // neither null nor empty.
      byte[] bytesTowrite = exportMessage(identities, config);
      String outputDir = config.getOutputDirectory();
      IOUtil.checkAndCreateDir(outputDir);

      File outputDirFile = new File(outputDir);
      // The file name is the message id plus ".emcmf". For id abc the file is abc.emcmf inside the
      // output directory; a null id yields null.emcmf.
      File emcmfFile = new File(outputDirFile, new StringBuffer().append(identities.getMessageId())
                                                                 .append(".")
                                                                 .append("emcmf")
                                                                 .toString());
      // Rejects ids whose canonical path leaves the output directory. For example, id ../x
      // resolves to x.emcmf in the parent directory, which fails the prefix check.
      if (!isWithinDirectory(outputDirFile, emcmfFile))
      {
        throw new MessageArchiveException("invalid message id for the export file name: " + identities.getMessageId());
      }
      String emcmfFilePath = emcmfFile.getAbsolutePath();

      IOUtil.writeContentToFileSystem(bytesTowrite, emcmfFilePath);
      return emcmfFilePath;
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to export the msg as File", t);
      throw convertToMessageArchiveException(t);
    }
  }

  public byte[] exportMessageBytes(IMessageIdentities identities, IMessageExportConfig config)
    throws MessageArchiveException
  {
    // No logging or wrapping happens here, because exportMessage already does both.
    return exportMessage(identities, config);
  }

  public IMessagingFactory getMessagingFactory()
    throws MessageArchiveException
  {
    return MessagingFactory.getInstance();
  }

  public void deleteMessage(IMessageIdentities identities)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      // The transaction starts before the session is opened so the destroy belongs to it. A
      // message that cannot be found is a silent no-op here, while the add, update and remove
      // methods throw "Message not found".
      getSessionManager().beginTransaction();
      session = getNewSession();
      IDfSysObject messageSObj = (IDfSysObject) getMessageArchiveObject(identities, session);
      if (messageSObj != null)
      {
        messageSObj.destroy();
      }
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to delete the msg", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  /**
   * Only the message id is used. A fresh MessageIdentities built from that id alone makes resolve
   * take its lookup branch, and the caller's identities object is not modified.
   */
  public boolean isMessagePresent(IMessageIdentities identities)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      session = getSession();
      if (DfLogger.getLogger(this).isDebugEnabled())
      {
        StringBuffer msg = new StringBuffer();
        msg.append("Session == ").append(session.getSessionId());
        DfLogger.getLogger(this).debug(msg.toString());
      }

      String msgId = identities.getMessageId();
      // A null or empty id is refused before any query runs.
      if ((msgId == null) || (msgId.length() == 0))
      {
        throw new MessageArchiveException("invalid message id passed in for isMessagePresent");
      }

      IMessageIdentities newIds = new MessageIdentities(identities.getMessageId());
      newIds.resolve(session);
      IDfId objectId = newIds.getObjectId();

      if (DfLogger.getLogger(this).isDebugEnabled())
      {
        StringBuffer msg = new StringBuffer();
        msg.append("is msg present, object id: ").append(objectId);
        DfLogger.getLogger(this).debug(msg.toString());
      }

      // A missing id and a null-valued id both count as absent. This includes the case where the
      // message id names an existing file, since resolve then leaves the object id null.
      return (objectId != null) && (!(objectId.isNull()));
    }
    catch (Throwable t)
    {

      DfLogger.getLogger(this).error("failed to verify is msg present or not", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      // No transaction was begun here; the helper releases the session and aborts only if the
      // session manager reports an active transaction.
      abortTransactionAndReleaseSession(session);
    }
  }

  public void addMessageRouteData(IMessageIdentities identities, IDfList routeDataList)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      session = getNewSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      // The DfException thrown inside the try is caught below and wrapped as a
      // MessageArchiveException, and finally rolls back the open transaction.
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      msgObj.addRouteData(routeDataList);
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to add message route data", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void addMessageUserData(IMessageIdentities identities, IDfList userDataList)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      session = getNewSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      msgObj.addUserData(userDataList);
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to add message route data", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void updateMessageUserData(IMessageIdentities identities, IDfList userDataList)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      session = getNewSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      msgObj.updateUserData(userDataList);
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to add message route data", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void removeMessageUserData(IMessageIdentities identities, IDfList userDataList)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      session = getNewSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      msgObj.removeUserData(userDataList);
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to add message route data", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void addMessageFolderLink(IMessageIdentities identities, String folderSpec)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      // Uses the inherited getSession rather than getNewSession; the finally block releases it
      // either way.
      session = getSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      IDfSysObject sysObj = (IDfSysObject) msgObj;
      // save follows link so the new folder link is written before the transaction commits.
      sysObj.link(folderSpec);
      sysObj.save();
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to link message", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void removeMessageFolderLink(IMessageIdentities identities, String folderSpec)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      getSessionManager().beginTransaction();
      session = getNewSession();
      IMessageArchive msgObj = getMessageArchiveObject(identities, session);
      if (msgObj == null)
      {
        throw new DfException("Message not found");
      }
      IDfSysObject sysObj = (IDfSysObject) msgObj;
      sysObj.unlink(folderSpec);
      sysObj.save();
      getSessionManager().commitTransaction();
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to remove message link", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  public void addMessageAddress(IDfList mailAddressList)
    throws MessageArchiveException
  {
    IDfSession session = null;
    try
    {
      // A null or empty list returns before any session or transaction is opened.
      if (mailAddressList == null || mailAddressList.getCount() == 0)
      {
        return;
      }
      int count = mailAddressList.getCount();
      IMessagingFactory factory = getMessagingFactory();
      Set emailAddressEntriesToBeSaved = new HashSet();
      // Each entry is copied into fresh factory-made address data carrying only the address and
      // the address id. A list element that is not IMessageAddressData fails here, before any
      // transaction starts.
      for (int i = 0; i < count; i++)
      {
        IMessageAddressData data = (IMessageAddressData) mailAddressList.get(i);
        IMessageAddressData addressData = factory.createMessageAddressData();
        addressData.setAddress(data.getAddress());
        addressData.setAddressId(data.getAddressId());
        emailAddressEntriesToBeSaved.add(addressData);
      }

      EmailAddressManager emailAddressManager = DocbaseSpecificFactory.getEmailAddressManager(getDocbaseName());

      getSessionManager().beginTransaction();
      session = getNewSession();
      // Duplicates are removed against the repository before saving, both in the same transaction.
      emailAddressManager.removeDuplicateEmailAddresses(session, emailAddressEntriesToBeSaved);
      emailAddressManager.saveEmailAddressTableEntries(session, emailAddressEntriesToBeSaved);
      getSessionManager().commitTransaction();

      // Caching runs only after the commit succeeds. A failed save therefore throws first and
      // never reaches the cache.
      emailAddressManager.cacheEmailAddressIds(emailAddressEntriesToBeSaved);
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to add message address data", t);
      throw convertToMessageArchiveException(t);
    }
    finally
    {
      abortTransactionAndReleaseSession(session);
    }
  }

  private IMessageIdentities importMsg(byte[] messageData, IMessageImportConfig messageImportConfig)
    throws MessageArchiveException
  {
    try
    {
      // The config is checked before parsing, so a missing folder path fails without touching the
      // message bytes.
      validateImportConfig(messageImportConfig);

      IDataHandler dataHandler = new BinaryDataHandler();
      dataHandler.setInput(messageData);
      IMessageArchiveDataInternal mailMessageData = dataHandler.doParse();

      IDfSession session = null;
      // A short-lived session is used only to read the repository's message-id length. It is
      // released in finally before MailMessageHandler does the import with the session manager.
      try
      {
        session = getNewSession();
        mailMessageData.setMessageIdLength(mailMessageData.getRepositoryMessageIdLength(session));
      }
      finally
      {
        abortTransactionAndReleaseSession(session);
      }

      mailMessageData.addFolderPath(messageImportConfig.getFolderPath());
      Calendar receiveData = mailMessageData.getReceiveDate();
      // The retention start is derived from the receive date with Util.midnight in the GMT zone. A
      // message with no receive date fails here and is wrapped below.
      Calendar retentionStartDate = Util.midnight(receiveData.getTime(), Util.GMT_ZONE);
      mailMessageData.setRetentionStartDate(retentionStartDate);

      IMailMessageHandler mailMessageHandler = new MailMessageHandler(getSessionManager(), getDocbaseName());
      IDfId objectId = mailMessageHandler.importMailMessage(mailMessageData, messageImportConfig);

      IMessageIdentities identities = getMessagingFactory()
                                      .createMessageIdentities(objectId, mailMessageData
                                                               .getMessageId());

      if (DfLogger.getLogger(this).isInfoEnabled())
      {
        StringBuffer msg = new StringBuffer();
        msg.append("mail message saved, the object id: ").append(objectId);
        DfLogger.getLogger(this).info(msg.toString());
      }

      return identities;
    }
    catch (Throwable t)
    {
      // The stack trace is logged only when debug is enabled, but the exception is always
      // rethrown.
      if (DfLogger.getLogger(this).isDebugEnabled())
      {
        DfLogger.getLogger(this).error("failed to import the msg", t);
      }
      throw convertToMessageArchiveException(t);
    }
  }

  /**
   * Resolves the caller's identities in place, so the caller sees any value filled in. Returns
   * null when no object id results or the id is a null id. The object found is cast to
   * IMessageArchive.
   */
  private IMessageArchive getMessageArchiveObject(IMessageIdentities identities, IDfSession session)
    throws DfException
  {
    IMessageArchive msg = null;
    identities.resolve(session);
    IDfId objectId = identities.getObjectId();
    if ((objectId != null) && (!(objectId.isNull())))
    {
      msg = (IMessageArchive) session.getObject(objectId);
    }
    return msg;
  }

  private byte[] exportMessage(IMessageIdentities identities, IMessageExportConfig exportConfig)
    throws MessageArchiveException
  {
    try
    {
      validateExportConfig(exportConfig);
      IMailMessageHandler mailMessageHandler = new MailMessageHandler(getSessionManager(), getDocbaseName());
      byte[] effBytes = mailMessageHandler.exportMailMessage(identities, exportConfig);
      DfLogger.getLogger(this).info(
                                                             new StringBuffer().append("Retrieve Success: ").append(
                                                                                                                    identities).toString());
      return effBytes;
    }
    catch (Throwable t)
    {
      DfLogger.getLogger(this).error("failed to export the msg", t);
      throw convertToMessageArchiveException(t);
    }
  }

  /**
   * An existing MessageArchiveException passes through unchanged. This keeps nested calls, such as
   * exportMessage inside exportMessageFile, from wrapping it twice.
   */
  private MessageArchiveException convertToMessageArchiveException(Throwable t)
  {
    MessageArchiveException mae;
    if (!(t instanceof MessageArchiveException))
    {
      mae = new MessageArchiveException(t.getMessage(), t);
    }
    else
    {
      mae = (MessageArchiveException) t;
    }
    return mae;
  }

  /**
   * Compares canonical paths, which removes .. segments and links. The trailing separator stops
   * directory /out from matching /outer/x.emcmf, since /outer does not start with /out/.
   */
  private static boolean isWithinDirectory(File dir, File file)
    throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator))
    {
      dirPath = dirPath + File.separator;
    }
    return file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Opens a separate session from the session manager instead of the inherited getSession.
   */
  private IDfSession getNewSession()
    throws DfException
  {
    return getSessionManager().newSession(getDocbaseName());
  }

  /**
   * Releases the session first, then aborts a still-active transaction. Errors during this cleanup
   * are caught and not rethrown, so the caller's own result or exception stands.
   */
  private void abortTransactionAndReleaseSession(IDfSession session)
  {
    try
    {
      if (session != null)
      {
        releaseSession(session);
      }
      if (getSessionManager().isTransactionActive())
      {
        getSessionManager().abortTransaction();
      }
    }
    catch (Throwable t)
    {
      convertToMessageArchiveException(t);
    }
  }

  /**
   * Refuses a null config or an empty folder path. The params array fills the {0} slot of the
   * message.
   */
  private void validateImportConfig(IMessageImportConfig importConfig)
    throws MessageArchiveException
  {
    if (importConfig == null)
    {
      String[] params =
      {
        "null import config"
      };
      throw new MessageArchiveException(
                                        "MessageArchiveException::[EX_INVALID_IMPORT_CONFIG]error: The import config specified is invalid: {0}",
                                        params);
    }

    if ((importConfig.getFolderPath() == null) || (importConfig.getFolderPath().length() == 0))
    {
      String[] params =
      {
        "folder path"
      };
      throw new MessageArchiveException(
                                        "MessageArchiveException::[EX_INVALID_IMPORT_CONFIG]error: The import config specified is invalid: {0}",
                                        params);
    }

  }

  /**
   * Refuses a null config or an empty output directory, the two things exportMessageFile relies
   * on.
   */
  private void validateExportConfig(IMessageExportConfig exportConfig)
    throws MessageArchiveException
  {
    if (exportConfig == null)
    {
      String[] params =
      {
        "null export config"
      };
      throw new MessageArchiveException(
                                        "MessageArchiveException::[EX_INVALID_EXPORT_CONFIG]error: The export config specified is invalid: {0}",
                                        params);
    }
    if ((exportConfig.getOutputDirectory() == null) || (exportConfig.getOutputDirectory().length() == 0))
    {
      String[] params =
      {
        "output dir"
      };
      throw new MessageArchiveException(
                                        "MessageArchiveException::[EX_INVALID_EXPORT_CONFIG]error: The export config specified is invalid: {0}",
                                        params);
    }
  }

  /**
   * Runs once when the class is loaded, before any instance exists.
   */
  static
  {
    ManifestInfo.showJarManifest(MessageService.class);
  }
}
