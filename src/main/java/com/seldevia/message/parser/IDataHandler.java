package com.seldevia.message.parser;

import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;

/**
 * Reads a message file into message data.
 */
public interface IDataHandler
{
  /**
   * Sets the bytes of the message file to read.
   */
  void setInput(byte[] input);

  /**
   * Reads the message file set by setInput.
   *
   * @throws MessageArchiveException when there is no input or the file is malformed
   */
  IMessageArchiveDataInternal doParse() throws MessageArchiveException;
}
