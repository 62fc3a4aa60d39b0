/*
 * Holds the settings for starting a workflow from a process definition: the process id, its start
 * activities, package attachments, required performer and alias assignments, supervisor, workflow
 * name, repository name and process XML. Protected setters fill the read-side state by copying
 * each given collection into a new ArrayList. Interface getters then hand the lists out wrapped as
 * IDfList or IDfEnumeration, and convert stored id strings to IDfId on every call. Workflow-level
 * attachments live in two parallel lists of id strings and type strings, which are created
 * together on the first add.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

public class StartWorkflowConfig implements IStartWorkflowConfig, Serializable
{
    private static final long serialVersionUID = -8281459021878063439L;
    
    /**
     * Kept as a string and turned into an IDfId each time getProcessId is called.
     */
    private String m_sProcessId;

    private String m_sWorkflowName;
    private String m_sSupervName;

    /**
     * Holds id strings; getStartActivityIds converts each one to an IDfId when read.
     */
    private List m_startActivityIds;
    private List m_startActivityNames;

    private List m_attachments;

    private List m_reqPerfAssign;

    private List m_reqAliasAssign;
    
    private String m_sDocbase;
    
    /**
     * Parallel to m_wfAttachmentTypes: index i in one list describes the same attachment as index
     * i in the other. Both stay null until the first addWorkflowAttachment call.
     */
    private List m_wfAttachmentIds;
    private List m_wfAttachmentTypes;
    
    private Document m_processXMLdata;

    public IAliasAssignment getAliasAssignmentByAliasName(String sAliasName)
            throws DfException
    {
        // Requires setRequiredAliasAssignments to have run, because the list starts null. The
        // first assignment whose alias name equals the argument exactly (case-sensitive) is
        // returned, and null is returned when none matches.
        int iCount = m_reqAliasAssign.size();
        for (int i=0; i<iCount; i++)
        {
            IAliasAssignment aliasAssignment = (IAliasAssignment) m_reqAliasAssign.get(i);
            if (aliasAssignment.getAliasName().equals(sAliasName))
                return aliasAssignment;
        }
        return null;
    }

    public boolean isAliasAssignmentRequired()
            throws DfException
    {
        // A list that was never set and an empty list both mean no alias assignment is needed.
        return m_reqAliasAssign != null && m_reqAliasAssign.size() > 0;
    }

    public IDfEnumeration getRequiredAliasAssignments()
            throws DfException
    {
        return WfUtil.dfEnumeration(Collections.enumeration(m_reqAliasAssign));
    }

    protected void setRequiredAliasAssignments(Collection collAliasAssignments)
    {
        // The collection is copied, so later changes to the caller's collection do not reach this
        // config.
        m_reqAliasAssign = new ArrayList(collAliasAssignments);
    }

    public IPerformerAssignment getPerformerAssignmentByActivityName(String sTrgActName)
            throws DfException
    {
        // Requires setRequiredPerformerAssignments to have run. The lookup matches on target
        // activity name, and the first hit wins.
        int iCount = m_reqPerfAssign.size();
        for (int i=0; i<iCount; i++)
        {
            IPerformerAssignment perfAssignment = (IPerformerAssignment) m_reqPerfAssign.get(i);
            if (perfAssignment.getTargetActivityName().equals(sTrgActName))
                return perfAssignment;
        }
        return null;
    }

    public IDfEnumeration getRequiredPerformerAssignments()
            throws DfException
    {
        return WfUtil.dfEnumeration(Collections.enumeration(m_reqPerfAssign));
    }

    public boolean isPerformerAssignmentRequired()
            throws DfException
    {
        return m_reqPerfAssign != null && m_reqPerfAssign.size() > 0;
    }

    protected void setRequiredPerformerAssignments(Collection collPerformerAssignments)
    {
        m_reqPerfAssign = new ArrayList(collPerformerAssignments);
    }

    public IWorkflowTaskAttachment getAttachment(String sName)
            throws DfException
    {
        // Matches on package name, not on the attachment's own name. The first match is returned,
        // or null if there is none.
        int iCount = m_attachments.size();
        for (int i=0; i<iCount; i++)
        {
            IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) m_attachments.get(i);
            String sPkgName = attachment.getPackageName();
            if (sPkgName.equals(sName))
                return attachment;
        }
        return null;
    }

    public IDfList getAttachments()
            throws DfException
    {
        return WfUtil.dfList(m_attachments);
    }

    public IDfList getAttachments(int iStatusMask)
            throws DfException
    {
        int iCount = m_attachments.size();
        IDfList lPackages = DfcUtil.getList(1024, iCount);
        for (int i=0; i<iCount; i++)
        {
            IWorkflowTaskAttachment att = (IWorkflowTaskAttachment) m_attachments.get(i);
            int iStatus = att.getStatus();
            // Keeps an attachment only if every bit of its status is also set in the mask. For
            // example, with mask 6 (binary 110), status 2 (010) gives 2 & 6 = 2, which equals the
            // status, so it is kept. Status 3 (011) gives 2, which does not equal 3, so it is
            // dropped. Status 0 passes with any mask.
            if ((iStatusMask & iStatus) == iStatus)
                lPackages.append(att);
        }

        return lPackages;
    }

    protected void setAttachmentInfo(Collection collAttachmentsInfo)
    {
        m_attachments = new ArrayList(collAttachmentsInfo);
    }

    public IDfId getProcessId()
            throws DfException
    {
        return DfcUtil.getId(m_sProcessId);
    }

    protected void setProcessId(String sProcessId)
    {
        m_sProcessId = sProcessId;
    }

    public IDfList getStartActivityIds()
            throws DfException
    {
        int iCount = m_startActivityIds.size();
        // Each stored string is converted back to an IDfId as the list is built.
        IDfList lActivities = DfcUtil.getList(3, iCount);
        for (int i=0; i<iCount; i++)
            lActivities.append(DfcUtil.getId((String) m_startActivityIds.get(i)));
        return lActivities;
    }

    protected void setStartActivityIds(Collection collStartIds)
    {
        m_startActivityIds = new ArrayList(collStartIds);
    }

    public IDfList getStartActivityNames()
            throws DfException
    {
        int iCount = m_startActivityNames.size();
        IDfList lActNames = DfcUtil.getList(2, iCount);
        for (int i=0; i<iCount; i++)
            lActNames.append((String) m_startActivityNames.get(i));
        return lActNames;
    }

    protected void setStartActivityNames(Collection collActivityNames)
    {
        m_startActivityNames = new ArrayList(collActivityNames);
    }

    public void setSupervisor(String sUserOrGroupName)
            throws DfException
    {
        m_sSupervName = sUserOrGroupName;
    }

    public void setWorkflowName(String sWorkflowName)
            throws DfException
    {
        m_sWorkflowName = sWorkflowName;
    }

    public String getDocbase()
    {
        return m_sDocbase;
    }

    protected void setDocbase(String docbaseName)
    {
        this.m_sDocbase = docbaseName;
    }

    public String getSupervisor()
            throws DfException
    {
        return m_sSupervName;
    }

    public String getWorkflowName()
            throws DfException
    {
        return m_sWorkflowName;
    }

    public int getWorkflowAttachmentCount()
            throws DfException
    {
        // Returns zero until the first attachment is added.
        if (m_wfAttachmentIds == null)
            return 0;
        else
            return m_wfAttachmentIds.size();
    }

    public String getWorkflowAttachmentType(int iIndex)
            throws DfException
    {
        // Valid indexes run from 0 to count minus 1. Anything outside that range, or no
        // attachments at all, is rejected before the types list is touched.
        if (m_wfAttachmentIds == null || iIndex < 0 || iIndex >= getWorkflowAttachmentCount())
            throw new DfException("DM_DFC_E_BAD_INDEX");

        return (String) m_wfAttachmentTypes.get(iIndex);
    }

    public IDfId getWorkflowAttachmentId(int iIndex)
            throws DfException
    {
        if (m_wfAttachmentIds == null || iIndex < 0 || iIndex >= getWorkflowAttachmentCount())
            throw new DfException("DM_DFC_E_BAD_INDEX");

        return DfcUtil.getId((String) m_wfAttachmentIds.get(iIndex));
    }

    public void addWorkflowAttachment(String sType, IDfId attId)
            throws DfException
    {
        // A null type, an empty type or a null id is refused, so every stored entry has both
        // parts.
        if (sType == null || sType.length() == 0 || attId == null)
            throw new DfException("DM_DFC_E_BAD_VALUE");

        // Both lists are created together so they never differ in size.
        if (m_wfAttachmentIds == null)
        {
            m_wfAttachmentIds = new ArrayList();
            m_wfAttachmentTypes = new ArrayList();
        }
        // Inserting at the current count appends to the end, and it puts the id and its type at
        // the same position in both lists.
        int iShift = getWorkflowAttachmentCount();
        m_wfAttachmentIds.add(iShift, attId.toString());
        m_wfAttachmentTypes.add(iShift, sType);
    }

    public void removeWorkflowAttachment(IDfId attId)
            throws DfException
    {
        if (m_wfAttachmentIds == null || attId == null)
            return;

        // The lookup uses the id's string form. If the same id was added twice, only the first
        // occurrence is removed.
        int idx = m_wfAttachmentIds.indexOf(attId.toString());
        if (idx < 0)
            return;

        // The same index is removed from both lists so they stay aligned.
        m_wfAttachmentIds.remove(idx);
        m_wfAttachmentTypes.remove(idx);
    }

    /**
     * Getter for process definition.
     * @return process definition as XML document
     */
    public Document getProcessXMLdata()
    {
        return m_processXMLdata;  
    }


    /**
     * Setter for process definition.
     * @param processDefinition as XML document
     */ 
    public void setProcessXMLdata(Document processDefinition)
    {
        this.m_processXMLdata = processDefinition;  
    }
    
}
