/*
 * Subclasses supply the sysobject and the storeContent and retrieveContent primitives, and every
 * public content method goes through them. Markup passes through an optional filter as one body
 * tag. The text form strips tags and decodes four entities. Image and anchor methods all throw a
 * not-supported DfException.
 */
package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The base of the rich-text bodies: the markup text is kept by the subclass (storeContent,
 * retrieveContent) on its sysobject; the text form is the markup without its tags.
 */
public abstract class RichText implements IRichText
{
    /** The tag name a filter sees for the body. */
    private static final String BODY_TAG = "body";

    /**
     * The sysobject that getContentType and setContentType act on.
     */
    protected abstract IDfSysObject getRichTextSysObj() throws DfException;

    protected abstract void storeContent(String richText) throws DfException;

    protected abstract String retrieveContent() throws DfException;

    public String getContent(IRichTextFilter filter) throws DfException
    {
        String content = retrieveContent();
        // With a filter, the whole stored markup goes to onBodyTag, and that result is returned
        // instead.
        return filter == null ? content : filter.onBodyTag(this, BODY_TAG, content);
    }

    public void setContent(String content, IRichTextFilter filter) throws DfException
    {
        // The filter runs before storing, so what is kept is the filter's output and not the
        // caller's content.
        storeContent(filter == null ? content : filter.onBodyTag(this, BODY_TAG, content));
    }

    public String getContentAsText() throws DfException
    {
        // Tags are removed first and &amp; is decoded last, so "<p>a &amp;lt; b</p>" gives "a &lt;
        // b" and not "a < b".
        return retrieveContent().replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&amp;", "&");
    }

    public void setContentAsText(String textContent) throws DfException
    {
        // & is escaped first so that the & of the later &lt; and &gt; is not escaped again; for
        // example "a<b" becomes "a&lt;b".
        storeContent(textContent.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    /** The dm_format of the sysobject's content. */
    public IDfFormat getContentType() throws DfException
    {
        IDfSysObject sysObj = getRichTextSysObj();
        // The content type is quoted with escapeQuotedString inside the qualification.
        return (IDfFormat)sysObj.getSession().getObjectByQualification(
            "dm_format where name = '" + DfUtil.escapeQuotedString(sysObj.getContentType()) + "'");
    }

    public void setContentType(String contentType) throws DfException
    {
        getRichTextSysObj().setContentType(contentType);
    }

    // Images and anchors inside the body: nothing in this repository uses them.

    public String appendImage(String path) throws DfException
    {
        throw notSupported("appendImage");
    }

    public String getImage(String imageName, int absoluteSize) throws DfException
    {
        throw notSupported("getImage");
    }

    public String appendImage(ByteArrayOutputStream bs, String fileName) throws DfException
    {
        throw notSupported("appendImage");
    }

    public ByteArrayInputStream getImage(int imgId) throws DfException
    {
        throw notSupported("getImage");
    }

    public String generateImgSrc(int imageID, String ctxRoot) throws DfException
    {
        throw notSupported("generateImgSrc");
    }

    public String getImageFormat(String imageName) throws DfException
    {
        throw notSupported("getImageFormat");
    }

    public int getImageId(String imageName) throws DfException
    {
        throw notSupported("getImageId");
    }

    public String appendAnchorId(IDfId documentID) throws DfException
    {
        throw notSupported("appendAnchorId");
    }

    public IDfId getAnchorId(String anchorId) throws DfException
    {
        throw notSupported("getAnchorId");
    }

    public IDfId getImageObjectId(int nImageIndex) throws DfException
    {
        throw notSupported("getImageObjectId");
    }

    private static DfException notSupported(String method)
    {
        // The method name is passed as the message argument.
        return new DfException("DM_DFC_E_NOT_SUPPORTED", new String[] {"RichText." + method});
    }

    /** Writes the text, UTF-8 encoded. */
    protected void fillOutputStream(ByteArrayOutputStream os, String text)
    {
        // A null text writes zero bytes.
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        os.write(bytes, 0, bytes.length);
    }

    /** Reads the stream as UTF-8 text. */
    protected String getInputStreamValue(InputStream is) throws DfException
    {
        try
        {
            // Reads the whole stream into memory and does not close it.
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // I/O failures are rethrown wrapped in a DfException.
            throw new DfException(e);
        }
    }
}
