/*
 * Holds the start-time setup of one workflow package: the chosen document ids, at most one note,
 * the required type and version labels, form template data and flags. Document ids are kept as
 * strings, and getDocuments, getDocument and getDocumentsEx turn them into DQL queries against the
 * configured docbase. Whether the package is optional or requires the CURRENT label decides the
 * query form. In that case the query resolves each id to the current version in its chronicle;
 * otherwise it reads that exact version from the required type. The protected setters for
 * operation, name, type, labels, docbase and user fill the object before it is read through the
 * IWorkflowTaskAttachment getters.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StartWorkflowAttachmentConfig
    implements IWorkflowTaskAttachment, Serializable
{
    private static final long serialVersionUID = -9089179238933777905L;
    /**
     * MessageFormat templates: {0} is the attribute list, {1} the object id and {2} the required
     * type.
     */
    private final String QUERY_OPTIONAL_CURRENT_COMPONENT = "SELECT {0} FROM dm_sysobject WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE r_object_id = '{1}')";
    private final String QUERY_VERSION_COMPONENT = "SELECT {0} FROM {2} (ALL) WHERE r_object_id = '{1}'";
    private String m_sOperation;
    private String m_sCurrentUser;
    private String m_sPkgName;
    private String m_sPkgType;
    /**
     * Required version labels, copied in setRequiredLabel; null or empty makes isOptional return
     * true whatever the optional flag says.
     */
    private List m_reqLabels;
    /**
     * Set to 2 by addDocuments and to 4 by removeDocuments; any other value comes only through
     * setStatus.
     */
    private int m_iStatus;
    /**
     * Object ids as strings, in the order addDocuments received them.
     */
    private List m_documents;
    /**
     * addNote lets this list hold at most one note.
     */
    private List m_notes;
    private String m_sDocbase;
    private String m_formTemplateId;
    private String m_formTemplateName;
    private boolean m_formForProperties;
    private boolean m_pkgFlagOptional;
    private boolean m_pkgFlagVisible;
    private int m_skillLevel;




    public StartWorkflowAttachmentConfig()
    {
        m_documents = new ArrayList(3);
        m_notes = new LinkedList();
        m_skillLevel = 0;
    }

    public int addNote(String note, boolean isPersistent)
        throws DfException
    {
        // Only the first non-empty note is kept, so success always returns index 0; a null or
        // empty note, or a second note, returns -1 and changes nothing.
        if(m_notes.size() == 0 && note != null && note.length() > 0)
        {
            m_notes.add(createAttachmentNoteConfig(note, isPersistent));
            return m_notes.size() - 1;
        } else
        {
            return -1;
        }
    }

    protected AttachmentNoteConfig createAttachmentNoteConfig(String noteText, boolean isPersistent)
    {
        return new AttachmentNoteConfig(noteText, isPersistent);
    }

    public void removeNote(int index)
        throws DfException
    {
        m_notes.remove(index);
    }

    public boolean isNoteNew(int index)
        throws DfException
    {
        // Every in-range index reports true; the check only enforces 0 <= index <= size-1.
        if(index < 0 || index > m_notes.size() - 1)
            throw new IndexOutOfBoundsException();
        else
            return true;
    }

    public int getNoteCount()
        throws DfException
    {
        return m_notes.size();
    }

    public IDfTime getNoteCreationDate(int index)
        throws DfException
    {
        return ((AttachmentNoteConfig)m_notes.get(index)).getNoteCreationDate();
    }

    public int getNoteFlag(int index)
        throws DfException
    {
        // A persistent note gives flag 3 and a non-persistent one gives 2.
        return !getNotePersistence(index) ? 2 : 3;
    }

    public IDfId getNoteId(int index)
        throws DfException
    {
        // After the range check, every note gets the id DfcUtil.getId builds from null.
        if(index < 0 || index > m_notes.size() - 1)
            throw new IndexOutOfBoundsException();
        else
            return DfcUtil.getId(null);
    }

    public boolean getNotePersistence(int index)
        throws DfException
    {
        return ((AttachmentNoteConfig)m_notes.get(index)).isPersistent();
    }

    public String getNoteText(int index)
        throws DfException
    {
        return ((AttachmentNoteConfig)m_notes.get(index)).getNoteText();
    }

    public String getNoteWriter(int index)
        throws DfException
    {
        // Every note is attributed to the user set through setCurrentUser.
        if(index < 0 || index > m_notes.size() - 1)
            throw new IndexOutOfBoundsException();
        else
            return m_sCurrentUser;
    }

    protected void setCurrentUser(String currentUser)
    {
        m_sCurrentUser = currentUser;
    }

    public int getDocumentCount()
        throws DfException
    {
        return m_documents.size();
    }

    public IDfId getDocumentId(int index)
        throws DfException
    {
        return DfcUtil.getId((String)m_documents.get(index));
    }

    public IDfCollection getDocuments(IDfSessionManager sMgr, String requieredAttributes)
        throws DfException
    {
        // With requieredAttributes "title" the select list becomes "r_object_id,
        // object_name,title"; an empty or null string keeps just the two base columns.
        String query = "r_object_id, object_name";
        if(requieredAttributes != null && requieredAttributes.length() > 0)
        {
            StringBuffer buf = new StringBuffer(query);
            buf.append(',').append(requieredAttributes);
            query = buf.toString();
        }
        StringBuffer buf = new StringBuffer(256);
        // Optional or CURRENT-labelled packages resolve to the current version of each document
        if(isOptional() || m_reqLabels.contains("CURRENT"))
        {
            // Without (ALL) the outer query sees only current versions, so each stored id yields
            // the current object of its version tree.
            buf.append("SELECT ").append(query).append(" FROM dm_sysobject WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE r_object_id IN (");
            WfUtil.buildValueList(Collections.enumeration(m_documents), buf);
            buf.append(")) order by r_object_id");
        } else
        {
            // Reads exactly the stored versions, including non-current ones, from the package's
            // required type.
            buf.append("SELECT ").append(query).append(" FROM ").append(getRequiredType()).append(" (ALL) WHERE r_object_id IN (");
            WfUtil.buildValueList(Collections.enumeration(m_documents), buf);
            buf.append(')');
        }
        // the collection holds its session until it is closed
        return WfUtil.runQuery(sMgr, m_sDocbase, buf.toString());
    }

    public IDfList getDocumentsEx(IDfSessionManager sMgr, String requieredAttributes)
        throws DfException
    {
        // Runs one query per stored id; ids that return no row are skipped, so the list can be
        // shorter than getDocumentCount and its positions need not match document indexes.
        int count = m_documents.size();
        IDfTypedObject document = null;
        IDfList documents = DfcUtil.getList();
        for(int i = 0; i < count; i++)
        {
            document = getDocument(sMgr, requieredAttributes, i);
            if(document != null)
                documents.append(document);
        }

        return documents;
    }

    public IDfTypedObject getDocument(IDfSessionManager sMgr, String requieredAttributes, int index)
        throws DfException
    {
        String query = "r_object_id, object_name";
        if(requieredAttributes != null && requieredAttributes.length() > 0)
        {
            StringBuffer buf = new StringBuffer(query);
            buf.append(',').append(requieredAttributes);
            query = buf.toString();
        }
        IDfTypedObject document = null;
        Object args[] = null;
        IDfCollection col = null;
        // The docbase scope is taken from the object id itself and passed with the configured
        // docbase name, so each lookup targets the repository the id belongs to.
        IDfId docId = DfcUtil.getId((String)m_documents.get(index));
        String docbase = WfUtil.getDocbaseScope(docId);
        String docType = getRequiredType();
        args = (new Object[] {
            query, docId.toString(), docType
        });
        String component = "SELECT {0} FROM {2} (ALL) WHERE r_object_id = '{1}'";
        // Uses the same rule as getDocuments: an optional package, or one requiring CURRENT,
        // resolves to the current version of the chronicle.
        if(isOptional() || m_reqLabels.contains("CURRENT"))
            component = "SELECT {0} FROM dm_sysobject WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE r_object_id = '{1}')";
        // For id 0900…01, type dm_document and no extra attributes this gives "SELECT r_object_id,
        // object_name FROM dm_document (ALL) WHERE r_object_id = '0900…01'".
        query = MessageFormat.format(component, args);
        col = WfUtil.runQuery(sMgr, getDocbaseName(), docbase, query);
        try
        {
            // Only the first row is kept; null is returned when the query finds nothing.
            if(col.next())
                document = col.getTypedObject();
        }
        finally
        {
            // Closing in finally releases the collection even when next or getTypedObject throws.
            WfUtil.closeCollection(col);
            col = null;
        }
        return document;
    }

    public void addDocuments(IDfList docs)
        throws DfException
    {
        // A null list behaves like removeDocuments and sets status 4; any other list, even an
        // empty one, replaces all stored ids and sets status 2.
        if(docs == null)
        {
            removeDocuments();
        } else
        {
            m_documents.clear();
            int size = docs.getCount();
            for(int i = 0; i < size; i++)
                m_documents.add(docs.get(i).toString());

            m_iStatus = 2;
        }
    }

    public String getOperation()
        throws DfException
    {
        return m_sOperation;
    }

    protected void setOperation(String operation)
    {
        m_sOperation = operation;
    }

    public String getPackageName()
        throws DfException
    {
        return m_sPkgName;
    }

    protected void setPackageName(String pkgName)
    {
        m_sPkgName = pkgName;
    }

    public IDfList getRequiredLabel()
        throws DfException
    {
        return WfUtil.dfList(m_reqLabels);
    }

    protected void setRequiredLabel(Collection label)
    {
        // The labels are copied, so later changes to the caller's collection do not affect this
        // object; a null argument throws from the ArrayList constructor.
        m_reqLabels = new ArrayList(label);
    }

    public String getRequiredType()
        throws DfException
    {
        return m_sPkgType;
    }

    protected void setRequiredType(String pkgType)
    {
        m_sPkgType = pkgType;
    }

    public int getStatus()
        throws DfException
    {
        return m_iStatus;
    }

    protected void setStatus(int status)
    {
        m_iStatus = status;
    }

    public void setIsOptional(boolean isOptional)
        throws DfException
    {
        m_pkgFlagOptional = isOptional;
    }

    public void setIsVisible(boolean isVisible)
        throws DfException
    {
        m_pkgFlagVisible = isVisible;
    }

    public boolean isVisible()
        throws DfException
    {
        return m_pkgFlagVisible;
    }

    public boolean isOptional()
        throws DfException
    {
        // Empty or missing labels make the package optional; with labels ["CURRENT"] the result
        // falls back to the flag set by setIsOptional.
        boolean optional = m_reqLabels == null || m_reqLabels.size() == 0;
        if(!optional)
            optional = m_pkgFlagOptional;
        return optional;
    }

    public void removeDocuments()
        throws DfException
    {
        m_documents.clear();
        m_iStatus = 4;
    }

    public boolean isFormTemplateDefined()
        throws DfException
    {
        return m_formTemplateId != null && m_formTemplateId.length() > 0;
    }

    public IDfId getFormTemplateId()
        throws DfException
    {
        // A null or empty form id hides the stored name and flag: the id and name getters return
        // null and isFormForProperties returns false.
        if(!isFormTemplateDefined())
            return null;
        else
            return DfcUtil.getId(m_formTemplateId);
    }

    public String getFormTemplateName()
        throws DfException
    {
        if(!isFormTemplateDefined())
            return null;
        else
            return m_formTemplateName;
    }

    public boolean isFormForProperties()
        throws DfException
    {
        if(!isFormTemplateDefined())
            return false;
        else
            return m_formForProperties;
    }

    /**
     * This overload leaves the for-properties flag at its previous value.
     */
    public void setFormTemplateInfo(String formId, String formName)
    {
        m_formTemplateId = formId;
        m_formTemplateName = formName;
    }

    public void setFormTemplateInfo(String formId, String formName, boolean forProperties)
    {
        m_formTemplateId = formId;
        m_formTemplateName = formName;
        m_formForProperties = forProperties;
    }

    public int getSkillLevel()
        throws DfException
    {
        return m_skillLevel;
    }

    public void setSkillLevel(int skillLevel)
        throws DfException
    {
        m_skillLevel = skillLevel;
    }

    protected String getDocbaseName()
    {
        // getDocuments and getDocument query this docbase name.
        return m_sDocbase;
    }

    protected void setDocbase(String docbase)
    {
        m_sDocbase = docbase;
    }
}
