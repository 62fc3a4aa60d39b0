package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.ByteArrayOutputStream;

/**
 * A rich text kept as the content (format "richtext") of its own dmc_richtext object. Setting it
 * saves a stored object; a new one is saved with its owner (the rich-text aspect queues it).
 */
public class RichTextSysObject extends RichText
{
    private static final String FORMAT = "richtext";

    private final IDfSysObject m_richTextObject;

    public RichTextSysObject(IDfSysObject richTextObject)
    {
        m_richTextObject = richTextObject;
    }

    protected IDfSysObject getRichTextSysObj() throws DfException
    {
        return m_richTextObject;
    }

    protected void storeContent(String richText) throws DfException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        fillOutputStream(os, richText);
        m_richTextObject.setContentEx(os, FORMAT, 0);
        // An unsaved object only gets the content here. It is saved together with its owner, so
        // saving it first would store it on its own.
        if (!m_richTextObject.isNew())
            m_richTextObject.save();
    }

    protected String retrieveContent() throws DfException
    {
        // The primary content is read whatever its format.
        return getInputStreamValue(m_richTextObject.getContent());
    }
}
