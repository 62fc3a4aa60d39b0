/*
 * Builds report data for the tasks of a workflow that is still running. Each task comes from a row
 * of a work-item collection and is paired with the queue-item row that has the same stamp. The
 * factory moves the task collection forward one row per call, and the private constructor moves
 * the queue-item collection in step with it, so callers must pass the same two collections on
 * every call. Getters read fields from the two stored rows. The finish action and the selected
 * next tasks are worked out on first request and kept in inherited fields. Output ports and
 * packages are fetched with extra DQL queries.
 */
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
 * Task Runtime Report.
 * A class inherits from TaskReport contains method to report task
 * information. The data is from dmi_activity and dmi_workitem and dmi_queue_item.
 * This class gathers information from a workflow which is still running.
 *
 */
public class TaskRuntimeReport extends TaskReport implements ITaskReport
{
    /**
     * Current work-item row; every task getter reads from it, so it must be set before any getter
     * is used.
     */
    private IDfTypedObject m_taskTypedObj = null;
    /**
     * Queue-item row whose stamp equals the task's r_queue_item_id. It stays null when the task
     * has no queue item or the next row does not match, and each getter that reads it checks for
     * null first.
     */
    private IDfTypedObject m_qItemTypedObj = null;
    /**
     * DfUtil.substStringParams replaces %1 with the work-item id before this template is run.
     */
    private static final String s_queryOutput = "select r_ext_performer, r_output_port from dmi_workitem where r_object_id = '%1'";
    /**
     * %1 is the workflow id and %2 the activity sequence number; rows come back sorted by
     * i_package_order.
     */
    private static final String s_queryPackage = "select r_object_id, r_component_id, r_package_name, r_package_type, i_package_oprtn, r_note_id, r_note_writer, r_note_flag from dmi_package where r_workflow_id = '%1' and r_act_seqno = %2 order by i_package_order";

/*-------------------------------------------------------------------------
    Factory.
-------------------------------------------------------------------------*/
    protected static TaskRuntimeReport getInstance(WorkflowReport wfReport,
        IDfCollection taskCollection, IDfCollection qItemCollection,
        IDfSessionManager sessionMgr, String docbase)
            throws DfException
    {
        TaskRuntimeReport taskReport = null;

        // Each call uses up one task row and returns null once the rows run out. It also returns
        // null when the queue-item collection is no longer ready, for example after the
        // constructor has closed it.
        if (taskCollection.next())
        {
            if (qItemCollection.getState() == IDfCollection.DF_READY_STATE)
            {
                taskReport = new TaskRuntimeReport(wfReport, taskCollection,
                        qItemCollection, sessionMgr, docbase);
            }
        }

        return taskReport;
    }

/*-------------------------------------------------------------------------
    Constructor.
-------------------------------------------------------------------------*/
    private TaskRuntimeReport(WorkflowReport wfReport,
        IDfCollection taskCollection, IDfCollection qItemCollection,
        IDfSessionManager sessionMgr, String docbase)
            throws DfException
    {
        super(wfReport, sessionMgr, docbase);
        m_taskTypedObj = taskCollection.getTypedObject();
        IDfId qItemId = m_taskTypedObj.getId("r_queue_item_id");

        if ((qItemId != null) && (!qItemId.isNull()))
        {
            boolean hasItem = true;
            // A row read in an earlier call may already match this task, so the current row is
            // checked before the cursor moves.
            IDfId chkId = qItemCollection.getId("stamp");

            if ((chkId == null) || (chkId.isNull()) || (!chkId.equals(qItemId)))
            {
                // The cursor moves at most one row per task, so queue items must come in the same
                // order as the tasks that have them; otherwise no match is found and
                // m_qItemTypedObj stays null.
                hasItem = qItemCollection.next();

                if (hasItem)
                    chkId = qItemCollection.getId("stamp");
                else
                    qItemCollection.close();
            }

            if (hasItem  && (chkId != null) && (!chkId.isNull()) && chkId.equals(qItemId))
                m_qItemTypedObj = qItemCollection.getTypedObject();
        }
    }

/*-------------------------------------------------------------------------
    Helpers.
-------------------------------------------------------------------------*/
    protected int translateRuntimeState(int runtimeState)
    {
        // Known states 0..6 are kept as they are; anything else is unknown (-2).
        int runtimeStateAs61 = -2;

        // Values 0 to 6 come back unchanged; any other value, such as 7 or -1, becomes -2.
        switch (runtimeState)
        {
            case 0:
                runtimeStateAs61 = 0;
                break;

            case 1:
                runtimeStateAs61 = 1;
                break;

            case 2:
                runtimeStateAs61 = 2;
                break;

            case 3:
                runtimeStateAs61 = 3;
                break;

            case 4:
                runtimeStateAs61 = 4;
                break;

            case 5:
                runtimeStateAs61 = 5;
                break;

            case 6:
                runtimeStateAs61 = 6;
                break;

            default:
                break;
        }

        return runtimeStateAs61;
    }

    protected void findFinishActionAndTask() throws DfException
    {
        // Reset first, so a task that matches none of the branches below reports -1.
        m_finishAction = -1;
        int itemState = m_taskTypedObj.getInt("r_runtime_state");
        int taskState = getRuntimeState();
        IDfId qItemId = m_taskTypedObj.getId("r_queue_item_id");
        IDfId chkId = null;
        if (m_qItemTypedObj != null)
        {
            chkId = m_qItemTypedObj.getId("stamp");
        }

        // chkId is null when no queue-item row was matched, so this branch needs both a matched
        // queue item and translated state 2.
        if (qItemId.equals(chkId)  && (taskState == 2))
        {
            String queryString = DfUtil.substStringParams(s_queryOutput,
                                    getWorkitemObjectId().toString(), null, null);
            IDfCollection collection = runQuery(queryString);
            IDfTypedObject outputObj = null;
            int valueCount = 0;

            // One row is expected. If there is none, the collection is closed and DfException 513
            // is thrown with the work-item id.
            if (collection.next())
            {
                outputObj = collection.getTypedObject();

            } else {
                collection.close();
                throw new DfException(513,
                    getWorkitemObjectId().toString());
            }

            collection.close();
            collection = null;

            valueCount = outputObj.getValueCount("r_ext_performer");

            // With no external performers, the chosen output ports decide between 0 and 1; any
            // external performer gives 3.
            if (valueCount == 0)
            {
                // Both vectors are created or emptied, so a second call does not add ports or
                // names on top of those from the first.
                if (m_selectedPort == null)
                    m_selectedPort = new Vector();
                else if (m_selectedPort.size() > 0)
                    m_selectedPort.removeAllElements();

                if (m_selectedNextTaskNames == null)
                    m_selectedNextTaskNames = new Vector();
                else if (m_selectedNextTaskNames.size() > 0)
                    m_selectedNextTaskNames.removeAllElements();

                valueCount = outputObj.getValueCount("r_output_port");

                for (int i = 0; i < valueCount; i++)
                {
                    m_selectedPort.addElement(outputObj.getRepeatingString(
                        "r_output_port", i));
                }

                // The inherited findSelectedNextActivities fills m_selectedNextTaskNames from the
                // ports; a true result sets the finish action to 1, false sets it to 0.
                m_selectedRejectTask = findSelectedNextActivities(2,
                    getTaskName(), m_selectedPort, m_selectedNextTaskNames);

                if (m_selectedRejectTask)
                    m_finishAction = 1;
                else
                    m_finishAction = 0;

            } else {
                m_finishAction = 3;
            }

        } else if ((!qItemId.equals(chkId))  && (itemState == 1)) {
            // Reached when the task has no matched queue-item row and the raw runtime state is 1.
            m_finishAction = 2;
        } else if (itemState == 0) {
            // For states 0 to 6 the raw and translated values are the same, so itemState and
            // taskState agree here.
            m_finishAction = -1;
        }

        return;
    }

/*-------------------------------------------------------------------------
    From base abstract class.
-------------------------------------------------------------------------*/
    public IDfId getActivityObjectId() throws DfException
    {
        return m_taskTypedObj.getId("r_act_def_id");
    }

    public IDfId getWorkitemObjectId() throws DfException
    {
        return m_taskTypedObj.getId("r_object_id");
    }

    public String getTaskName() throws DfException
    {
        return getActNameFromProcess(getActivityObjectId());
    }

    public int getActSeqno() throws DfException
    {
        return m_taskTypedObj.getInt("r_act_seqno");
    }

    public int getRuntimeState() throws DfException
    {
        return translateRuntimeState(m_taskTypedObj.getInt("r_runtime_state"));
    }

    public int getReturnValue() throws DfException
    {
        return m_taskTypedObj.getInt("return_value");
    }

    public int getFinishAction() throws DfException
    {
        // m_selectedNextTaskNames also marks that the work is done. It is set before
        // findFinishActionAndTask runs, so only the first call does the work.
        if (m_selectedNextTaskNames == null)
        {
            m_selectedNextTaskNames = new Vector();
            findFinishActionAndTask();
        }

        return m_finishAction;
    }

    public String getSelectedNextTaskNames() throws DfException
    {
        // Makes sure the list has been built before it is formatted with Vector.toString, which
        // gives text such as "[Review, Approve]".
        if (m_selectedNextTaskNames == null)
            getFinishAction();

        return m_selectedNextTaskNames.toString();
    }

    public String getSentFromUser() throws DfException
    {
        String sentFrom = null;

        // Stays null when the task has no matched queue item.
        if (m_qItemTypedObj != null)
            sentFrom = m_qItemTypedObj.getString("sent_by");

        return sentFrom;
    }

    public String getPerformerName() throws DfException
    {
        return m_taskTypedObj.getString("r_performer_name");
    }

    public String getAutomaticExecutionLog() throws DfException
    {
        String execLog = null;
        IDfId logId = m_taskTypedObj.getId("r_exec_result_id");

        // A null id means there is no automatic execution result, and the method returns null.
        if ((logId != null) && (!logId.isNull()))
        {
            IDfSession sess = getSession();

            try {
                IDfSysObject log = (IDfSysObject)sess.getObject(logId);
                execLog = log.getContent().toString();

            } finally {
                // The session is released even when fetching the object or reading its content
                // throws.
                releaseSession(sess);
                sess = null;
            }
        }

        return execLog;
    }

    public IDfTime getReceivedDate() throws DfException
    {
        return m_taskTypedObj.getTime("r_creation_date");
    }

    public IDfTime getStartDate() throws DfException
    {
        IDfTime startDate = null;

        if (m_qItemTypedObj != null)
        {
            startDate = m_qItemTypedObj.getTime("actual_start_date");

            // A date that is invalid or null is returned as null instead of a placeholder value.
            if ((!startDate.isValid()) || (startDate.isNullDate()))
                startDate = null;
        }

        return startDate;
    }

    public IDfTime getEndDate() throws DfException
    {
        IDfTime endDate = null;
        int finishAction = getFinishAction();

        // Of the values findFinishActionAndTask sets, only -1 is left out, so an unfinished task
        // has no end date.
        if ((finishAction == 2) ||
            (finishAction == 0) ||
            (finishAction == 1) ||
            (finishAction == 3))
        {
            if (m_qItemTypedObj != null)
            {
                endDate = m_qItemTypedObj.getTime("dequeued_date");

                if ((!endDate.isValid()) || (endDate.isNullDate()))
                    endDate = null;
            }
        }

        return endDate;
    }

    public IDfTime getSignoffDate() throws DfException
    {
        IDfTime signoffDate = null;

        if (m_qItemTypedObj != null)
        {
            signoffDate = m_qItemTypedObj.getTime("sign_off_date");

            if ((!signoffDate.isValid()) || (signoffDate.isNullDate()))
                signoffDate = null;
        }

        return signoffDate;
    }

    public String getSignoffUserName() throws DfException
    {
        String userName = null;

        // Without a queue-item row, the work item's performer name is used instead.
        if (m_qItemTypedObj != null)
            userName = m_qItemTypedObj.getString("sign_off_user");
        else
            userName = getPerformerName();

        return userName;
    }

    public IDfId getQueueItemObjectId() throws DfException
    {
        return m_taskTypedObj.getId("r_queue_item_id");
    }

    public int getTaskType() throws DfException
    {
        int type = -1;
        String typeString = null;

        if (m_qItemTypedObj != null)
        {
            typeString = m_qItemTypedObj.getString("dependency_type");

            // A null or empty string leaves -1, text such as "2" gives 2, and text that is not a
            // number throws NumberFormatException.
            if ((typeString != null) && (typeString.length() > 0))
                type = Integer.parseInt(typeString);
        }

        return type;
    }

    public IDfTime getDueDate() throws DfException
    {
        return m_taskTypedObj.getTime("r_due_date");
    }

    public int getTimeLeft() throws DfException
    {
        int secondsLeft = 0;
        IDfTime dueTime = getDueDate();
        int runtimeState = getRuntimeState();

        // A task in translated state 2, or one with no due date, reports 0 seconds.
        if ((runtimeState != 2) &&
            (dueTime != null) && (!dueTime.isNullDate()))
        {
            IDfTime curTime = getCurrentDocbaseTime();
            // Example: due at 10:00:00 and docbase time 09:58:30.500 leaves 89500 ms, which gives
            // 89 seconds; a negative gap is clamped to 0.
            long millisecsLeft = dueTime.getDate().getTime() - curTime.getDate().getTime();

            secondsLeft = (millisecsLeft < 0) ? 0 : (int)(millisecsLeft/1000);
        }

        return secondsLeft;
    }

    public IPackageReportCollection getPackageReports() throws DfException
    {
        String queryString = DfUtil.substStringParams(s_queryPackage, getWorkflowObjectId().toString(),
                                            String.valueOf(getActSeqno()), null);
        // The collection is not closed here; it is passed on still open to
        // PackageRuntimeReportCollection together with the cached document report.
        IDfCollection collection = runQuery(queryString);

        return new PackageRuntimeReportCollection(collection,
                m_sessionMgr, m_docbase, m_wfReport.getCachedDocumentReport());
    }
}
