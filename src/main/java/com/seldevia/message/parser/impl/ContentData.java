package com.seldevia.message.parser.impl;

import com.seldevia.message.parser.IContentData;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;

/**
 * A piece of content read from a message file: bytes, a file name (reference) or an embedded message.
 */
public class ContentData implements IContentData
{
  private final String m_format;
  private final boolean m_isReference;
  private final String m_name;
  private final String m_mimeType;
  private final Object m_data;
  private final byte[] m_bytes;
  private final int m_position;

  /**
   * Content held as bytes.
   */
  public ContentData(int position, String name, String mimeType, String format, byte[] bytes)
  {
    // The same array serves as both the data and the bytes, so getContentData and
    // getDataAsByteArray return one array.
    this(position, name, mimeType, format, false, bytes, bytes);
  }

  /**
   * An attachment kept in the file of that name beside the message.
   */
  public ContentData(int position, String name, String mimeType, String format, String fileName)
  {
    // A reference keeps the file name as its data and has no bytes, so getDataAsByteArray returns
    // null.
    this(position, name, mimeType, format, true, fileName, null);
  }

  /**
   * An embedded message: its data and the bytes of its own message file.
   */
  public ContentData(int position, String name, IMessageArchiveDataInternal message, byte[] bytes)
  {
    // An embedded message always takes the binary handler's mime type and format name. Its data is
    // the message and its bytes are that message's own file.
    this(position, name, BinaryDataHandler.MIME_TYPE, BinaryDataHandler.FORMAT_NAME, false, message, bytes);
  }

  private ContentData(int position, String name, String mimeType, String format, boolean isReference, Object data,
      byte[] bytes)
  {
    m_position = position;
    m_name = name;
    m_mimeType = mimeType;
    m_format = format;
    m_isReference = isReference;
    m_data = data;
    m_bytes = bytes;
  }

  public String getContentFormat()
  {
    return m_format;
  }

  public boolean isReference()
  {
    return m_isReference;
  }

  public String getContentName()
  {
    return m_name;
  }

  public byte[] getDataAsByteArray()
  {
    return m_bytes;
  }

  public String getContentMimeType()
  {
    return m_mimeType;
  }

  public Object getContentData()
  {
    return m_data;
  }

  public int getContentPosition()
  {
    return m_position;
  }

  public String toString()
  {
    // Only a reference has a file name as its data, so only a reference prints it.
    return "ContentData[" + m_position + ", " + m_name + (m_isReference ? ", file " + m_data : "") + "]";
  }
}
