/*
 * Reports one workflow task from the activity definition behind it, reading through a shared
 * WorkflowReport that supplies the process id, the workflow id and activity lookups. Most
 * accessors first resolve the activity object id by matching the task name against the process's
 * activity names, then read one attribute of that activity and usually cache it in a field.
 * Subclasses supply the workitem-level data, such as task name, dates, performer and packages, and
 * getActivityObjectId depends on their getTaskName. Every session taken from getSession is
 * released in a finally block, even when the lookup throws.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

/**
 * Task Report.
 * A class inherits from this base class contains method to report task
 * information. The data is from dmi_activity, dmi_workitem and dmi_queue_item.
 * According to the status of workflow. Some return value may be null or 0
 * or an empty string.(An example is dmi_queue_item is gone eventually.
 * So the interface still provide mechanism to access task info in dmi_activity
 * without using dmi_queue_item information.)
 *
 */
public abstract class TaskReport extends ReportObject implements ITaskReport
{
    protected WorkflowReport m_wfReport = null;
    protected IDfId m_activityObjectId = null;
    protected IDfId m_workflowObjectId = null;
    /**
     * -1 marks "not read yet"; getPerformerType loads the activity's performer_type on first call
     * and keeps it.
     */
    protected int m_performerType = -1;
    /**
     * Overwritten on every isAutomatic call rather than used as a cache.
     */
    protected boolean m_isAutomatic = false;
    protected IDfId m_automaticMethodId = null;
    protected String m_automaticMethodName = null;
    /**
     * Overwritten on every isSignoffRequired call rather than used as a cache.
     */
    protected boolean m_isSignoffRequired = false;
    /**
     * -1 marks "not read yet"; getTransitionType fills it from the activity on first call.
     */
    protected int m_transitionType = -1;
    protected int m_finishAction = 0;
    protected Vector m_selectedPort = null;
    protected Vector m_selectedNextTaskNames = null;
    protected boolean m_selectedRejectTask = false;

/*-------------------------------------------------------------------------
    Constructor.
-------------------------------------------------------------------------*/
    protected TaskReport(WorkflowReport wfReport, IDfSessionManager sessionMgr, String docbase)
    {
        super(sessionMgr, docbase);
        m_wfReport = wfReport;
    }

/*-------------------------------------------------------------------------
    Helper, get the activity with the given object ID as a typed object.
-------------------------------------------------------------------------*/
    protected IDfTypedObject getActivityTypedObj(IDfId objectId) throws DfException
    {
        // The lookup is delegated to the workflow report and may yield null, which the accessors
        // below check before reading attributes.
        return m_wfReport.getActivity(objectId);
    }

/*-------------------------------------------------------------------------
    Helper, get activity name from the process by activity object ID.
-------------------------------------------------------------------------*/
    protected String getActNameFromProcess(IDfId objectId) throws DfException
    {
        String actName = null;

        // A null id skips the lookup, and the method returns null.
        if (objectId != null)
        {
            IDfId procId = m_wfReport.getProcessId();
            IDfSession sess = getSession();

            try {
                IDfProcess proc = (IDfProcess)sess.getObject(procId);
                // r_act_def_id and the activity names are read at the same index, so the position
                // of the id gives the name.
                int index = ((IDfTypedObject) proc).findId("r_act_def_id", objectId);
                actName = proc.getActivityName(index);

            } finally {
                releaseSession(sess);
                sess = null;
            }
        }

        return actName;
    }

/*-------------------------------------------------------------------------
    Helper, query the activity object to find out what the next task is.
-------------------------------------------------------------------------*/
    protected boolean findSelectedNextActivities(int precedeType, String actName,
        Vector selectedPort, Vector selectedPool) throws DfException
    {
        boolean selectedRejectTask = false;

        // The method returns false without touching either vector when a vector is null, when
        // precedeType is not 2, or when no port is selected and the performer type is 9.
        if ((selectedPort == null) || (selectedPool == null))
            return false;

        if (precedeType != 2)
            return false;

        if ((selectedPort.size() == 0) && (getPerformerType() == 9))
            return false;

        // An empty selection is filled in place, in the caller's vector, with every port whose
        // r_port_type is OUTPUT, compared case-insensitively. For example, ports [A OUTPUT, B
        // REVERT, C output] make selectedPort [A, C].
        if (selectedPort.size() == 0)
        {
            int portCount = getActivityValueCount("r_port_name");

            // r_port_name and r_port_type are walked with one index, so the two repeating
            // attributes are treated as parallel lists.
            for (int i = 0; i < portCount; i++)
            {
                if (getActivityRepeatingString("r_port_type", i).equalsIgnoreCase(
                    "OUTPUT"))
                {
                    selectedPort.addElement(getActivityRepeatingString("r_port_name", i));
                }
            }
        }

        IDfSession sess = getSession();

        try {
            IDfProcess proc = (IDfProcess)sess.getObject(m_wfReport.getProcessId());
            int linkCount = proc.getProcessLinkCount();
            IDfTypedObject taskObj;
            int indexDest, actIndex, portCount;
            String actNameSrc, actNameDest;
            String portNameDest;
            IDfId actObjId;

            // Each process link that leaves actName through a selected port adds its destination
            // activity to selectedPool. Two links to the same activity add it twice. actName must
            // be non-null once the process has any link.
            for (int i = 0; i < linkCount; i++)
            {
                actNameSrc = proc.getLinkSrcActivity(i);

                if ((actName.equals(actNameSrc)) && (selectedPort.contains(proc.getLinkSrcPort(i))))
                {
                    actNameDest = proc.getLinkDestActivity(i);
                    portNameDest = proc.getLinkDestPort(i);
                    selectedPool.addElement(actNameDest);
                    actIndex = ((IDfTypedObject) proc).findString(
                        "r_act_name", actNameDest);
                    actObjId = proc.getActivityDefId(actIndex);
                    taskObj = getActivityTypedObj(actObjId);
                    portCount = taskObj.getValueCount("r_port_name");
                    // When no destination port name matches, index 0 stays, and the type of the
                    // first port is tested.
                    indexDest = 0;

                    for (int j = 0; j < portCount; j++)
                    {
                        if (portNameDest.equals(taskObj.getRepeatingString("r_port_name", j)))
                        {
                            indexDest = j;
                            break;
                        }
                    }

                    // Any link that ends on a REVERT port sets the result, but the loop still runs
                    // on to collect every destination.
                    if (taskObj.getRepeatingString("r_port_type", indexDest).equalsIgnoreCase(
                        "REVERT"))
                    {
                        selectedRejectTask = true;
                    }
                }
            }

        } finally {
            releaseSession(sess);
            sess = null;

        }

        return selectedRejectTask;
    }

/*-------------------------------------------------------------------------
    Abstract Methods;
-------------------------------------------------------------------------*/
    public abstract IDfId getWorkitemObjectId() throws DfException;
    public abstract String getTaskName() throws DfException;
    public abstract int getActSeqno() throws DfException;
    public abstract int getRuntimeState() throws DfException;
    public abstract int getReturnValue() throws DfException;
    public abstract int getFinishAction() throws DfException;
    public abstract String getSelectedNextTaskNames() throws DfException;
    public abstract String getSentFromUser() throws DfException;
    public abstract String getPerformerName() throws DfException;
    public abstract String getAutomaticExecutionLog() throws DfException;
    public abstract IDfTime getReceivedDate() throws DfException;
    public abstract IDfTime getStartDate() throws DfException;
    public abstract IDfTime getEndDate() throws DfException;
    public abstract IDfTime getSignoffDate() throws DfException;
    public abstract String getSignoffUserName() throws DfException;
    public abstract IPackageReportCollection getPackageReports() throws DfException;

/*-------------------------------------------------------------------------
    From base class.
-------------------------------------------------------------------------*/
    public IDfId getActivityObjectId() throws DfException
    {
        IDfSession sess = null;

        // The id is resolved once by finding getTaskName() in r_act_name and taking the activity
        // definition id at that index; later calls return the cached value.
        if (m_activityObjectId == null)
        {
            IDfId procId = m_wfReport.getProcessId();
            sess = getSession();

            try {
                IDfProcess proc = (IDfProcess)sess.getObject(procId);
                int index = ((IDfTypedObject) proc).findString("r_act_name", getTaskName());
                m_activityObjectId = proc.getActivityDefId(index);

            } finally {
                releaseSession(sess);
                sess = null;
            }
        }

        return m_activityObjectId;
    }

/*-------------------------------------------------------------------------
    From base interface.
-------------------------------------------------------------------------*/
    public IDfId getWorkflowObjectId() throws DfException
    {
        // The id is copied from the workflow report on first use and reused after that.
        if (m_workflowObjectId == null)
        {
            m_workflowObjectId = m_wfReport.getWorkflowId();
        }

        return m_workflowObjectId;
    }

    public int getTransitionType() throws DfException
    {
        if (m_transitionType < 0)
        {
            m_transitionType = getActivityTypedObj(
                getActivityObjectId()).getInt("transition_type");
        }

        return m_transitionType;
    }

    public int getPerformerType() throws DfException
    {
        if (m_performerType < 0)
        {
            IDfTypedObject taskObj = getActivityTypedObj(getActivityObjectId());

            // A missing activity raises DfException 513 carrying the activity id as text, instead
            // of leaving a null dereference.
            if (taskObj == null)
                throw new DfException(513,
                    getActivityObjectId().toString());

            m_performerType = taskObj.getInt("performer_type");
        }

        return m_performerType;
    }

    public boolean isAutomatic() throws DfException
    {
        IDfTypedObject taskObj = getActivityTypedObj(getActivityObjectId());

        if (taskObj == null)
            throw new DfException(513,
                getActivityObjectId().toString());

        // The result is true only when exec_type equals 1, and it is re-read from the activity on
        // each call.
        m_isAutomatic = taskObj.getInt("exec_type") == 1 ? true : false;

        return m_isAutomatic;
    }

    public IDfId getAutomaticMethodId() throws DfException
    {
        // The value is cached once it is read, so later calls skip the activity lookup.
        if (m_automaticMethodId == null)
        {
            IDfTypedObject taskObj = getActivityTypedObj(getActivityObjectId());

            if (taskObj == null)
                throw new DfException(513,
                    getActivityObjectId().toString());

            m_automaticMethodId = taskObj.getId("exec_method_id");
        }

        return m_automaticMethodId;
    }

    public String getAutomaticMethodName() throws DfException
    {
        if (m_automaticMethodName == null)
        {
            IDfId objId = getAutomaticMethodId();

            // Without a method id the method returns null and leaves the field unset, so the next
            // call tries again.
            if ((objId == null) || (objId.isNull()))
                return m_automaticMethodName;

            IDfSession sess = getSession();

            try {
                // The name comes from the object_name of the method's sysobject, loaded in its own
                // session.
                IDfSysObject obj = (IDfSysObject)sess.getObject(objId);
                m_automaticMethodName = obj.getObjectName();

            } finally {
                releaseSession(sess);
                sess = null;
            }
        }

        return m_automaticMethodName;
    }

    public boolean isSignoffRequired() throws DfException
    {
        IDfTypedObject taskObj = getActivityTypedObj(getActivityObjectId());

        if (taskObj == null)
            throw new DfException(513,
                getActivityObjectId().toString());

        // The value is read fresh on every call, with the same missing-activity error as above.
        m_isSignoffRequired = taskObj.getBoolean("sign_off_required");

        return m_isSignoffRequired;
    }

    /**
     * These are defaults for a task with no queue item: null id, task type -1, null due date and 0
     * time left. They are public and non-final, so subclasses can replace them.
     */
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

/*-------------------------------------------------------------------------
    Helpers.
-------------------------------------------------------------------------*/
    public int getActivityValueCount(String attrName) throws DfException
    {
        // Each of these helpers forwards to the workflow report with this task's activity id, so
        // the first use resolves that id and calls getTaskName.
        return m_wfReport.getActivityValueCount(getActivityObjectId(), attrName);
    }

    public String getActivityString(String attrName) throws DfException
    {
        return m_wfReport.getActivityString(getActivityObjectId(), attrName);
    }

    public String getActivityRepeatingString(String attrName, int index) throws DfException
    {
        return m_wfReport.getActivityRepeatingString(getActivityObjectId(),
            attrName, index);
    }

}
