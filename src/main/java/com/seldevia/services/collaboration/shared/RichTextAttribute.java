package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

/**
 * A rich text kept in a string attribute of the object it belongs to. Setting, deleting or copying
 * it saves the object that holds it.
 */
public class RichTextAttribute extends RichText
{
    private final String m_attribute;
    private final IDfSysObject m_object;

    public RichTextAttribute(String attribute, IDfSysObject object)
    {
        m_attribute = attribute;
        m_object = object;
    }

    protected IDfSysObject getRichTextSysObj() throws DfException
    {
        return m_object;
    }

    protected void storeContent(String richText) throws DfException
    {
        m_object.setString(m_attribute, richText);
        // Every store saves the holder, so a set, delete or copy also commits any other pending
        // change on that object.
        m_object.save();
    }

    protected String retrieveContent() throws DfException
    {
        return m_object.getString(m_attribute);
    }

    /** Empties the attribute. */
    public void delete() throws DfException
    {
        storeContent("");
    }

    /** Gives the target's attribute of the same name this rich text. */
    public void copyTo(IDfSysObject target) throws DfException
    {
        // Only the target is stored and saved. It must have an attribute of the same name.
        new RichTextAttribute(m_attribute, target).storeContent(retrieveContent());
    }
}
