/*
 * Builds one task entry of a workflow audit report from consecutive rows of an audit-trail query
 * collection, plus a buffered list of workflow-level events. The static factory starts at the
 * collection's current row. The constructor then consumes the rows for the same workitem and
 * performer through processEntry. After that, createPackages replays package add and remove events
 * up to the received date, and checkEvents applies failure and note events and works out which
 * next tasks were chosen. The collection is shared with the caller: the constructor leaves it on
 * the first row it did not consume, or closes it when the rows run out, so the next task continues
 * from there.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances come only from getInstance because the constructor is private, and every field is
 * filled before the constructor returns.
 */
public class TaskAuditReport extends TaskReport
{

    /**
     * @exception DfException
     */
    protected static TaskAuditReport getInstance(final WorkflowReport wfReport, final IDfCollection collection, final Vector entries,
            final TaskReport lastTaskReport, final IDfSessionManager sessionMgr, final String strDocbaseName) throws DfException
    {
        TaskAuditReport task = null;
        final String workitemId = collection.getString("id_2");
        // A row with an empty id_2 is skipped by advancing once, and null is returned if that
        // advance reaches the end. A row with a non-empty id_2 starts the task at once, and the
        // constructor reads from whichever row is then current.
        if ((workitemId == null || workitemId.length() == 0) && collection.next() || workitemId != null && workitemId.length() != 0)
            task = new TaskAuditReport(wfReport, collection, entries, lastTaskReport, sessionMgr, strDocbaseName);
        // A null result tells TaskAuditReportCollection.next that no further task exists.
        return task;
    }

    /**
     * @exception DfException
     */
    private TaskAuditReport(final WorkflowReport wfReport, final IDfCollection collection, final Vector entries,
            final TaskReport lastTaskReport, final IDfSessionManager sessionMgr, final String strDocbaseName) throws DfException
    {
        super(wfReport, sessionMgr, strDocbaseName);
        m_taskName = null;
        m_workitemObjectId = null;
        // A sequence of -1 and a state of -2 mean nothing has been seen yet. processEntry only
        // raises the state, so -2 stays below every value an event sets.
        m_actSeqno = -1;
        m_runtimeState = -2;
        m_returnValue = 0;
        m_sentFromUser = null;
        m_performerName = null;
        m_automaticExecutionLogId = null;
        m_receivedDate = null;
        m_startDate = null;
        m_endDate = null;
        m_signoffDate = null;
        m_signoffUserName = null;
        m_pkgVector = new Vector();
        m_pkgHash = new Hashtable();
        m_selectedPort = new Vector();
        m_selectedNextTaskNames = new Vector();
        boolean bCloseCollection = false;
        // dm_signoff rows carry the task name in string_3 and no activity sequence number, so
        // m_actSeqno stays -1 unless a later dm_startedworkitem row supplies it.
        if (!collection.getString("event_name").equals("dm_signoff"))
        {
            m_actSeqno = collection.getInt("string_1");
            m_taskName = collection.getString("string_2");
            m_workflowObjectId = collection.getId("id_1");
            // getActivityObjectId resolves the activity by task name, so m_taskName must be set
            // before this call. The id it caches is used by every later activity lookup.
            getActivityObjectId();
            m_workitemObjectId = collection.getId("id_2");
        } else
        {
            m_taskName = collection.getString("string_3");
            getActivityObjectId();
            m_workflowObjectId = collection.getId("id_1");
            m_workitemObjectId = collection.getId("id_2");
        }
        // These four values read the activity definition once and keep the result in fields. They
        // depend on the activity id resolved above.
        m_performerType = super.getPerformerType();
        m_isAutomatic = super.isAutomatic();
        m_automaticMethodName = super.getAutomaticMethodName();
        m_isSignoffRequired = super.isSignoffRequired();
        // Rows are consumed while they belong to this workitem. A row by a user other than the
        // current performer ends the task unless it is the completion event, so one workitem
        // handled by several users yields several task reports. Example: for workitem W the rows
        // are started (string_4 alice), selected by alice and completed by alice, followed by a
        // row for workitem X. The loop processes three rows and stops at X's row, leaving it
        // current.
        do
        {
            if (!m_workitemObjectId.equals(collection.getId("id_2")))
            {
                bCloseCollection = false;
                break;
            }
            if ("dm_completedworkitem".equals(collection.getString("event_name")) || m_performerName == null || m_performerName.equals(collection.getString("user_name")))
            {
                processEntry(collection, lastTaskReport);
                if (collection.next())
                    continue;
                bCloseCollection = true;
                break;
            }
            bCloseCollection = false;
            break;
        } while (true);
        // The collection is closed only when this task consumed its last row. Otherwise the
        // following task still needs it.
        if (bCloseCollection)
            collection.close();
        // Package creation must come after the loop because it uses the m_receivedDate gathered
        // there as its cut-off.
        createPackages();
        checkEvents(entries);
    }

    /**
     * @exception DfException
     */
    protected void createPackages() throws DfException
    {
        // One package report is built per distinct package name of the activity. m_pkgVector keeps
        // activity order and m_pkgHash gives lookup by name. A repeated name keeps the label,
        // operation and type of its first position.
        for (int nPkgs = getActivityValueCount("r_package_name"), pos = 0; pos < nPkgs; pos++)
        {
            final String pkgName = getActivityRepeatingString("r_package_name", pos);
            if (!m_pkgHash.containsKey(pkgName))
            {
                final String pkgLabel = getActivityRepeatingString("r_package_label", pos);
                final String pkgOpr = getActivityRepeatingString("r_package_oprtn", pos);
                final String pkgType = getActivityRepeatingString("r_package_type", pos);
                final PackageAuditReport pkg = new PackageAuditReport(pkgName, pkgLabel, pkgOpr, pkgType, m_sessionMgr,
                        m_docbase, m_wfReport.getCachedDocumentReport());
                m_pkgHash.put(pkgName, pkg);
                m_pkgVector.addElement(pkg);
            }
        }

        // The workflow's package events are replayed in stored order, stopping at the first event
        // whose timestamp compares as later than the received date (compareTo returning 1). With
        // no received date, every event is replayed.
        final WorkflowAuditReport wfr = (WorkflowAuditReport)m_wfReport;
        final int nEvents = wfr.getPackageEventCount();
        for (int i = 0; i < nEvents; i++)
        {
            final IDfTypedObject pkgEvent = wfr.getPackageEvent(i);
            if (m_receivedDate != null && pkgEvent.getTime("time_stamp").compareTo(m_receivedDate) == 1)
                break;
            final IDfId objectId = pkgEvent.getId("id_5");
            // Events with no document id, or naming a package this activity does not define, are
            // skipped.
            if (objectId == null || objectId.isNull())
                continue;
            final String pkgName = pkgEvent.getString("string_5");
            final PackageAuditReport pkg = (PackageAuditReport)m_pkgHash.get(pkgName);
            if (pkg == null)
                continue;
            // Any event other than dm_addpackage is treated as a removal.
            if (pkgEvent.getString("event_name").equals("dm_addpackage"))
                pkg.addDocument(objectId);
            else
                pkg.removeDocument(objectId);
        }

    }

    /**
     * @exception DfException
     */
    protected void checkEvents(final Vector events) throws DfException
    {
        // With no event list the method returns before computing next tasks.
        // m_selectedNextTaskNames then stays empty and m_finishAction keeps the value processEntry
        // set.
        if (events == null)
            return;
        IDfId objectId = null;
        String eventName = null;
        // Only events of this same task are applied, matched on workflow id, activity sequence
        // number and task name. Other event names in the list are ignored.
        for (int i = 0; i < events.size(); i++)
        {
            final IDfTypedObject eventObj = (IDfTypedObject)events.elementAt(i);
            objectId = eventObj.getId("id_1");
            if (!objectId.equals(m_workflowObjectId))
                continue;
            int actSeqno = eventObj.getInt("string_1");
            if (actSeqno != m_actSeqno)
                continue;
            String taskName = eventObj.getString("string_2");
            if (!taskName.equals(m_taskName))
                continue;
            eventName = eventObj.getString("event_name");
            if (eventName.equals("dm_changestateactivity"))
                checkChangeStateActivityEvents(eventObj);
            else
            if (eventName.equals("dm_addnote"))
                checkNoteEvents(eventObj);
        }

        // This runs after all events so that m_runtimeState includes any failure. It fills
        // m_selectedPort (when empty) and m_selectedNextTaskNames in place. For a completed task
        // (state 2) the finish action is recomputed as 1 when a followed link reaches a REVERT
        // port, else 0. This replaces the value set when the completion row was read, because
        // m_selectedRejectTask was still false at that point.
        m_selectedRejectTask = findSelectedNextActivities(m_runtimeState, m_taskName, m_selectedPort, m_selectedNextTaskNames);
        if (m_runtimeState == 2)
            m_finishAction = m_selectedRejectTask ? 1 : 0;
    }

    /**
     * @exception DfException
     */
    protected void checkNoteEvents(final IDfTypedObject event) throws DfException
    {
        // Every note goes to the first package in activity order, so at least one package must
        // exist. string_5 is read as a boolean that marks a signing note.
        final IDfId objectId = event.getId("id_5");
        final String userName = event.getString("user_name");
        final IDfTime date = event.getTime("time_stamp");
        final boolean isSigningNote = event.getBoolean("string_5");
        final PackageAuditReport pkg = (PackageAuditReport)m_pkgVector.elementAt(0);
        pkg.addNote(objectId, userName, date, isSigningNote);
    }

    /**
     * @exception DfException
     */
    protected void checkPortSelectEvents(final IDfTypedObject event) throws DfException
    {
        // Each dm_setoutputport row appends one port name, duplicates included.
        // findSelectedNextActivities follows links only from these ports when any are present.
        final String selectedPort = event.getString("string_3");
        m_selectedPort.addElement(selectedPort);
    }

    /**
     * @exception DfException
     */
    protected void checkChangeStateActivityEvents(final IDfTypedObject event) throws DfException
    {
        // Only "failed" transitions matter. A failure later than the current end date, or arriving
        // when no end date is set, moves the end date to the failure time. It also sets state 3
        // unless the state is 2. Example: a task completed at 10:00 with a failure at 11:00 gets
        // end date 11:00 and keeps state 2.
        final String actState = event.getString("string_4");
        if (actState.equals("failed"))
        {
            final IDfTime date = event.getTime("time_stamp");
            if (m_endDate == null || date.compareTo(m_endDate) > 0)
            {
                if (m_runtimeState != 2)
                    m_runtimeState = 3;
                m_endDate = date;
            }
        }
    }

    /**
     * @exception DfException
     */
    protected void processEntry(final IDfCollection collection, final TaskReport lastTaskReport) throws DfException
    {
        // Applies one audit row to the task. Within this method the state is only raised: 0 on
        // start, 1 on select, 2 on completion and 8 on system completion. Each event type also
        // fills the received date from its own timestamp if no earlier row has set it.
        final String eventName = collection.getString("event_name");
        if (eventName.equals("dm_startedworkitem"))
        {
            m_actSeqno = collection.getInt("string_1");
            if (m_runtimeState < 0)
                m_runtimeState = 0;
            m_sentFromUser = collection.getString("user_name");
            m_receivedDate = collection.getTime("time_stamp");
            m_performerName = collection.getString("string_4");
            // -1 marks the finish action as pending until a completion, delegation or repeat row
            // sets it.
            m_finishAction = -1;
        } else
        if (eventName.equals("dm_selectedworkitem"))
        {
            if (m_runtimeState < 1)
                m_runtimeState = 1;
            m_performerName = collection.getString("user_name");
            m_startDate = collection.getTime("time_stamp");
            if (m_receivedDate == null)
            {
                // If the previous task ended by delegation (finish action 2), this task counts as
                // received at that task's end date. Otherwise the selection time is used.
                if (lastTaskReport != null && lastTaskReport.getFinishAction() == 2)
                    m_receivedDate = lastTaskReport.getEndDate();
                if (m_receivedDate == null)
                    m_receivedDate = m_startDate;
            }
            m_finishAction = -1;
        } else
        if (eventName.equals("dm_completedworkitem"))
        {
            m_performerName = collection.getString("user_name");
            if (m_runtimeState < 2)
                m_runtimeState = 2;
            m_returnValue = collection.getInt("string_5");
            m_endDate = collection.getTime("time_stamp");
            // Only a pending (-1) finish action is replaced here. A task with no start or
            // selection row keeps the base value 0.
            if (m_finishAction == -1)
                m_finishAction = m_selectedRejectTask ? 1 : 0;
            // id_5 names the log object that getAutomaticExecutionLog loads.
            m_automaticExecutionLogId = collection.getId("id_5");
            if (m_receivedDate == null)
                m_receivedDate = m_endDate;
        } else
        if (eventName.equals("dm_delegatedworkitem"))
        {
            m_endDate = collection.getTime("time_stamp");
            m_finishAction = 2;
            if (m_receivedDate == null)
                m_receivedDate = m_endDate;
        } else
        if (eventName.equals("dm_repeatworkitem"))
        {
            m_endDate = collection.getTime("time_stamp");
            m_finishAction = 3;
            if (m_receivedDate == null)
                m_receivedDate = m_endDate;
        } else
        if (eventName.equals("dm_signoff"))
        {
            m_signoffDate = collection.getTime("time_stamp");
            m_signoffUserName = collection.getString("string_1");
            if (m_receivedDate == null)
                m_receivedDate = m_signoffDate;
        } else
        if (eventName.equals("dm_setoutputport"))
            checkPortSelectEvents(collection.getTypedObject());
        else
        if (eventName.equals("dm_pseudocompletedworkitem"))
        {
            // A system completion is applied only once. The reason in string_5 maps to 4 for
            // "Workflow finished", 5 for "Workflow aborted" and 6 for any other text.
            if (m_runtimeState < 8)
            {
                m_runtimeState = 8;
                final String sysCompReason = collection.getString("string_5");
                if ("Workflow finished".equals(sysCompReason))
                    m_finishAction = 4;
                else
                if ("Workflow aborted".equals(sysCompReason))
                    m_finishAction = 5;
                else
                    m_finishAction = 6;
            }
        }
    }

    public IDfId getWorkitemObjectId() throws DfException
    {
        return m_workitemObjectId;
    }

    public IDfId getWorkflowObjectId() throws DfException
    {
        return m_workflowObjectId;
    }

    public String getTaskName() throws DfException
    {
        return m_taskName;
    }

    public int getActSeqno() throws DfException
    {
        return m_actSeqno;
    }

    public int getRuntimeState() throws DfException
    {
        return m_runtimeState;
    }

    public int getReturnValue() throws DfException
    {
        return m_returnValue;
    }

    public int getFinishAction() throws DfException
    {
        return m_finishAction;
    }

    public String getSelectedNextTaskNames() throws DfException
    {
        // Returns the Vector's string form, for example "[Review, Approve]", or "[]" when no next
        // task was found.
        return m_selectedNextTaskNames.toString();
    }

    public String getSentFromUser() throws DfException
    {
        return m_sentFromUser;
    }

    public String getPerformerName() throws DfException
    {
        return m_performerName;
    }

    /**
     * Returns null when no log id was recorded. Otherwise it loads the log object in a session
     * released in finally and returns its content's toString.
     */
    public String getAutomaticExecutionLog() throws DfException
    {
        String result = null;
        if (m_automaticExecutionLogId != null && !m_automaticExecutionLogId.isNull())
        {
            IDfSession session = null;
            session = getSession();
            try
            {
                final IDfSysObject log = (IDfSysObject)session.getObject(m_automaticExecutionLogId);
                result = log.getContent().toString();
            }
            finally
            {
                releaseSession(session);
                session = null;
            }
        }
        return result;
    }

    public IDfTime getReceivedDate() throws DfException
    {
        return m_receivedDate;
    }

    public IDfTime getStartDate() throws DfException
    {
        return m_startDate;
    }

    public IDfTime getEndDate() throws DfException
    {
        return m_endDate;
    }

    public IDfTime getSignoffDate() throws DfException
    {
        return m_signoffDate;
    }

    public String getSignoffUserName() throws DfException
    {
        return m_signoffUserName;
    }

    public IPackageReportCollection getPackageReports() throws DfException
    {
        // Each call wraps the same package list in a new collection.
        IPackageReportCollection result = new PackageAuditReportCollection(m_pkgVector, m_sessionMgr, m_docbase);
        return result;
    }

    protected int m_actSeqno;
    protected String m_taskName;
    protected String m_sentFromUser;
    protected String m_performerName;
    /**
     * Holds -2 until an event is seen; processEntry sets 0, 1, 2 or 8, and
     * checkChangeStateActivityEvents may set 3.
     */
    protected int m_runtimeState;
    protected int m_returnValue;
    protected IDfId m_automaticExecutionLogId;
    protected IDfId m_workitemObjectId;
    /**
     * Also serves as the cut-off for replaying package events in createPackages.
     */
    protected IDfTime m_receivedDate;
    protected IDfTime m_startDate;
    protected IDfTime m_endDate;
    protected IDfTime m_signoffDate;
    protected String m_signoffUserName;
    protected Vector m_pkgVector;
    protected Hashtable m_pkgHash;
    private final String task_sys_finish_reason1 = "Workflow finished";
    private final String task_sys_finish_reason2 = "Workflow aborted";
}
