package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

/**
 * The implementation of an ITaskReport for an active workflow, i.e., a workflow
 *   that still has workitems in state acquired or paused.<br>
 * <br>
 * The information for this type of task report is retrieved from the dmi_workitem
 *   and dmi_queue_item tables at the repository.
 * @see ITaskReport
 */
public class TaskRuntimeReport extends TaskReport implements ITaskReport
{
    /**
     * %1 is filled with the workitem object id in findFinishActionAndTask.
     */
    private static final String s_queryOutput =
            "select r_ext_performer, r_output_port "
        +   "from dmi_workitem "
        +   "where r_object_id = '%1'";

    /**
     * %1 is the workflow id and %2 the activity sequence number, both filled in getPackageReports.
     * Rows come back in package order.
     */
    private static final String s_queryPackage =
            "select r_object_id, r_component_id, r_package_name, r_package_type, "
        +       "i_package_oprtn, r_note_id, r_note_writer, r_note_flag "
        +   "from dmi_package "
        +   "where r_workflow_id = '%1' and r_act_seqno = %2 "
        +   "order by i_package_order";

    /**
     * For an active workflow it will have the information about the task (workitem).
     */
    private IDfTypedObject m_taskTypedObj = null;

    /**
     * For an active workflow it will have information about the queue item.
     */
    private IDfTypedObject m_qItemTypedObj = null;

    /**
     * Returns an instance of this class if the taskCollection has a next row
     *   and the queue item collection is still ready.
     * @return Returns the TaskRuntimeReport if it has not reached the end of the
     *   collections, otherwise <code>null</code>.
     * @param wfReport
     * @param taskCollection
     * @param qItemCollection
     * @param sessionMgr
     * @param docbaseName
     * @throws A DfException is thrown in case of an error.
     */
    protected static TaskRuntimeReport getInstance(
        WorkflowReport wfReport,
        IDfCollection taskCollection,
        IDfCollection qItemCollection,
        IDfSessionManager sessionMgr,
        String docbaseName
    ) throws DfException
    {
        TaskRuntimeReport report = null;
        int qItemState = qItemCollection.getState();

        // taskCollection.next() is evaluated first, so the task cursor advances even when null is
        // returned because the queue item collection is no longer ready.
        if( taskCollection.next() && qItemState == IDfCollection.DF_READY_STATE )
        {
            report = new TaskRuntimeReport(wfReport, taskCollection, qItemCollection,
                sessionMgr, docbaseName);
        }
        return report;
    }

    private TaskRuntimeReport(
        WorkflowReport wfReport,
        IDfCollection taskCollection,
        IDfCollection qItemCollection,
        IDfSessionManager sessionMgr,
        String docbaseName
    ) throws DfException
    {
        super(wfReport, sessionMgr, docbaseName);

        // The current task row is captured here, before either cursor moves again.
        m_taskTypedObj = taskCollection.getTypedObject();

        // if there is a queue item related to the task, we need to get to it.
        IDfId qItemId = m_taskTypedObj.getId("r_queue_item_id");
        // The queue item cursor moves at most one row per task. If the stamp still differs after
        // that step, m_qItemTypedObj stays null and every queue item getter falls back.
        if( qItemId != null && !qItemId.isNull() )
        {
            boolean found = true;
            // advance the dmi_queue_item collection if its current id differs
            // from the one in the dmi_workitem
            IDfId id = qItemCollection.getId("stamp");
            if( id == null || id.isNull() || !id.equals(qItemId) )
            {
                found = qItemCollection.next();
                if( found )
                {
                    id = qItemCollection.getId("stamp");
                }
                else
                {
                    // Closing here makes every later getInstance call return null, because the
                    // collection is no longer in ready state.
                    qItemCollection.close();
                }
            }

            // if after looking for the qItemId in the collection, we didn't
            // found it, it means that the id was not good.
            if( found && id != null && !id.isNull() && id.equals(qItemId) )
            {
                m_qItemTypedObj = qItemCollection.getTypedObject();
            }
        }
    }

    protected int translateRuntimeState(int state)
    {
        // Values 0 to 6 map to themselves; any other value gives -2.
        int found = -2;
	switch(state)
	{
	    case 0: found = 0; break;        // ACT_DORMANT
            case 1: found = 1; break;        // ACT_RUNNING
            case 2: found = 2; break;        // ACT_ACQUIRED
            case 3: found = 3; break;        // ACT_INPROCESS
            case 4: found = 4; break;        // ACT_PAUSED
            case 5: found = 5; break;
            case 6: found = 6; break;        // ACT_SYNCHRONIZED
        }
        return found;
    }

    /**
     * Finds the finish action taken at the end of the activity represented by
     *   the task. It also finds the task names of the next tasks if the
     *   finish action is reassign.
     * @throws A DfException is thrown in case of an error.
     */
    protected void findFinishActionAndTask()
        throws DfException
    {
        // -1 is kept when none of the branches below applies.
        m_finishAction = -1;

        int wiState = m_taskTypedObj.getInt("r_runtime_state");
        int state = getRuntimeState();

        IDfId qItemId = m_taskTypedObj.getId("r_queue_item_id");
        IDfId checkId = null;
        if( m_qItemTypedObj != null )
        {
            checkId = m_qItemTypedObj.getId("stamp");
        }

        // if current tasks has/had an associated qItem, then analyze the action.
        if( qItemId.equals(checkId) && state == 2 )
        {
            String query = DfUtil.formatString(s_queryOutput,
                new String[]{getWorkitemObjectId().toString()});
            IDfCollection collection = runQuery(query);
            // A missing workitem row is reported as a bad value, with the workitem id as the
            // argument.
            if( !collection.next() )
            {
                collection.close();
                String[] aargs = new String[1];
                aargs[0] = getWorkitemObjectId().toString();
                throw new DfException("DM_DFC_E_BAD_VALUE", aargs);
            }
            IDfTypedObject wiTypedObj = collection.getTypedObject();
            collection.close();

            // Is this a manual task or is it a paused automatic task.
            Object autoExecutor = null;
            // With no r_ext_performer values the action becomes 0 or 1, depending on
            // findSelectedNextActivities. With any value it becomes 3.
            if( wiTypedObj.getValueCount("r_ext_performer") == 0 )
            {
                // if task port names array is null, then initialize objet
                if( this.m_selectedPort == null )
                {
                    this.m_selectedPort = new Vector<String>();
                }
                // forced array to get eliminate old selected ports
                else if( this.m_selectedPort.size() > 0 )
                {
                    this.m_selectedPort.removeAllElements();
                }

                // if next task name array is null, then initialize object
                if( m_selectedNextTaskNames == null )
                {
                    m_selectedNextTaskNames = new Vector<String>();
                }
                // forced array to eliminate oldk selected task names
                else if( m_selectedNextTaskNames.size() > 0 )
                {
                    m_selectedNextTaskNames.removeAllElements();
                }

                // Every output port is copied in order; for example, two values give a two-element
                // m_selectedPort.
                int cnt = wiTypedObj.getValueCount("r_output_port");
                for(int idx = 0; idx < cnt; idx++)
                {
                    m_selectedPort.addElement(wiTypedObj.getRepeatingString("r_output_port", idx));
                }
                m_selectedRejectTask = findSelectedNextActivities(
                    2,
                    getTaskName(),
                    m_selectedPort,
                    m_selectedNextTaskNames
                );

                m_finishAction = (m_selectedRejectTask) ? 1 : 0;
            }
            else
            {
                m_finishAction = 3;
            }
        }
        else if( !qItemId.equals(checkId) && wiState == 1 )
        {
            m_finishAction = 2;
        }
        else if( wiState == 0 )
        {
            m_finishAction = -1;
        }
    }

    /**
     * Gets the activity id of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public IDfId getActivityObjectId()
        throws DfException
    {
        return m_taskTypedObj.getId("r_act_def_id");
    }

    /**
     * Gets the workitem id of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public IDfId getWorkitemObjectId()
        throws DfException
    {
        return m_taskTypedObj.getId("r_object_id");
    }

    /**
     * Gets the task name.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public String getTaskName()
        throws DfException
    {
        return getActNameFromProcess(getActivityObjectId());
    }

    /**
     * Gets the activity sequential number of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getActSeqno()
        throws DfException
    {
        return m_taskTypedObj.getInt("r_act_seqno");
    }

    /**
     * Gets the runtime state of the task.
     *
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getRuntimeState()
        throws DfException
    {
        return translateRuntimeState(m_taskTypedObj.getInt("r_runtime_state"));
    }

    /**
     * Gets the task return value.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getReturnValue()
        throws DfException
    {
        return m_taskTypedObj.getInt("return_value");
    }

    /**
     * Gets the finish action taken at the end of the activity represented by
     *   the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getFinishAction()
        throws DfException
    {
        // m_selectedNextTaskNames is set before findFinishActionAndTask runs. It therefore also
        // acts as the "already computed" flag, and the lookup runs at most once per report, even
        // when it throws.
        if( m_selectedNextTaskNames == null )
        {
            m_selectedNextTaskNames = new Vector<String>();
            findFinishActionAndTask();
        }
        return m_finishAction;
    }

    /**
     * Gets the task names of the tasks selected during a reassign action during
     *   the completion of the task.<br>
     * <br>
     * For example, a task is selected INBOX menu option and then it was
     *   completed reassigning to perfomers called taskA and taskB. In this case,
     *   these are the task names obtained.
     */
    public String getSelectedNextTaskNames()
        throws DfException
    {
        if( m_selectedNextTaskNames == null )
        {
            getFinishAction();
        }

        // Vector.toString gives a bracketed list, e.g. "[taskA, taskB]", or "[]" when nothing was
        // selected.
        return m_selectedNextTaskNames.toString();
    }

    /**
     * Gets the user name of the sender of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public String getSentFromUser()
        throws DfException
    {
        String userName = null;
        if( m_qItemTypedObj != null )
        {
            userName = m_qItemTypedObj.getString("sent_by");
        }
        return userName;
    }

    /**
     * Gets the name of the performer assigned to the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public String getPerformerName()
        throws DfException
    {
        return m_taskTypedObj.getString("r_performer_name");
    }

    /**
     * Gets the text log of the execution of the method associated with the task
     *   if it is automatic and executed successfully.
     * @return The execution log. This method returns <code>null</code> if the
     *   task is not automatic or if the execution ended with error.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public String getAutomaticExecutionLog()
        throws DfException
    {
        // the execution result object is only fetched when this method is called.
        String executionLog = null;
        IDfId objId = m_taskTypedObj.getId("r_exec_result_id");
        if( objId != null && !objId.isNull() )
        {
            IDfSysObject result = null;

            // Every call opens and releases its own session. Nothing is cached between calls.
            IDfSession session = getSession();
            try
            {
                result = (IDfSysObject) session.getObject(objId);
                executionLog = result.getContent().toString();
            }
            finally
            {
                releaseSession(session);
                result = null;
            }
        }
        return executionLog;
    }

    /**
     * Gets the task reveived date.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public IDfTime getReceivedDate()
        throws DfException
    {
        return m_taskTypedObj.getTime("r_creation_date");
    }

    /**
     * Gets the task start date. This is obtained from queue item.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public IDfTime getStartDate()
        throws DfException
    {
        IDfTime aDate = null;
        if( m_qItemTypedObj != null )
        {
            aDate = m_qItemTypedObj.getTime("actual_start_date");
            // we have to test here if the date is a valid or null date. The
            // reason is that the content sever will not return a null time
            // value.
            if( !aDate.isValid() || aDate.isNullDate() )
            {
                aDate = null;
            }
        }
        return aDate;
    }

    // gets the task end date: the date the task executed completion or termination
    public IDfTime getEndDate()
        throws DfException
    {
        IDfTime aDate = null;
        int action = this.getFinishAction();

        // An end date is reported only for finish actions 0 to 3. With -1 the result is null.
        if( action == 2 ||
            action == 0 ||
            action == 1 ||
            action == 3 )
        {
            if( m_qItemTypedObj != null )
            {
                aDate = m_qItemTypedObj.getTime("dequeued_date");
                // we have to test here if the date is a valid or null date. The
                // reason is that the content sever will not return a null time
                // value.
                if( !aDate.isValid() || aDate.isNullDate() )
                {
                    aDate = null;
                }
            }
        }

        return aDate;
    }

    public IDfTime getSignoffDate()
        throws DfException
    {
        IDfTime aDate = null;
        if( m_qItemTypedObj != null )
        {
            aDate = m_qItemTypedObj.getTime("sign_off_date");

            // we have to test here if the date is a valid or null date. The
            // reason is that the content sever will not return a null time
            // value.
            if( !aDate.isValid() || aDate.isNullDate() )
            {
                aDate = null;
            }
        }
        return aDate;
    }

    public String getSignoffUserName()
        throws DfException
    {
        String userName = null;
        if( m_qItemTypedObj != null )
        {
            userName = m_qItemTypedObj.getString("sign_off_user");
        }
        else
        {
            // Without a matched queue item, the performer stands in as the sign-off user.
            userName = getPerformerName();
        }
        return userName;
    }

    /**
     * Gets the queue item object id related to this task.
     * @throws A DfException is thrown in case of an error.
     * @see ITaskReport
     */
    public IDfId getQueueItemObjectId()
        throws DfException
    {
        return m_taskTypedObj.getId("r_queue_item_id");
    }

    /**
     * Gets the task type associated with the queue item. It returns <code>-1</code>
     *   if queue item is not found.
     * @throws A DfException is thrown in case of an error.
     */
    public int getTaskType()
        throws DfException
    {
        int type = -1;
        if( m_qItemTypedObj != null )
        {
            String value = m_qItemTypedObj.getString("dependency_type");
            if( value != null && value.length() > 0 )
            {
                // dependency_type must hold an integer; any other text throws
                // NumberFormatException.
                type = Integer.parseInt(value);
            }
        }
        return type;
    }

    /**
     * Gets the due date of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public IDfTime getDueDate()
        throws DfException
    {
        // The queue item due date takes precedence over the workitem's r_due_date. Unlike the
        // other date getters, no null-date filtering is done here.
        if( m_qItemTypedObj != null )
        {
            return m_qItemTypedObj.getTime("due_date");
        }
        else
        {
            return m_taskTypedObj.getTime("r_due_date");
        }
    }

    /**
     * Gets the time left, in seconds, for the due date to be reached.<br>
     * <br>
     * The value depends on the time left for the task to finish and on the time
     *   difference between the content server and the server running this DFC.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getTimeLeft()
        throws DfException
    {
        int seconds = 0;
        IDfTime dueTime = getDueDate();
        int state = getRuntimeState();

        // Zero is returned for state 2, for a missing due date, and for a null date.
        if( state != 2 && dueTime != null && !dueTime.isNullDate() )
        {
            // sdiff is the repository time minus the due time, so it is positive only once the due
            // date has passed. For example, now 10:00:30 and due 10:00:00 give 30000 ms, which
            // yields 30 seconds. Before the due date, sdiff is negative and 0 is returned.
            long sdiff = getCurrentDocbaseTime().getDate().getTime() - dueTime.getDate().getTime();
            // this does not cover the case where the difference between server
            // machine times is bigger than the deferment period. It is assumed
            // that both times are synchronized.
            // if (sconds < 0) then it is not time yet for the task to be due.
            seconds = (int)((sdiff < 0) ? 0 : sdiff/1000);
        }
        return seconds;
    }

    /**
     * Gets the priority of the task.
     * @throws A DfException is thrown in case of an error.
     * @See ITaskReport
     */
    public int getPriority()
        throws DfException
    {
        return m_taskTypedObj.getInt("r_priority");
    }

    // gets the package reports associated with the task from the parent workflow.
    public IPackageReportCollection getPackageReports()
        throws DfException
    {
        IDfCollection collection = null;

        // The workflow id and the activity sequence number fill %1 and %2 of s_queryPackage.
        String query = DfUtil.formatString(
            s_queryPackage,
            new String[]{getWorkflowObjectId().toString(), String.valueOf(getActSeqno())}
        );
        collection = runQuery(query);

        // Create a new PackageRuntimeReportCollection based on current collection.
        return new PackageRuntimeReportCollection(collection, m_sessionMgr, m_docbase,
            m_wfReport.getCachedDocumentReport());
    }
}
