/*
 * Abstract base for one task of a workflow report, holding data read from the task's activity and
 * process definitions. Activity attributes are read through the owning WorkflowReport, keyed by an
 * activity id that getActivityObjectId resolves once from the process by task name. A subclass
 * must therefore have its task name ready before the first activity lookup. Several values are
 * cached in fields that start at sentinels, while isAutomatic and isSignoffRequired re-read the
 * activity on each call. Process and object loads use getSession and release the session with
 * releaseSession in a finally block.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

public abstract class TaskReport extends ReportObject
    implements ITaskReport
{

    /**
     * m_wfReport is assigned last. -1 for performer and transition type means not loaded yet, and
     * a priority of -100 lies below any value getPriority accepts as loaded.
     */
    protected TaskReport(final WorkflowReport wfReport, final IDfSessionManager sessionMgr, final String strDocbaseName)
    {
        super(sessionMgr, strDocbaseName);
        m_wfReport = null;
        m_activityObjectId = null;
        m_workflowObjectId = null;
        m_performerType = -1;
        m_isAutomatic = false;
        m_automaticMethodId = null;
        m_automaticMethodName = null;
        m_isSignoffRequired = false;
        m_transitionType = -1;
        m_priority = -100;
        m_finishAction = 0;
        m_selectedPort = null;
        m_selectedNextTaskNames = null;
        m_selectedRejectTask = false;
        m_wfReport = wfReport;
    }

    /**
     * @exception DfException
     */
    protected IDfTypedObject getActivityTypedObj(final IDfId activityObjectId) throws DfException
    {
        return m_wfReport.getActivity(activityObjectId);
    }

    /**
     * @exception DfException
     */
    protected String getActNameFromProcess(final IDfId actId) throws DfException
    {
        // Returns null for a null id. Otherwise it returns the activity name at the id's position
        // in the process's r_act_def_id list, or the activity object's own name when the process
        // does not list the id.
        String actName = null;
        if (actId != null)
        {
            IDfId processId = m_wfReport.getProcessId();
            IDfSession session = null;
            session = getSession();
            try
            {
                final IDfProcess p = (IDfProcess)session.getObject(processId);
                final int pos = p.findId("r_act_def_id", actId);
                if (pos >= 0)
                    actName = p.getActivityName(pos);
                else
                {
                    final IDfActivity activity = (IDfActivity)session.getObject(actId);
                    actName = activity.getObjectName();
                }
            }
            finally
            {
                releaseSession(session);
                session = null;
            }
        }
        return actName;
    }

    /**
     * @exception DfException
     */
    protected boolean isDistributionRejectInitiatorTask(final String taskName) throws DfException
    {
        // True only when the report flags the workflow through isDistribution3RIWorkflow and the
        // name looks like "Start_review_initiator".
        if (!m_wfReport.isDistribution3RIWorkflow())
            return false;
        if (taskName.startsWith("Start_") && taskName.endsWith("_initiator"))
            return true;
        return false;
    }

    /**
     * @exception DfException
     */
    protected boolean findSelectedNextActivities(final int taskState, final String taskName, final Vector outputPorts, final Vector nextTaskNames)
        throws DfException
    {
        // Returns false without touching the vectors when either vector is null or the task is not
        // in state 2. It also returns false when no port was selected and the performer type is 9.
        if (outputPorts == null || nextTaskNames == null)
            return false;
        if (taskState != 2)
            return false;
        if (outputPorts.size() == 0 && getPerformerType() == 9)
            return false;
        int nOutputPorts = 0;
        // With no recorded port selection, every port typed OUTPUT (in any letter case) counts as
        // selected, and these names are added to outputPorts in place.
        if (outputPorts.size() == 0)
        {
            nOutputPorts = getActivityValueCount("r_port_name");
            for (int i = 0; i < nOutputPorts; i++)
            {
                final String portType = getActivityRepeatingString("r_port_type", i);
                if (portType.equalsIgnoreCase("OUTPUT"))
                    outputPorts.addElement(getActivityRepeatingString("r_port_name", i));
            }

        }
        boolean isSelectedRejectTask = false;
        IDfSession session = null;
        session = getSession();
        try
        {
            final IDfProcess p = (IDfProcess)session.getObject(m_wfReport.getProcessId());
            // For each process link leaving this task from a selected port, the destination
            // activity is added to nextTaskNames. The result becomes true when a destination port
            // is typed REVERT. Example: a link from "Review" port "Reject" to "Draft" port
            // "RevertIn" typed REVERT adds "Draft" and returns true.
            for (int nLinks = p.getProcessLinkCount(), i = 0; i < nLinks; i++)
                if (taskName.equals(p.getLinkSrcActivity(i)) && outputPorts.contains(p.getLinkSrcPort(i)))
                {
                    String linkedTaskName = p.getLinkDestActivity(i);
                    String linkedPortName = p.getLinkDestPort(i);
                    nextTaskNames.addElement(linkedTaskName);
                    // For the distribution reject initiator task the port check is skipped, so
                    // that task always yields false while still listing its next tasks.
                    if (isDistributionRejectInitiatorTask(taskName))
                    {
                        isSelectedRejectTask = false;
                        continue;
                    }
                    IDfTypedObject linkedTask = getActivityTypedObj(p.getActivityDefId(p.findString("r_act_name", linkedTaskName)));
                    // If the destination port name is not found, index 0 is used for the type
                    // check.
                    int port = 0;
                    for (int j = 0; j < linkedTask.getValueCount("r_port_name"); j++)
                        if (linkedPortName.equals(linkedTask.getRepeatingString("r_port_name", j)))
                        {
                            port = j;
                            break;
                        }

                    if (linkedTask.getRepeatingString("r_port_type", port).equalsIgnoreCase("REVERT"))
                        isSelectedRejectTask = true;
                }

        }
        finally
        {
            releaseSession(session);
            session = null;
        }
        return isSelectedRejectTask;
    }

    public abstract IDfId getWorkitemObjectId()
        throws DfException;

    public IDfId getActivityObjectId() throws DfException
    {
        IDfId activityId = null;
        // The id is resolved once from the process by matching r_act_name to getTaskName(), and
        // later calls return the cached id.
        if (m_activityObjectId == null)
        {
            IDfId processId = m_wfReport.getProcessId();
            IDfSession session = null;
            session = getSession();
            try
            {
                IDfProcess process = (IDfProcess)session.getObject(processId);
                final int i = process.findString("r_act_name", getTaskName());
                final IDfId actDef = process.getActivityDefId(i);
                m_activityObjectId = actDef;
            }
            finally
            {
                releaseSession(session);
                session = null;
            }
        }
        return m_activityObjectId;
    }

    public IDfId getWorkflowObjectId() throws DfException
    {
        IDfId returnId = null;
        // Falls back to the workflow report's id when no id was set.
        if (m_workflowObjectId == null)
            m_workflowObjectId = m_wfReport.getWorkflowId();
        return m_workflowObjectId;
    }

    public abstract String getTaskName() throws DfException;

    public abstract int getActSeqno() throws DfException;

    public abstract int getRuntimeState() throws DfException;

    public abstract int getReturnValue() throws DfException;

    public abstract int getFinishAction() throws DfException;

    public abstract String getSelectedNextTaskNames() throws DfException;

    public int getTransitionType() throws DfException
    {
        // Cached after the first read; a negative value means not loaded.
        if (m_transitionType < 0)
        {
            final IDfTypedObject activity = getActivityTypedObj(getActivityObjectId());
            m_transitionType = activity.getInt("transition_type");
        }
        return m_transitionType;
    }

    public abstract String getSentFromUser() throws DfException;

    public abstract String getPerformerName() throws DfException;

    public int getPerformerType() throws DfException
    {
        if (m_performerType < 0)
        {
            final IDfTypedObject activity = getActivityTypedObj(getActivityObjectId());
            // A missing activity definition raises DM_DFC_E_BAD_VALUE with the activity id as
            // argument, as do the other lookups below.
            if (activity == null)
            {
                final String args[] = {
                    getActivityObjectId().toString()
                };
                throw new DfException("DM_DFC_E_BAD_VALUE", args);
            }
            m_performerType = activity.getInt("performer_type");
        }
        return m_performerType;
    }

    public boolean isAutomatic() throws DfException
    {
        // Not cached: the activity is re-read on every call, and exec_type 1 counts as automatic.
        final IDfTypedObject activity = getActivityTypedObj(getActivityObjectId());
        if (activity == null)
        {
            final String args[] = {
                getActivityObjectId().toString()
            };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        m_isAutomatic = activity.getInt("exec_type") == 1;
        return m_isAutomatic;
    }

    public IDfId getAutomaticMethodId() throws DfException
    {
        // Loaded once and kept while non-null.
        if (m_automaticMethodId == null)
        {
            final IDfTypedObject activity = getActivityTypedObj(getActivityObjectId());
            if (activity == null)
            {
                final String args[] = {
                    getActivityObjectId().toString()
                };
                throw new DfException("DM_DFC_E_BAD_VALUE", args);
            }
            m_automaticMethodId = activity.getId("exec_method_id");
        }
        return m_automaticMethodId;
    }

    public String getAutomaticMethodName() throws DfException
    {
        if (m_automaticMethodName == null)
        {
            final IDfId methodId = getAutomaticMethodId();
            // A null or null-id method leaves the name null, so the lookup is retried on the next
            // call.
            if (methodId != null && !methodId.isNull())
            {
                IDfSession session = null;
                session = getSession();
                try
                {
                    IDfSysObject method = (IDfSysObject)session.getObject(methodId);
                    m_automaticMethodName = method.getObjectName();
                    method = null;
                }
                finally
                {
                    releaseSession(session);
                    session = null;
                }
            }
        }
        return m_automaticMethodName;
    }

    public abstract String getAutomaticExecutionLog()
        throws DfException;

    public abstract IDfTime getReceivedDate()
        throws DfException;

    public abstract IDfTime getStartDate()
        throws DfException;

    public abstract IDfTime getEndDate()
        throws DfException;

    public abstract IDfTime getSignoffDate()
        throws DfException;

    public abstract String getSignoffUserName()
        throws DfException;

    public boolean isSignoffRequired() throws DfException
    {
        // Re-read from the activity on every call.
        final IDfTypedObject activity = getActivityTypedObj(getActivityObjectId());
        if (activity == null)
        {
            final String args[] = {
                getActivityObjectId().toString()
            };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        m_isSignoffRequired = activity.getBoolean("sign_off_required");
        return m_isSignoffRequired;
    }

    public IDfId getQueueItemObjectId() throws DfException
    {
        return null;
    }

    public int getTaskType() throws DfException
    {
        return -1;
    }

    public IDfTime getDueDate() throws DfException
    {
        return null;
    }

    public int getTimeLeft() throws DfException
    {
        return 0;
    }

    public int getPriority() throws DfException
    {
        // -100 marks the priority as not loaded. A fetched priority of -1 or higher is cached,
        // while a lower one is fetched again on each call.
        if (m_priority < -1)
        {
            IDfProcess p = null;
            IDfId processId = m_wfReport.getProcessId();
            IDfSession session = null;
            session = getSession();
            try
            {
                p = (IDfProcess)session.getObject(processId);
                int i = p.findString("r_act_name", getTaskName());
                m_priority = p.getActivityPriority(i);
            }
            finally
            {
                releaseSession(session);
                session = null;
            }
        }
        return m_priority;
    }

    public abstract IPackageReportCollection getPackageReports()
        throws DfException;

    public int getActivityValueCount(final String attributeName) throws DfException
    {
        // These three helpers resolve the activity id first, so they carry the same task-name
        // precondition.
        return m_wfReport.getActivityValueCount(getActivityObjectId(), attributeName);
    }

    public String getActivityString(final String attributeName) throws DfException
    {
        return m_wfReport.getActivityString(getActivityObjectId(), attributeName);
    }

    public String getActivityRepeatingString(final String attributeName, final int index) throws DfException
    {
        return m_wfReport.getActivityRepeatingString(getActivityObjectId(), attributeName, index);
    }

    protected WorkflowReport m_wfReport;
    protected IDfId m_activityObjectId;
    protected IDfId m_workflowObjectId;
    protected int m_performerType;
    protected boolean m_isAutomatic;
    protected IDfId m_automaticMethodId;
    protected String m_automaticMethodName;
    protected boolean m_isSignoffRequired;
    protected int m_transitionType;
    protected int m_priority;
    /**
     * 0 by default. The audit subclass uses -1 for pending, 0 or 1 for completed (1 when a REVERT
     * port was reached), 2 for delegated, 3 for repeated and 4 to 6 for system completion.
     */
    protected int m_finishAction;
    /**
     * Both vectors are null here, and findSelectedNextActivities returns false while either one
     * still is.
     */
    protected Vector m_selectedPort;
    protected Vector m_selectedNextTaskNames;
    protected boolean m_selectedRejectTask;
}
