/*
 * Exposes a note page document's body as rich text through an inner adapter bound to this
 * document. getBody returns a fresh adapter on each call; the adapter writes text into the
 * document's content in the "richtext" format and reads it back, giving an empty string for a new
 * document. The other methods return fixed version and vendor strings and answer compatibility and
 * feature queries.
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

public class NotePage extends DfDocument
    implements INotePage
{

    public NotePage()
    {
    }

    public IRichText getBody()
        throws DfException
    {
        return new NotePageRichText();
    }

    public String getVersion()
    {
        return "7.0.0150.0533";
    }

    public String getVendorString()
    {
        return "EMC|Documentum";
    }

    public boolean isCompatible(String s)
    {
        return IDfBusinessObjectImpl.isCompatible(s);
    }

    /**
     * indexOf matches any substring, so "Body" also returns true, and a null name throws
     * NullPointerException.
     */
    public boolean supportsFeature(String s)
    {
        // A feature is supported when its name occurs in the feature list
        return "getBody".indexOf(s) != -1;
    }

    private static final String kFeatures = "getBody";

    /**
     * Being a non-static inner class, each adapter is tied to the NotePage that created it, so all
     * reads and writes go to that page.
     */
    class NotePageRichText extends RichText
    {

        protected IDfSysObject getRichTextSysObj()
            throws DfException
        {
            return NotePage.this;
        }

        protected void storeContent(String text)
            throws DfException
        {
            if(DfLogger.isDebugEnabled(this))
                DfLogger.debug(this, "storeContent ", null, null);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            fillOutputStream(outputStream, text);
            // Stores the serialized stream as the document's content with format "richtext" and
            // page number 0.
            NotePage.this.setContentEx(outputStream, "richtext", 0);
        }

        protected String retrieveContent()
            throws DfException
        {
            if(DfLogger.isDebugEnabled(this))
                DfLogger.debug(this, "storeContent ", null, null);
            Object unused = null;
            String content;
            // A new object has no stored content yet, so the read is skipped and an empty body is
            // returned.
            if(!NotePage.this.isNew())
            {
                content = getInputStreamValue(NotePage.this.getContent());
            } else
            {
                content = "";
            }
            return content;
        }

        NotePageRichText()
        {
        }
    }

}
