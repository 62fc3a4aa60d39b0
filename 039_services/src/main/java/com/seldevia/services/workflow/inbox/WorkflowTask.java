/*
 * Wraps an inbox task that belongs to a workflow: it loads the workitem, activity, workflow and
 * process, and turns values a caller sets on the task into server API calls. The caller first sets
 * optional data such as next activities, a signoff password, a delegate user, repeaters, a rerun
 * flag or a return value, and each setter checks the matching capability test. The caller then
 * calls completeTask, which picks one completion path from the data that was set and records a
 * step code if that path fails. Most capability tests and derived lists are computed on first use
 * and then cached in fields for the life of the object. Each method that needs the repository gets
 * a session from the Task's session manager and releases it in a finally block. Server actions go
 * through IDfSession.apiExec with argument strings built by DfUtil.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowPerfImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Both constructors are protected and both call initObjects, so every instance has its activity
 * and WorkflowPerfImpl helper bound before any public method runs, and the capability tests can be
 * called right after construction.
 */
public class WorkflowTask extends Task implements IWorkflowTask
{
    /**
     * Port name that getNextForwardPorts adds for a sequential activity when other performers
     * remain; setNextActivitiesByPortNames looks for this name and commits nothing when it is
     * present.
     */
    protected static final String SEQUENTIAL_PORT_NAME = "";

    /**
     * Activity definition of the current workitem, loaded in initObjects and replaced by refresh;
     * getActivity and getActivityId read it directly rather than going through the helper.
     */
    private IDfActivity m_activityObj;
    private String m_activityName = null;

    /**
     * Helper built in initObjects from the workitem id and process id; it supplies the workitem,
     * workflow, process, current activity name, activity lookups by id and the performer
     * assignments.
     */
    protected WorkflowPerfImpl m_perfImpl;

    /**
     * Created lazily by getTaskInfo and then reused.
     */
    private IWorkflowTaskInfo m_taskInfo;

    /**
     * Completion data set by callers through the setters below: null, false or 0 means not set;
     * completeTask tests the delegate user and the repeaters for null to choose its branch.
     */
    private String m_signoffPassword;
	private String m_delegateUserName;
	private boolean m_bRerunMethod = false;
	private int m_iReturnValue = 0;
	private List m_taskRepeaters;
	private List m_nextActivities;
	private Map m_attachments;
    /**
     * Stays -1 until a completion runs; it is set to 0 after success, or to a step code by the
     * completion helper that threw.
     */
    private int m_completeErrStatus = -1;

    /**
     * Activity lists filled on first use by getRejectActivities and getForwardActivities and kept
     * afterwards.
     */
    private List m_rejectActivitiesList;
    private List m_forwardActivitiesList;

    /**
     * Port name lists built on first use by getNextRejectPorts and getNextForwardPorts and kept
     * afterwards.
     */
    private List m_rejectPortList;
    private List m_forwardPortList;

    /**
     * Lazily computed flags: null means not yet computed; once set they are returned as they are,
     * and refresh does not reset them.
     */
    private Boolean m_bRepeatable;
    private Boolean m_bManualTransition;
    private Boolean m_bFailedAutoTask;
    private Boolean m_bDistributionListTask;
    private Boolean m_bDelegable;
    private Boolean m_bSignOffRequired;
    private Boolean m_bGroupOwned;

    /**
     * bAllRequiredData is passed on to initObjects, which then also calls fetch on the workitem,
     * activity, workflow and process; with false only getObject is used.
     */
    protected WorkflowTask(IDfId id, IDfSessionManager sMgr,
                           String repositoryName, boolean bAllRequiredData)
                                                          throws DfException
    {
        super(id, sMgr, repositoryName);
        initObjects(bAllRequiredData);
    }

    /**
     * Copies an existing Task through the Task constructor and then runs the same loading, so a
     * task that is not of the workflow type fails in assertIsWorkflowTask with DfException 544.
     */
    protected WorkflowTask(Task task, boolean bAllRequiredData)
                            throws DfException
    {
        super(task);
        initObjects(bAllRequiredData);
    }

    /**
     * Returns the performer assignments that are required for the activity
     * of this task.
     */
    public IDfEnumeration getRequiredPerformerAssignments() throws DfException
    {
        // Wraps the helper's collection in a java.util enumeration and then in an IDfEnumeration,
        // so the assignments come out in the collection's iteration order.
        return WfUtil.dfEnumeration(Collections.enumeration(m_perfImpl
                                .getRequiredPerformerAssignments()));
    }

    public boolean isPerformerAssignmentRequired() throws DfException
    {
        return m_perfImpl.isPerformerAssignmentRequired();
    }

    /**
     * Picks the text from the process's a_special_app value: only the distribution3 and
     * distribution2 values consult the workflow's instructions; every other value, including null,
     * uses the activity title.
     */
    public String getFullInstructions() throws DfException
    {
        String distListString =
                        getProcess().getString("a_special_app");
        String strMessage = null;
        if (distListString != null
                && (distListString.equals("distribution3") || distListString
                        .equals("distribution2")))
        {
            IDfTypedObject workflow = getWorkflow();
            int count = workflow.getValueCount("instructions");
            // With more than one instructions value, all the values are joined with no separator,
            // so "Review " and "the draft" give "Review the draft"; with one value or none, the
            // title logic of the other branch is used.
            if (count > 1)
            {
                StringBuffer filterBuffer = new StringBuffer(255);
                for (int i = 0; i < count; i++)
                {
                    filterBuffer.append(workflow.getRepeatingString(
                                                "instructions",
                                                i));
                }
                strMessage = new String(filterBuffer.toString());
            }
            else
            {
                IDfActivity activity = (IDfActivity) getActivity();
                strMessage = activity.getString("title");
                // A null or empty activity title falls back to the task's own message attribute.
                if (strMessage == null || strMessage.length() == 0)
                {
                    strMessage =
                                (String) (((Task) this)
                                                        .getString("message"));
                }
            }
        }
        else
        {
            IDfActivity activity = (IDfActivity) getActivity();
            strMessage = activity.getString("title");
            if (strMessage == null || strMessage.length() == 0)
            {
                strMessage =
                            (String) (((Task) this)
                                                    .getString("message"));
            }
        }
        return strMessage;
    }

    public String getActivityName() throws DfException
    {
        // The name comes from the helper, not from the cached activity object.
        return m_perfImpl.getCurrentActName();
    }

    public IWorkflowTaskInfo getTaskInfo() throws DfException
    {
        // Built once on the first call from this task and the helper; later calls return the same
        // object.
        if (m_taskInfo == null)
        {
            m_taskInfo = new WorkflowTaskInfo(this, m_perfImpl);
        }

        return m_taskInfo;
    }

   public boolean isRepeatable() throws DfException
   {
       // The result is cached after the first call, so a later change of login user or supervisor
       // does not change the answer for this object.
       if (m_bRepeatable == null)
       {
           IDfSession session = null;
           try
           {
               // The session is used only to read the login user name and that user's flags, and
               // it is released in the finally block.
               session = ((Task) this).getSessionManager().getSession(
                                                    ((Task) this)
                                                            .getDocbaseName());
               String userName = session.getLoginUserName();
               IDfUser user = session.getUser(userName);
               boolean admin =
                       (user.isSuperUser() || user.isSystemAdmin()) ? true
                                                                   : false;
               boolean superVisor =
                       (userName != null && userName.equals(getWorkflow().getSupervisorName())) ? true
                                                                      : false;
               // Any one of three conditions makes the task repeatable: the workitem's own
               // repeatable flag, a login user who is superuser or system admin, or a login user
               // equal to the workflow supervisor. For example, a plain user who is the supervisor
               // gets true even when the workitem flag is false.
               boolean repeatable =
                       (getWorkitem().isRepeatable() || admin || superVisor) ? true
                                                                            : false;
               m_bRepeatable = (repeatable) ? Boolean.TRUE : Boolean.FALSE;
           }
           finally
           {
               if (session != null)
               {
                   ((Task) this).getSessionManager().release(session);
               }
           }
       }

       return m_bRepeatable.booleanValue();
   }

    public boolean hasForwardActivities() throws DfException
    {
        // Forces the lazy load of the forward activity list; an empty list gives false.
        return (getForwardActivities().size() > 0) ? true : false;
    }

    public boolean hasRejectActivities() throws DfException
    {
        // Forces the lazy load of the reject activity list; an empty list gives false.
        return (getRejectActivities().size() > 0) ? true : false;
    }

    /**
     * Each of these will be an activity object.
     */
    public IDfList getNextForwardActivities() throws DfException
    {
        // The list holds the activity objects resolved through the helper in getForwardActivities.
        return WfUtil.dfList(getForwardActivities());
    }

    /**
     * Each of these will be an activity object.
     */
    public IDfList getNextRejectActivities() throws DfException
    {
        // The list holds the activity objects resolved through the helper in getRejectActivities.
        return WfUtil.dfList(getRejectActivities());
    }

    /**
     * Determine the 'next' activities explicitly, rather than relying on the
     * default control flow rules. This function only applies to those tasks
     * that correspond to an activity that has a manual transition type.
     *
     * @param nextActivities the activities to assign
     * @exception DfException <ul>
     *                      <li> This task's transition is not defined to be
     *                      manual.
     *                      </ul>
     */
    public void setNextActivities(IDfList nextActivities) throws DfException
    {
        // Allowed only when isManualTransition is true; otherwise DfException 513 is thrown and
        // the stored selection is left as it was.
        if (!isManualTransition())
        {
            throw new DfException(513,
                "Cannot set output activity names. This task's transition is defined as manual.");
        }

        if (nextActivities != null)
        {
            int count = nextActivities.getCount();
            List nextActivitiesList = new ArrayList(count);
            for (int i = 0; i < count; i++)
            {
                // Each element is stored as its toString form, so the stored list holds only
                // strings, and commitManualTransition later resolves each string through the
                // helper's getActById.
                nextActivitiesList.add(nextActivities.get(i).toString());
            }

            m_nextActivities = nextActivitiesList;
        }
        else
        {
            // Null clears the selection, so no manual transition is committed for this task; an
            // empty list is different and makes commitManualTransition call setoutput with no
            // ports.
            m_nextActivities = null;
        }
    }

    /**
     * Get the current list of manually assigned 'next' activities, if any.
     * If non-null, these are committed when a task with a manual transition
     * is completed.
     */
    protected List getNextActivities()
    {
        return m_nextActivities;
    }

    public boolean isDelegable() throws DfException
    {
        if (m_bDelegable == null)
        {
            // performer_flag is read from the cached activity before the session is opened, so a
            // failure here needs no release.
            int performerFlag =
                    getActivity().getInt("performer_flag");

            IDfSession session = null;
            try
            {
                session = ((Task) this).getSessionManager().getSession(
                                                    ((Task) this)
                                                            .getDocbaseName());
                String userName = session.getLoginUserName();
                IDfUser user = session.getUser(userName);
                boolean admin =
                        (user.isSuperUser() || user.isSystemAdmin()) ? true
                                                                    : false;

                boolean superVisor =
                        (userName != null && userName.equals(getWorkflow().getSupervisorName())) ? true
                                                                       : false;

                // Delegation is allowed when performer_flag is 1 or 3, or when the login user is a
                // superuser, a system admin or the workflow supervisor; the result is cached like
                // the repeatable flag.
                boolean delegable =
                                    ((performerFlag == 1)
                                    || (performerFlag == 3)
                                                                || admin || superVisor) ? true
                                                                                       : false;
                m_bDelegable = (delegable) ? Boolean.TRUE : Boolean.FALSE;
            }
            finally
            {
                if (session != null)
                {
                    ((Task) this).getSessionManager().release(session);
                }
            }
        }

        return m_bDelegable.booleanValue();
    }

    /**
     * @return whether or not the task requires signoff on complete.
     */
    public boolean isSignOffRequired() throws DfException
    {
        if (m_bSignOffRequired == null)
        {
            // Read once from the workitem's r_sign_off_req attribute and cached.
            boolean signoffRequired =
                    ((IDfTypedObject) getWorkitem())
                                    .getBoolean("r_sign_off_req");
            m_bSignOffRequired =
                    (signoffRequired) ? Boolean.TRUE : Boolean.FALSE;
        }

        return m_bSignOffRequired.booleanValue();
    }

    /**
     * Determine whether the task is part of a distribution list
     * workflow.
     */
    public boolean isDistributionListTask() throws DfException
    {
        if (m_bDistributionListTask == null)
        {
            String distListString =
                    getProcess().getString("a_special_app");
            // Any value that starts with the distribution prefix counts, so distribution2 and
            // distribution3 both give true; a null a_special_app gives false.
            boolean startsWithDistribution =
                    (distListString != null && distListString
                                    .startsWith("distribution")) ? true : false;
            m_bDistributionListTask =
                    (startsWithDistribution) ? Boolean.TRUE : Boolean.FALSE;
        }

        return m_bDistributionListTask.booleanValue();
    }

    /**
     * Pass a password. This task must be signoff-required.
     */
    public void setSignoffPassword(String password) throws DfException
    {
        // The check runs before the password is stored, so a task that does not require signoff
        // never holds one; the password is only sent later, by commitSignOffPassword.
        if (!isSignOffRequired())
        {
            throw new DfException(513,
                        "Cannot set signoff password. This task does not require signoff.");
        }

        m_signoffPassword = password;
    }

    /**
     * Determine whether the task is assigned to a group and not yet
     * acquired.
     */
    public boolean isGroupOwned() throws DfException
    {
        if (m_bGroupOwned == null)
        {
           // Only the group test on the performer name is cached; the task state test at the end
           // runs again on every call.
           String performerName = getWorkitem().getPerformerName();

           IDfSession session = null;
           try
           {
               session = ((Task) this).getSessionManager().getSession(
                                                   ((Task) this)
                                                           .getDocbaseName());
               // The performer name is looked up as a user, and that object's isGroup result
               // becomes the cached flag.
               IDfUser user = session.getUser(performerName);
               boolean isGroup = user.isGroup();
               m_bGroupOwned = (isGroup) ? Boolean.TRUE : Boolean.FALSE;
           }
           finally
           {
               if (session != null)
               {
                   ((Task) this).getSessionManager().release(session);
               }
           }
       }

       // Whatever the cached flag says, a task whose getTaskState() is 1 is reported as not group
       // owned.
       return ((((Task) this)
                                .getTaskState() == 1) ? false
                                                     : m_bGroupOwned
               .booleanValue());
    }

    /**
     * @return the signoff password passed to setSignoffPassword, or null if
     *         none has been set.
     */
    protected String getSignoffPassword()
    {
        return m_signoffPassword;
    }

    public boolean isFailedAutoTask() throws DfException
    {
        if (m_bFailedAutoTask == null)
        {
            IDfTypedObject workitem = getWorkitem();
            IDfId r_auto_method_id =
                        workitem.getId("r_auto_method_id");

            IDfId r_queue_item_id =
                            workitem.getId("r_queue_item_id");
            // The task counts as a failed automatic task only when both r_auto_method_id and
            // r_queue_item_id are non-null ids; if either one is null the result is false, and the
            // result is cached.
            boolean failedAutoTask =
                      (!r_auto_method_id.isNull() && !r_queue_item_id.isNull()) ? true
                                                                               : false;
            m_bFailedAutoTask =
                                (failedAutoTask) ? Boolean.TRUE : Boolean.FALSE;
        }

       return m_bFailedAutoTask.booleanValue();
    }

    /**
     * Indicates that this is a failed auto activity task and, as a
     * consequence, the activity's method should be rerun when complete()
     * is called.
     */
    public void setRerunMethod(boolean bRerun) throws DfException
    {
        // Throws 513 unless isFailedAutoTask is true; completeFailedAutoTask reads the flag, and
        // true there means restart only, with no complete call.
        if (!isFailedAutoTask())
        {
           throw new DfException(513,
                                "Cannot set rerun method. This is not an automatic task.");
        }

        m_bRerunMethod = bRerun;
    }

    /**
     * @return whether or not the task has been marked as needing a rerun.
     */
    protected boolean getRerunMethod()
    {
        return m_bRerunMethod;
    }

    public boolean isManualTransition() throws DfException
    {
        if (m_bManualTransition == null)
        {
            // transition_type 1 is the value this class treats as manual. The result gates
            // setNextActivities and the commit of next activities in the delegation, repeat and
            // regular completion paths.
            int transitionType =
                    getActivity().getInt("transition_type");
            boolean isManualTransition =
                        (transitionType == 1) ? true
                                             : false;
            m_bManualTransition =
                      (isManualTransition) ? Boolean.TRUE : Boolean.FALSE;
        }

        return m_bManualTransition.booleanValue();
    }

    public void setDelegateUser(String userName)
                                    throws DfException
    {
        // Throws 513 unless isDelegable is true.
        if (!isDelegable())
        {
            throw new DfException(513,
                "Cannot set delegate user name. This task is not delegable.");
        }
        // A non-null user sends completeTask down the delegation path, as long as the task is not
        // a failed automatic task.
        m_delegateUserName = userName;
    }

    /**
     * @return The username of the user to delegate this task to if not
     *         null. Null otherwise.
     */
    protected String getDelegateUser()
    {
        return m_delegateUserName;
    }

    /**
     * Acquires this task and synchronizes the in-memory task representation
     * with repository.
     */
    public void acquire() throws DfException
    {
        // Acquires the workitem on the server, then fetch reloads this Task's own attributes, so
        // values read afterwards reflect the acquisition.
        getWorkitem().acquire();
        ((Task) this).fetch();
    }

    public int getRuntimeState() throws DfException
    {
        // Read from the workitem on every call and not cached; completeFailedAutoTask uses it to
        // decide whether to acquire before completing.
        return ((IDfTypedObject) getWorkitem())
                            .getInt("r_runtime_state");
    }

    public IWorkflowTaskAttachment getAttachment(String name) throws DfException
    {
       // Looks the attachment up by package name and returns null when no attachment has that
       // name; the first call loads all attachments.
       return (IWorkflowTaskAttachment) getAttachmentsLookup().get(name);
    }

    public IDfList getAttachments() throws DfException
    {
       // The order follows the HashMap's values, not the package order on the server.
       IDfList list = new DfList(1024);

       Iterator i =
                    getAttachmentsLookup().values().iterator();
       while (i.hasNext())
       {
           list.append(i.next());
       }

       return list;
    }

    /**
     * Returns the attachments whose status bits are all contained in the
     * given mask.
     */
    public IDfList getAttachments(int packageStatusMask) throws DfException
    {
        IDfList attachments = new DfList(1024);

        int packageStatus;
        Iterator i =
           getAttachmentsLookup().values().iterator();
       while (i.hasNext())
       {
           IWorkflowTaskAttachment attachment =
                                        (IWorkflowTaskAttachment) i.next();
           packageStatus = attachment.getStatus();

           // A status is kept only when it has no bit outside the mask: status 5 with mask 7 gives
           // 5 & 7 = 5 and is kept, while status 6 with mask 5 gives 4 and is dropped. A status of
           // 0 always passes.
           if ((packageStatus & packageStatusMask) == packageStatus)
           {
               attachments.append(attachment);
           }
       }

        return attachments;
    }

    /**
     * Sets the return value that is passed when a failed automatic task is
     * completed.
     *
     * @param returnValue the value to assign as the return value for the method
     *            associated with this task.
     */
    public void setReturnValue(int returnValue) throws DfException
    {
        // There is no check on the kind of task here; the value is used only by
        // completeFailedAutoTask when the rerun flag is false.
        m_iReturnValue = returnValue;
    }

    /**
     * @return The value to assign as the return value for the
     *         method associated with this task. 0 by default.
     */
    protected int getReturnValue()
    {
        return m_iReturnValue;
    }

    /**
     * Sets the users and groups who are assigned to repeat this task.
     *
     * @param repeaters the users, if any, to repeat this task.
     * @exception DfException <ul>
     *                      <li>This task is not a repeatable task.
     *                      </ul>
     */
    public void setTaskRepeaters(IDfList repeaters) throws DfException
    {
        // Throws 513 unless isRepeatable is true. A non-null list is stored as strings and sends
        // completeTask down the repeat path; null clears it.
        if (!isRepeatable())
        {
            throw new DfException(513,
                        "Cannot set repeater names. This task is not repeatable.");
        }

        if (repeaters != null)
        {
            int count = repeaters.getCount();
            List repeatersList = new ArrayList(count);
            for (int i = 0; i < count; i++)
            {
                repeatersList.add(repeaters.get(i).toString());
            }

            m_taskRepeaters = repeatersList;
        }
        else
        {
            m_taskRepeaters = null;
        }
    }

    /**
     * @return the list of task repeater names, or null if none have been
     *         set.
     */
    protected List getTaskRepeaters()
    {
        return m_taskRepeaters;
    }

    /**
     * @return <tt>r_object_id</tt> of the Inbox object corresponding to this
     *         task.
     */
    public IDfId getQueueItemId() throws DfException
    {
        // The queue item id is the Task's stamp value.
        return ((Task) this).getStamp();
    }

    /**
     * @return <tt>r_object_id</tt> of the process object corresponding to
     *         this task.
     */
    public IDfId getProcessId() throws DfException
    {
        // Taken from the helper's process object.
        return m_perfImpl.getProcess().getObjectId();
    }

    /**
     * @return <tt>r_object_id</tt> of the activity object corresponding to
     *         this task.
     */
    public IDfId getActivityId() throws DfException
    {
        // Read from the activity cached in initObjects or refresh.
        return ((IDfTypedObject) m_activityObj).getObjectId();
    }

   /**
    * Completes this task, committing the values set on it: a rerun of a
    * failed automatic task, a delegation, repeaters, or a regular complete
    * with signoff and manual transition data.
    */
    public void completeTask() throws DfException
    {
        IDfSession session = null;
        try
        {
            // One session serves the whole completion and is released even when a step throws. The
            // helper that failed sets the error status before rethrowing, and the status becomes 0
            // only when the chosen path returns normally.
            session = ((Task) this).getSessionManager().getSession(
                                                   ((Task) this)
                                                           .getDocbaseName());

            // The branches are tried in a fixed order. A failed automatic task therefore ignores
            // any delegate, repeater, signoff or transition data set on it, and delegation wins
            // over repeaters when both are set.
            if (isFailedAutoTask())
            {
                completeFailedAutoTask(session);
            }
            else if (isDelegable() && isDelegableDataSet())
            {
                completeDelegableTask(session);
            }
            else
            // repeatable
            if (isRepeatable() && isRepeatableDataSet())
            {
                // Reached only when no delegate user was set, or when the task is not delegable.
                completeRepeatableTask(session);
            }
            else
            // regular and sign or transition data...
            {
                // The regular path also runs for a repeatable or delegable task when no matching
                // data was set, so signoff and manual transition data are still committed there.
                completeRegularTask(session);
            }

            // no error has occurred
            setCompleteErrStatus(0);
        }
        finally
        {
            if (session != null)
            {
                ((Task) this).getSessionManager().release(session);
            }
        }
    }

    /**
     * @return 0 if a complete for this task has completed successfully,
     *         -1 if complete has not been called on this task or the status
     *         is not known. Otherwise the step that failed: 1 complete,
     *         2 manual transition, 4 signoff, 5 failed automatic task,
     *         6 delegation, 7 repeat.
     */
    public int getCompleteErrStatus()
    {
        return m_completeErrStatus;
    }

    protected void setCompleteErrStatus(int completeErrStatus)
    {
        m_completeErrStatus = completeErrStatus;
    }

    public IDfList getNextForwardPortNames() throws DfException
    {
        // The cached forward port list is converted to an IDfList by WfUtil.dfList, with the extra
        // argument 2.
        return WfUtil.dfList(getNextForwardPorts(), 2);
    }

    protected List getNextForwardPorts() throws DfException
    {
        // Built once and cached, so a later change in the activity's performer counts does not
        // rebuild the list.
        if (m_forwardPortList == null)
        {
            m_forwardPortList = new LinkedList();

            IDfTypedObject process = getProcess();
            String specialApp =
                    process.getString("a_special_app");

            // in the case where we are not the last performer of a
            // distribution3 activity, we can ignore all of the port infrastruc-
            // ture specified for the activity and just return the sequential
            // port anyway. So, check for it here.
            if (specialApp.equalsIgnoreCase("distribution3")
                        && !isLastPerformerOfActivity())
            {
                m_forwardPortList.add(WorkflowTask.SEQUENTIAL_PORT_NAME);
            }
            else
            {
                // Collects the source ports of links leaving the current activity whose
                // destination port type is INPUT.
                getNextPortNames(m_forwardPortList, "INPUT");

                // For a sequential activity with performers remaining, the sequential port is
                // appended after the link ports. For example, matching links on ports p1 and p2,
                // with 3 workitems in total and 1 completed, give p1, p2 and then the sequential
                // port.
                if (isSequentialActivity() && !isLastPerformerOfActivity())
                {
                    m_forwardPortList.add(WorkflowTask.SEQUENTIAL_PORT_NAME);
                }
            }
        }

        return m_forwardPortList;
    }

    public IDfList getNextRejectPortNames() throws DfException
    {
        // Same conversion as the forward case, applied to the cached reject ports.
        return WfUtil.dfList(getNextRejectPorts(), 2);
    }

    protected List getNextRejectPorts() throws DfException
    {
        if (m_rejectPortList == null)
        {
            m_rejectPortList = new LinkedList();

            // Reject ports are the source ports of links whose destination port has type REVERT;
            // the list is built once and cached.
            getNextPortNames(m_rejectPortList, "REVERT");
        }

        return m_rejectPortList;
    }

    public IPerformerAssignment getPerformerAssignmentByActivityName(
                            String activityName) throws DfException
    {
        return m_perfImpl.getPerformerAssignmentByActivityName(activityName);
    }

    public void setNextActivitiesByPortNames(IDfList portNames) throws DfException
    {
        // For sequential tasks, the sequential port cannot be committed
        // through setoutput, so nothing is committed in that case.
        IDfSession session = null;
        IDfSessionManager sMgr = ((Task) this).getSessionManager();
        try
        {
            // When the activity is sequential and the caller's names include the sequential port,
            // the whole call is skipped, so the other names in the same list are not committed
            // either.
            if ((isSequentialActivity())
                                        && (portNames.findStringIndex(WorkflowTask.SEQUENTIAL_PORT_NAME) >= 0))
            {
                // do nothing.
            }
            else
            {
                // The session is obtained only in this branch, which is why the finally block
                // checks it for null before releasing.
                session = sMgr.getSession(((Task) this).getDocbaseName());
                setOutput(session, portNames);
            }
        }
        finally
        {
            if (sMgr != null && session != null)
            {
                sMgr.release(session);
            }
        }
    }

    public boolean isSequentialActivity() throws DfException
    {
        IDfTypedObject activity = getActivity();
        int performerType =
                        activity.getInt("performer_type");
        // performer_type 9 is the value this class treats as sequential; it is read from the
        // activity on every call and not cached.
        return (performerType == 9) ? true
                                    : false;
    }

    /**
     * Determines whether the process has a link from the current activity
     * back to itself that ends in a revert port.
     */
    public boolean hasSelfRejectLink() throws DfException
    {
        boolean hasSelfRejectLink = false;

        IDfTypedObject process = getProcess();
        IDfTypedObject activity = getActivity();
        String activityName = getActivityName();
        int linkCount = process.getValueCount("r_link_name");
        String inputPortName;
        String linkSourceName, linkDestName;
        // Walks the process's parallel link attributes: index i in r_link_src_act, r_link_dest_act
        // and r_link_dest_port all describe the same link.
        for (int i = 0; i < linkCount; i++)
        {
            linkSourceName =
                        process.getRepeatingString(
                                                    "r_link_src_act",
                                                    i);
            linkDestName =
                           process.getRepeatingString(
                                                       "r_link_dest_act",
                                                       i);
            if (activityName.equals(linkSourceName)
                        && activityName.equals(linkDestName))
            {
                inputPortName =
                                process.getRepeatingString(
                                                            "r_link_dest_port",
                                                            i);
                // The destination port is looked up by name in the current activity's r_port_name,
                // and the same index is then used in r_port_type, so the code relies on those two
                // attributes being parallel.
                int ndx =
                          activity.findString(
                                                         "r_port_name",
                                                         inputPortName);
                if ((activity.getRepeatingString(
                                    "r_port_type", ndx))
                                    .equalsIgnoreCase("REVERT"))
                {
                    // The first self-link that ends in a REVERT port settles the answer and stops
                    // the scan.
                    hasSelfRejectLink = true;
                    break;
                }
            }
        }

        return hasSelfRejectLink;
    }

    public boolean isFirstPerformerOfActivity() throws DfException
    {
        boolean firstPerformer = false;
        // Non-sequential activities always report false.
        if (isSequentialActivity())
        {
            IDfWorkflow workflow = getWorkflow();

            // actseqno in workitems coincide with values in workflow objects.
            IDfWorkitem workitem = getWorkitem();
            // Finds the workflow's slot for this workitem's activity sequence number; the same
            // index then reads that activity's workitem counts.
            int ndx =
                    ((IDfTypedObject) workflow).findInt(
                                                         "r_act_seqno",
                                                         workitem.getActSeqno());
            // First performer means no workitem of the activity has completed yet, for example 0
            // completed out of 3.
            firstPerformer = (workflow.getCompleteWitem(ndx) == 0) ? true
                                                                  : false;
        }

      return firstPerformer;
    }

    public boolean isLastPerformerOfActivity() throws DfException
    {
        boolean lastPerformer = false;
        if (isSequentialActivity())
        {
            IDfWorkflow workflow = getWorkflow();

            // actseqno in workitems coincide with values in workflow objects.
            IDfWorkitem workitem = getWorkitem();
            int ndx =
                          ((IDfTypedObject) workflow).findInt(
                                                             "r_act_seqno",
                                                             workitem.getActSeqno());
            int total, completed;
            total = workflow.getTotalWitem(ndx);

            completed = workflow.getCompleteWitem(ndx);
            // Last performer means all the others have completed: 3 in total and 2 completed gives
            // true, while 1 completed gives false. Non-sequential activities report false.
            lastPerformer = ((total - 1) == completed) ? true : false;
        }

        return lastPerformer;
    }

    protected IDfTypedObject getActivity() throws DfException
    {
        // Returns the activity cached by initObjects or refresh without reloading it.
        return m_activityObj;
    }

    protected IDfWorkflow getWorkflow() throws DfException
    {
       // Workflow, workitem and process all come from the helper, so refreshing the helper changes
       // what these getters return.
       return m_perfImpl.getWorkflow();
    }

    protected IDfWorkitem getWorkitem() throws DfException
    {
        return m_perfImpl.getWorkitem();
    }

    protected IDfId getWorkitemId() throws DfException
    {
        // This workitem id is the first argument of every apiExec call made by this class.
        return ((IDfTypedObject) getWorkitem()).getObjectId();
    }

    protected IDfTypedObject getProcess() throws DfException
    {
        return m_perfImpl.getProcess();
    }

    protected Map getAttachmentsLookup() throws DfException
    {
        // initAttachmentInfo loads only while the map is null, so every call after the first
        // returns the same map.
        initAttachmentInfo();// lazy load...

        return m_attachments;
    }

    protected void refresh() throws DfException
    {
        // Refresh the cached workflow objects, then reload the activity
        // of the workitem.
        m_perfImpl.refresh();

        IDfSession session = null;
        IDfSessionManager sMgr = ((Task) this).getSessionManager();
        try
        {
            session = sMgr.getSession(((Task) this).getDocbaseName());
            // The activity is reloaded from the refreshed workitem's r_act_def_id, so a workitem
            // that has moved on gets its new activity. The cached flags, activity lists, port
            // lists and attachments are not cleared here.
            m_activityObj =
                       (IDfActivity) session.getObject(((IDfTypedObject) getWorkitem())
                                                                               .getId("r_act_def_id"));
            ((IDfTypedObject) m_activityObj).setSessionManager(sMgr);
        }
        finally
        {
            if (session != null)
            {
                ((Task) this).getSessionManager().release(session);
            }
        }
    }

    protected void completeFailedAutoTask(IDfSession session) throws DfException
    {
       try
       {
            // The Task's task_number is passed to restart together with the workflow id.
            int taskNumber = ((Task) this).getInt("task_number");

            // Without the rerun flag, the task is restarted, acquired when its runtime state is 0,
            // and then completed with the stored return value and a null message and date. With
            // the flag it is only restarted.
            if (!getRerunMethod())
            {
                restart(session, ((Task) this).getWorkflowId(),
                                        taskNumber);
                if (getRuntimeState() == 0)
                {
                    acquire();
                }

                completeEx(session, getReturnValue(), null, null);
            }
            else
            {
                restart(session, ((Task) this).getWorkflowId(),
                                        taskNumber);
            }
        }
        catch (DfException dfe)
        {
            // Any DfException in this path, whether from restart, acquire or complete, is recorded
            // as step 5.
            setCompleteErrStatus(5);
            throw dfe;
        }
    }

    protected void completeDelegableTask(IDfSession session) throws DfException
    {
       // Signoff data blocks delegation. This DfException 255 is thrown before the try, so it
       // leaves the error status unchanged.
       if (isSignOffDataSet())
       {
           throw new DfException(255,
                                                "Cannot signoff on delegating task.");
       }

       // commit any manual transitions
       if (isManualTransition())
       {
           // Manual transition data is committed before delegating, and a failure there sets
           // status 2 rather than 6.
           commitManualTransition(session);
       }

       try
       {
           delegateTask(session, getDelegateUser());
       }
       catch (DfException dfe)
       {
           setCompleteErrStatus(6);
           throw dfe;
       }
    }

    protected void completeRepeatableTask(IDfSession session) throws DfException
    {
        // Signoff goes first, then the manual transition, then the repeat, each with its own error
        // code.
        if (isSignOffRequired())
        {
            commitSignOffPassword(session);
        }

        if (isManualTransition())
        {
            commitManualTransition(session);
        }

        try
        {
            // getTaskRepeaters is non-null here because completeTask picks this path only when
            // repeaters were set. The repeat and complete calls share status 7, so the status does
            // not tell which of the two failed.
            repeat(session, WfUtil.dfList(getTaskRepeaters()));
            complete(session);
        }
        catch (DfException dfe)
        {
           setCompleteErrStatus(7);
           throw dfe;
        }
    }

    protected void completeRegularTask(IDfSession session) throws DfException
    {
        // commitSignOffPassword sends signoff only when a password was set, so a task that
        // requires signoff but has no password goes straight on.
        if(isSignOffRequired())
        {
            commitSignOffPassword(session);
        }

        if (isManualTransition())
        {
            commitManualTransition(session);
        }

        try
        {
            // Only the final complete call maps to status 1; failures in the two commits above
            // keep their own codes.
            complete(session);
        }
        catch (DfException dfe)
        {
            setCompleteErrStatus(1);
            throw dfe;
        }
    }

    private boolean isManualTransitionDataSet()
    {
        return (getNextActivities() != null) ? true : false;
    }

    private boolean isRepeatableDataSet()
    {
        return (getTaskRepeaters() != null) ? true : false;
    }

    private boolean isDelegableDataSet()
    {
        // completeTask uses this, together with isDelegable, to choose the delegation path.
        return (getDelegateUser() != null) ? true : false;
    }

    private boolean isSignOffDataSet()
    {
        return (getSignoffPassword() != null) ? true : false;
    }

    protected void commitManualTransition(IDfSession session)
                                                            throws DfException
    {

      try
       {
            // Null means setNextActivities was never called or was cleared, and nothing is
            // committed.
            List nextActivities = getNextActivities();
            if (nextActivities != null)
            {
                IDfList list;
                if (nextActivities.size() > 0)
                {
                    // supplied activity ids (strings) vs activities (IDfActivity)
                    if (!(nextActivities.get(0) instanceof IDfActivity))
                    {
                        // Only the first element decides the branch for the whole list. The
                        // strings stored by setNextActivities take this branch, and each one is
                        // resolved through getActById.
                        int count = nextActivities.size();
                        list = new DfList(1024, count);
                        for (int i = 0; i < count; i++)
                        {
                            String actName =
                                            nextActivities.get(i).toString();
                            IDfTypedObject act =
                                              m_perfImpl
                                                          .getActById(actName);
                            list.append(act);
                        }
                    }
                    else
                    {
                        // A list that already holds activity objects is wrapped as it is.
                        list = WfUtil.dfList(nextActivities);
                    }

                    setOutputByActivities(session, list);
                }
                else
                {
                    // An empty selection still reaches setOutputByActivities, which then calls
                    // setoutput with no port names.
                    setOutputByActivities(session, new DfList(0, 1024));
                }
            }
        }
        catch (DfException dfe)
        {
            // Failures while resolving activities or while calling setoutput are both recorded as
            // step 2.
            setCompleteErrStatus(2);
            throw dfe;
        }
    }

    protected void commitSignOffPassword(IDfSession session)
                                                            throws DfException
    {
        try
        {
            if (getSignoffPassword() != null)
            {
                // The user name passed is the OS name of the user returned by
                // session.getUser(null), and the mode argument is the literal signoff.
                signoff(session, session.getUser(null).getUserOSName(),
                                                getSignoffPassword(), "signoff");
            }
        }
        catch (DfException dfe)
        {
            setCompleteErrStatus(4);
            throw dfe;
        }
    }

    private void initObjects(boolean bInitEarly) throws DfException
    {
        IDfSession session = null;
        try
        {
            session = ((Task) this).getSessionManager().getSession(
                                                   ((Task) this)
                                                           .getDocbaseName());
            // The type check runs after the session is obtained, so a failure still releases it in
            // the finally block, and nothing is loaded for a task of another type.
            assertIsWorkflowTask();

            // The workitem comes from the Task's item_id, and the workitem's r_act_def_id then
            // gives the activity.
            IDfWorkitem workitem =
                                   (IDfWorkitem) session.getObject(((Task) this)
                                                    .getId("item_id"));
            if (bInitEarly)
            {
                workitem.fetch(null);
            }

            IDfActivity activityObj =
                                      (IDfActivity) session.getObject(((IDfTypedObject) workitem)
                                                        .getId("r_act_def_id"));
            if (bInitEarly)
            {
                activityObj.fetch(null);
            }

            ((IDfTypedObject) activityObj).setSessionManager(((Task) this)
                                .getSessionManager());
            // The activity is bound to the task's session manager before it is stored in the
            // field.
            m_activityObj = activityObj;

            IDfWorkflow workflow =
                                   (IDfWorkflow) session.getObject(((Task) this)
                                                    .getWorkflowId());
            if (bInitEarly)
            {
                workflow.fetch(null);
            }

            // The process is fetched only to load it early; the object is not kept, and the helper
            // receives just its id.
            if (bInitEarly)
            {
                session.getObject(workflow.getProcessId())
                                                            .fetch(null);
            }

            // The helper is given ids, not the objects loaded above, plus the session manager and
            // repository name.
            m_perfImpl =
                         new WorkflowPerfImpl(((IDfTypedObject) workitem)
                                                .getObjectId(), workflow
                                                .getProcessId(), ((Task) this)
                                                .getSessionManager(), ((Task) this)
                                                .getDocbaseName());
        }
        finally
        {
            if (session != null)
            {
                ((Task) this).getSessionManager().release(session);
            }
        }
    }

    private void initAttachmentInfo() throws DfException
    {
        if (m_attachments == null)
        {
            // The map is assigned before loading begins, so the null test in getAttachmentsLookup
            // is what makes this run only once.
            m_attachments = new HashMap();
            IDfCollection collection = null;
            IDfSession session = null;
            try
            {
                session = ((Task) this).getSessionManager().getSession(
                                                ((Task) this)
                                                        .getDocbaseName());
                IDfWorkitem workitem = getWorkitem();

                // First fetch all the resolved and synced (non-missing)
                // attachments
                collection = workitem.getPackages(null);
                WorkflowTaskAttachment attachment;
                // Each resolved package row becomes an attachment keyed by its package name, and a
                // later row with the same name replaces the earlier one.
                while (collection.next())
                {
                    attachment =
                                new WorkflowTaskAttachment(
                                                            this,
                                                            collection
                                                                    .getId("r_object_id"));
                    m_attachments.put(attachment.getPackageName(),
                                    attachment);
                }
                // Closed before the variable is reused for the second query. The finally block
                // closes whichever collection is current and ignores a DfException from that
                // close.
                collection.close();

                // Then fetch all the missing attachments
                String packageName = "";
                String packageType = null;
                collection =
                             workitem
                                     .getMissingOutputPackages();
                // Missing-package rows are merged by name: a new attachment is made only when
                // r_package_name differs from the previous row's, so rows for one package must
                // come together; rows A, A, B give two attachments. Missing attachments are added
                // after the resolved ones and replace any with the same name.
                while (collection.next())
                {
                    String currentName =
                            collection
                                            .getString("r_package_name");
                    if (!packageName.equals(currentName))
                    {
                        packageName = currentName;
                        packageType =
                            collection
                                            .getString("r_package_type");
                        attachment =
                            new WorkflowTaskAttachment(this, packageName,
                                            packageType);
                        m_attachments.put(packageName, attachment);
                    }
                }
            }
            finally
            {
                if (collection != null)
                {
                    try
                    {
                        collection.close();
                    }
                    catch (DfException dfe)
                    {
                        // Assume, collection.close() failed because it had
                        // already
                        // been closed. Absorb the exception.
                    }
                }

                if (session != null)
                {
                    ((Task) this).getSessionManager().release(session);
                }
            }
        }
    }

    private void assertIsWorkflowTask() throws DfException
    {
        // Only a Task of type 4 is accepted; any other type throws DfException 544, with the type
        // turned into text by Util.inboxFilterTypeToStr.
        if (((Task) this).getType() != 4)
        {
            throw new DfException(544,
                                                    ("Operation cannot be performed on a task of type: " + Util
                                                            .inboxFilterTypeToStr(((Task) this).getType())));
        }
    }

    /**
     * Restarts the given task of the workflow; no results are expected.
     */
    private void restart(IDfSession session, IDfId workflowID, int taskNumber)
                                                              throws DfException
    {
        // The workflow id and task number are joined into one argument string by DfUtil.buildArgs.
        session.apiExec("restart", DfUtil.buildArgs(workflowID.toString(),
                                        String.valueOf(taskNumber)));
    }

    private void delegateTask(IDfSession session, String userName) throws DfException
    {
        // The user name is quoted with DfUtil.toQuotedString, while the workitem id is passed as
        // it is.
        session.apiExec("delegate", DfUtil.buildArgs(
                        getWorkitemId().toString(),
                        DfUtil.toQuotedString(userName)));
    }

    private void completeEx(IDfSession session, int returnValue, String errMsg,
                                                IDfId targetCompletionDate)
                                                                throws DfException
    {
        // The return value, message and target date become the extra arguments;
        // completeFailedAutoTask passes null for the message and the date.
        session.apiExec("complete", DfUtil.buildArgs(getWorkitemId()
                                                    .toString(), DfUtil.toString(returnValue),errMsg,
                                                     DfUtil.toString(targetCompletionDate)));
    }

    private void complete(IDfSession session) throws DfException
    {
       // A plain complete, with only the workitem id as its argument.
       session.apiExec("complete", getWorkitemId().toString());
    }

    private void repeat(IDfSession session, IDfList users) throws DfException
    {
        StringBuffer argBuf = new StringBuffer();
        String arg = null;
        if (users != null)
        {
            for (int i = 0; i < users.getCount(); i++)
            {
                // Each name is quoted and followed by a comma, and the last comma is then cut off,
                // so users a and b give the two quoted names separated by one comma.
                argBuf.append(DfUtil.toQuotedString(users.getString(i)));
                   argBuf.append(',');
            }

            final int bufLen = argBuf.length();
            if (bufLen > 0)
            {
                // remove trailing comma.
                argBuf.setLength(bufLen - 1);
                arg = argBuf.toString();
            }
        }

        // With a null or empty list, arg stays null, and that null is what buildArgs receives
        // after the workitem id.
        session.apiExec("repeat",
                         DfUtil.buildArgs(getWorkitemId().toString(), arg));
    }

    private void signoff(IDfSession session, String userName, String password,
                                                String mode) throws DfException
    {
       // Arguments go in the order workitem id, user name, password, mode.
       session.apiExec("signoff",
                       DfUtil.buildArgs(getWorkitemId().toString(), userName,
                                       password, mode));
    }

   protected List getRejectActivities() throws DfException
    {
        if (m_rejectActivitiesList == null)
        {
            IDfSession session = null;
            try
            {
                session = ((Task) this).getSessionManager().getSession(
                                                ((Task) this)
                                                        .getDocbaseName());
                // Each object from the workitem has its r_object_id read and resolved through the
                // helper, so the cached list holds helper-provided activities in the order the
                // workitem returns them.
                IDfList activityOids = getWorkitem().getRejectActivities();
                int n = activityOids.getCount();
                IDfTypedObject activity;
                m_rejectActivitiesList = new ArrayList(n);
                for (int i = 0; i < n; i++)
                {
                    String activityOid =
                            ((IDfTypedObject) activityOids.get(i))
                                            .getString("r_object_id");
                    activity = m_perfImpl.getActById(activityOid);
                    m_rejectActivitiesList.add(activity);
                }
            }
            finally
            {
                if (session != null)
                {
                    ((Task) this).getSessionManager().release(session);
                }
            }
        }

        return m_rejectActivitiesList;
    }

    protected List getForwardActivities() throws DfException
    {
        if (m_forwardActivitiesList == null)
        {
            IDfSession session = null;
            try
            {
                session = ((Task) this).getSessionManager().getSession(
                                                ((Task) this)
                                                        .getDocbaseName());
                // Same loading as the reject list, but from the workitem's forward activities; an
                // empty result caches an empty list.
                IDfList activityOids = getWorkitem().getForwardActivities();
                int n = activityOids.getCount();
                IDfTypedObject activity;
                m_forwardActivitiesList = new ArrayList(n);
                for (int i = 0; i < n; i++)
                {
                    String activityOid =
                            ((IDfTypedObject) activityOids.get(i))
                                            .getString("r_object_id");
                    activity = m_perfImpl.getActById(activityOid);
                    m_forwardActivitiesList.add(activity);
                }
            }
            finally
            {
                if (session != null)
                {
                    ((Task) this).getSessionManager().release(session);
                }
            }
        }

        return m_forwardActivitiesList;
    }

    protected void setOutputByActivities(IDfSession session,
                                            IDfList activities) throws DfException
    {
        // Collects the output ports of the current activity whose links lead
        // to one of the given activities, and commits them.
        IDfList outputPortNames = new DfList();
        IDfTypedObject workitem = getWorkitem();
        IDfTypedObject workflow = getWorkflow();
        IDfTypedObject process = getProcess();

        // The workitem's r_act_seqno is mapped to an index in the workflow's parallel attributes,
        // and that index gives the current activity name.
        int actSeqNo = workitem.getInt("r_act_seqno");
        int ndx = workflow.findInt("r_act_seqno", actSeqNo);
        // With a negative sequence number the loop is skipped, and setoutput is called with an
        // empty port list.
        if (actSeqNo >= 0)
        {
            String currentActName = workflow.getRepeatingString(
                        "r_act_name", ndx);

            // now for the selected activities that we were given...
            int count = activities.getCount();
            IDfTypedObject activity;
            IDfId actDefId;
            int j, m;
            List activityNames;
            for (int i = 0; i < count; i++)
            {
                activity = (IDfTypedObject) activities.get(i);

                actDefId =
                           activity.getId("r_object_id");
                activityNames = new ArrayList();
                // Collects every process activity name whose r_act_def_id equals the target's
                // object id, not just the first match.
                m = process.getValueCount("r_act_name");
                for (j = 0; j < m; j++)
                {
                    if (process.getRepeatingId("r_act_def_id", j)
                                    .equals(actDefId))
                    {
                        activityNames.add(process.getRepeatingString(
                                                        "r_act_name", j));
                    }
                }

                int n = process.getValueCount("r_link_name");
                // Each link from the current activity to one of those names adds its source port.
                // For example, links on port p1 to Review and port p2 to Approve, with Review as
                // the target, yield p1 only. Nothing removes duplicate port names.
                for (j = 0; j < n; j++)
                {
                    if (process.getRepeatingString("r_link_src_act", j)
                                    .compareTo(currentActName) == 0)
                    {
                        if (activityNames.indexOf(process
                                        .getRepeatingString("r_link_dest_act", j)) > -1)
                        {
                            outputPortNames
                                            .appendString(process
                                                            .getRepeatingString("r_link_src_port",
                                                                            j));
                        }
                    }
                }
            }
        }

        setOutput(session, outputPortNames);
    }

    private void setOutput(IDfSession session, IDfList outputPortNames) throws DfException
    {
        StringBuffer argBuf = new StringBuffer();
        String arg = null;

        if (outputPortNames != null)
        {
            for (int i = 0; i < outputPortNames.getCount(); i++)
            {
                // Ports p1 and p2 become p1,p2 once the trailing comma is removed; a null or empty
                // list leaves arg null.
                argBuf.append(outputPortNames.getString(i));
                argBuf.append(',');
            }

            final int bufLen = argBuf.length();
            if (bufLen > 0)
            {
                // remove trailing comma.
                argBuf.setLength(bufLen - 1);
                arg = argBuf.toString();
            }
        }

        // The joined port names follow the workitem id as the setoutput arguments.
        session.apiExec("setoutput", DfUtil.buildArgs(getWorkitemId()
                                                        .toString(), arg));
    }

    private void getNextPortNames(Collection v, String portType) throws DfException
    {
        // The current activity name comes from the helper, the same source that getActivityName
        // uses.
        final String currentActName = m_perfImpl.getCurrentActName();
        String linkDestAct, linkDestPort;
        IDfTypedObject activityTarget = null;
        int linkCount, portCount;
        boolean excludeRevert = false;
        IDfTypedObject process = getProcess();

        // The first performer of a sequential activity skips self-links when the process has a
        // REVERT self-link; isFirstPerformerOfActivity also tests isSequentialActivity on its own.
        if (isSequentialActivity() && isFirstPerformerOfActivity()
                                                        && hasSelfRejectLink())
        {
            excludeRevert = true;
        }

        linkCount = process.getValueCount("r_link_name");
        for (int i = 0; i < linkCount; i++)
        {
            if (currentActName.equals(process.getRepeatingString(
                                            "r_link_src_act", i)))
            {
                linkDestAct =
                    process.getRepeatingString("r_link_dest_act", i);
                linkDestPort =
                    process.getRepeatingString("r_link_dest_port", i);

                if (excludeRevert && linkDestAct.equals(currentActName))
                //  by definition, this is the revert route
                {
                    continue;
                }

                // The destination activity is looked up by name for each link; getActByName
                // returns null when no process activity has that name.
                activityTarget = getActByName(process, linkDestAct);

                /*
                 * Collect the source port of each link leaving the current
                 * activity whose destination port has the requested type.
                 */
                portCount =
                            activityTarget
                                        .getValueCount("r_port_name");
                for (int j = 0; j < portCount; j++)
                {
                    // Only the first port with the link's destination port name is checked. The
                    // break ends the scan whether or not its type matches, and the type compare
                    // ignores case. For example, a link on p1 into Review's port in1 of type INPUT
                    // adds p1 when portType is INPUT and nothing when it is REVERT.
                    if (linkDestPort
                                    .equals(activityTarget.getRepeatingString(
                                                    "r_port_name", j)))
                    {
                        if (activityTarget.getRepeatingString(
                                    "r_port_type", j).equalsIgnoreCase(portType))
                        {
                            v.add(process.getRepeatingString(
                                                "r_link_src_port", i));

                        }
                        break;
                    }
                }
            }
        }
    }

    private IDfTypedObject getActByName(IDfTypedObject process, String activityName) throws DfException
    {
        String activityTemplateOid;
        IDfTypedObject activityTemplate = null;
        int activityNameCount =
                      process.getValueCount("r_act_name");
        for (int i = 0; i < activityNameCount; i++)
        {
            // Returns the first activity whose r_act_name matches, resolved through the helper
            // from the parallel r_act_def_id; the result is null when no name matches.
            if ((activityName
                            .equals(process.getRepeatingString(
                                                "r_act_name", i))))
            {
                activityTemplateOid =
                        process.getRepeatingString("r_act_def_id",
                                        i);
                activityTemplate =
                                   m_perfImpl.getActById(activityTemplateOid);
                break;
            }
        }

        return activityTemplate;
    }

}
