package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;

import java.io.InputStream;
import java.net.URL;

/**
 * Stream and URL form of the service. Only importMessageURL declares DfException, the parent of
 * MessageArchiveException, so its callers must catch the wider type.
 */
public interface IMessageService extends IMessageServiceBase {

  // imports a message from a location specified by a URL
  public IMessageIdentities importMessageURL(
    URL url,
    IMessageImportConfig config)
    throws DfException;
  
  // imports a message from a stream of bytes
  public IMessageIdentities importMessageStream(
    InputStream istr,
    IMessageImportConfig config)
    throws MessageArchiveException;

  // exports a message to local filesystem using specified file format type
  public URL exportMessageURL(
    IMessageIdentities identities, 
    IMessageExportConfig config)
    throws MessageArchiveException;

  // copies a message into an input stream
  public InputStream exportMessageStream(
    IMessageIdentities identities,
    IMessageExportConfig config)
    throws MessageArchiveException;

}
