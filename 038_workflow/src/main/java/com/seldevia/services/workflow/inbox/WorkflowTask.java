/*
 * Wraps one workflow workitem as an inbox task, reached either through a queue item handled by the
 * Task superclass or directly through a workitem given to the first constructor, in which case
 * m_witem is set and hasQueueItem() is false. Every constructor ends in initObjects, which loads
 * the workitem, activity and workflow and builds the WorkflowPerfImpl helper; nearly all later
 * lookups go through it. Callers first record choices such as next activities, repeaters, a
 * delegate, a signoff password, a return value, a rerun flag and user time or cost, and nothing is
 * written to the repository until completeTask runs. completeTask runs a pre-complete phase and
 * then a complete phase, each picking one path from the task's kind and from which choices are
 * non-null. Derived flags are cached in Boolean fields that stay null until first asked, and
 * generic attribute accessors refuse to work when there is no queue item.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.PackageFormInfo;
import com.seldevia.services.workflow.common.SoftwareVersion;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowPerfImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class implements <code>IWorkflowTask</code>.
 * </p>
 * <p>
 * Operations performed on workflow task can be either read-only (e.g., query
 * only - such as <code>getAttachments()</code>) or involve a state change of
 * the task. In the latter case an actual modification of backing objects takes
 * place only when task submission method is called. Modifications include:
 * <nl>
 * <li>workitem
 * <li>process
 * <li>queueitem
 * </nl>
 */
public class WorkflowTask extends Task implements IWorkflowTask {

    // *************************************
    // *               Fields              *
    // *************************************
    /**
     * Name of the null port, which is to be used to forward to all next
     * activities.
     */
    protected static final String SEQUENTIAL_PORT_NAME = "";

    /**
     * Activity definition loaded from the workitem's r_act_def_id in initObjects; refresh()
     * replaces it, and getActivity() hands it out to every flag and port computation below.
     */
    private IDfActivity m_activityObj;

    /**
     * Assigned last in initObjects; source of the workitem (queue item mode), workflow, process,
     * current activity name and activity objects by id, so it must not be used before initObjects
     * finishes.
     */
    protected WorkflowPerfImpl m_perfImpl;

    // This flag indicates if a repetitive auto-task should be reran.
    private boolean m_bRerunMethod = false;

    /**
     * Only read by completeFailedAutoTask, which passes it to completeEx as the return code; the
     * other completion paths ignore it.
     */
    private int m_iReturnValue = 0;

    /**
     * Created on first getTaskInfo() call and reused after that.
     */
    private IWorkflowTaskInfo m_taskInfo;

    /**
     * Null means no password was given: commitSignOffPassword then does nothing, and
     * completeDelegableTask refuses to run when it is non-null.
     */
    private String m_signoffPassword;

    /**
     * A non-null value on a delegable task sends completeTaskHelper down the delegation path
     * instead of a normal completion.
     */
    private String m_delegateUserName;

    /**
     * Repeater names kept as strings; a non-null list on a repeatable task selects the
     * repeat-then-complete path.
     */
    private List m_taskRepeaters;

    // Represents expected activities to which work item can transition.
    // May contain either strings or activity objects. The performing
    // method must take into account the type.
    private List m_nextActivities;

    // same as 'm_nextActivities', but for use with port names programming model
    private IDfList m_nextActivitiesPortNames;

    /**
     * Package name to attachment object, built once by initAttachmentInfo; names are unique keys,
     * so a later entry with the same name replaces an earlier one.
     */
    private Map m_attachments;

    /**
     * Starts at -1, is set to 0 only after a full successful completion, and is set to a
     * path-specific code (1, 2, 4, 5, 6 or 7) just before a completion step rethrows its
     * exception.
     */
    private int m_completeErrStatus = -1;

    // Represent activities described in the m_forwardPortList.
    private List m_rejectActivitiesList;

    /**
     * Filled by getForwardActivities from the workitem, or by getNextForwardPorts alongside
     * m_forwardPortList, whichever runs first; each assigns a fresh list.
     */
    private List m_forwardActivitiesList;

    // cached port listing - computed once if needed
    private List m_rejectPortList;

    /**
     * Port names for forwarding, computed once by getNextForwardPorts and kept in the same order
     * as m_forwardActivitiesList.
     */
    private List m_forwardPortList;

    // Retrieves different form names for the different host entities
    private PackageFormInfo m_pkgFormInfo;

    /**
     * Set by setHomeDocbaseQueueItemId; when non-null, completeTaskHelper tries to flag that queue
     * item for deletion after the task completes.
     */
    private IDfId m_homeDocbaseQueueItemId = null;

    /**
     * Lazily computed flag; null means not yet computed, and once set it is never recomputed for
     * this object, even if the user's rights or the workflow supervisor change.
     */
    private Boolean m_bRepeatable;

    private Boolean m_bManualTransition;

    private Boolean m_bFailedAutoTask;

    /**
     * Like the other Boolean flags here, filled on first call of its is-method and reused after
     * that.
     */
    private Boolean m_bDistributionListTask;

    private Boolean m_bDelegable;

    private Boolean m_bSignOffRequired;

    private Boolean m_bGroupOwned;

    /**
     * This value is set when we are representing a workflow task using a
     * workitem in a foreign repository.
     */
    private IDfWorkitem m_witem = null;

    /**
     * Cached value of workitem/task workflow attachment support.
     */
    protected Boolean m_isWfAttachmentSupported = null;

    /**
     * User provided task time (in minutes). Corresponds to
     * <code>completeEx2(user_time)</code>.
     */
    private Integer m_userTime = null;

    /**
     * User provided task cost. Corresponds to <code>completeEx2(user_cost)</code>.
     */
    private Double m_userCost = null;

    /**
     * Builds a task straight from a workitem; super(sMgr, docbase) is given no queue item id, so
     * this task runs in workitem-only mode.
     */
    protected WorkflowTask(IDfWorkitem witem, IDfSessionManager sMgr, String docbase, boolean prefetch)
            throws DfException {
        super(sMgr, docbase);
        // Must be assigned before initObjects, because hasQueueItem() and getWorkitem() read
        // m_witem there to pick the workitem-only branch.
        m_witem = witem;
        if (prefetch) {
            m_witem.fetch(null);
        }
        initObjects(prefetch);
    }

    /**
     * @param taskId a queue item id.
     */
    protected WorkflowTask(IDfId taskId, IDfSessionManager sMgr, String docbase, boolean prefetch)
            throws DfException {
        // Queue item mode: the superclass resolves the queue item from taskId, and initObjects
        // then reads its item_id to find the workitem.
        super(taskId, sMgr, docbase);
        initObjects(prefetch);
    }

    protected WorkflowTask(Task task, boolean prefetch) throws DfException {
        // Copies the state of an existing Task (including its queue item) and then loads the
        // workflow objects for it.
        super(task);
        initObjects(prefetch);
    }

    /**
     * Anything which wants to use queue item specific functionality from Task
     * calls this method. This encapsulates the semantics of whether a task has a
     * queue item associated with it (i.e., workitem is local to the task
     * instance).
     */
    private boolean hasQueueItem() {
        // True exactly when no workitem was given directly, so a queue item backs this task; every
        // override below branches on this.
        return (null == m_witem);
    }

    // *************************************
    // * IWorkflowTask Interface Methods *
    // *************************************
    public IDfEnumeration getRequiredPerformerAssignments() throws DfException {
        // Delegates to the helper and wraps its list as an enumeration; the list's order is kept.
        List l_perfAssign = m_perfImpl.getRequiredPerformerAssignments();
        return WfUtil.dfEnumeration(Collections.enumeration(l_perfAssign));
    }

    public boolean isPerformerAssignmentRequired() throws DfException {
        return m_perfImpl.isPerformerAssignmentRequired();
    }

    public String getFullInstructions() throws DfException {
        // Stays true unless a distribution workflow carries its own instructions, in which case
        // the activity title is not used.
        boolean isStandardInstructions = true;
        String instructions = null;

        // check if the task is a distribution task
        String specialApp = getProcess().getString("a_special_app");
        // Only the two distribution variants named here read instructions from the workflow
        // object; any other a_special_app value, or null, uses the activity title.
        if ((specialApp != null) && (specialApp.equals("distribution3") || specialApp.equals("distribution2"))) {
            // get the workflow object
            IDfTypedObject workflow = getWorkflow();

            // check to see if there are instructions on the workflow object
            int instrCount = workflow.getValueCount("instructions");
            if (instrCount >= 1) {
                isStandardInstructions = false;
                // Values are appended with no separator, so instructions "Review" and "Sign" give
                // "ReviewSign"; a workflow with zero values falls through to the activity title.
                StringBuffer buffer = new StringBuffer(255);
                for (int i = 0; i < instrCount; i++) {
                    String instr = workflow.getRepeatingString("instructions", i);
                    buffer.append(instr);
                }
                instructions = buffer.toString();
            }
        }

        // get the instructions from the activity object
        if (isStandardInstructions == true) {
            instructions = getActivity().getString("title");

            // check to see if 'title' is an attribute name variable resolved at
            // runtime
            if ((instructions != null) && (instructions.indexOf("{") >= 0)) {
                // call getString() to resolve any attribute variables embedded
                // into 'title' string
                instructions = getString("message");
            }
        }
        return instructions;
    }

    public String getActivityName() throws DfException {
        // The current activity name comes from the helper, not from m_activityObj, and is the name
        // used to match process links and r_act_name entries.
        return m_perfImpl.getCurrentActName();
    }

    public IWorkflowTaskInfo getTaskInfo() throws DfException {
        // Built once; the same info object is returned on every later call.
        if (m_taskInfo == null) {
            m_taskInfo = new WorkflowTaskInfo(this, m_perfImpl);
        }

        return m_taskInfo;
    }

    public boolean isRepeatable() throws DfException {
        // Computed once under a session that is released in finally, even if a user lookup throws.
        if (m_bRepeatable == null) {
            IDfSession session = null;
            try {
                session = getSessionManager().getSession(getDocbaseName());
                String userName = session.getLoginUserName();
                IDfUser user = session.getUser(userName);
                // Superuser or system administrator rights alone make the task repeatable or
                // delegable, whatever the workitem says.
                boolean bSuperUser = user.isSuperUser() || user.isSystemAdmin();

                String superName = getWorkflow().getSupervisorName();
                boolean bIsSuper;
                IDfUser superUser = session.getUser(superName);
                // The supervisor may be a group; then membership of the login user counts as being
                // the supervisor, otherwise the names must match exactly.
                if (superUser.isGroup()) {
                    IDfGroup group = session.getGroup(superName);
                    bIsSuper = group.isUserInGroup(userName);
                } else
                    bIsSuper = superName.equals(userName);
                // A sequential activity is never repeatable; otherwise any one of workitem flag,
                // admin rights or supervisor role is enough. Example: non-sequential task,
                // workitem not repeatable, login user is in the supervisor group, gives TRUE.
                m_bRepeatable = (!(isSequentialActivity()) && (getWorkitem().isRepeatable() || bSuperUser || bIsSuper)) ? Boolean.TRUE
                        : Boolean.FALSE;
            } finally {
                if (session != null)
                    getSessionManager().release(session);
            }
        }
        return m_bRepeatable;
    }

    public boolean hasForwardActivities() throws DfException {
        // Both has-methods build and cache the activity lists on first use, so the first call
        // reaches the workitem.
        return (getForwardActivities().size() > 0);
    }

    public boolean hasRejectActivities() throws DfException {
        return (getRejectActivities().size() > 0);
    }

    public IDfList getNextForwardActivities() throws DfException {
        // Exposes the cached forward activity list, converted to the list type of the interface.
        return WfUtil.dfList(getForwardActivities());
    }

    public IDfList getNextRejectActivities() throws DfException {
        return WfUtil.dfList(getRejectActivities());
    }

    /**
     * Turns m_nextActivities into port names stored in m_nextActivitiesPortNames; a null list
     * leaves the stored port names unchanged, an empty list stores an empty port list.
     */
    private void convertNextActivityNamesToPortNames() throws DfException {
        List nextActivities = getNextActivities();
        if (nextActivities != null) {
            if (nextActivities.size() > 0) {
                // first we construct an IDfList of activity objects
                IDfList nextActivitiesList;
                Object firstObject = nextActivities.get(0);
                // The type of the first element decides how the whole list is read: activity
                // objects are used as they are, anything else is taken as ids to look up.
                if (firstObject instanceof IDfActivity) {
                    nextActivitiesList = WfUtil.dfList(nextActivities);
                } else // first object is a string (assuming the whole list has
                       // strings only)
                {
                    int nActivGuids = nextActivities.size();
                    nextActivitiesList = DfcUtil.getList(1024, nActivGuids);
                    for (int i = 0; i < nActivGuids; i++) {
                        // Each string is resolved to an activity object through the helper, so the
                        // strings must be ids the helper knows.
                        String guid = (nextActivities.get(i)).toString();
                        IDfActivity activity = m_perfImpl.getActById(guid);
                        nextActivitiesList.append(activity);
                    }
                }

                // second, we convert the activity array into port names
                m_nextActivitiesPortNames = convertActivityNamesToPortNames(nextActivitiesList);
            } else
                // there are no output activities set -> there must be no output
                // ports set as well
                m_nextActivitiesPortNames = DfcUtil.getList(1024, 0);
        }
    }

    public void setNextActivities(IDfList activities) throws DfException {
        // Next activities can only be chosen on a manual-transition task; any other task throws a
        // bad-value exception before state changes.
        if (!isManualTransition()) {
            String[] args = { "Cannot set output activity names. This task's transition is defined as manual." };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }

        // Passing null clears the choice, which makes isManualTransitionDataSet() false for the
        // repeat path.
        if (activities == null)
            m_nextActivities = null;
        else {
            int nCount = activities.getCount();
            List guidList = new ArrayList(nCount);
            for (int i = 0; i < nCount; i++) {
                // Each entry is kept as its toString() text and resolved again through the helper
                // during conversion below.
                String guid = activities.get(i).toString();
                guidList.add(guid);
            }
            m_nextActivities = guidList;
        }

        // convert to port names right away
        convertNextActivityNamesToPortNames();
    }

    protected List getNextActivities() {
        return m_nextActivities;
    }

    public boolean isDelegable() throws DfException {
        // Computed once with the same session handling as isRepeatable; performer_flag values 1
        // and 3 allow delegation outright.
        if (m_bDelegable == null) {
            int performerType = getActivity().getInt("performer_flag");
            IDfSession session = null;
            try {
                session = getSessionManager().getSession(getDocbaseName());
                String userName = session.getLoginUserName();
                IDfUser user = session.getUser(userName);
                boolean bSuperUser = user.isSuperUser() || user.isSystemAdmin();

                String superName = getWorkflow().getSupervisorName();
                boolean bIsSuper;
                IDfUser superUser = session.getUser(superName);
                if (superUser.isGroup()) {
                    IDfGroup group = session.getGroup(superName);
                    bIsSuper = group.isUserInGroup(userName);
                } else
                    bIsSuper = superName.equals(userName);
                // Delegable if the activity's performer_flag is 1 or 3, or the login user has
                // admin rights, or is (or belongs to) the supervisor. Example: performer_flag 2
                // and a plain user who is not the supervisor gives FALSE.
                m_bDelegable = ((performerType == 1) || (performerType == 3) || bSuperUser || bIsSuper) ? Boolean.TRUE
                        : Boolean.FALSE;
            } finally {
                if (session != null)
                    getSessionManager().release(session);
            }
        }
        return m_bDelegable;
    }

    public boolean isSignOffRequired() throws DfException {
        if (m_bSignOffRequired == null) {
            // Read from the workitem's r_sign_off_req once; later changes on the server are not
            // seen by this object.
            m_bSignOffRequired = getWorkitem().getBoolean("r_sign_off_req") ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_bSignOffRequired;
    }

    public boolean isDistributionListTask() throws DfException {
        if (m_bDistributionListTask == null) {
            String specialApp = getProcess().getString("a_special_app");
            // Any a_special_app starting with "distribution" counts, so both "distribution2" and
            // "distribution3" give TRUE; a null value gives FALSE.
            m_bDistributionListTask = ((specialApp != null) && specialApp.startsWith("distribution")) ? Boolean.TRUE
                    : Boolean.FALSE;
        }

        return m_bDistributionListTask;
    }

    public void setSignoffPassword(String password) throws DfException {
        // A password can only be recorded on a task that requires signoff; it is used later by
        // commitSignOffPassword.
        if (!isSignOffRequired()) {
            String[] args = { "Cannot set signoff password. This task does not require signoff." };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        m_signoffPassword = password;
    }

    public boolean isGroupOwned() throws DfException {
        // Only whether the performer name is a group is cached; the task-state check below is made
        // on every call.
        if (m_bGroupOwned == null) {
            String owner = getWorkitem().getPerformerName();
            IDfSession session = null;
            try {
                session = getSessionManager().getSession(getDocbaseName());
                IDfUser user = session.getUser(owner);
                m_bGroupOwned = user.isGroup() ? Boolean.TRUE : Boolean.FALSE;
            } finally {
                if (session != null)
                    getSessionManager().release(session);
            }
        }
        // A task whose state is 1 is reported as not group-owned even when the performer is a
        // group.
        return ((getTaskState() == 1) ? false : m_bGroupOwned);
    }

    protected String getSignoffPassword() {
        return m_signoffPassword;
    }

    public boolean isFailedAutoTask() throws DfException {
        if (m_bFailedAutoTask == null) {
            IDfTypedObject witem = getWorkitem();
            // Both the auto method id and the queue item id on the workitem must be non-null to
            // count as a failed automatic task.
            m_bFailedAutoTask = (!(witem.getId("r_auto_method_id").isNull()) && !(witem.getId("r_queue_item_id").isNull())) ? Boolean.TRUE
                    : Boolean.FALSE;
        }
        return m_bFailedAutoTask;
    }

    public void setRerunMethod(boolean rerun) throws DfException {
        // Rerun can only be chosen for a failed automatic task; it then switches completion from
        // completeEx to a restart.
        if (!isFailedAutoTask()) {
            String[] args = { "Cannot set rerun method. This is not an automatic task." };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        m_bRerunMethod = rerun;
    }

    protected boolean getRerunMethod() {
        return m_bRerunMethod;
    }

    public boolean isManualTransition() throws DfException {
        if (m_bManualTransition == null) {
            // Manual transition means the activity's transition_type equals 1; other values leave
            // next-activity selection disabled.
            m_bManualTransition = (getActivity().getInt("transition_type") == 1) ? Boolean.TRUE : Boolean.FALSE;
        }
        return m_bManualTransition;
    }

    public void setDelegateUser(String user) throws DfException {
        // A delegate can only be named on a delegable task; a non-null name later sends completion
        // down the delegation path.
        if (!isDelegable()) {
            String[] args = { "Cannot set delegate user name. This task is not delegable." };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        m_delegateUserName = user;
    }

    protected String getDelegateUser() {
        return m_delegateUserName;
    }

    public void acquire() throws DfException {
        // On success the task is re-fetched so cached attribute values show the acquired state.
        try {
            getWorkitem().acquire();
            fetch();
        } catch (DfException e) {
            String excMsg = e.getMessage();
            // If the workitem is not acquirable because of the groupcache -
            // retry once after explicitly flushing the groupcache.
            if ((excMsg != null) && (excMsg.indexOf("DM_WORKFLOW_E_NO_ACCESS") >= 0)) {
                IDfSession session = null;
                try {
                    session = getSessionManager().getSession(getDocbaseName());
                    session.flush("groupcache", null);
                    getWorkitem().acquire();
                    fetch();
                } finally {
                    if (session != null)
                        getSessionManager().release(session);
                }
            } else
                throw e;
        }
    }

    /**
     * Returns the current value of runtime state associated with the underlying
     * workitem.
     * 
     * @return one of runtime state values of workitems as defined by
     *         <code>DFC_WORKITEM_STATE_DORMANT</code>,
     *         <code>DFC_WORKITEM_STATE_ACQUIRED</code>,
     *         <code>DFC_WORKITEM_STATE_FINISHED</code>,
     *         <code>DFC_WORKITEM_STATE_PAUSED</code> or
     *         <code>DFC_WORKITEM_STATE_UNDER_REVISION</code>
     * @throws DfException
     */
    public int getRuntimeState() throws DfException {
        // Read from the workitem on every call, unlike the cached flags.
        return getWorkitem().getInt("r_runtime_state");
    }

    public IWorkflowTaskAttachment getAttachment(String attachName) throws DfException {
        // Returns null when no package with that name exists; the lookup is built on first use.
        return (IWorkflowTaskAttachment) (getAttachmentsLookup().get(attachName));
    }

    public IDfList getAttachments() throws DfException {
        // Collects every attachment, attached and missing alike; the order follows the HashMap and
        // is not defined.
        DfList result = new DfList(1024);
        Iterator it = getAttachmentsLookup().values().iterator();
        while (it.hasNext()) {
            result.append(it.next());
        }
        return result;
    }

    public IDfList getAttachments(int attachStatus) throws DfException {
        DfList result = new DfList(1024);
        Iterator it = getAttachmentsLookup().values().iterator();
        while (it.hasNext()) {
            IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) it.next();
            // Keeps attachments whose status bits all lie inside the mask. Example: mask 3 keeps
            // status 2 (2 & 3 = 2) but drops status 4 (4 & 3 = 0).
            if ((attachment.getStatus() & attachStatus) == attachment.getStatus())
                result.append(attachment);
        }
        return result;
    }

    public void setReturnValue(int returnValue) throws DfException {
        // Stored only; it has an effect just for failed automatic tasks that are not rerun.
        m_iReturnValue = returnValue;
    }

    protected int getReturnValue() {
        return m_iReturnValue;
    }

    public void setTaskRepeaters(IDfList repeaters) throws DfException {
        // Repeaters can only be recorded on a repeatable task; null clears them and turns off the
        // repeat path.
        if (!isRepeatable()) {
            String[] args = { "Cannot set repeater names. This task is not repeatable." };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        }
        if (repeaters == null)
            m_taskRepeaters = null;
        else {
            int taskRepeatersCount = repeaters.getCount();
            List taskRepeatersList = new ArrayList(taskRepeatersCount);
            for (int i = 0; i < taskRepeatersCount; i++) {
                // Each entry is stored as its toString() text; repeat() later quotes each name
                // before sending it.
                String taskRepeater = repeaters.get(i).toString();
                taskRepeatersList.add(taskRepeater);
            }
            m_taskRepeaters = taskRepeatersList;
        }
    }

    protected List getTaskRepeaters() {
        return m_taskRepeaters;
    }

    /**
     * @return queue item stamp, id identifies queue item underlying workflow
     *         task
     * @exception DfException
     */
    public IDfId getQueueItemId() throws DfException {
        // The stamp is the queue item id in queue item mode, or the workitem's queue item id
        // otherwise (see getStamp).
        return getStamp();
    }

    public IDfId getProcessId() throws DfException {
        // Both ids come from loaded objects held by this task, not from a fresh query.
        return m_perfImpl.getProcess().getObjectId();
    }

    public IDfId getActivityId() throws DfException {
        return m_activityObj.getObjectId();
    }

    public void completeTask() throws DfException {
        // The pre-complete phase commits signoff and transition data; it must run first so the
        // workitem has them when the completion call is made.
        preCompleteTaskHelper();
        completeTaskHelper();
    }

    /**
     * Picks one pre-step: failed auto task, then repeatable with repeaters set, then any task not
     * about to be delegated; a task being delegated gets no pre-step.
     */
    protected void preCompleteTaskHelper() throws DfException {
        IDfSession session = null;
        try {
            session = getSessionManager().getSession(getDocbaseName());

            if (isFailedAutoTask()) {
                // Restarts the failed workflow and may acquire its workitem before
                // completeFailedAutoTask runs.
                preCompleteFailedAutoTask(session);
            } else if (isRepeatable() && isRepeatableDataSet())
                preCompleteRepeatableTask(session);
            else if (!(isDelegable() && isDelegableDataSet()))
                preCompleteRegularTask(session);
        } finally {
            if (session != null)
                getSessionManager().release(session);
        }
    }

    /**
     * Picks one completion path: failed auto task, then delegation, then repeat, then regular
     * completion; note delegation is tested before repeat here, while the pre-step tests repeat
     * first.
     */
    protected void completeTaskHelper() throws DfException {
        IDfSession session = null;
        try {
            session = getSessionManager().getSession(getDocbaseName());
            if (isFailedAutoTask())
                completeFailedAutoTask(session);
            else if (isDelegable() && isDelegableDataSet())
                completeDelegableTask(session);
            else if (isRepeatable() && isRepeatableDataSet())
                completeRepeatableTask(session);
            else
                completeRegularTask(session);

            // delete source side queue item if cross-repository routing:
            // If the source docbase is not the same as home docbase for
            // the task, then it is assumed to be created through cross-docbase
            // routing, and we will delete the source side queue item.
            if (m_homeDocbaseQueueItemId != null) {
                try {
                    String homeDocbaseName = DfcUtil.getClient().getDocbaseNameFromId(m_homeDocbaseQueueItemId);
                    IDfQueueItem homeQueueItem = (IDfQueueItem) session.getObject(m_homeDocbaseQueueItemId);
                    String srcDocbaseName = homeQueueItem.getSourceDocbase();
                    // Only a queue item whose source repository is non-empty and differs from the
                    // repository named in its id is flagged; a local one is left alone.
                    if ((srcDocbaseName != null) && (srcDocbaseName.length() > 0)) {
                        if (!(srcDocbaseName.equals(homeDocbaseName))) {
                            // Make sure this queue item is not in closed state.
                            String state = homeQueueItem.getString("task_state");
                            // A finished queue item is not touched; any other state gets
                            // delete_flag set and is saved.
                            if (!(state.equals("finished"))) {
                                homeQueueItem.setBoolean("delete_flag", true);
                                homeQueueItem.save();
                            }
                        }
                    }
                } catch (DfException dfce) {
                    // errors while cleaning up the source side queue item are ignored
                }
            }

            // Reached only if the chosen path did not throw, because each failing path rethrows
            // after setting its own status code.
            setCompleteErrStatus(0);
        } finally {
            if (session != null)
                getSessionManager().release(session);
        }
    }

    public int getCompleteErrStatus() {
        // -1 means completion has not been attempted or is still running; 0 means success.
        return m_completeErrStatus;
    }

    protected void setCompleteErrStatus(int errStatus) {
        m_completeErrStatus = errStatus;
    }

    public IDfList getNextForwardPortNames() throws DfException {
        // Port names come from the cached forward port list, which is built on first call.
        return WfUtil.dfList(getNextForwardPorts(), 2);
    }

    protected List getNextForwardPorts() throws DfException {
        if (m_forwardPortList == null) {
            // When the ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD resource is absent the flag is true;
            // otherwise only a value equal to "true", ignoring case, enables it.
            boolean allowNextActForSequential = false;
            // A resource flag allows sequential activities to forward to
            // the next activities before the last performer.
            m_forwardPortList = new LinkedList();
            m_forwardActivitiesList = new ArrayList();
            String enableNextActForSequential = InboxResources.getString("ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD");
            if (enableNextActForSequential == null)
                // default flag is true
                allowNextActForSequential = true;
            else
                allowNextActForSequential = enableNextActForSequential.equalsIgnoreCase("true");
            // Only the sequential (empty-name) port is offered for a distribution3 task whose
            // performer is not last, or for a sequential task not at its last performer when the
            // flag is off.
            if ((getProcess().getString("a_special_app").equalsIgnoreCase("distribution3") && (!isLastPerformerOfActivity()))
                    || ((isSequentialActivity()) && (!isLastPerformerOfActivity()) && !allowNextActForSequential)) {
                m_forwardPortList.add(SEQUENTIAL_PORT_NAME);
                m_forwardActivitiesList.add(getActivity());
            } else {
                // Otherwise the INPUT-type ports of outgoing links are listed; a sequential task
                // not at its last performer also keeps the sequential port. Example: 3 performers,
                // 1 done, flag on, gives the link ports plus "".
                getNextPortNames(m_forwardPortList, "INPUT", m_forwardActivitiesList);
                if ((isSequentialActivity()) && (!isLastPerformerOfActivity())) {
                    m_forwardPortList.add(SEQUENTIAL_PORT_NAME);
                    m_forwardActivitiesList.add(getActivity());
                }
            }
        }
        return m_forwardPortList;
    }

    public IDfList getNextRejectPortNames() throws DfException {
        return WfUtil.dfList(getNextRejectPorts(), 2);
    }

    protected List getNextRejectPorts() throws DfException {
        // Built once from links whose destination port is of type REVERT; the matching activities
        // go into m_rejectActivitiesList.
        if (m_rejectPortList == null) {
            m_rejectPortList = new LinkedList();
            m_rejectActivitiesList = new ArrayList();
            getNextPortNames(m_rejectPortList, "REVERT", m_rejectActivitiesList);
        }
        return m_rejectPortList;
    }

    public IPerformerAssignment getPerformerAssignmentByActivityName(String activName) throws DfException {
        return m_perfImpl.getPerformerAssignmentByActivityName(activName);
    }

    /**
     * For a sequential activity, a list containing the empty sequential port name is ignored and
     * the previous choice stays; any other list replaces it as given, null included.
     */
    public void setNextActivitiesByPortNames(IDfList names) throws DfException {
        // For sequential activities, a list holding SEQUENTIAL_PORT_NAME
        // is ignored.
        if (!isSequentialActivity() || (names.findStringIndex(SEQUENTIAL_PORT_NAME) < 0))
            m_nextActivitiesPortNames = names;
        else
            return;
    }

    protected IDfList getNextActivitiesByPortNames() throws DfException {
        return m_nextActivitiesPortNames;
    }

    public boolean isSequentialActivity() throws DfException {
        // Sequential activities are those whose performer_type equals 9; this check drives many of
        // the forward and reject rules.
        return (getActivity().getInt("performer_type") == 9);
    }

    /**
     * Looks for a link from the current activity back to itself whose destination port is of type
     * REVERT.
     */
    public boolean hasSelfRejectLink() throws DfException {
        boolean bOK = false;

        IDfTypedObject wfObj = getProcess();
        IDfTypedObject actObj = getActivity();
        final String actName = getActivityName();
        int iLinkNum = wfObj.getValueCount("r_link_name");
        // find links in which source and destination activities
        // are the same
        for (int i = 0; i < iLinkNum; i++) {
            String srcActName = wfObj.getRepeatingString("r_link_src_act", i);
            String destActName = wfObj.getRepeatingString("r_link_dest_act", i);
            // Only links whose source and destination are both the current activity are examined.
            if (actName.equals(srcActName) && actName.equals(destActName)) {
                // must be a revert link, i.e.
                String destPortName = wfObj.getRepeatingString("r_link_dest_port", i);
                // The port type is taken from the activity object at the index of the link's
                // destination port name.
                int iport = actObj.findString("r_port_name", destPortName);
                String sType = actObj.getRepeatingString("r_port_type", iport);
                if (sType.equalsIgnoreCase("REVERT")) {
                    bOK = true;
                    break;
                }
            }
        }
        return bOK;
    }

    public boolean isFirstPerformerOfActivity() throws DfException {
        boolean bOK = false;

        // Non-sequential activities always answer false.
        if (isSequentialActivity()) {
            IDfWorkflow workflowObj = getWorkflow();
            // The workflow's entry for this activity's act sequence number is found first; the
            // task is first when no workitem of that entry has completed yet.
            bOK = (workflowObj.getCompleteWitem(workflowObj.findInt("r_act_seqno", getWorkitem().getActSeqno())) == 0);
        }
        return bOK;
    }

    public boolean isLastPerformerOfActivity() throws DfException {
        boolean bOK = false;
        if (isSequentialActivity()) {
            IDfWorkflow workflowObj = getWorkflow();
            int index = workflowObj.findInt("r_act_seqno", getWorkitem().getActSeqno());
            // Last when all but one workitem of the entry have completed. Example: total 4,
            // completed 3, gives 4 - 1 == 3, so true; completed 2 gives false.
            bOK = ((workflowObj.getTotalWitem(index) - 1) == (workflowObj.getCompleteWitem(index)));
        }
        return bOK;
    }

    public String getLaunchImmediatePackageName() throws DfException {
        IDfTypedObject act = getActivity();
        // The auto-load package is only read from activities of the extended type whose class
        // exposes getAutoLoadPackage.
        if (act instanceof IDfActivityEx) {
            IDfActivityEx actEx = (IDfActivityEx) act;
            try {
                Class actClass = Class.forName("com.seldevia.bpm.IDfActivityEx");
                // getMethod throws when the method is missing; the catch below then falls back to
                // a_status.
                Method method = actClass.getMethod("getAutoLoadPackage", new Class[] {});

                if (method != null)
                    return ((IDfActivityEx) act).getAutoLoadPackage();
            } catch (Exception e) {
                // fall back to a_status from activity object
            }
        }
        // Fallback for plain activities and for any failure above: the activity's a_status value.
        return (getActivity().getString("a_status"));

    }

    // *********************************************
    // * Special Util Methods for Interface Methods *
    // *********************************************
    /**
     * @return activity type, the process' <code>r_act_type</code> value of the
     *         current activity
     */
    private int getActivityType() throws DfException {
        IDfTypedObject wfObj = getProcess();
        int actIndex = wfObj.findString("r_act_name", getActivityName());
        return wfObj.getRepeatingInt("r_act_type", actIndex);
    }

    public boolean isEndActivity() throws DfException {
        return (getActivityType() == 2);
    }

    public boolean isStartActivity() throws DfException {
        return (getActivityType() == 1);
    }

    public boolean isExceptionActivity() throws DfException {
        return (getActivityType() == 3);
    }

    /**
     * Sets the user time spent (in minutes) to complete the task. Following are
     * the semantics:
     * <ul>
     * <li>Applies only if workflow attachments is supported.</li>
     * <li>This is in addition (does not override) to any server (system)
     * computed value provided on completion.</li>
     * <li>If no user cost has been set, a user cost of 0 is used.</li>
     * </ul>
     * 
     * @see #completeTask()
     */
    public void setUserTime(int minutes) throws DfException {
        // Ignored when workflow attachments are not supported; otherwise a missing cost is set to
        // 0 so completeEx2 always gets both values.
        if (isWfAttachmentSupported()) {
            m_userTime = new Integer(minutes);
            if (m_userCost == null)
                m_userCost = new Double(0);
        }
    }

    public Integer getUserTime() throws DfException {
        return m_userTime;
    }

    /**
     * Sets the user (user specified value in addition to the system computed
     * value, if applicable) cost of this workflow task. Following are the
     * semantics:
     * <ul>
     * <li>Applies only if workflow attachments is supported.</li>
     * <li>This is in addition to any server (system) computed value provided on
     * completion.</li>
     * <li>If no user time has been set, a user time of 0 is used.</li>
     * </ul>
     * 
     * @see #completeTask()
     */
    public void setUserCost(double cost) throws DfException {
        // Ignored when workflow attachments are not supported; otherwise a missing time is set to
        // 0, mirroring setUserTime.
        if (isWfAttachmentSupported()) {
            m_userCost = new Double(cost);
            if (m_userTime == null)
                m_userTime = new Integer(0);
        }
    }

    public Double getUserCost() throws DfException {
        return m_userCost;
    }

    /**
     * Checks if work flow attachment is supported by this task.
     * 
     * @return true if workflow attachments is supported, false otherwise
     */
    protected boolean isWfAttachmentSupported() throws DfException {
        // The support check runs once per task object; its result is kept in
        // m_isWfAttachmentSupported.
        if (m_isWfAttachmentSupported == null)
            m_isWfAttachmentSupported = new Boolean(WfUtil.isWfAttachmentSupported(getSessionManager(),
                    getDocbaseName()));
        return ((Boolean) m_isWfAttachmentSupported).booleanValue();
    }

    /**
     * Returns true if the task supports workflow queue features; this is the
     * same as workflow attachment support.
     * 
     * @return true if the task will support at least one of the workflow queue
     *         feature
     * 
     * @throws DfException
     */
    protected boolean isWorkQueueSupported() throws DfException {
        // Work queue support is decided by exactly the same cached check as attachments.
        return (isWfAttachmentSupported());
    }

    /**
     * @see IWorkflowTask#getWorkflowAttachments()
     */
    public IDfList getWorkflowAttachments() throws DfException {
        // Returns an empty list without touching the workitem when attachments are not supported.
        IDfList wfAttachments = DfcUtil.getList(1024);
        if (!isWfAttachmentSupported())
            return wfAttachments;

        IDfCollection collection = getWorkitem().getAttachments();
        try {
            while (collection.next())
                wfAttachments.append(collection.getTypedObject());
        } finally {
            // The collection is closed even if reading a row throws.
            WfUtil.closeCollection(collection);
        }
        return wfAttachments;
    }

    /**
     * @see IWorkflowTask#addWorkflowAttachment(String, IDfId)
     */
    public IDfId addWorkflowAttachment(String typeName, IDfId attachmentId) throws DfException {
        // Both add and remove act on the workitem at once, unlike the other changes, which wait
        // for completeTask.
        return getWorkitem().addAttachment(typeName, attachmentId);
    }

    /**
     * @see IWorkflowTask#removeWorkflowAttachment(IDfId)
     */
    public void removeWorkflowAttachment(IDfId workflowAttachId) throws DfException {
        getWorkitem().removeAttachment(workflowAttachId);
    }

    // ****************************************************
    // * Override fetch operations for work item based tasks *
    // ****************************************************
    public IDfTime getDateSent() throws DfException {
        // From here on, each getter defers to the queue item when there is one and otherwise
        // answers from the workitem or with a fixed value.
        if (hasQueueItem())
            return super.getDateSent();

        return getWorkitem().getCreationDate();
    }

    public IDfTime getDueDate() throws DfException {
        if (hasQueueItem())
            return super.getDueDate();

        return getWorkitem().getDueDate();
    }

    public IDfId getItemId() throws DfException {
        if (hasQueueItem())
            return super.getItemId();

        return getWorkitemId();
    }

    public IDfId getStamp() throws DfException {
        if (hasQueueItem())
            return super.getStamp();

        return getWorkitem().getQueueItemId();
    }

    public int getPriority() throws DfException {
        if (hasQueueItem())
            return super.getPriority();

        return getWorkitem().getPriority();
    }

    public String getSentBy() throws DfException {
        if (hasQueueItem())
            return super.getSentBy();

        // No sender is known without a queue item, so null is returned.
        return null;
    }

    public String getTaskName() throws DfException {
        if (hasQueueItem())
            return super.getTaskName();

        // Without a queue item the task's name is the current activity name.
        return getActivityName();
    }

    public int getTaskState() throws DfException {
        if (hasQueueItem())
            return super.getTaskState();

        return getWorkitem().getRuntimeState();
    }

    public int getType() throws DfException {
        if (hasQueueItem())
            return super.getType();

        // Without a queue item the type is always 4, which also lets assertIsWorkflowTask pass in
        // initObjects.
        return 4;
    }

    public boolean isOfType(int inboxType) throws DfException {
        if (hasQueueItem())
            return super.isOfType(inboxType);

        // Tested as a bit mask. Example: inboxType 5 gives 5 & 4 = 4, so true; inboxType 3 gives
        // 0, so false.
        return ((inboxType & 4) == 4);
    }

    public int getWorkflowTaskType() throws DfException {
        if (hasQueueItem())
            return super.getWorkflowTaskType();

        // No workflow task type is available without a queue item, so -1 is returned.
        return -1;
    }

    public IDfId getWorkflowId() throws DfException {
        if (hasQueueItem())
            return super.getWorkflowId();

        return getWorkitem().getWorkflowId();
    }

    public String getPerformerName() throws DfException {
        if (hasQueueItem())
            return super.getPerformerName();

        return getWorkitem().getPerformerName();
    }

    /**
     * The generic attribute accessors that follow only work on a queue item; in workitem-only mode
     * each throws DM_DFC_E_NOT_SUPPORTED.
     */
    public void setRepeatingInt(String attrName, int i, int value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingInt(attrName, i, value);
    }

    public IDfId getId(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getId(attrName);
    }

    public int getAttrCount() throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getAttrCount();
    }

    public IDfSession getSession() {
        // Unlike the attribute accessors, this returns null instead of throwing when there is no
        // queue item.
        if (!hasQueueItem())
            return null;

        return super.getSession();
    }

    public void setRepeatingDouble(String attrName, int i, double value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingDouble(attrName, i, value);
    }

    public void insertDouble(String attrName, int i, double value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertDouble(attrName, i, value);
    }

    public String getString(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getString(attrName);
    }

    public IDfId getObjectId() throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getObjectId();
    }

    public int getValueCount(String name) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getValueCount(name);
    }

    public void setId(String attrName, IDfId value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setId(attrName, value);
    }

    public void appendBoolean(String attrName, boolean value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendBoolean(attrName, value);
    }

    public IDfTime getRepeatingTime(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingTime(attrName, i);
    }

    public void setRepeatingString(String attrName, int i, String value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingString(attrName, i, value);
    }

    public void appendDouble(String attrName, double value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendDouble(attrName, value);
    }

    public int findId(String attrName, IDfId value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findId(attrName, value);
    }

    public void setNull(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setNull(attrName);
    }

    public int getInt(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getInt(attrName);
    }

    public long getLong(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getLong(attrName);
    }

    public double getRepeatingDouble(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingDouble(attrName, i);
    }

    public int getRepeatingInt(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingInt(attrName, i);
    }

    public long getRepeatingLong(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingLong(attrName, i);
    }

    public void setDouble(String attrName, double value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setDouble(attrName, value);
    }

    public Enumeration enumAttrs() throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.enumAttrs();
    }

    public void appendInt(String attrName, int value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendInt(attrName, value);
    }

    public void truncate(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.truncate(attrName, i);
    }

    public void insertInt(String attrName, int i, int value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertInt(attrName, i, value);
    }

    public boolean getBoolean(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getBoolean(attrName);
    }

    public void insertBoolean(String attrName, int i, boolean value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertBoolean(attrName, i, value);
    }

    public IDfValue getValue(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getValue(attrName);
    }

    public double getDouble(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getDouble(attrName);
    }

    public IDfValue getValueAt(int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getValueAt(i);
    }

    public boolean isNull(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.isNull(attrName);
    }

    public IDfValue getRepeatingValue(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingValue(attrName, i);
    }

    public int findInt(String attrName, int value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findInt(attrName, value);
    }

    public void setValue(String attrName, IDfValue value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setValue(attrName, value);
    }

    public int getAttrDataType(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getAttrDataType(attrName);
    }

    public void setTime(String attrName, IDfTime value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setTime(attrName, value);
    }

    public void removeAll(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.removeAll(attrName);
    }

    public int findTime(String attrName, IDfTime value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findTime(attrName, value);
    }

    public void setInt(String attrName, int value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setInt(attrName, value);
    }

    public void appendString(String attrName, String value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendString(attrName, value);
    }

    public int findBoolean(String attrName, boolean value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findBoolean(attrName, value);
    }

    public boolean hasAttr(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.hasAttr(attrName);
    }

    public void setRepeatingId(String attrName, int i, IDfId value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingId(attrName, i, value);
    }

    public String dump() throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.dump();
    }

    public IDfId getRepeatingId(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingId(attrName, i);
    }

    public int findDouble(String attrName, double value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findDouble(attrName, value);
    }

    public void setString(String attrName, String value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setString(attrName, value);
    }

    public void insertValue(String attrName, int i, IDfValue value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertValue(attrName, i, value);
    }

    public void insertString(String attrName, int i, String value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertString(attrName, i, value);
    }

    public String getAllRepeatingStrings(String attrName, String delim) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getAllRepeatingStrings(attrName, delim);
    }

    public int findAttrIndex(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findAttrIndex(attrName);
    }

    public void setRepeatingBoolean(String attrName, int i, boolean value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingBoolean(attrName, i, value);
    }

    public int findValue(String attrName, IDfValue value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findValue(attrName, value);
    }

    public IDfTime getTime(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getTime(attrName);
    }

    public void setRepeatingTime(String attrName, int i, IDfTime value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingTime(attrName, i, value);
    }

    public void appendTime(String attrName, IDfTime value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendTime(attrName, value);
    }

    public void appendId(String attrName, IDfId value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendId(attrName, value);
    }

    public void setBoolean(String attrName, boolean value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setBoolean(attrName, value);
    }

    public void remove(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.remove(attrName, i);
    }

    public void insertTime(String attrName, int i, IDfTime value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertTime(attrName, i, value);
    }

    public boolean getRepeatingBoolean(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingBoolean(attrName, i);
    }

    public IDfAttr getAttr(int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getAttr(i);
    }

    public void insertId(String attrName, int i, IDfId value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.insertId(attrName, i, value);
    }

    public void appendValue(String attrName, IDfValue value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.appendValue(attrName, value);
    }

    public String getRepeatingString(String attrName, int i) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.getRepeatingString(attrName, i);
    }

    public void setRepeatingValue(String attrName, int i, IDfValue value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        super.setRepeatingValue(attrName, i, value);
    }

    public boolean isAttrRepeating(String attrName) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.isAttrRepeating(attrName);
    }

    public int findString(String attrName, String value) throws DfException {
        if (!hasQueueItem())
            throw new DfException("DM_DFC_E_NOT_SUPPORTED");

        return super.findString(attrName, value);
    }

    public IDfId getRouterId() throws DfException {
        // Without a queue item the workflow id of the workitem stands in as the router id.
        if (!hasQueueItem())
            return getWorkitem().getWorkflowId();

        return super.getRouterId();
    }

    protected void fetch() throws DfException {
        // In queue item mode both the queue item and the workitem are re-fetched; otherwise only
        // the workitem.
        if (hasQueueItem())
            super.fetch();

        getWorkitem().fetch(null);
    }

    protected void reInit() {
        // Only queue-item-backed tasks have superclass state to reinitialise.
        if (!hasQueueItem())
            return;
        super.reInit();
    }

    public IDfId getFormTemplateId(String hostType) throws DfException {
        // The form template query runs on each of these three calls before the cached answer is
        // read.
        m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());

        return m_pkgFormInfo.getFormTemplateId(hostType);
    }

    public String getFormTemplateName(String pkgType) throws DfException {
        m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());

        return m_pkgFormInfo.getFormTemplateName(pkgType);
    }

    public boolean isFormForProperties(String hostType) throws DfException {
        m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());

        return m_pkgFormInfo.isFormForProperties(hostType);
    }

    // *************************************
    // * Protected Methods *
    // *************************************
    protected IDfTypedObject getActivity() throws DfException {
        // Returns the activity loaded in initObjects or refresh().
        return m_activityObj;
    }

    /**
     * @throws DfException
     * @see com.seldevia.services.workflow.inbox.WorkflowTask#getActivity
     */
    protected IDfWorkflow getWorkflow() throws DfException {
        return m_perfImpl.getWorkflow();
    }

    /**
     * @throws DfException
     * @see com.seldevia.services.workflow.inbox.WorkflowTask#getActivity
     */
    protected IDfWorkitem getWorkitem() throws DfException {
        // Workitem-only mode returns the given workitem; queue item mode asks the helper, which
        // must already exist.
        if (!hasQueueItem())
            return m_witem;

        return m_perfImpl.getWorkitem();
    }

    protected IDfId getWorkitemId() throws DfException {
        return getWorkitem().getObjectId();
    }

    /**
     * @throws DfException
     * @see com.seldevia.services.workflow.inbox.WorkflowTask#getActivity
     */
    protected IDfTypedObject getProcess() throws DfException {
        return m_perfImpl.getProcess();
    }

    /**
     * Get a lookup containing all the attachment package names and their
     * attachment objects.
     */
    protected Map getAttachmentsLookup() throws DfException {
        // Builds the lookup on first use, so the first call reads the workitem's packages.
        initAttachmentInfo();
        return m_attachments;
    }

    /**
     * @throws DfException
     * @see com.seldevia.services.workflow.inbox.WorkflowTask#getActivity
     */
    protected void refresh() throws DfException {
        // The helper's objects are refreshed first, so getWorkitem() below already reads the
        // current activity definition id.
        m_perfImpl.refresh();

        IDfSession session = null;
        IDfSessionManager sMgr = getSessionManager();
        try {
            session = sMgr.getSession(getDocbaseName());
            m_activityObj = (IDfActivity) (session.getObject(getWorkitem().getId("r_act_def_id")));

        } finally {
            if (session != null)
                getSessionManager().release(session);
        }
    }

    // *************************************
    // * Protected "Complete Task" Methods *
    // *************************************
    protected void preCompleteFailedAutoTask(IDfSession session) throws DfException {
        try {
            // rely on the trapped instance attribute within the failure task,
            // and not
            // on the containing process, since the latter might have aborted
            // ever
            // since the former has been scheduled.
            int taskNum = getInt("task_number");
            // Unless a rerun was chosen, the workflow is restarted before completion; task_number
            // is read from the task, not from the process.
            if (!(getRerunMethod())) {
                // Restart the workflow before calling complete on the
                // workitem.
                restart(session, getWorkflowId(), taskNum);
                // acquire the restarted workitem if it is still dormant
                if (getRuntimeState() == 0)
                    acquire();
            }
        } catch (DfException e) {
            // Status 5 marks a failed-auto-task failure, in both the pre-step and the completion
            // step.
            setCompleteErrStatus(5);
            throw e;
        }
    }

    protected void completeFailedAutoTask(IDfSession session) throws DfException {
        try {
            // rely on the trapped instance attribute within the failure task,
            // and not
            // on the containing process, since the latter might have aborted
            // ever
            // since the former has been scheduled.
            int taskNum = getInt("task_number");
            // Without rerun the workitem is completed with the stored return value; with rerun the
            // workflow is restarted, where restart() passes taskRestart false.
            if (!(getRerunMethod()))
                completeEx(session, getReturnValue(), null, null);
            else
                restart(session, getWorkflowId(), taskNum);
        } catch (DfException e) {
            setCompleteErrStatus(5);
            throw e;
        }
    }

    protected void completeDelegableTask(IDfSession session) throws DfException {
        // Delegating and signing off cannot be combined; this check runs before any change is
        // made.
        if (isSignOffDataSet()) {
            String[] args = { "Cannot signoff on delegating task." };
            throw new DfException("DM_DFC_E_UNDEFINED", args);
        }

        try {
            delegateTask(session, getDelegateUser());
        } catch (DfException e) {
            // Status 6 marks a delegation failure.
            setCompleteErrStatus(6);
            throw e;
        }
    }

    protected void preCompleteRepeatableTask(IDfSession session) throws DfException {
        // Signoff is committed only when required, and commitSignOffPassword skips it when no
        // password was set.
        if (isSignOffRequired())
            commitSignOffPassword(session);

        // Unlike the regular path, a repeatable task only commits a transition when next
        // activities were actually chosen.
        if (isManualTransition() && isManualTransitionDataSet())
            commitManualTransition(session);
    }

    protected void completeRepeatableTask(IDfSession session) throws DfException {
        try {
            // Repeaters are added first, then the workitem is completed; status 7 covers a failure
            // of either call.
            repeat(session, WfUtil.dfList(getTaskRepeaters()));
            complete(session);
        } catch (DfException e) {
            setCompleteErrStatus(7);
            throw e;
        }
    }

    protected void preCompleteRegularTask(IDfSession session) throws DfException {
        if (isSignOffRequired())
            commitSignOffPassword(session);

        // A regular manual-transition task always commits its output ports, passing whatever list
        // is currently stored, null included.
        if (isManualTransition())
            commitManualTransition(session);
    }

    protected void completeRegularTask(IDfSession session) throws DfException {
        try {
            complete(session);
        } catch (DfException e) {
            // Status 1 marks a failure of regular completion.
            setCompleteErrStatus(1);
            throw e;
        }
    }

    // *************************************
    // * Protected "Commit Data" Methods *
    // *************************************

    private boolean isManualTransitionDataSet() {
        // These helpers tell, by non-null fields, whether the caller supplied data for each path.
        return (getNextActivities() != null);
    }

    private boolean isRepeatableDataSet() {
        return (getTaskRepeaters() != null);
    }

    private boolean isDelegableDataSet() {
        return (getDelegateUser() != null);
    }

    private boolean isSignOffDataSet() {
        return (getSignoffPassword() != null);
    }

    protected void commitManualTransition(IDfSession session) throws DfException {
        try {
            // first, we get either names or activity references from the
            // task-specific list
            IDfList nextActivities = getNextActivitiesByPortNames();

            // For sequential activities the output is left unset when no list exists or when the
            // list holds the sequential port.
            if (isSequentialActivity()) {
                // for sequential activities the output is only set if the
                // list exists and does not hold the sequential port
                if (nextActivities != null) {
                    if (nextActivities.findStringIndex(SEQUENTIAL_PORT_NAME) < 0)
                        setOutput(session, nextActivities);
                    else
                        return;
                }
            } else
                setOutput(session, nextActivities);
        } catch (DfException e) {
            // Status 2 marks a failure while writing the transition.
            setCompleteErrStatus(2);
            throw e;
        }
    }

    protected void commitSignOffPassword(IDfSession session) throws DfException {
        try {
            if (getSignoffPassword() != null) {
                String osName = null;
                // The name passed to signoff is the user's login name when package flags are
                // supported, otherwise the user's OS name.
                if (WfUtil.isPackageFlagSupported(session)) {
                    IDfUser currUser = session.getUser(null);
                    osName = currUser.getString("user_login_name");
                } else {
                    osName = (session.getUser(null)).getUserOSName();
                }
                signoff(session, osName, getSignoffPassword(), "signoff");
            }
        } catch (DfException e) {
            // Status 4 marks a signoff failure.
            setCompleteErrStatus(4);
            throw e;
        }
    }

    // *************************************
    // * Private Methods *
    // *************************************

    // ***********
    // * Init *
    // ***********
    private void initObjects(boolean prefetch) throws DfException {
        // Creates the form info holder before anything can throw, so form queries always have an
        // object.
        m_pkgFormInfo = new PackageFormInfo();
        IDfSession session = null;
        try {
            session = getSessionManager().getSession(getDocbaseName());

            // Rejects non-workflow queue items before any workitem is loaded.
            assertIsWorkflowTask();

            IDfWorkitem workitem = null;
            if (hasQueueItem()) {
                // In queue item mode the workitem id comes from the queue item's item_id
                // attribute.
                IDfId itemId = getId("item_id");
                workitem = (IDfWorkitem) (session.getObject(itemId));
            } else
                workitem = getWorkitem();
            if (prefetch)
                workitem.fetch(null);

            // The activity definition is found through the workitem's r_act_def_id, the same way
            // refresh() does it.
            IDfActivity act = (IDfActivity) (session.getObject(workitem.getId("r_act_def_id")));
            if (prefetch)
                act.fetch(null);
            m_activityObj = act;

            IDfWorkflow workflow = (IDfWorkflow) (session.getObject(getWorkflowId()));
            if (prefetch)
                workflow.fetch(null);
            // The process object is fetched only for prefetching; the helper below gets just its
            // id.
            if (prefetch) {
                IDfPersistentObject atype = session.getObject(workflow.getProcessId());
                atype.fetch(null);
            }
            // The helper is built from ids only and loads the objects it needs itself.
            m_perfImpl = new WorkflowPerfImpl(workitem.getObjectId(), workflow.getProcessId(), getSessionManager(),
                    getDocbaseName());
        } finally {
            if (session != null)
                getSessionManager().release(session);
        }
    }

    /**
     * Lists attached packages first, then missing output packages; a missing package with the same
     * name as an attached one replaces it in the map.
     */
    private void initAttachmentInfo() throws DfException {
        if (m_attachments == null) {
            m_attachments = new HashMap();

            IDfCollection pkgInfo = null;
            WorkflowTaskAttachment attachment;
            String pkgName;
            try {
                IDfWorkitem workitem = getWorkitem();
                // first get the attached packages
                pkgInfo = workitem.getPackages(null);
                while (pkgInfo.next()) {
                    // Attached packages are keyed by the name the attachment object reports.
                    attachment = new WorkflowTaskAttachment(this, pkgInfo.getId("r_object_id"));
                    m_attachments.put(attachment.getPackageName(), attachment);
                }
                // Closed here so the variable can take the second collection; the finally block
                // closes that one.
                pkgInfo.close();

                // now get the missing (not attached) packages
                String lastPkgName = "";
                pkgInfo = workitem.getMissingOutputPackages();
                while (pkgInfo.next()) {
                    pkgName = pkgInfo.getString("r_package_name");
                    // Only consecutive rows with the same name are skipped. Example: rows A, A, B
                    // add A and B; rows A, B, A add A, then B, then A again, replacing the first.
                    if (!(lastPkgName.equals(pkgName))) {
                        lastPkgName = pkgName;
                        String pkgType = pkgInfo.getString("r_package_type");
                        attachment = new WorkflowTaskAttachment(this, pkgName, pkgType);
                        m_attachments.put(pkgName, attachment);
                    }
                }
            } finally {
                if (pkgInfo != null) {
                    try {
                        // Close errors are swallowed so they never hide an exception from the
                        // loop.
                        pkgInfo.close();
                    } catch (DfException e) {
                    }
                }
            }
        }
    }

    // ************************
    // * Validation Methods *
    // ************************
    private void assertIsWorkflowTask() throws DfException {
        // Any task type other than 4 raises a type-mismatch exception whose text names the type.
        if (getType() != 4) {
            String taskType = Util.inboxFilterTypeToStr(getType());
            String[] args = { new StringBuffer().append("Operation cannot be performed on a task of type: ").append(
                    taskType).toString() };
            throw new DfException("DM_DFC_E_TYPE_MISMATCH", args);
        }
    }

    private boolean isServerSupportRestartEx(IDfSession session) throws DfException {
        String verRequired = "5.3.0.300";
        SoftwareVersion ver530_300 = new SoftwareVersion(verRequired);
        String verCurrent = session.getServerVersion();
        SoftwareVersion verServer = new SoftwareVersion(verCurrent);
        // compareTo must be above 0, so a server exactly at the required version does not use
        // restartEx.
        return (verServer.compareTo(ver530_300) > 0);
    }

    private void restart(IDfSession session, IDfId workflowId, int taskNum) throws DfException {
        IDfWorkflow workflow = (IDfWorkflow) (session.getObject(workflowId));

        // use restartEx(task, taskRestart) if the server version supports it,
        // restart(taskNum) otherwise
        boolean taskRestart = !getRerunMethod();
        if (isServerSupportRestartEx(session)) {
            workflow.restartEx(taskNum, taskRestart);
        } else
            workflow.restart(taskNum);

        // Re-fetch so the task reflects the restarted workflow state before anything else reads
        // it.
        fetch();
    }

    private void delegateTask(IDfSession session, String user) throws DfException {
        // The workitem is loaded again in the given session before delegation; the user name is
        // sent quoted.
        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        workitem.delegateTask(DfUtil.toQuotedString(user));
    }

    private void completeEx(IDfSession session, int returnCode, String method, IDfId methodId) throws DfException {
        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        // The extended call carries user time and cost; since each setter fills the other with 0,
        // both are non-null whenever either was set.
        if (isWfAttachmentSupported() && ((m_userCost != null) || (m_userTime != null)))
            workitem.completeEx2(returnCode, method, methodId, m_userTime, m_userCost);
        else
            workitem.completeEx(returnCode, method, methodId);
    }

    private void complete(IDfSession session) throws DfException {
        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        // Same choice as completeEx, but with return code 0 and no method.
        if (isWfAttachmentSupported() && ((m_userCost != null) || (m_userTime != null)))
            workitem.completeEx2(0, null, null, m_userTime, m_userCost);
        else
            workitem.complete();
    }

    private void repeat(IDfSession session, IDfList taskRepeaters) throws DfException {
        // A null repeater list results in an empty list being sent to the workitem.
        IDfList repeatersList = DfcUtil.getList();
        if (taskRepeaters != null) {
            int repeatersCount = taskRepeaters.getCount();
            for (int i = 0; i < repeatersCount; i++) {
                String repeaterName = taskRepeaters.getString(i);
                // Each repeater name is quoted before it is passed to the workitem.
                repeatersList.append(DfUtil.toQuotedString(repeaterName));
            }
        }

        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        workitem.repeat(repeatersList);
    }

    private void signoff(IDfSession session, String osName, String password, String action) throws DfException {
        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        // Acts on the workitem loaded in the given session.
        workitem.signoff(osName, password, action);
    }

    // *************************************
    // * Private Utility Methods *
    // *************************************
    protected List getRejectActivities() throws DfException {
        // Built once from the workitem's reject activities, each resolved through the helper by
        // its r_object_id.
        if (m_rejectActivitiesList == null) {
            IDfList rejectActivities = getWorkitem().getRejectActivities();
            int nRejectActivities = rejectActivities.getCount();
            m_rejectActivitiesList = new ArrayList(nRejectActivities);
            for (int i = 0; i < nRejectActivities; i++)
                m_rejectActivitiesList.add(m_perfImpl.getActById((((IDfTypedObject) (rejectActivities.get(i)))
                        .getString("r_object_id"))));
        }
        return m_rejectActivitiesList;
    }

    protected List getForwardActivities() throws DfException {
        // Built once from the workitem's forward activities, each resolved through the helper by
        // its r_object_id; getNextForwardPorts may replace it.
        if (m_forwardActivitiesList == null) {
            IDfList forwardActivities = getWorkitem().getForwardActivities();
            int nForwardActivities = forwardActivities.getCount();
            m_forwardActivitiesList = new ArrayList(nForwardActivities);
            for (int i = 0; i < nForwardActivities; i++)
                m_forwardActivitiesList.add(m_perfImpl.getActById((((IDfTypedObject) (forwardActivities.get(i)))
                        .getString("r_object_id"))));
        }
        return m_forwardActivitiesList;
    }

    protected void setOutputByActivities(IDfSession session, IDfList nextActivitiesList) throws DfException {
        // From "nextActivitiesList", we get an IDfList of port names
        // which will be given to "IDfWorkitem.setOutput()"
        IDfList portNames = convertActivityNamesToPortNames(nextActivitiesList);
        setOutput(session, portNames);
    }

    private IDfList convertActivityNamesToPortNames(IDfList nextActivitiesList) throws DfException {
        // ---------------------------------------------------------------------------------
        // find the port names for the links between the current activity and
        // each one of the next activities
        // ---------------------------------------------------------------------------------
        IDfList outPortList = DfcUtil.getList();

        IDfTypedObject workitem = getWorkitem();
        IDfTypedObject workflow = getWorkflow();
        IDfTypedObject process = getProcess();

        // The current activity's name is taken from the workflow entry that matches the workitem's
        // act sequence number.
        int actSeqno = workitem.getInt("r_act_seqno");
        int iAct = workflow.findInt("r_act_seqno", actSeqno);
        if (actSeqno >= 0) {
            String actName = workflow.getRepeatingString("r_act_name", iAct);
            for (int i = 0; i < nextActivitiesList.getCount(); i++) {
                IDfTypedObject actObj = (IDfTypedObject) nextActivitiesList.get(i);

                // 'linkedActs' is the list of activity names in the process
                // that are represented by the activity object 'actObj'
                IDfId actObjId = actObj.getId("r_object_id");
                // One activity object can back several named activities in the process; all of
                // their names are collected here.
                List linkedActs = new ArrayList();
                int iActDefCount = process.getValueCount("r_act_name");
                for (int k = 0; k < iActDefCount; k++) {
                    IDfId tmpActId = process.getRepeatingId("r_act_def_id", k);
                    if (tmpActId.equals(actObjId))
                        linkedActs.add(process.getRepeatingString("r_act_name", k));
                }

                // Every link from the current activity to any of those names adds its source port.
                // Example: one object used by two names, both linked from here, yields two ports.
                for (int k = 0; k < process.getValueCount("r_link_name"); k++) {
                    if (process.getRepeatingString("r_link_src_act", k).compareTo(actName) == 0) {
                        // there might be more then one output port set for a
                        // given activity object
                        // e.g., one activity in the model is linked to another
                        // two activities in the
                        // model, both of them are of the same type
                        // (reference to the same activity object)
                        if (linkedActs.indexOf(process.getRepeatingString("r_link_dest_act", k)) > -1) {
                            String portName = process.getRepeatingString("r_link_src_port", k);
                            outPortList.appendString(portName);
                        }
                    }
                }
            }
        }

        return outPortList;
    }

    private void setOutput(IDfSession session, IDfList portNames) throws DfException {
        // The workitem is loaded in the given session and its output ports are set from the list.
        IDfWorkitem workitem = (IDfWorkitem) (session.getObject(getWorkitemId()));
        workitem.setOutput(portNames);
    }

    private void getNextPortNames(Collection portNames, String portType, Collection nextActivityDefObjs)
            throws DfException {
        String curActName = m_perfImpl.getCurrentActName();
        String actGuid = null;
        IDfTypedObject actObj = null;
        IDfTypedObject wfObj = getProcess();

        boolean isSequentialRevert = false;
        // On the first performer of a sequential activity that has a self REVERT link, links back
        // to itself are skipped.
        if (isSequentialActivity() && isFirstPerformerOfActivity() && hasSelfRejectLink())
            isSequentialRevert = true;

        // First, fill the list with the possible destination activity names of
        // current activity.
        int linkCount = wfObj.getValueCount("r_link_name");
        for (int i = 0; i < linkCount; i++) {
            // Only links leaving the current activity are considered.
            if (curActName.equals(wfObj.getRepeatingString("r_link_src_act", i))) {
                String destActName = wfObj.getRepeatingString("r_link_dest_act", i);
                // Holds the link's destination port name, which is matched against the destination
                // activity's ports.
                String srcPort = wfObj.getRepeatingString("r_link_dest_port", i);
                if ((isSequentialRevert) && (destActName.equals(curActName)))
                    continue;
                else {
                    // Find the destination activity named destActName
                    actObj = getActByName(wfObj, destActName);

                    int portCount = actObj.getValueCount("r_port_name");
                    for (int j = 0; j < portCount; j++) {
                        // The first port matching the link's destination port decides; its type
                        // must match portType, and the search ends there either way.
                        if (srcPort.equals(actObj.getRepeatingString("r_port_name", j))) {
                            String portTypeForDest = actObj.getRepeatingString("r_port_type", j);
                            if (portTypeForDest.equalsIgnoreCase(portType)) {
                                // Use the link's source port name.
                                String srcPortName = wfObj.getRepeatingString("r_link_src_port", i);
                                // The link's source port is listed, and the destination activity
                                // is added at the same position of the other collection.
                                portNames.add(srcPortName);
                                actGuid = wfObj.getRepeatingString("r_act_def_id", wfObj.findString("r_act_name",
                                        destActName));
                                actObj = m_perfImpl.getActById(actGuid);
                                nextActivityDefObjs.add(actObj);
                            }
                            // done for this link
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the activity object for the first process activity with this name, or null when none
     * matches.
     */
    private IDfTypedObject getActByName(IDfTypedObject wfObj, String name) throws DfException {
        IDfTypedObject actObj = null;

        int actDefCount = wfObj.getValueCount("r_act_name");
        // Find the destination activity named destActName
        for (int i = 0; i < actDefCount; i++) {
            if (name.equals(wfObj.getRepeatingString("r_act_name", i))) {
                String actGuid = wfObj.getRepeatingString("r_act_def_id", i);
                actObj = m_perfImpl.getActById(actGuid);
                break;
            }
        }

        return actObj;
    }

    /**
     * To support cross-repository work assignments, this attribute is used to
     * store the source side queue item id.
     * 
     * @param homeDocbaseQueueItemId the value of source side queue item id
     * 
     * @see #completeTaskHelper()
     */
    public void setHomeDocbaseQueueItemId(IDfId homeDocbaseQueueItemId) throws DfException {
        // Only stored here; completeTaskHelper reads it after a successful completion.
        m_homeDocbaseQueueItemId = homeDocbaseQueueItemId;
    }
}
