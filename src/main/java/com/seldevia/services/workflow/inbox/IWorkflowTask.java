/*
 * Workflow task contract. Beyond ITask it exposes the queue item, process and activity ids,
 * sign-off, next forward and reject activities or port names, performer assignments, attachments,
 * repeat and delegate settings, completion, user time and cost, and an IWorkflowTaskInfo. Setters
 * such as setNextActivities, setSignoffPassword and setDelegateUser are declared beside
 * completeTask and getCompleteErrStatus.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;

public interface IWorkflowTask extends ITask {
    /**
     * UNKNOWN (-1) and SUCCESS (0) match IRouterTask's router codes, but the error codes diverge:
     * a sign-off error is 4 here and 1 there, and 1 here is the generic DF_WF_ERR_COMPLETE.
     */
    public static final int DF_WF_COMPLETE_UNKNOWN = -1;
    public static final int DF_WF_COMPLETE_SUCCESS = 0;
    public static final int DF_WF_ERR_COMPLETE = 1;
    public static final int DF_WF_ERR_COMPLETE_MANUAL_TRANSITION = 2;
    public static final int DF_WF_ERR_COMPLETE_PERFORMERS = 3;
    public static final int DF_WF_ERR_COMPLETE_SIGNOFF = 4;
    public static final int DF_WF_ERR_COMPLETE_AUTO_TASK = 5;
    public static final int DF_WF_ERR_COMPLETE_DELEGATE_TASK = 6;
    public static final int DF_WF_ERR_COMPLETE_REPEAT_TASK = 7;

    public IDfId getQueueItemId() throws DfException;

    public IDfId getProcessId() throws DfException;

    public IDfId getActivityId() throws DfException;

    public String getActivityName() throws DfException;

    public boolean isSignOffRequired() throws DfException;

    public void setSignoffPassword(String password) throws DfException;

    public void setRerunMethod(boolean rerunMethod) throws DfException;

    /**
     * Forward and reject targets each come both as an activity list and as a port-name list.
     * setNextActivities and setNextActivitiesByPortNames are the two matching setters and each
     * takes an IDfList.
     */
    public IDfList getNextForwardActivities() throws DfException;

    public IDfList getNextForwardPortNames() throws DfException;

    public IDfList getNextRejectActivities() throws DfException;

    public IDfList getNextRejectPortNames() throws DfException;

    public void setNextActivities(IDfList list) throws DfException;

    public void setNextActivitiesByPortNames(IDfList list) throws DfException;

    public boolean isFailedAutoTask() throws DfException;

    public boolean isManualTransition() throws DfException;

    public boolean isPerformerAssignmentRequired() throws DfException;

    /**
     * Returns an IDfEnumeration, while the next method looks up a single IPerformerAssignment by
     * an activity-name String.
     */
    public IDfEnumeration getRequiredPerformerAssignments() throws DfException;

    public IPerformerAssignment getPerformerAssignmentByActivityName(String activityName) throws DfException;

    public IDfList getAttachments() throws DfException;

    /**
     * This overload takes an int named taskState, the same type as ITask's DF_WF_TASK_STATE_*
     * constants.
     */
    public IDfList getAttachments(int taskState) throws DfException;

    /**
     * Returns one IWorkflowTaskAttachment by name, unlike the two overloads above, which return an
     * IDfList.
     */
    public IWorkflowTaskAttachment getAttachment(String attachmentName) throws DfException;

    public void setTaskRepeaters(IDfList list) throws DfException;

    public boolean isRepeatable() throws DfException;

    public boolean isDelegable() throws DfException;

    public void setDelegateUser(String user) throws DfException;

    public boolean isDistributionListTask() throws DfException;

    public boolean isGroupOwned() throws DfException;

    public void completeTask() throws DfException;

    public int getRuntimeState() throws DfException;

    public void setReturnValue(int returnValue) throws DfException;

    public IWorkflowTaskInfo getTaskInfo() throws DfException;

    public String getFullInstructions() throws DfException;

    public boolean hasForwardActivities() throws DfException;

    public boolean hasRejectActivities() throws DfException;

    public int getCompleteErrStatus() throws DfException;

    public void acquire() throws DfException;

    public boolean isSequentialActivity() throws DfException;

    public boolean hasSelfRejectLink() throws DfException;

    public boolean isFirstPerformerOfActivity() throws DfException;

    public boolean isLastPerformerOfActivity() throws DfException;

    public String getLaunchImmediatePackageName() throws DfException;

    public void setHomeDocbaseQueueItemId(IDfId queueItemId) throws DfException;

    public boolean isEndActivity() throws DfException;

    public void setUserTime(int time) throws DfException;

    /**
     * Time and cost are set as primitives but read back as Integer and Double, types that allow
     * null, so unboxing them into int or double without a check can throw NullPointerException.
     */
    public Integer getUserTime() throws DfException;

    public void setUserCost(double cost) throws DfException;

    public Double getUserCost() throws DfException;

    /**
     * Workflow attachments have their own accessors, separate from getAttachments.
     * addWorkflowAttachment returns an IDfId, and removeWorkflowAttachment takes an IDfId.
     */
    public IDfList getWorkflowAttachments() throws DfException;

    public IDfId addWorkflowAttachment(String name, IDfId attachmentDocumentId) throws DfException;

    public void removeWorkflowAttachment(IDfId attachmentId) throws DfException;
}
