package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * The base implementation of an ITaskReportCollection.<br>
 * <br>
 * This abstract class will be the base for two different concrete classes. One
 *   is for a completed workflow, where all the Task data is stored in several
 *   different repository culumns. The other is for an active workflow where
 *   information in that same data is divided between dmi_workitem and
 *   dmi_queue_item. The later requires to keep two different collections open.
 */
public abstract class TaskReportCollection
    extends ReportCollection
    implements ITaskReportCollection
{
    /**
     * Owned by this object once passed to the constructor: close() closes it and then the parent
     * resources, so callers should not close it themselves.
     */
    protected IDfCollection m_collection = null;
    /**
     * Holds the task at the current position. It is null before the first next(), after close(),
     * and after a next() that found no further task; every accessor below checks for that.
     */
    protected TaskReport m_report = null;
    /**
     * Parent report handed to each TaskReport built by next(), so a task can reach its workflow's
     * data.
     */
    protected WorkflowReport m_wfReport = null;

    /**
     * Constructor of TaskReportCollection.
     * @param report The parent WorkflowReport of Tasks.
     * @param collection The collection containing the workitems of the workflow.
     * @param sessionManager
     * @param docbaseName
     */
    protected TaskReportCollection(
        WorkflowReport report,
        IDfCollection collection,
        IDfSessionManager sessionManager,
        String docbaseName
    ) throws DfException
    {
        // The session manager and repository name are stored by the parent class, where subclasses
        // read them as m_sessionMgr and m_docbase when building each task.
        super(sessionManager, docbaseName);
        m_collection = collection;
        m_wfReport = report;
    }

    /**
     * Reports only the state of the main collection; collections a subclass adds are not reflected
     * here.
     */
    public int getState()
    {
        return m_collection.getState();
    }

    /**
     * Iterates the collection. This might need to iterate more than one
     *   collection in order to collect all the information needed. The method
     *   will set m_report with either a TaskRuntimeReport or a TaskHistoryReport.
     * @throws A DfException is thrown in case of an error.
     */
    public abstract boolean next()
        throws DfException;

    /**
     * Closes the collection.
     * @throws A DfException is thrown in case of an error.
     */
    public void close()
        throws DfException
    {
        // The try/finally makes super.close() run even when closing the collection throws, so the
        // parent's resources are released either way.
        try
        {
            // Cleared before anything that can throw, so after close(), even a failed one, the
            // accessors return their defaults instead of data from a closed row.
            m_report = null;
            // Skipping an already closed collection lets close() be called more than once without
            // failing.
            if( m_collection.getState() != IDfCollection.DF_CLOSED_STATE )
            {
                m_collection.close();
            }
        }
        finally
        {
            // Runs after this class's collection is handled, so the parent closes last.
            super.close();
        }
    }

    /**
     * Returns the ITaskReport associated with the ITaskReportCollection.
     * @return a ITaskReport object,
     * @see ITaskReport
     */
    public ITaskReport getTypedObject()
    {
        // Null when there is no current task, as described at m_report.
        return m_report;
    }

    /**
     * Gets the object id of workitem object from current task (workitem).
     * @return A reference to the objectId, or <code>null</code> in case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfId getWorkitemObjectId()
        throws DfException
    {
        // Every accessor from here on follows the same pattern: it forwards to the current task
        // and, when there is none, returns a default (null, 0 or false) instead of throwing. For
        // numbers that default cannot be told apart from a real 0, so check getTypedObject() for
        // null when that matters.
        IDfId id = null;
        // A null m_report means no current task, not an error, so nothing is thrown here.
        if( m_report != null )
        {
            id = m_report.getWorkitemObjectId();
        }
        return id;
    }

    /**
     * Gets the object id of activity (modeled as dmi_process object) from which
     *   current task (workitem) was created.
     * @return A reference to the objectId, or <code>null</code> in case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfId getActivityObjectId()
        throws DfException
    {
        IDfId id = null;
        if( m_report != null )
        {
            id = m_report.getActivityObjectId();
        }
        return id;
    }

    /**
     * Gets the object id of workflow object from current task (workitem).
     * @return A reference to the objectId, or <code>null</code> in case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfId getWorkflowObjectId()
        throws DfException
    {
        IDfId id = null;
        if( m_report != null )
        {
            id = m_report.getWorkflowObjectId();
        }
        return id;
    }

    /**
     * Gets the name of the current task.
     * @return A reference to string type data, or <code>null</code> in case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public String getTaskName()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str = m_report.getTaskName();
        }
        return str;
    }

    /**
     * Gets the sequential number of the activity (modeled as dmi_process object)
     *   within a workflow. The number is the sequential number.
     * @return The sequential number, or <code>0</code> in case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public int getActSeqno()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getActSeqno();
        }
        return val;
    }

    /**
     * Gets the runtime state of the current task.
     * @return The runtime state.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public int getRuntimeState()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getRuntimeState();
        }
        return val;
    }

    /**
     * Gets the return value of current task.
     * @return The return value.
     * @throws A DfException is thrown in case of an error.
     */
    public int getReturnValue()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getReturnValue();
        }
        return val;
    }

    /**
     * Gets the finish action assigned to the current task.
     * @return The finish action.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public int getFinishAction()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getFinishAction();
        }
        return val;
    }

    /**
     * Gets the names of the next tasks selected by IDfTask.finish().
     * @return A string containing the next task names.
     * @throws A DfException is thrown in case of an error.
     */
    public String getSelectedNextTaskNames()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getSelectedNextTaskNames();
        }
        return str;
    }

    /**
     * Gets the transition type of current task.
     * @return The transition type of current task.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public int getTransitionType()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getTransitionType();
        }
        return val;
    }

    /**
     * Gets the user name that sent the current task.
     * @return The user name.
     * @throws A DfException is thrown in case of an error.
     */
    public String getSentFromUser()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getSentFromUser();
        }
        return str;
    }

    /**
     * Gets the performer name to whom the current task created to execute.
     *   (the performer may be a dm_group or a dm_user, depending on the
     *   performer type).
     * @return The performer name.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public String getPerformerName()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getPerformerName();
        }
        return str;
    }

    /**
      * Gets the performer type to whom the current task created to execute.
     * @return The performer type.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public int getPerformerType()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getPerformerType();
        }
        return val;
    }

    /**
     * Gets if the current task is automatic.
     * @return Returns <code>true</code> if it is automatic, otherwise <code>false</code>.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public boolean isAutomatic()
        throws DfException
    {
        boolean val = false;
        if( m_report != null )
        {
            val =  m_report.isAutomatic();
        }
        return val;
    }

    /**
     * Gets the method name if the current task is automatic.
     * @return The method name.
     * @throws A DfException is thrown in case of an error.
     */
    public String getAutomaticMethodName()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getAutomaticMethodName();
        }
        return str;
    }

    /**
     * Gets the execution log if the current task is automatic and was executed
     *   successfully.
     * @return The execution log. A reference or <code>null</code> in case of any problem.
     * @throws A DfException is thrown in case of an error.
     */
    public String getAutomaticExecutionLog()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getAutomaticExecutionLog();
        }
        return str;
    }

    /**
     * Gets the received date of current task.
     * @return The received date.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfTime getReceivedDate()
        throws DfException
    {
        IDfTime dateObj = null;
        if( m_report != null )
        {
            dateObj =  m_report.getReceivedDate();
        }
        return dateObj;
    }

    /**
     * Gets the last start date of current task.
     * @return The starn date.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfTime getStartDate()
        throws DfException
    {
        IDfTime dateObj = null;
        if( m_report != null )
        {
            dateObj =  m_report.getStartDate();
        }
        return dateObj;
    }

    /**
     * Gets the last end date of current task.
     * @return The last end date.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfTime getEndDate()
        throws DfException
    {
        IDfTime dateObj = null;
        if( m_report != null )
        {
            dateObj =  m_report.getEndDate();
        }
        return dateObj;
    }

    /**
     * Gets the last signoff date for current task.
     * @return The last signoff date.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfTime getSignoffDate()
        throws DfException
    {
        IDfTime dateObj = null;
        if( m_report != null )
        {
            dateObj =  m_report.getSignoffDate();
        }
        return dateObj;
    }

    /**
     * Gets the user name that performed the last signoff if current task
     *   requires a signoff.
     * @return The user name.
     * @throws A DfException is thrown in case of an error.
     */
    public String getSignoffUserName()
        throws DfException
    {
        String str = null;
        if( m_report != null )
        {
            str =  m_report.getSignoffUserName();
        }
        return str;
    }

    /**
     * Gets if the current task requires a signoff.
     * @return Returns <code>true</code> if it is required, otherwise <code>false</code>.
     * @throws A DfException is thrown in case of an error.
     */
    public boolean isSignoffRequired()
        throws DfException
    {
        boolean val = false;
        if( m_report != null )
        {
            val =  m_report.isSignoffRequired();
        }
        return val;
    }

    /**
     * Gets the object id of queue item object of current task.
     * @return A reference to the queue item objectId, or <code>null</code> in
     *   case any error.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfId getQueueItemObjectId()
        throws DfException
    {
        IDfId id = null;
        if( m_report != null )
        {
            id =  m_report.getQueueItemObjectId();
        }
        return id;
    }

    /**
     * Gets the type of the current task. The type value is same as specified in AEF:<br>
     * <code>Compulsory  = 0</code><br>
     * <code>Advisory    = 1</code><br>
     * <code>Assigned    = 2</code><br>
     * @return The task type.
     * @throws A DfException is thrown in case of an error.
     */
    public int getTaskType()
        throws DfException
    {
        // The default is -1, not 0, because 0 is a real task type (Compulsory); -1 can only mean
        // there is no current task.
        int val = -1;
        if( m_report != null )
        {
            val =  m_report.getTaskType();
        }
        return val;
    }

    /**
     * Gets the due date of current task.
     * @return The due date.
     * @throws A DfException is thrown in case of an error.
     */
    public IDfTime getDueDate()
        throws DfException
    {
        IDfTime dateObj = null;
        if( m_report != null )
        {
            dateObj =  m_report.getDueDate();
        }
        return dateObj;
    }

    /**
     * Gets the time left, in seconds, for current task.
     * @return The time left in seconds.
     * @throws A DfException is thrown in case of an error.
     */
    public int getTimeLeft()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getTimeLeft();
        }
        return val;
    }

    /**
     * Gets the priority of current task (workitem).
     * @return The priority.
     * @throws A DfException is thrown in case of an error.
     */
    public int getPriority()
        throws DfException
    {
        int val = 0;
        if( m_report != null )
        {
            val =  m_report.getPriority();
        }
        return val;
    }

    /**
     * Gets the IPackageReportCollection for all the packages from the parent
     *   workflow that have the same activity number as current task.
     * @return The package report collection,
     * @See IPackageReportCollection
     * @throws A DfException is thrown in case of an error.
     */
    public IPackageReportCollection getPackageReports()
        throws DfException
    {
        // Null when there is no current task, so callers must check before iterating the packages.
        IPackageReportCollection cl = null;
        if( m_report != null )
        {
            cl =  m_report.getPackageReports();
        }
        return cl;
    }

}
