package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;

/**
 * The rich text of an object found by its id (a comment's body): the value of the named attribute
 * when the object has one, else its primary content in format "richtext". A body that does not
 * exist yet reads as empty; setting it creates it only when createIfNecessary is set. Setting the
 * body saves the object.
 */
public class RichTextQueryResult extends RichText
{
    private static final String FORMAT = "richtext";

    private final String m_attribute;
    private final IDfId m_objectId;
    private final boolean m_createIfNecessary;
    private final IDfSession m_session;

    public RichTextQueryResult(String attribute, IDfId objectId, boolean createIfNecessary, IDfSession session)
    {
        m_attribute = attribute;
        m_objectId = objectId;
        m_createIfNecessary = createIfNecessary;
        m_session = session;
    }

    protected IDfSysObject getRichTextSysObj() throws DfException
    {
        // The object is fetched again on every read and store, so no copy is kept between calls.
        return (IDfSysObject)m_session.getObject(m_objectId);
    }

    private boolean isAttribute(IDfSysObject sysObj) throws DfException
    {
        // With no attribute name, or one this object's type lacks, the body lives in the primary
        // content.
        return m_attribute != null && sysObj.hasAttr(m_attribute);
    }

    protected void storeContent(String richText) throws DfException
    {
        IDfSysObject sysObj = getRichTextSysObj();
        if (isAttribute(sysObj))
        {
            sysObj.setString(m_attribute, richText);
        }
        else
        {
            // Content of any other format counts as no body. Without createIfNecessary the store
            // fails; with it, the content is replaced by a richtext one.
            if (!FORMAT.equals(sysObj.getContentType()) && !m_createIfNecessary)
                throw new DfException("DM_SYSOBJECT_E_NO_CONTENT", new String[] {m_objectId.getId()});
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            fillOutputStream(os, richText);
            sysObj.setContentEx(os, FORMAT, 0);
        }
        sysObj.save();
    }

    protected String retrieveContent() throws DfException
    {
        IDfSysObject sysObj = getRichTextSysObj();
        if (isAttribute(sysObj))
            return sysObj.getString(m_attribute);
        // Content in another format reads as empty instead of being decoded as UTF-8.
        return FORMAT.equals(sysObj.getContentType()) ? getInputStreamValue(sysObj.getContent()) : "";
    }
}
