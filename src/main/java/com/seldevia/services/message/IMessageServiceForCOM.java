package com.seldevia.services.message;

/**
 * Same operations as IMessageService, with file paths and byte arrays in place of URLs and
 * streams. Every method here declares only MessageArchiveException.
 */
public interface IMessageServiceForCOM extends IMessageServiceBase {

  // imports a message from a file path as RFC822 mime/message
  public IMessageIdentities importMessageFile(
    String mimeFilePath,
    IMessageImportConfig config)
    throws MessageArchiveException;
  
  // imports a message from a wrapped byte array
  public IMessageIdentities importMessageBytes(
    byte[] messageData,
    IMessageImportConfig config)
    throws MessageArchiveException;

  // exports a message to local filesystem using specified file format type
  public String exportMessageFile(
    IMessageIdentities identities, 
    IMessageExportConfig config)
    throws MessageArchiveException;

  // copies a message into a byte array
  public byte[] exportMessageBytes(
    IMessageIdentities identities,
    IMessageExportConfig config)
    throws MessageArchiveException;

}
