/*
 * Holds what is needed to start one workflow: the process id, the start activities, the package
 * attachments, and the required performer and alias assignments. The protected setters copy each
 * collection into a new ArrayList. The getters read these lists without null checks, so the
 * matching setter must run first; only the two is...Required checks handle a missing list. Lookups
 * by name scan the list and return the first match or null. The list getters hand out IDfList or
 * IDfEnumeration views built by WfUtil or by copying into a DfList.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StartWorkflowConfig implements IStartWorkflowConfig, Serializable
{
    /** The serial version UID */
    private static final long serialVersionUID = -8281459021878063439L;

    // Workflow info
    private String m_sProcessId;
    private String m_sWorkflowName;
    private String m_sSupervName;
    /**
     * Start activity ids are stored as strings; getStartActivityIds wraps each in a DfId on every
     * call.
     */
    private List m_startActivityIds;
    private List m_startActivityNames;

    // Workflow Requirement 
    private List m_attachments;
    /**
     * IPerformerAssignment entries, searched by target activity name.
     */
    private List m_reqPerfAssign;
    /**
     * IAliasAssignment entries, searched by alias name.
     */
    private List m_reqAliasAssign;
    
    private String m_sDocbase;

    public IAliasAssignment getAliasAssignmentByAliasName (final String aliasName) throws DfException
    {
        // Linear scan that returns the first entry whose alias name equals the argument, or null
        // when none does; a null argument matches nothing because equals is called on the stored
        // name.
        final int aliasCount = m_reqAliasAssign.size();
        for (int i=0; i<aliasCount; i++)
        {
            IAliasAssignment aliasAssignment = (IAliasAssignment) m_reqAliasAssign.get(i);
            if ( aliasAssignment.getAliasName().equals(aliasName) )
                return aliasAssignment;
        }
        return null;
    }

    public boolean isAliasAssignmentRequired() throws DfException
    {
        // Null-safe, unlike the getters, so callers can test for assignments before the setter has
        // run.
        return m_reqAliasAssign !=null  &&  m_reqAliasAssign.size() > 0;
    }
    
    public IDfEnumeration getRequiredAliasAssignments() throws DfException
    {
        return  WfUtil.dfEnumeration(Collections.enumeration(m_reqAliasAssign));
    }

    protected void setRequiredAliasAssignments(Collection alilasCol)
    {
        // The caller's collection is copied, so later changes to it do not affect this config.
        m_reqAliasAssign = new ArrayList(alilasCol);
    }

    /**
     * Get the IPerformerAssignment instance that is associated with the activity.
     *
     * @param activityName
     *            the target activity name
     * @return the IPerformerAssignment instance
     */
    public IPerformerAssignment getPerformerAssignmentByActivityName(String activityName) throws DfException 
    {
        int count = m_reqPerfAssign.size();
        for (int i=0; i<count; i++) 
        {
            IPerformerAssignment perf = (IPerformerAssignment) m_reqPerfAssign.get(i);
            // Same first-match rule as the alias lookup: duplicates after the first are never
            // returned.
            if (perf.getTargetActivityName().equals(activityName))
            {
                return perf;
            }
        }
        return null;
    }

    public IDfEnumeration getRequiredPerformerAssignments() throws DfException 
    {
        return  WfUtil.dfEnumeration(Collections.enumeration(m_reqPerfAssign));
    }

    public boolean isPerformerAssignmentRequired() throws DfException 
    {
        return m_reqPerfAssign !=null  &&  m_reqPerfAssign.size() > 0;
    }

    protected void setRequiredPerformerAssignments(Collection performerCol)
    {
        m_reqPerfAssign = new ArrayList(performerCol);
    }

    // ------------------------------------------------------------------------
    // Attachment Information
    // ------------------------------------------------------------------------

    /**
     * Get the IWorkflowTaskAttachment instance that is associated with the package.
     */
    public IWorkflowTaskAttachment getAttachment(String packageName) throws DfException 
    {
        // Matches on package name with equals; returns null for an unknown name.
        for (int i=0, n=m_attachments.size(); i<n; i++)
        {
            IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) m_attachments.get(i);
            if (attachment.getPackageName().equals(packageName)) 
            {
                return attachment;
            }
        }
        return null;
    }

    /**
     * Get the list of all IWorkflowTaskAttachment instances.
     */
    public IDfList getAttachments() throws DfException 
    {
        return WfUtil.dfList(m_attachments);
    }

    /**
     * Get the list of IWorkflowTaskAttachment instances for the specified attachment status.
     *
     * @param attachmentStatus attachment status.  This is a bitwise mask of attachment status values, such as
     *   IWorkflowTaskAttachment.STATUS_SELECTED. A bitwise or operator should be used to
     *   combine status values. For example, a value of
     *   (IWorkflowTaskAttachment.STATUS_NOT_SELECTED | IWorkflowTaskAttachment.STATUS_SELECTED)
     *   will return the list if the status of the attachment object is either STATUS_NOT_SELECTED
     *   or STATUS_SELECTED.
     * @return IDfList of IWorkflowTaskAttachment instances
     */
    public IDfList getAttachments(int attachmentStatus) throws DfException
    {
        // Collect the statuses that match the specified attachment status.
        int count = m_attachments.size();
        IDfList result = new DfList(1024, count);
        for (int i=0; i<count; i++)
        {
            IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) m_attachments.get(i);
            int status = attachment.getStatus();
            // Keeps an attachment only when every bit of its status is in the mask: mask 6 keeps
            // status 2 (2 & 6 = 2) but drops status 1 (1 & 6 = 0); a status of 0 always passes.
            if ((attachmentStatus & status) == status)
            {
                result.append(attachment);
            }
        }
        return result;
    }

    protected void setAttachmentInfo(Collection attachmentCol)
    {
        // Attachment order is kept, so getAttachments lists packages in the order the collection
        // gave them.
        m_attachments = new ArrayList(attachmentCol);
    }

    // ------------------------------------------------------------------------
    // Workflow Information
    // ------------------------------------------------------------------------

    public IDfId getProcessId() throws DfException
    {
        // A new DfId is built on each call from the stored string; no id object is cached.
        return new DfId(m_sProcessId);
    }

    protected void setProcessId(String processId)
    {
        m_sProcessId = processId;
    }

    public IDfList getStartActivityIds() throws DfException
    {
        int aiCount = m_startActivityIds.size();
        // Builds a fresh DfList each time, so callers can modify the result without touching the
        // stored ids.
        DfList col = new DfList(3, aiCount);
        for (int i=0; i<aiCount; i++) 
        {
            col.append(new DfId((String) m_startActivityIds.get(i)));
        }
        return col;
    }

    protected void setStartActivityIds(Collection activityIdCol)
    {
        m_startActivityIds = new ArrayList(activityIdCol);
    }

    public IDfList getStartActivityNames() throws DfException 
    {
        int anCount = m_startActivityNames.size();
        // Names are copied as plain strings, in the same order as setStartActivityNames received
        // them.
        DfList col = new DfList(2, anCount);
        for (int i=0; i<anCount; i++) 
        {
            col.append((String) m_startActivityNames.get(i));
        }
        return col;
    }

    protected void setStartActivityNames(Collection activityNameCol)
    {
        m_startActivityNames = new ArrayList(activityNameCol);
    }

    public void setSupervisor(String supervisor) throws DfException
    {
        // Unlike the other setters this one is public, so callers can change the supervisor after
        // setup; getSupervisor returns the value unchecked.
        m_sSupervName = supervisor;
    }

    public void setWorkflowName(String workflowName) throws DfException
    {
        // Public like setSupervisor; the name is stored as given, with no check for null or empty.
        m_sWorkflowName = workflowName;
    }

    public String getDocbase()
    {
        return m_sDocbase;
    }
    
    protected void setDocbase(String docbase)
    {
        m_sDocbase = docbase;
    }

    public String getSupervisor() throws DfException
    {
        return m_sSupervName;
    }
    
    public String getWorkflowName() throws DfException
    {
        return m_sWorkflowName;
    }
}
