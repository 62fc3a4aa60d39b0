package com.seldevia.message.parser.impl;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The body of a message read from a message file: HTML ("html") or plain text ("text"). It holds text only:
 * images, anchors and the repository format belong to rich text stored in a repository.
 */
public class MessageBody implements IRichText
{
  public static final String FORMAT_HTML = "html";
  public static final String FORMAT_TEXT = "text";

  /**
   * A body may hold null; getContentAsText then returns null.
   */
  private String m_content;
  /**
   * Any string can be set through setContentType. Only "html" gets its tags stripped in
   * getContentAsText.
   */
  private String m_format;

  public MessageBody(String content, String format)
  {
    m_content = content;
    m_format = format;
  }

  /**
   * The body as held: HTML for an "html" body, the text for a "text" body. The filter is not used.
   */
  public String getContent(IRichTextFilter filter)
  {
    return m_content;
  }

  public void setContent(String content, IRichTextFilter filter)
  {
    m_content = content;
    // Setting content always marks the body as HTML, whatever format it had before.
    m_format = FORMAT_HTML;
  }

  /**
   * The text of the body: for HTML, without its tags and with the basic entities resolved.
   */
  public String getContentAsText()
  {
    // Null content, and content in any format other than "html", is returned unchanged.
    if (m_content == null || !FORMAT_HTML.equals(m_format))
      return m_content;
    // Script and style elements go first, with their contents, so their code is not left behind as
    // text. The flags make the match ignore case and let "." cross line ends, and \1 requires the
    // closing tag of the same name. Line breaks and paragraph ends become newlines before the last
    // pass strips every remaining tag.
    String text = m_content.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                           .replaceAll("(?i)<br\\s*/?>|</p>", "\n")
                           .replaceAll("<[^>]*>", "");
    // "&amp;" is resolved last so that "&amp;lt;" becomes "&lt;", not "<". Other entities are left
    // as they are.
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
               .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
  }

  public void setContentAsText(String textContent)
  {
    m_content = textContent;
    m_format = FORMAT_TEXT;
  }

  /**
   * The format name of the body: "html" or "text".
   */
  public String getContentFormatName()
  {
    return m_format;
  }

  /**
   * A body read from a message file has no repository format object: use getContentFormatName().
   */
  public IDfFormat getContentType() throws DfException
  {
    // This always throws, even when the format is "html".
    throw new DfException("a message body read from a message file has no repository format; its format name is "
                          + m_format);
  }

  public void setContentType(String contentType)
  {
    // Any value is taken as the format name. Only "html" counts as HTML.
    m_format = contentType;
  }

  public String appendImage(String path) throws DfException
  {
    throw noImages();
  }

  public String getImage(String imageName, int absoluteSize) throws DfException
  {
    throw noImages();
  }

  public String appendImage(ByteArrayOutputStream bs, String fileName) throws DfException
  {
    throw noImages();
  }

  public ByteArrayInputStream getImage(int imgId) throws DfException
  {
    throw noImages();
  }

  public String generateImgSrc(int imageID, String ctxRoot) throws DfException
  {
    throw noImages();
  }

  public String getImageFormat(String imageName) throws DfException
  {
    throw noImages();
  }

  public int getImageId(String imageName) throws DfException
  {
    throw noImages();
  }

  public String appendAnchorId(IDfId documentID) throws DfException
  {
    throw noImages();
  }

  public IDfId getAnchorId(String anchorId) throws DfException
  {
    throw noImages();
  }

  public IDfId getImageObjectId(int nImageIndex) throws DfException
  {
    throw noImages();
  }

  /**
   * A new exception is made for each call to the image and anchor methods.
   */
  private static DfException noImages()
  {
    return new DfException("a message body read from a message file holds no images or anchors");
  }
}
