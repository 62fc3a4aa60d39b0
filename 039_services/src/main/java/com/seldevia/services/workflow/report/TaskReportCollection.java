/*
 * Exposes the task-report accessors for the current entry of a query-result collection of tasks.
 * next is left to subclasses, and every accessor forwards to m_report, the current TaskReport.
 * When m_report is null, each accessor returns a fixed default: null for ids, strings, times and
 * packages, false for flags, -1 for the task type and 0 for the other ints. close clears m_report
 * first, so after closing every accessor falls back to those defaults.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Task report collection.
 * This is a collection of tasks. Each accessor delegates to the current
 * task report and returns a default value when there is none.
 *
 * This class is not supposed to be instantiated directly; its subclasses
 * are the ones to be instantiated.
 */
public abstract class TaskReportCollection extends ReportCollection implements ITaskReportCollection
{
    /**
     * Both getState and close call this directly with no null check, so the constructor must
     * receive a real collection.
     */
    protected IDfCollection m_collection = null;
    /**
     * The current row's report. The shown code only ever sets it to null, in close; whatever sets
     * it is outside these two classes.
     */
    protected TaskReport m_report = null;
    protected WorkflowReport m_wfReport = null;

/*-------------------------------------------------------------------------
    Constructor.
-------------------------------------------------------------------------*/
    protected TaskReportCollection(WorkflowReport wfReport, IDfCollection collection,
        IDfSessionManager sessionMgr, String docbase)
            throws DfException
    {
        super(sessionMgr, docbase);
        m_collection = collection;
        m_wfReport = wfReport;
    }

/*-------------------------------------------------------------------------
    From base interface.
-------------------------------------------------------------------------*/
    public int getState()
    {
        // The state is passed straight through from the underlying collection.
        return m_collection.getState();
    }

    public abstract boolean next() throws DfException;

    public void close() throws DfException
    {
        // super.close runs in the finally even when closing the wrapped collection throws, so the
        // base cleanup is not skipped.
        try {
            m_report = null;
            m_collection.close();
        } finally {
            super.close();
        }
    }

/*-------------------------------------------------------------------------
    From base interface.
-------------------------------------------------------------------------*/
    public ITaskReport getTypedObject()
    {
        // The result is null whenever there is no current report, including after close.
        return m_report;
    }

    public IDfId getWorkitemObjectId() throws DfException
    {
        IDfId objId = null;

        // Each accessor in this block follows one pattern: a local holds the default and is
        // replaced only when a current report exists.
        if (m_report != null)
            objId = m_report.getWorkitemObjectId();

        return objId;
    }

    public IDfId getActivityObjectId() throws DfException
    {
        IDfId objId = null;

        if (m_report != null)
            objId = m_report.getActivityObjectId();

        return objId;
    }

    public IDfId getWorkflowObjectId() throws DfException
    {
        IDfId objId = null;

        if (m_report != null)
            objId = m_report.getWorkflowObjectId();

        return objId;
    }

    public String getTaskName() throws DfException
    {
        String taskName = null;

        if (m_report != null)
            taskName = m_report.getTaskName();

        return taskName;
    }

    public int getActSeqno() throws DfException
    {
        int actNo = 0;

        if (m_report != null)
            actNo = m_report.getActSeqno();

        return actNo;
    }

    public int getRuntimeState() throws DfException
    {
        int state = 0;

        if (m_report != null)
            state = m_report.getRuntimeState();

        return state;
    }

    public int getReturnValue() throws DfException
    {
        int value = 0;

        if (m_report != null)
            value = m_report.getReturnValue();

        return value;
    }

    public int getFinishAction() throws DfException
    {
        int action = 0;

        if (m_report != null)
            action = m_report.getFinishAction();

        return action;
    }

    public String getSelectedNextTaskNames() throws DfException
    {
        String names = null;

        if (m_report != null)
            names = m_report.getSelectedNextTaskNames();

        return names;
    }

    public int getTransitionType() throws DfException
    {
        // 0 is returned when there is no current task. TaskReport's own -1 is only its internal
        // "not read yet" marker and is never returned.
        int type = 0;

        if (m_report != null)
            type = m_report.getTransitionType();

        return type;
    }

    public String getSentFromUser() throws DfException
    {
        String user = null;

        if (m_report != null)
            user = m_report.getSentFromUser();

        return user;
    }

    public String getPerformerName() throws DfException
    {
        String name = null;

        if (m_report != null)
            name = m_report.getPerformerName();

        return name;
    }

    public int getPerformerType() throws DfException
    {
        // The default is 0 here, while TaskReport keeps -1 as a marker until it reads the real
        // performer_type.
        int type = 0;

        if (m_report != null)
            type = m_report.getPerformerType();

        return type;
    }

    public boolean isAutomatic() throws DfException
    {
        boolean isAuto = false;

        // false is returned both when there is no task and when the task's exec_type is not 1.
        if (m_report != null)
            isAuto = m_report.isAutomatic();

        return isAuto;
    }

    public String getAutomaticMethodName() throws DfException
    {
        String name = null;

        // null can also come from a task that has no automatic method id.
        if (m_report != null)
            name = m_report.getAutomaticMethodName();

        return name;
    }

    public String getAutomaticExecutionLog() throws DfException
    {
        String log = null;

        if (m_report != null)
            log = m_report.getAutomaticExecutionLog();

        return log;
    }

    public IDfTime getReceivedDate() throws DfException
    {
        IDfTime receivedDate = null;

        if (m_report != null)
            receivedDate = m_report.getReceivedDate();

        return receivedDate;
    }

    public IDfTime getStartDate() throws DfException
    {
        IDfTime startDate = null;

        if (m_report != null)
            startDate = m_report.getStartDate();

        return startDate;
    }

    public IDfTime getEndDate() throws DfException
    {
        IDfTime endDate = null;

        if (m_report != null)
            endDate = m_report.getEndDate();

        return endDate;
    }

    public IDfTime getSignoffDate() throws DfException
    {
        IDfTime signoffDate = null;

        if (m_report != null)
            signoffDate = m_report.getSignoffDate();

        return signoffDate;
    }

    public String getSignoffUserName() throws DfException
    {
        String userName = null;

        if (m_report != null)
            userName = m_report.getSignoffUserName();

        return userName;
    }

    public boolean isSignoffRequired() throws DfException
    {
        boolean isRequired = false;

        // The report re-reads sign_off_required on each call, so repeated calls through the
        // collection reach the activity each time.
        if (m_report != null)
            isRequired = m_report.isSignoffRequired();

        return isRequired;
    }

    public IDfId getQueueItemObjectId() throws DfException
    {
        IDfId objId = null;

        if (m_report != null)
            objId = m_report.getQueueItemObjectId();

        return objId;
    }

    public int getTaskType() throws DfException
    {
        // -1 is the same value that TaskReport.getTaskType returns by default, so "no task" and
        // "no queue item" look alike.
        int type = -1;

        if (m_report != null)
            type = m_report.getTaskType();

        return type;
    }

    public IDfTime getDueDate() throws DfException
    {
        IDfTime dueDate = null;

        if (m_report != null)
            dueDate = m_report.getDueDate();

        return dueDate;
    }

    public int getTimeLeft() throws DfException
    {
        // 0 matches TaskReport's default time left, so a missing task reads the same as a task
        // with no time left.
        int timeLeft = 0;

        if (m_report != null)
            timeLeft = m_report.getTimeLeft();

        return timeLeft;
    }

    public IPackageReportCollection getPackageReports() throws DfException
    {
        IPackageReportCollection pkgs = null;

        // null means either that there is no current task or that the subclass report returned no
        // package collection.
        if (m_report != null)
            pkgs = m_report.getPackageReports();

        return pkgs;
    }

} // End of class.
