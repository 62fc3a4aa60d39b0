/*
 * Stand-in for the platform's client library: a task of one performer in a running workflow
 * (dmi_workitem). Acquire, complete, delegate, repeat, sign-off, output ports, packages, performers
 * and attachments are server operations, done at once.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public interface IDfWorkitem extends IDfPersistentObject
{
    IDfId getWorkflowId() throws DfException;

    IDfId getActDefId() throws DfException;

    int getActSeqno() throws DfException;

    String getPerformerName() throws DfException;

    int getPriority() throws DfException;

    IDfId getQueueItemId() throws DfException;

    /** 0 dormant, 1 acquired, 2 finished, 3 paused. */
    int getRuntimeState() throws DfException;

    IDfTime getCreationDate() throws DfException;

    IDfTime getDueDate() throws DfException;

    boolean isRepeatable() throws DfException;

    void acquire() throws DfException;

    void complete() throws DfException;

    void completeEx(int returnValue, String nextActivity, IDfId nextPerformer) throws DfException;

    void completeEx2(int returnValue, String nextActivity, IDfId nextPerformer, Integer userTime, Double userCost)
        throws DfException;

    void delegateTask(String user) throws DfException;

    void repeat(IDfList users) throws DfException;

    void signoff(String user, String password, String reason) throws DfException;

    /** The output ports the next complete follows. */
    void setOutput(IDfList ports) throws DfException;

    /** The activities (IDfActivity) reached through links into INPUT ports. */
    IDfList getForwardActivities() throws DfException;

    /** The activities (IDfActivity) reached through links into REVERT ports. */
    IDfList getRejectActivities() throws DfException;

    /** The packages of the workitem's activity: r_object_id, r_package_name, ... and the given attributes. */
    IDfCollection getPackages(String additionalAttributes) throws DfException;

    /** The packages the activity's output ports declare that it does not have yet (r_package_name, r_package_type). */
    IDfCollection getMissingOutputPackages() throws DfException;

    IDfId addPackage(String packageName, String packageType, IDfList componentIds) throws DfException;

    IDfId addPackageEx(String packageName, String packageType, IDfList componentIds, int skillLevel)
        throws DfException;

    void removePackage(String packageName) throws DfException;

    void setPackageSkillLevel(String packageName, int skillLevel) throws DfException;

    /** The workflow's attachments (dmi_wf_attachment rows). */
    IDfCollection getAttachments() throws DfException;

    IDfId addAttachment(String componentType, IDfId componentId) throws DfException;

    void removeAttachment(IDfId attachmentId) throws DfException;

    /** Sets the performers of an activity that this workitem's activity chooses for. */
    void setPerformers(String activityName, IDfList performers) throws DfException;
}
