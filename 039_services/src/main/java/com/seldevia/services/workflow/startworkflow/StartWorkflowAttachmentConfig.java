/*
 * Holds the in-memory setup of one workflow package attachment before the workflow starts: its
 * document ids, at most one note, the required labels and type, and a numeric status. The
 * protected setters fill in the operation, package, labels, type, user and docbase, and the public
 * methods read or change that state. Document ids are kept as strings; getDocuments turns them
 * into a DQL query run through WfUtil against the stored docbase. Notes exist only in memory, so
 * their ids, writer and "new" flag are produced rather than read from stored objects.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable, so every field it holds must be serializable too.
 */
public class StartWorkflowAttachmentConfig implements IWorkflowTaskAttachment, Serializable
{
    /** The serial version UID */
    private static final long serialVersionUID = -9089179238933777905L;

    private String m_sOperation;
    private String m_sCurrentUser;
    private String m_sPkgName;
    private String m_sPkgType;
    /**
     * A null or empty list makes the package optional; see isOptional.
     */
    private List m_reqLabels;
    private int m_iStatus;
    /**
     * Object ids kept as strings; getDocumentId wraps them in DfId and getDocuments lists them in
     * the query.
     */
    private List m_documents = new ArrayList(3);
    /**
     * Holds at most one note, because addNote only adds to an empty list.
     */
    private List m_notes = new LinkedList();
    private String m_sDocbase;

    public int addNote(String newText, boolean fIsPersistent) throws DfException
    {
        // Adds only the first non-empty note: on an empty list "x" gives index 0, and a second
        // call returns -1 and changes nothing.
        if (m_notes.size() == 0 && newText != null && newText.length() > 0)
        {
            m_notes.add(createAttachmentNoteConfig(newText, fIsPersistent));
            return m_notes.size() - 1; // Index of the note that was added
        }
        return -1;
    }

    /**
     * Create a AttachmentNoteConfig instance.
     */
    protected AttachmentNoteConfig createAttachmentNoteConfig(String newText, boolean fIsPersistent)
    {
        return new AttachmentNoteConfig(newText, fIsPersistent);
    }

    public void removeNote(int noteNo) throws DfException
    {
        // An index outside the list makes it throw IndexOutOfBoundsException.
        m_notes.remove(noteNo);
    }

    public boolean isNoteNew(int noteNo) throws DfException
    {
        // Only the index is checked, since nothing is read from the note itself.
        if ((noteNo < 0) || (noteNo > m_notes.size() - 1))
        {
            throw new IndexOutOfBoundsException();
        }
        // Every note here was created by addNote and is never loaded, so any valid index counts as
        // new.
        return true;
    }

    public int getNoteCount() throws DfException
    {
        return m_notes.size();
    }

    public IDfTime getNoteCreationDate(int noteNo) throws DfException
    {
        return ((AttachmentNoteConfig) m_notes.get(noteNo)).getNoteCreationDate();
    }
    
    public int getNoteFlag(int noteNo) throws DfException
    {
        // Note: flag = document note v.s. task note. The value of flag is deduced from the fPersistent property.
        return getNotePersistence(noteNo) ? 3 : 2;
    }

    public IDfId getNoteId(int noteNo) throws DfException
    {
        if ((noteNo < 0) || (noteNo > m_notes.size() - 1))
        {
            throw new IndexOutOfBoundsException();
        }
        // Only the index is checked, as with isNoteNew.
        return new DfId((String) null); // r_object_id of NULL
    }

    public boolean getNotePersistence(int noteNo) throws DfException
    {
        return ((AttachmentNoteConfig) m_notes.get(noteNo)).isPersistent();
    }

    public String getNoteText(int noteNo) throws DfException
    {
        return ((AttachmentNoteConfig) m_notes.get(noteNo)).getNoteText();
    }

    public String getNoteWriter(int noteNo) throws DfException
    {
        if ((noteNo < 0) || (noteNo > m_notes.size() - 1))
        {
            throw new IndexOutOfBoundsException();
        }
        // Every note reports the current user as its writer.
        return m_sCurrentUser;
    }

    protected void setCurrentUser(String usernname)
    {
        m_sCurrentUser = usernname;
    }

    public int getDocumentCount() throws DfException
    {
        return m_documents.size();
    }

    public IDfId getDocumentId(int documentNo) throws DfException
    {
        return new DfId((String) m_documents.get(documentNo));
    }
    
    public IDfCollection getDocuments(IDfSessionManager mgr, String attributes) throws DfException
    {
        IDfCollection col;
        String fixAttributes = "r_object_id, object_name";
        String queryAttributes;
        if (attributes != null && attributes.length() > 0)
        {
            // For example, attributes "title" gives "r_object_id, object_name,title", so the id
            // and name columns are always selected.
            queryAttributes = new StringBuffer().append(fixAttributes).append(',').append(attributes).toString();
        }
        else
        {
            queryAttributes = fixAttributes;
        }
        

        StringBuffer buf = new StringBuffer(256);
        // isOptional handles a null label list first, so contains is only reached with a non-null
        // list.
        if ( isOptional() || m_reqLabels.contains("CURRENT"))
        {
            // Optional docs or current docs
            buf.append("SELECT ")
               .append(queryAttributes)
               .append(" FROM dm_sysobject WHERE i_chronicle_id IN")
               .append(" (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE r_object_id IN (");
            // The stored ids become the value list of the inner select, so every version sharing a
            // chronicle with a stored id is returned.
            WfUtil.buildValueList(Collections.enumeration(m_documents), buf);
            buf.append(")) order by r_object_id");
        }
        else
        {
            // In case required docs
            buf.append("SELECT ")
               .append(queryAttributes)
               .append(" FROM ").append(getRequiredType()).append(" (ALL) WHERE r_object_id IN (");
            // This branch matches only the exact stored ids, read from the required type.
            WfUtil.buildValueList(Collections.enumeration(m_documents), buf);
            buf.append(')');
        }
        // the collection holds its session until it is closed
        col = WfUtil.runQuery(mgr, m_sDocbase, buf.toString());
        return col;
    }

    public void addDocuments(IDfList docIdList) throws DfException
    {
        if (docIdList != null)
        {
            m_documents.clear();
            // A non-null but empty list still clears the documents and sets status 2.
            for (int i=0, n=docIdList.getCount(); i<n; i++)
            {
                m_documents.add(docIdList.get(i).toString());
            }
            m_iStatus = 2;
        }
        else
        {
            // A null list is handled like removeDocuments, leaving status 4.
            removeDocuments();
        }
    }

    public String getOperation() throws DfException
    {
        return m_sOperation;
    }

    protected void setOperation(String operation)
    {
        m_sOperation = operation;
    }

    public String getPackageName() throws DfException
    {
        return m_sPkgName;
    }

    protected void setPackageName(String name)
    {
        m_sPkgName = name;
    }

    public IDfList getRequiredLabel() throws DfException
    {
        return WfUtil.dfList(m_reqLabels);
    }

    protected void setRequiredLabel(Collection labels)
    {
        // The labels are copied into a new list, so later changes to the caller's collection do
        // not reach this one.
        m_reqLabels = new ArrayList(labels);
    }

    public String getRequiredType() throws DfException
    {
        return m_sPkgType;
    }

    protected void setRequiredType(String type)
    {
        m_sPkgType = type;
    }

    public int getStatus() throws DfException
    {
        return m_iStatus;
    }

    protected void setStatus(int status)
    {
        m_iStatus = status;
    }

    public boolean isOptional() throws DfException
    {
        // True when no labels are required, whether the list is null or empty.
        return m_reqLabels == null || m_reqLabels.size() == 0;
    }

    public void removeDocuments() throws DfException
    {
        m_documents.clear();
        // Status 4 is set even when no documents were held.
        m_iStatus = 4;
    }
    
    protected void setDocbase(String docbase)
    {
        m_sDocbase = docbase;
    }
}
