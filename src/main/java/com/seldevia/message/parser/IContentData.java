package com.seldevia.message.parser;

/**
 * One piece of content of a parsed message: the message itself, an attachment or an embedded message.
 */
public interface IContentData
{
  /**
   * The repository format name of the content ("emcmf" for a message); null when the message file names none.
   */
  String getContentFormat();

  /**
   * True when the content is not held here but in a file beside the message: getContentData() is then its file name.
   */
  boolean isReference();

  /**
   * The name of the content (the attachment's file name, the embedded message's name).
   */
  String getContentName();

  /**
   * The bytes of the content; null for a reference.
   */
  byte[] getDataAsByteArray();

  /**
   * The MIME type of the content; null when the message file names none.
   */
  String getContentMimeType();

  /**
   * The content: a String file name for a reference, an IMessageArchiveDataInternal for an embedded message,
   * else the bytes (byte[]).
   */
  Object getContentData();

  /**
   * The position of the attachment in the message (0 for the message itself).
   */
  int getContentPosition();
}
