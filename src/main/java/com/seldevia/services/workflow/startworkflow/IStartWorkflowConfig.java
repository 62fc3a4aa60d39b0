/*
 * Gathers what is needed to start one process and the values the caller supplies. Alias and
 * performer assignments are looked up singly by alias or activity name, or enumerated through the
 * getRequired methods. Workflow attachments are read by index and changed by id. The process data
 * travels as a whole DOM Document.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import org.w3c.dom.Document;

/**
 * What starting a process needs and the values the caller fills in: workflow name and supervisor,
 * aliases, performers, packages, workflow attachments and process data.
 */
public interface IStartWorkflowConfig {
    /**
     * Looked up by the alias name; the performer lookup below is keyed by the target activity name
     * instead.
     */
    public IAliasAssignment getAliasAssignmentByAliasName(String sAliasName) throws DfException;

    public boolean isAliasAssignmentRequired() throws DfException;

    public IDfEnumeration getRequiredAliasAssignments() throws DfException;

    public IPerformerAssignment getPerformerAssignmentByActivityName(String sTrgActName) throws DfException;

    public IDfEnumeration getRequiredPerformerAssignments() throws DfException;

    public boolean isPerformerAssignmentRequired() throws DfException;

    public IWorkflowTaskAttachment getAttachment(String sName) throws DfException;

    public IDfList getAttachments() throws DfException;

    /**
     * Takes a status mask; the other overload takes no argument.
     */
    public IDfList getAttachments(int iStatusMask) throws DfException;

    public IDfId getProcessId() throws DfException;

    public IDfList getStartActivityIds() throws DfException;

    public IDfList getStartActivityNames() throws DfException;

    /**
     * Accepts the name of either a user or a group.
     */
    public void setSupervisor(String sUserOrGroupName) throws DfException;

    public void setWorkflowName(String sWorkflowName) throws DfException;

    /**
     * Unlike the other getters, this one declares no DfException.
     */
    public String getDocbase();

    public String getSupervisor() throws DfException;

    public String getWorkflowName() throws DfException;

    public int getWorkflowAttachmentCount() throws DfException;

    public String getWorkflowAttachmentType(int iIndex) throws DfException;

    public IDfId getWorkflowAttachmentId(int iIndex) throws DfException;

    /**
     * Adding needs a type and an id, while removal needs only the id.
     */
    public void addWorkflowAttachment(String sType, IDfId attId) throws DfException;

    public void removeWorkflowAttachment(IDfId attId) throws DfException;

    /**
     * Process data is read and replaced as one Document rather than field by field.
     */
    public Document getProcessXMLdata();

    public void setProcessXMLdata(Document processDefinition);
}
