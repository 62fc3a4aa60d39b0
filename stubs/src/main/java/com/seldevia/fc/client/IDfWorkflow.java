/*
 * Stand-in for the platform's client library: a running instance of a process (dm_workflow). The
 * packages, performers, attachments, restart and execute calls are server operations, done at once.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkflow extends IDfPersistentObject
{
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    IDfId getProcessId() throws DfException;

    void setProcessId(IDfId processId) throws DfException;

    String getSupervisorName() throws DfException;

    void setSupervisorName(String supervisor) throws DfException;

    IDfId getAliasSetId() throws DfException;

    /** The start activity that execute starts alone ("" for all start activities). */
    String getInitiateAct() throws DfException;

    void setInitiateAct(String activityName) throws DfException;

    void setInstructions(int index, String instructions) throws DfException;

    /** The workitems made and finished for the activity at that runtime row (its r_act_seqno). */
    int getTotalWitem(int index) throws DfException;

    int getCompleteWitem(int index) throws DfException;

    String getLastPerformer(int index) throws DfException;

    /** The performers chosen for an activity. */
    IDfList getPerformers(String activityName) throws DfException;

    void setPerformers(String activityName, IDfList performers) throws DfException;

    int getPackageSkillLevel(String packageName) throws DfException;

    void restart(int actSeqno) throws DfException;

    void restartEx(int actSeqno, boolean taskRestart) throws DfException;

    IDfId addPackage(String activityName, String portName, String packageName, String packageType, String noteText,
                     boolean notePersistent, IDfList componentIds) throws DfException;

    IDfId addPackageEx(String activityName, String portName, String packageName, String packageType, String noteText,
                       boolean notePersistent, IDfList componentIds, int skillLevel) throws DfException;

    IDfId addPackageToInitiateAct(String packageName, String packageType, IDfList componentIds, String noteText,
                                  boolean notePersistent, int skillLevel) throws DfException;

    IDfId addAttachment(String componentType, IDfId componentId) throws DfException;

    /** Saves the workflow and starts it. */
    void execute() throws DfException;
}
