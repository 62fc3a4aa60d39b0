/*
 * Gives a document its body as rich text, read and written through this document's own content.
 * getBody hands out an inner wrapper bound to the document, whose store step buffers the text into
 * bytes and saves them as "richtext" content. Its retrieve step reads that content back as a
 * string, or yields an empty string for an unsaved object.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfDocument;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;
import com.seldevia.services.collaboration.shared.RichText;
import com.seldevia.services.richtext.IRichText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Note page document whose body is kept as rich text content.
 */
public class NotePage extends DfDocument implements INotePage
{
    public IRichText getBody() throws DfException
    {
        // Each call returns a new wrapper tied to this document through the inner class's
        // reference to its outer instance.
        return new NotePageRichText();
    }

    /* see IDfBusinessObject#getVersion() */
    public String getVersion() { return "7.1.0000.0125"; }

    /* see IDfBusinessObject#getVendorString() */
    public String getVendorString(){ return "EMC|Documentum"; }

    /* see IDfBusinessObject#isCompatible(String) */
    public boolean isCompatible(String version)
    { return IDfBusinessObjectImpl.isCompatible(version); }

    /* see IDfBusinessObject#supportsFeature(String) */
    public boolean supportsFeature(String featureId)
    { return kFeatures.indexOf(featureId) != -1; }

    /**
     * supportsFeature searches this string for a substring, so "Body" or "get" match as well as
     * "getBody".
     */
    private static final String kFeatures = "getBody";

    class NotePageRichText extends RichText
    {

        protected IDfSysObject getRichTextSysObj() throws DfException
        {
            // The outer document itself is the object whose content holds the rich text.
            return NotePage.this;
        }

        protected void storeContent(String richText) throws DfException
        {
            if(DfLogger.isDebugEnabled(this))
                DfLogger.debug(this, "storeContent ", null, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fillOutputStream(os, richText);
            // Writes the buffered bytes as content of format "richtext" on page 0, replacing what
            // that page held.
            NotePage.this.setContentEx(os, "richtext", 0);
        }

        protected String retrieveContent() throws DfException
        {
            if(DfLogger.isDebugEnabled(this))
                DfLogger.debug(this, "retrieveContent ", null, null);
            InputStream is = null;
            String s;
            // a new object has no stored content yet
            if(!NotePage.this.isNew())
            {
                is =  NotePage.this.getContent();
                s = getInputStreamValue(is);
            }
            else
            {
                // An empty body stands in here, so an unsaved page reads as blank text.
                s = "";
            }
            return s;
        }

    }
}
