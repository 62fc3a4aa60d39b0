/*
 * Gives read access to one task of a workflow report: the ids linking it to its work item,
 * activity, workflow and queue item, its state and outcome, performer, automatic-method details,
 * dates and sign-off. The packages it carries come back as a collection read one at a time.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * A task (work item) of a workflow report: runtime or from the audit trail.
 */
public interface ITaskReport {
    public IDfId getWorkitemObjectId() throws DfException;

    public IDfId getActivityObjectId() throws DfException;

    public IDfId getWorkflowObjectId() throws DfException;

    public String getTaskName() throws DfException;

    public int getActSeqno() throws DfException;

    public int getRuntimeState() throws DfException;

    public int getReturnValue() throws DfException;

    public int getFinishAction() throws DfException;

    /**
     * The selected next tasks arrive as one String, not as a list.
     */
    public String getSelectedNextTaskNames() throws DfException;

    public int getTransitionType() throws DfException;

    public String getSentFromUser() throws DfException;

    public String getPerformerName() throws DfException;

    public int getPerformerType() throws DfException;

    /**
     * When this is true, getAutomaticMethodName and getAutomaticExecutionLog describe the method
     * run for the task.
     */
    public boolean isAutomatic() throws DfException;

    public String getAutomaticMethodName() throws DfException;

    public String getAutomaticExecutionLog() throws DfException;

    public IDfTime getReceivedDate() throws DfException;

    public IDfTime getStartDate() throws DfException;

    public IDfTime getEndDate() throws DfException;

    public IDfTime getSignoffDate() throws DfException;

    public String getSignoffUserName() throws DfException;

    /**
     * Read together with getSignoffDate and getSignoffUserName, which describe the sign-off
     * itself.
     */
    public boolean isSignoffRequired() throws DfException;

    public IDfId getQueueItemObjectId() throws DfException;

    public int getTaskType() throws DfException;

    public IDfTime getDueDate() throws DfException;

    public int getTimeLeft() throws DfException;

    public int getPriority() throws DfException;

    /**
     * The result is itself a package report for the current row. next() moves through the packages
     * and close() ends the read.
     */
    public IPackageReportCollection getPackageReports() throws DfException;
}
