/*
 * Presents one workflow work item as an inbox task. The task is built either straight from a work
 * item object, or from a queue item or another task whose item_id attribute names the work item.
 * initObjects loads the work item, its activity definition, the workflow and the process once, and
 * hands their ids to a WorkflowPerfImpl helper that most later lookups go through. Callers may set
 * optional completion data (next ports or activities, repeaters, delegate user, sign-off password,
 * rerun flag, return value, user time and cost) and then call completeTask. completeTask commits
 * sign-off and transition choices first, then completes, delegates, repeats or restarts the work
 * item on a session borrowed from the session manager. A task built from a work item answers the
 * task getters from that work item, and its generic attribute accessors throw a not-supported
 * exception.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfGroup;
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
 * Inherits queue-item attribute access from Task, and every accessor override below goes to Task
 * only when hasQueueItem is true.
 */
public class WorkflowTask extends Task
        implements IWorkflowTask {

  /**
   * Marker port name that getNextForwardPorts adds for a sequential activity that has more
   * performers to come; setNextActivitiesByPortNames and commitManualTransition treat a port list
   * that contains it as "keep the current outputs".
   */
  protected static final String SEQUENTIAL_PORT_NAME = "";
  /**
   * Activity definition read from the work item's r_act_def_id in initObjects, and read again by
   * refresh so it follows that attribute.
   */
  private IDfActivity m_activityObj;
  /**
   * Helper created at the end of initObjects from the work item id and process id; it supplies the
   * workflow, the process, the current activity name, activity lookups by id, performer data and,
   * for queue-item tasks, the work item itself.
   */
  protected WorkflowPerfImpl m_perfImpl;
  private IWorkflowTaskInfo m_taskInfo;
  private String m_signoffPassword;
  private String m_delegateUserName;
  private boolean m_bRerunMethod = false;
  private int m_iReturnValue = 0;
  private List m_taskRepeaters;
  private List m_nextActivities;
  /**
   * Output port names that commitManualTransition passes to setOutput; filled either directly by
   * setNextActivitiesByPortNames or derived from setNextActivities.
   */
  private IDfList m_nextActivitiesPortNames;
  /**
   * Package name mapped to its attachment, null until initAttachmentInfo first runs.
   */
  private Map m_attachments;
  /**
   * Stays -1 until a completion finishes or fails. completeTaskHelper sets 0 on success; otherwise
   * the failing step records its code: 1 regular complete, 2 manual transition, 4 sign-off, 5
   * failed-auto restart or complete, 6 delegation, 7 repeat.
   */
  private int m_completeErrStatus = -1;
  /**
   * Cached activity lists, filled either by link traversal in
   * getNextRejectPorts/getNextForwardPorts or from the work item in
   * getRejectActivities/getForwardActivities.
   */
  private List m_rejectActivitiesList;
  private List m_forwardActivitiesList;

  /**
   * Cached source port names, null until first requested, so each is built at most once per
   * instance.
   */
  private List m_rejectPortList;
  private List m_forwardPortList;
  /**
   * Created in initObjects; every form method below re-runs its template query for the current
   * activity before reading from it.
   */
  private PackageFormInfo m_pkgFormInfo;
  /**
   * Optional queue item id; when it is set, completeTaskHelper may flag that queue item for
   * deletion after completion.
   */
  private IDfId m_homeDocbaseQueueItemId = null;

  // lazily computed task flags
  private Boolean m_bRepeatable;
  private Boolean m_bManualTransition;
  private Boolean m_bFailedAutoTask;
  private Boolean m_bDistributionListTask;
  private Boolean m_bDelegable;
  private Boolean m_bSignOffRequired;
  private Boolean m_bGroupOwned;
  /**
   * Work item given to the first constructor; the other two constructors leave it null, which is
   * what makes hasQueueItem return true.
   */
  private IDfWorkitem m_witem = null;
  /**
   * Server capability cache, null until isWfAttachmentSupported first asks WfUtil.
   */
  protected Boolean m_isWfAttachmentSupported = null;
  /**
   * Both stay null until a setter runs; once either is set the other defaults to zero, and any
   * non-null value makes complete and completeEx call completeEx2 with both values.
   */
  private Integer m_userTime = null;
  private Double m_userCost = null;

  /**
   * Builds the task straight from a work item; with m_witem set, hasQueueItem is false for the
   * object's whole life, so the task getters read the work item.
   */
  public WorkflowTask(IDfWorkitem witem, IDfSessionManager sMgr, String bus, boolean shouldFetch)
          throws DfException {
      super(sMgr, bus);
      m_witem = witem;

      if (shouldFetch)
          m_witem.fetch(null);

      // Must follow the m_witem assignment, because initObjects calls getWorkitem and
      // getWorkflowId, which read m_witem when no queue item backs the task.
      initObjects(shouldFetch);
  }

  /**
   * Task loads the queue item for this id; initObjects then follows its item_id attribute to the
   * work item.
   */
  public WorkflowTask(IDfId qItemId, IDfSessionManager sMgr, String bus, boolean shouldFetch)
          throws DfException {
    super(qItemId, sMgr, bus);
    initObjects(shouldFetch);
  }

  /**
   * Copies an existing task's queue item state, then resolves the workflow objects the same way as
   * the queue-item constructor.
   */
  public WorkflowTask(Task taskItem, boolean shouldFetch)
          throws DfException {
    super(taskItem);
    initObjects(shouldFetch);
  }

  /**
   * True exactly when no work item was passed in, meaning Task's queue item is the data source;
   * every overridden getter and accessor branches on this.
   */
  private boolean hasQueueItem() {
      return m_witem == null;
  }
  /**
   * Wraps the helper's collection of required assignments as an IDfEnumeration without copying the
   * elements.
   */
  public IDfEnumeration getRequiredPerformerAssignments()
          throws DfException {
    return WfUtil.dfEnumeration(
            Collections.enumeration(m_perfImpl.getRequiredPerformerAssignments()));
  }

  public boolean isPerformerAssignmentRequired() throws DfException {
      return m_perfImpl.isPerformerAssignmentRequired();
  }

  /**
   * For processes whose a_special_app is one of the two distribution values named here, and whose
   * workflow holds at least one instructions value, returns all values joined without a separator;
   * for example "Review " and "draft" give "Review draft". In every other case it returns the
   * activity title, or the message attribute when the title contains a brace.
   */
  public String getFullInstructions()
          throws DfException {
    String instructions = null;
    boolean use_activity = true;
    // a_special_app may be null; the null check below then sends control to the activity branch.
    String app = getProcess().getString("a_special_app");

    if (app != null && (app.equals("distribution3") || app.equals("distribution2"))) {
      IDfTypedObject workflow = getWorkflow();
      int valueCount = workflow.getValueCount("instructions");

      // With no instructions values, use_activity stays true and the activity title is used
      // instead.
      if (valueCount >= 1) {
        use_activity = false;
        StringBuffer instrBuf = new StringBuffer(255);

        for (int i = 0; i < valueCount; i++)
          instrBuf.append(workflow.getRepeatingString("instructions", i));

        instructions = instrBuf.toString();
      }
    }

    if (use_activity) {
      instructions = getActivity().getString("title");   // title has precedence
      if (instructions != null && instructions.indexOf("{") >= 0)
        instructions = getString("message");            // message, if the title holds an unresolved template
    }

    return instructions;
  }

  public String getActivityName()
          throws DfException {
    return m_perfImpl.getCurrentActName();
  }

  /**
   * Created on first call and reused afterwards, sharing this task's helper.
   */
  public IWorkflowTaskInfo getTaskInfo()
          throws DfException {
    if (m_taskInfo == null)
      m_taskInfo = new WorkflowTaskInfo(this, m_perfImpl);
    return m_taskInfo;
  }

  /**
   * Computed once per instance and then cached. The result is true only when the activity is not
   * sequential and at least one of these holds: the work item is repeatable, the login user is a
   * superuser or system administrator, or the login user is the supervisor, either by name or
   * through membership of a supervisor group. A session is borrowed for the user lookups and
   * released in finally.
   */
  public boolean isRepeatable()
          throws DfException {
    if (m_bRepeatable == null) {
      IDfSession session = null;
      try {
        session = getSessionManager().getSession(getDocbaseName());
        String userName = session.getLoginUserName();
        IDfUser sessionUser = session.getUser(userName);
        boolean bIsUserSuperuser = sessionUser.isSuperUser() || sessionUser.isSystemAdmin();

        String supervisorName = getWorkflow().getSupervisorName();
        boolean bIsUserSupervisor = false;

        // supervisor can be a group or a user
        IDfUser userObj = session.getUser(supervisorName);


        // The supervisor name is looked up as a user first, and isGroup decides whether to test
        // group membership or compare names.
        if (userObj.isGroup()) {
          IDfGroup supervisorGroupObj = session.getGroup(supervisorName);
          bIsUserSupervisor = supervisorGroupObj.isUserInGroup(userName);
        } else
          bIsUserSupervisor = supervisorName.equals(userName);

        // Example: for a sequential activity the first operand is false, so even a superuser gets
        // false.
        m_bRepeatable = new Boolean((!isSequentialActivity()) &&
                ((getWorkitem().isRepeatable()) || bIsUserSuperuser || bIsUserSupervisor));
      } finally {
        if (session != null) getSessionManager().release(session);
      }
    }

    return m_bRepeatable.booleanValue();
  }

  public boolean hasForwardActivities()
          throws DfException {
    return getForwardActivities().size() > 0;
  }

  public boolean hasRejectActivities() throws DfException {
      return getRejectActivities().size() > 0;
  }

  public IDfList getNextForwardActivities()
          throws DfException {
    return WfUtil.dfList(getForwardActivities());
  }

  public IDfList getNextRejectActivities()
          throws DfException {
    return WfUtil.dfList(getRejectActivities());
  }

  // Converts the next activity names to port names at the time they are set.
  private void convertNextActivityNamesToPortNames() throws DfException {
      List nextActivities = getNextActivities();  // can be null
      if (nextActivities != null) {
          if (nextActivities.size() > 0) {
              IDfList nextActivitiesList = null;
              if (nextActivities.get(0) instanceof IDfActivity)
                  nextActivitiesList = WfUtil.dfList(nextActivities);
              else {
                  int cnActivities = nextActivities.size();
                  nextActivitiesList = DfcUtil.getList(1024, cnActivities);
                  for (int i = 0; i < cnActivities; i++) {
                      String activityName = nextActivities.get(i).toString();
                      IDfTypedObject nextActivity = m_perfImpl.getActById(activityName);
                      nextActivitiesList.append(nextActivity);
                  }

              }

              m_nextActivitiesPortNames = convertActivityNamesToPortNames(nextActivitiesList);
          } else // zero size list
          {
              m_nextActivitiesPortNames = DfcUtil.getList(1024, 0);
          }
      }
  }

  /**
   * Allowed only when isManualTransition is true; otherwise it throws DM_DFC_E_BAD_VALUE. Each
   * entry is stored as its toString value, which the converter later passes to getActById. A null
   * list clears the next activities but keeps any port names derived earlier, because the
   * converter does nothing on null.
   */
  public void setNextActivities(IDfList activityList)
          throws DfException {
      if (!isManualTransition()) {
          String msg = "Cannot set output activity names. This task's transition is defined as manual.";
          String[] ss = {msg};
          throw new DfException("DM_DFC_E_BAD_VALUE", ss);
      }

      if (activityList == null)
          m_nextActivities = null;
      else {
          int count = activityList.getCount();
          List actList = new ArrayList(count);

          for (int i = 0; i < count; i++) {
              actList.add(activityList.get(i).toString());
          }

          m_nextActivities = actList;
      }

    // keep the port names in step with the next activity names
      convertNextActivityNamesToPortNames();
  }

  protected List getNextActivities()
  {
      return m_nextActivities;
  }

  /**
   * Cached after the first call. Returns false only when performer_flag is neither 1 nor 3 and the
   * login user is neither a superuser or system administrator nor the supervisor. Example: flag 0
   * and an ordinary non-supervisor user give false; the same user with flag 1 gets true.
   */
  public boolean isDelegable()
          throws DfException {
    if (m_bDelegable == null) {
      int performerFlag = getActivity().getInt("performer_flag");

      IDfSession session = null;
      try {
        session = getSessionManager().getSession(getDocbaseName());
        String userName = session.getLoginUserName();
        IDfUser sessionUser = session.getUser(userName);
        boolean bIsUserSuperuser = sessionUser.isSuperUser() || sessionUser.isSystemAdmin();

        String supervisorName = getWorkflow().getSupervisorName();
        boolean bIsUserSupervisor = false;

        // supervisor can be a group or a user
        IDfUser userObj = session.getUser(supervisorName);
        if (userObj.isGroup()) {
          IDfGroup supervisorGroupObj = session.getGroup(supervisorName);
          bIsUserSupervisor = supervisorGroupObj.isUserInGroup(userName);
        } else
          bIsUserSupervisor = supervisorName.equals(userName);

        m_bDelegable = ((performerFlag != 1 && performerFlag != 3) && !bIsUserSuperuser && !bIsUserSupervisor) ?
                Boolean.FALSE : Boolean.TRUE;
      } finally {
        if (session != null) getSessionManager().release(session);
      }
    }
    return m_bDelegable.booleanValue();
  }

  public boolean isSignOffRequired()
          throws DfException {
    if (m_bSignOffRequired == null) {
      // Read once from r_sign_off_req and cached, so later server-side changes are not seen by
      // this instance.
      boolean bSignOffRequired = getWorkitem().getBoolean("r_sign_off_req");
      m_bSignOffRequired = new Boolean(bSignOffRequired);
    }
    return m_bSignOffRequired.booleanValue();
  }

  /**
   * Cached; true when a_special_app starts with "distribution", false when it is null.
   */
  public boolean isDistributionListTask()
          throws DfException {
    if (m_bDistributionListTask == null) {
      String app = getProcess().getString("a_special_app");
      boolean bIsDistListTask = (app != null && app.startsWith("distribution"));
      m_bDistributionListTask = bIsDistListTask ? Boolean.TRUE : Boolean.FALSE;
    }

    return m_bDistributionListTask.booleanValue();
  }

  /**
   * Rejects the password with DM_DFC_E_BAD_VALUE unless sign-off is required; a stored password is
   * what makes commitSignOffPassword sign off.
   */
  public void setSignoffPassword(String password)
          throws DfException {
    if (!isSignOffRequired()) {
      String msg = "Cannot set signoff password. This task does not require signoff.";
      String[] ss = {msg};
      throw new DfException("DM_DFC_E_BAD_VALUE", ss);
    }
    m_signoffPassword = password;
  }

  /**
   * Only whether the performer name is a group is cached; the task state is read on every call,
   * and state 1 returns false even for a group performer.
   */
  public boolean isGroupOwned()
          throws DfException {
    if (m_bGroupOwned == null) {
      String performerName = getWorkitem().getPerformerName();
      IDfSession session = null;
      try {
        session = getSessionManager().getSession(getDocbaseName());
        IDfUser user = session.getUser(performerName);
        m_bGroupOwned = user.isGroup() ? Boolean.TRUE : Boolean.FALSE;
      } finally {
        if (session != null) getSessionManager().release(session);
      }
    }
    return ((getTaskState() != 1) && m_bGroupOwned.booleanValue());
  }

  protected String getSignoffPassword() {
    return m_signoffPassword;
  }

  /**
   * Cached; true only when both r_auto_method_id and r_queue_item_id hold non-null ids.
   */
  public boolean isFailedAutoTask()
          throws DfException {
    if (m_bFailedAutoTask == null) {
      IDfTypedObject workitem = getWorkitem();
      IDfId methodId = workitem.getId("r_auto_method_id");
      IDfId queueItemId = workitem.getId("r_queue_item_id");
      boolean bIsFailedAutoTask = (!methodId.isNull()) && (!queueItemId.isNull());
      m_bFailedAutoTask = (bIsFailedAutoTask) ? Boolean.TRUE : Boolean.FALSE;
    }
    return m_bFailedAutoTask.booleanValue();
  }

  /**
   * Accepted only for failed automatic tasks; the flag chooses between restarting and completing
   * in both completion phases.
   */
  public void setRerunMethod(boolean rerun)
          throws DfException {
    if (!isFailedAutoTask()) {
      String msg = "Cannot set rerun method. This is not an automatic task.";
      String[] ss = {msg};
      throw new DfException("DM_DFC_E_BAD_VALUE", ss);
    }
    m_bRerunMethod = rerun;
  }

  protected boolean getRerunMethod() {
    return m_bRerunMethod;
  }

  /**
   * Cached; true only for transition_type 1, and it gates setNextActivities and the transition
   * step of pre-completion.
   */
  public boolean isManualTransition()
          throws DfException {
    if (m_bManualTransition == null) {
      IDfTypedObject activity = getActivity();
      int transitionType = activity.getInt("transition_type");
      m_bManualTransition = transitionType == 1 ? Boolean.TRUE : Boolean.FALSE;
    }
    return m_bManualTransition.booleanValue();
  }

  /**
   * A non-null delegate user is what sends completeTaskHelper down the delegation path for a
   * delegable task.
   */
  public void setDelegateUser(String user)
          throws DfException {
    if (!isDelegable()) {
      String msg = "Cannot set delegate user name. This task is not delegable.";
      String[] ss = {msg};
      throw new DfException("DM_DFC_E_BAD_VALUE", ss);
    }

    m_delegateUserName = user;
  }

  protected String getDelegateUser() {
    return m_delegateUserName;
  }

  /**
   * Acquires the work item and refetches local copies. If acquiring fails with a message
   * containing DM_WORKFLOW_E_NO_ACCESS, the group cache of a borrowed session is flushed and
   * acquire is retried once; a second failure propagates. Other errors are rethrown unchanged.
   */
  public void acquire()
          throws DfException {
    try {
      getWorkitem().acquire();
      fetch();
    } catch (DfException e) {
      // retry acquire after refreshing user/group cache
      String msg = e.getMessage();
      if ((null != msg) && (msg.indexOf("DM_WORKFLOW_E_NO_ACCESS") >= 0)) {
        IDfSession session = null;
        try {
          session = getSessionManager().getSession(getDocbaseName());
          session.flush("groupcache", null);
          getWorkitem().acquire();
          fetch();
        } finally {
          if (session != null) getSessionManager().release(session);
        }
      } else {
        throw e;
      }
    }
  }

  public int getRuntimeState()
          throws DfException {
    return getWorkitem().getInt("r_runtime_state");
  }

  /**
   * Looks up by package name and returns null when no package or missing output package has that
   * name.
   */
  public IWorkflowTaskAttachment getAttachment(String attName)
          throws DfException {
    return (IWorkflowTaskAttachment) getAttachmentsLookup().get(attName);
  }

  public IDfList getAttachments()
          throws DfException {
    DfList attList = new DfList(1024);
    for (Iterator atts = getAttachmentsLookup().values().iterator(); atts.hasNext(); ) {
      attList.append(atts.next());
    }

    return attList;
  }

  /**
   * Keeps attachments whose status bits all lie inside the mask. Example: mask 6 keeps statuses 2,
   * 4 and 6 but drops 1, and status 0 matches any mask.
   */
  public IDfList getAttachments(int status)
          throws DfException {
    DfList attList = new DfList(1024);
    for (Iterator atts = getAttachmentsLookup().values().iterator(); atts.hasNext();) {
      IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) atts.next();
      int currentStatus = attachment.getStatus();

      if ((currentStatus & status) == currentStatus)
        attList.append(attachment);
    }

    return attList;
  }

  /**
   * Used as the status argument of completeEx when a failed automatic task is completed without a
   * rerun.
   */
  public void setReturnValue(int retVal) throws DfException {
      m_iReturnValue = retVal;
  }

  protected int getReturnValue() {
      return m_iReturnValue;
  }

  /**
   * Only repeatable tasks accept repeaters; names are stored as strings, and a null list clears
   * them, so completion no longer takes the repeat path.
   */
  public void setTaskRepeaters(IDfList repeaters)
          throws DfException {
    if (!isRepeatable()) {
      String msg = "Cannot set repeater names. This task is not repeatable.";
      String[] ss = {msg};
      throw new DfException("DM_DFC_E_BAD_VALUE", ss);
    }

    if (repeaters == null)
      m_taskRepeaters = null;
    else {
      int count = repeaters.getCount();
      List repeatList = new ArrayList(count);
      for (int i = 0; i < count; i++)
        repeatList.add(repeaters.get(i).toString());
      m_taskRepeaters = repeatList;
    }
  }

  protected List getTaskRepeaters() {
    return m_taskRepeaters;
  }

  /**
   * The queue item id is the stamp, which differs between queue-item and work-item tasks as
   * getStamp shows.
   */
  public IDfId getQueueItemId()
          throws DfException {
    return getStamp();
  }

  public IDfId getProcessId()
          throws DfException {
    return m_perfImpl.getProcess().getObjectId();
  }

  public IDfId getActivityId()
          throws DfException {
    return m_activityObj.getObjectId();
  }

  /**
   * The two phases run in this order so that sign-off and transition outputs are committed on the
   * work item before it is completed.
   */
  public void completeTask()
          throws DfException {
    preCompleteTaskHelper();
    completeTaskHelper();
  }

  /**
   * Chooses the pre-completion work. A failed automatic task is restarted unless a rerun was
   * requested. A repeatable task with repeaters commits sign-off, and a transition only when next
   * activities were set. Any other task that is not delegating commits sign-off and the
   * transition. Delegating tasks get no pre-completion step.
   */
  protected void preCompleteTaskHelper()
          throws DfException {
    IDfSession session = null;
    try {
      session = getSessionManager().getSession(getDocbaseName());

      // The order of checks matters: with both repeaters and a delegate user set, this phase
      // handles the task as a repeat, while completeTaskHelper, which tests delegation before
      // repetition, delegates it.
      if (isFailedAutoTask())
        preCompleteFailedAutoTask(session);
      else if (isRepeatable() && isRepeatableDataSet())
        preCompleteRepeatableTask(session);
      else if (!isDelegable() || !isDelegableDataSet())
        preCompleteRegularTask(session);
    } finally {
      if (session != null) getSessionManager().release(session);
    }
  }

  /**
   * Runs exactly one action: restart or complete for a failed automatic task, delegation, repeat,
   * or a regular complete. It then optionally flags the home queue item and finally records status
   * 0. When the action throws, its helper has already set an error status and the status 0 line is
   * never reached.
   */
  protected void completeTaskHelper()
          throws DfException {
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

      // When the queue item's source docbase is non-empty and differs from the docbase named by
      // its id, and its task_state is not "finished", delete_flag is set and saved. Any
      // DfException here is swallowed, so the completion still counts as a success.
      if (m_homeDocbaseQueueItemId != null) {
        try {
          String qiDocbaseName = DfcUtil.getClient().getDocbaseNameFromId(m_homeDocbaseQueueItemId);
          IDfQueueItem cabinetQueueItem = (IDfQueueItem) session.getObject(m_homeDocbaseQueueItemId);
          String cabinetQiSrcDocbase = cabinetQueueItem.getSourceDocbase();

          if (cabinetQiSrcDocbase != null) {
            if (cabinetQiSrcDocbase.length() > 0 && !cabinetQiSrcDocbase.equals(qiDocbaseName)) {
              String state = cabinetQueueItem.getString("task_state");
              if (!state.equals("finished")) {
                cabinetQueueItem.setBoolean("delete_flag", true);
                cabinetQueueItem.save();
              }
            }
          }
        } catch (DfException ex) {
          //ignore exception
        }

      }

      setCompleteErrStatus(0);
    } finally {
      if (session != null) getSessionManager().release(session);
    }
  }

  public int getCompleteErrStatus() {
    return m_completeErrStatus;
  }

  protected void setCompleteErrStatus(int status) {
    m_completeErrStatus = status;
  }

  public IDfList getNextForwardPortNames()
          throws DfException {
    return WfUtil.dfList(getNextForwardPorts(), 2);
  }

  /**
   * Built once per instance. The resource flag ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD allows
   * forwarding when missing. Example: a sequential activity with 3 work items, 1 of them complete
   * and the flag true, gets its INPUT link ports plus the marker port. With the flag false it gets
   * only the marker.
   */
  protected List getNextForwardPorts()
          throws DfException {
    if (m_forwardPortList == null) {
      m_forwardPortList = new LinkedList();
      // Replacing the activity list here means getForwardActivities afterwards returns the
      // activities found by this traversal instead of the work item's own list.
      m_forwardActivitiesList = new ArrayList();

      String seqFdFlag = InboxResources.getString("ALLOW_NEXT_ACT_FOR_SEQUENTIAL_FORWARD");
      boolean bAllowForward = (seqFdFlag == null) ? true : seqFdFlag.equalsIgnoreCase("true");

      boolean bIsLastPerformer = isLastPerformerOfActivity();

      String app = getProcess().getString("a_special_app");
      if ((app.equalsIgnoreCase("distribution3") && !bIsLastPerformer) ||
              (isSequentialActivity() && !bIsLastPerformer && !bAllowForward)) {
        // don't allow forward of sequential, or distribution activities that are not being completed
        m_forwardPortList.add(SEQUENTIAL_PORT_NAME);
        m_forwardActivitiesList.add(getActivity());
      } else {
        // forward through links; a sequential activity that is not at its last
        // performer also gets the sequential port
        getNextPortNames(m_forwardPortList, "INPUT", m_forwardActivitiesList);
        if (isSequentialActivity() && !bIsLastPerformer) {
          m_forwardPortList.add(SEQUENTIAL_PORT_NAME);
          m_forwardActivitiesList.add(getActivity());
        }
      }
    }

    return m_forwardPortList;
  }

  public IDfList getNextRejectPortNames()
          throws DfException {
    return WfUtil.dfList(getNextRejectPorts(), 2);
  }

  /**
   * Built once; lists the source ports of links from the current activity whose destination port
   * is of type REVERT, together with their destination activities.
   */
  protected List getNextRejectPorts()
          throws DfException {
    if (m_rejectPortList == null) {
      m_rejectPortList = new LinkedList();
      m_rejectActivitiesList = new ArrayList();
      getNextPortNames(m_rejectPortList, "REVERT", m_rejectActivitiesList);
    }

    return m_rejectPortList;
  }

  public IPerformerAssignment getPerformerAssignmentByActivityName(String activityName)
          throws DfException {
    return m_perfImpl.getPerformerAssignmentByActivityName(activityName);
  }


  /**
   * For a sequential activity, a list that contains the marker port is ignored and the earlier
   * port names stay; commitManualTransition likewise skips setOutput when the marker is present.
   */
  public void setNextActivitiesByPortNames(IDfList portList)
          throws DfException {
    // For a sequential activity, keep the current ports if the given
    // ports contain the blank sequential port name.
    if (isSequentialActivity()) {
      int seqForwardIndex = portList.findStringIndex(SEQUENTIAL_PORT_NAME);
      if (seqForwardIndex >= 0)
        return;
    }

    m_nextActivitiesPortNames = portList;
  }

  protected IDfList getNextActivitiesByPortNames()
          throws DfException {
    return m_nextActivitiesPortNames;
  }

  /**
   * Not cached; reads performer_type from the activity on every call and compares it with 9.
   */
  public boolean isSequentialActivity()
          throws DfException {
    IDfTypedObject activity = getActivity();
    return activity.getInt("performer_type") == 9;
  }

  /**
   * Walks the process links whose source and destination are both the current activity, and
   * reports true as soon as the destination port's r_port_type on the activity equals REVERT in
   * any case.
   */
  public boolean hasSelfRejectLink()
          throws DfException {
    boolean hasRevertLink = false;
    IDfTypedObject workflow = getProcess();
    IDfTypedObject activity = getActivity();
    String currentActivity = getActivityName();

    int pathCount = workflow.getValueCount("r_link_name");
    for (int i = 0; i < pathCount; i++) {
      String srcAct = workflow.getRepeatingString("r_link_src_act", i);
      String destAct = workflow.getRepeatingString("r_link_dest_act", i);
      if (currentActivity.equals(srcAct) && currentActivity.equals(destAct)) {
        String destPort = workflow.getRepeatingString("r_link_dest_port", i);
        int pIndex = activity.findString("r_port_name", destPort);
        String portType = activity.getRepeatingString("r_port_type", pIndex);
        if (portType.equalsIgnoreCase("REVERT")) {
          hasRevertLink = true;
          break;
        }
      }
    }
    return hasRevertLink;
  }

  /**
   * Non-sequential activities always give false. The activity's index is found through r_act_seqno
   * in the workflow, and the result is true while none of its work items is complete.
   */
  public boolean isFirstPerformerOfActivity()
          throws DfException {
    boolean bIsFirstPerformer = false;

    if (isSequentialActivity()) {
      // first performer when no workitem of this sequential activity is complete yet
      IDfWorkflow workflow = getWorkflow();
      int currentAct = workflow.findInt("r_act_seqno", getWorkitem().getActSeqno());
      int iWorkitems = workflow.getCompleteWitem(currentAct);
      bIsFirstPerformer = (iWorkitems == 0);
    }

    return bIsFirstPerformer;
  }

  /**
   * Example: with 3 work items and 2 complete, 3 - 1 == 2 gives true; with 1 complete it gives
   * false. Non-sequential activities always give false.
   */
  public boolean isLastPerformerOfActivity()
          throws DfException {
    boolean bIsLastPerformer = false;

    if (isSequentialActivity()) {
      // last performer when all other workitems of this sequential activity are complete
      IDfWorkflow workflow = getWorkflow();
      int currentAct = workflow.findInt("r_act_seqno", getWorkitem().getActSeqno());
      int totalWorkitems = workflow.getTotalWitem(currentAct);
      int completedWorkitems = workflow.getCompleteWitem(currentAct);
      bIsLastPerformer = (totalWorkitems - 1 == completedWorkitems);
    }

    return bIsLastPerformer;
  }

  /**
   * Calls getAutoLoadPackage only when reflection finds it on the activity's class. A missing
   * method throws NoSuchMethodException, which the catch absorbs, and the activity's a_status is
   * returned instead.
   */
  public String getLaunchImmediatePackageName()
          throws DfException {
    IDfTypedObject activityObj = getActivity();

    if (activityObj instanceof IDfActivityEx) {
      IDfActivityEx activityObjEx = (IDfActivityEx) activityObj;
      try {
        // only call the method if this DFC version provides it
        if (activityObjEx.getClass().getMethod("getAutoLoadPackage") != null) {
          return ((IDfActivityEx) activityObj).getAutoLoadPackage();
        }
      } catch (Throwable t) {
        // fall back to a_status
      }
    }

    return getActivity().getString("a_status");
  }

  /**
   * Finds the current activity's name in the process's r_act_name and reads r_act_type at the same
   * index.
   */
  private int getActivityType()
          throws DfException {
    IDfTypedObject process = getProcess();
    int index = process.findString("r_act_name", getActivityName());
    return process.getRepeatingInt("r_act_type", index);
  }

  /**
   * The next three checks compare the process activity type with 2, 1 and 3 respectively.
   */
  public boolean isEndActivity()
          throws DfException {
    return (getActivityType() == 2);
  }

  public boolean isStartActivity()
          throws DfException {
    return (getActivityType() == 1);
  }

  public boolean isExceptionActivity()
          throws DfException {
    return (getActivityType() == 3);
  }

  /**
   * Silently ignored when the server lacks attachment support; otherwise it also defaults the cost
   * to zero so completeEx2 gets both values.
   */
  public void setUserTime(int userTime)
      throws DfException {
    if (!isWfAttachmentSupported())
      return;

    m_userTime = userTime;

    if (m_userCost == null)
      m_userCost = 0.0;
  }

  public Integer getUserTime()
          throws DfException {
    return m_userTime;
  }

  /**
   * Same pattern as setUserTime: ignored without server support, and it defaults the time to zero
   * when unset.
   */
  public void setUserCost(double userCost)
      throws DfException {
    if (!isWfAttachmentSupported())
      return;

    m_userCost = userCost;

    if (m_userTime == null)
      m_userTime = 0;
  }

  public Double getUserCost()
          throws DfException {
    return m_userCost;
  }

  /**
   * Asks WfUtil once per instance and caches the answer, which also serves isWorkQueueSupported.
   */
  protected boolean isWfAttachmentSupported()
      throws DfException {
    if (m_isWfAttachmentSupported == null) {
      boolean bWfAttServer = WfUtil.isWfAttachmentSupported(getSessionManager(),
                                                            getDocbaseName());
      m_isWfAttachmentSupported = bWfAttServer;
    }

    return m_isWfAttachmentSupported.booleanValue();
  }

  protected boolean isWorkQueueSupported() throws DfException {
      return isWfAttachmentSupported();
  }

  /**
   * Returns an empty list when the server lacks support; the collection is closed in finally even
   * if reading a row fails.
   */
  public IDfList getWorkflowAttachments()
          throws DfException {
    IDfList workflowAttachments = DfcUtil.getList(1024);

    if (!isWfAttachmentSupported())
      return workflowAttachments;

    IDfCollection atts = getWorkitem().getAttachments();
    try {
      while (atts.next()) {
        IDfTypedObject singleAtt = atts.getTypedObject();
        workflowAttachments.append(singleAtt);
      }
    } finally {
      WfUtil.closeCollection(atts);
    }

    return workflowAttachments;
  }

  /**
   * Passes straight to the work item without checking server support.
   */
  public IDfId addWorkflowAttachment(String path, IDfId formId)
      throws DfException {
    IDfId formItemId = getWorkitem().addAttachment(path, formId);
    return formItemId;
  }

  public void removeWorkflowAttachment(IDfId formItemId)
          throws DfException {
    getWorkitem().removeAttachment(formItemId);
  }

  /**
   * From here on, queue-item tasks answer from Task and work-item tasks from the work item; here
   * the creation date serves as the sent date.
   */
  public IDfTime getDateSent()
          throws DfException {
      if (hasQueueItem())
          return super.getDateSent();

      return getWorkitem().getCreationDate();
  }

  public IDfTime getDueDate()
          throws DfException {
      if (hasQueueItem())
          return super.getDueDate();

      return getWorkitem().getDueDate();
  }

  public IDfId getItemId()
          throws DfException {
      if (hasQueueItem())
          return super.getItemId();

      return getWorkitemId();
  }

  public IDfId getStamp()
          throws DfException {
      if (hasQueueItem())
          return super.getStamp();

      // the queue item id of the workitem; the other getters return the workitem id
      return getWorkitem().getQueueItemId();
  }

  public int getPriority()
          throws DfException {
      if (hasQueueItem())
          return super.getPriority();

      return getWorkitem().getPriority();
  }

  /**
   * A work-item task has no sender, so null is returned.
   */
  public String getSentBy()
          throws DfException {
      return hasQueueItem() ? super.getSentBy() : null;
  }

  public String getTaskName()
          throws DfException {
      if (hasQueueItem())
          return super.getTaskName();

      return getActivityName();
  }

  /**
   * Without a queue item the work item's runtime state is the task state, which isGroupOwned
   * compares with 1.
   */
  public int getTaskState()
          throws DfException {
      if (hasQueueItem())
          return super.getTaskState();

      return getWorkitem().getRuntimeState();
  }

  /**
   * Without a queue item the type is the constant 4, which is also what assertIsWorkflowTask
   * requires.
   */
  public int getType()
          throws DfException {
      if (hasQueueItem())
          return super.getType();

      // workflow task type
      return 4;
  }

  /**
   * Tests bit 4 of the mask; example: 5 gives true and 3 gives false.
   */
  public boolean isOfType(int type)
          throws DfException {
      if (hasQueueItem())
          return super.isOfType(type);

      // workflow task type
      return ((type & 4) == 4);
  }

  /**
   * A work-item task reports -1 because it has no queue item to read the workflow task type from.
   */
  public int getWorkflowTaskType()
          throws DfException {
      if (hasQueueItem())
          return super.getWorkflowTaskType();

      return -1;
  }

  public IDfId getWorkflowId()
          throws DfException {
    if (hasQueueItem())
        return super.getWorkflowId();

    return getWorkitem().getWorkflowId();
  }

  public String getPerformerName()
          throws DfException {
    if (hasQueueItem())
        return super.getPerformerName();

    return getWorkitem().getPerformerName();
  }

  // The following attribute accessors are only supported when the task
  // is backed by a queue item.
  public void setRepeatingInt(String attrName, int index, int value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingInt(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfId getId(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getId(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int getAttrCount()
          throws DfException {
      if (hasQueueItem())
          return super.getAttrCount();

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  /**
   * Returns null instead of throwing for work-item tasks, so callers must check the result.
   */
  public IDfSession getSession() {
      if (hasQueueItem())
          return super.getSession();

      return null;
  }

  public void setRepeatingDouble(String attrName, int index, double value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingDouble(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertDouble(String attrName, int index, double value)
          throws DfException {
      if (hasQueueItem())
          super.insertDouble(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public String getString(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getString(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfId getObjectId()
          throws DfException {
      if (hasQueueItem())
          return super.getObjectId();

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int getValueCount(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getValueCount(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setId(String attrName, IDfId value)
          throws DfException {
      if (hasQueueItem())
          super.setId(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendBoolean(String attrName, boolean value)
          throws DfException {
      if (hasQueueItem())
          super.appendBoolean(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfTime getRepeatingTime(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingTime(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setRepeatingString(String attrName, int index, String value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingString(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendDouble(String attrName, double value)
          throws DfException {
      if (hasQueueItem())
          super.appendDouble(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findId(String attrName, IDfId value)
          throws DfException {
      if (hasQueueItem())
          return super.findId(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setNull(String attrName)
          throws DfException {
      if (hasQueueItem())
          super.setNull(attrName);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int getInt(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getInt(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public long getLong(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getLong(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public double getRepeatingDouble(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingDouble(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int getRepeatingInt(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingInt(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public long getRepeatingLong(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingLong(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setDouble(String attrName, double value)
          throws DfException {
      if (hasQueueItem())
          super.setDouble(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public Enumeration enumAttrs()
          throws DfException {
      if (hasQueueItem())
          return super.enumAttrs();

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendInt(String attrName, int value)
          throws DfException {
      if (hasQueueItem())
          super.appendInt(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void truncate(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          super.truncate(attrName, index);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertInt(String attrName, int index, int value)
          throws DfException {
      if (hasQueueItem())
          super.insertInt(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public boolean getBoolean(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getBoolean(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertBoolean(String attrName, int index, boolean value)
          throws DfException {
      if (hasQueueItem())
          super.insertBoolean(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfValue getValue(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getValue(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public double getDouble(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getDouble(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfValue getValueAt(int index)
          throws DfException {
      if (hasQueueItem())
          return super.getValueAt(index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public boolean isNull(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.isNull(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfValue getRepeatingValue(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingValue(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findInt(String attrName, int value)
          throws DfException {
      if (hasQueueItem())
          return super.findInt(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setValue(String attrName, IDfValue value)
          throws DfException {
      if (hasQueueItem())
          super.setValue(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int getAttrDataType(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getAttrDataType(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setTime(String attrName, IDfTime value)
          throws DfException {
      if (hasQueueItem())
          super.setTime(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void removeAll(String attrName)
          throws DfException {
      if (hasQueueItem())
          super.removeAll(attrName);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findTime(String attrName, IDfTime value)
          throws DfException {
      if (hasQueueItem())
          return super.findTime(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setInt(String attrName, int value)
          throws DfException {
      if (hasQueueItem())
          super.setInt(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendString(String attrName, String value)
          throws DfException {
      if (hasQueueItem())
          super.appendString(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findBoolean(String attrName, boolean value)
          throws DfException {
      if (hasQueueItem())
          return super.findBoolean(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public boolean hasAttr(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.hasAttr(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setRepeatingId(String attrName, int index, IDfId value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingId(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public String dump()
          throws DfException {
      if (hasQueueItem())
          return super.dump();

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfId getRepeatingId(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingId(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findDouble(String attrName, double value)
          throws DfException {
      if (hasQueueItem())
          return super.findDouble(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setString(String attrName, String value)
          throws DfException {
      if (hasQueueItem())
          super.setString(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertValue(String attrName, int index, IDfValue value)
          throws DfException {
      if (hasQueueItem())
          super.insertValue(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertString(String attrName, int index, String value)
          throws DfException {
      if (hasQueueItem())
          super.insertString(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public String getAllRepeatingStrings(String attrName, String delimiter)
          throws DfException {
      if (hasQueueItem())
          return super.getAllRepeatingStrings(attrName, delimiter);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findAttrIndex(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.findAttrIndex(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setRepeatingBoolean(String attrName, int index, boolean value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingBoolean(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findValue(String attrName, IDfValue value)
          throws DfException {
      if (hasQueueItem())
          return super.findValue(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfTime getTime(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.getTime(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setRepeatingTime(String attrName, int index, IDfTime value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingTime(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendTime(String attrName, IDfTime value)
          throws DfException {
      if (hasQueueItem())
          super.appendTime(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendId(String attrName, IDfId value)
          throws DfException {
      if (hasQueueItem())
          super.appendId(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setBoolean(String attrName, boolean value)
          throws DfException {
      if (hasQueueItem())
          super.setBoolean(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void remove(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          super.remove(attrName, index);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertTime(String attrName, int index, IDfTime value)
          throws DfException {
      if (hasQueueItem())
          super.insertTime(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public boolean getRepeatingBoolean(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingBoolean(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public IDfAttr getAttr(int index)
          throws DfException {
      if (hasQueueItem())
          return super.getAttr(index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void insertId(String attrName, int index, IDfId value)
          throws DfException {
      if (hasQueueItem())
          super.insertId(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void appendValue(String attrName, IDfValue value)
          throws DfException {
      if (hasQueueItem())
          super.appendValue(attrName, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public String getRepeatingString(String attrName, int index)
          throws DfException {
      if (hasQueueItem())
          return super.getRepeatingString(attrName, index);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public void setRepeatingValue(String attrName, int index, IDfValue value)
          throws DfException {
      if (hasQueueItem())
          super.setRepeatingValue(attrName, index, value);
      else
          throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public boolean isAttrRepeating(String attrName)
          throws DfException {
      if (hasQueueItem())
          return super.isAttrRepeating(attrName);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  public int findString(String attrName, String value)
          throws DfException {
      if (hasQueueItem())
          return super.findString(attrName, value);

      throw new DfException("DM_DFC_E_NOT_SUPPORTED");
  }

  /**
   * A work-item task uses its workflow id as the router id.
   */
  public IDfId getRouterId()
          throws DfException {
      if (hasQueueItem())
          return super.getRouterId();

      return getWorkitem().getWorkflowId();
  }

  /**
   * The queue item is refreshed only when there is one, but the work item is always refetched,
   * from m_witem or from the helper depending on the data source.
   */
  protected void fetch()
      throws DfException {
    if (hasQueueItem())
        super.fetch();

    getWorkitem().fetch(null);
  }

  protected void reInit() {
      // without a queue item the attribute accessors are not supported, so there is nothing to initialize
      if (!hasQueueItem())
          return;

      super.reInit();
  }

  /**
   * Each form method re-queries the template information for the current activity before reading,
   * so results follow refreshes of m_activityObj.
   */
  public IDfId getFormTemplateId(String formName)
          throws DfException {
    m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());
    return m_pkgFormInfo.getFormTemplateId(formName);
  }

  public String getFormTemplateName(String formName)
          throws DfException {
    m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());
    return m_pkgFormInfo.getFormTemplateName(formName);
  }

  public boolean isFormForProperties(String formName)
          throws DfException {
    m_pkgFormInfo.queryFormTemplateInfo(getSessionManager(), getDocbaseName(), getActivityId());
    return m_pkgFormInfo.isFormForProperties(formName);
  }

  // following methods are also used internally
  protected IDfTypedObject getActivity()
          throws DfException {
    return m_activityObj;
  }

  protected IDfWorkflow getWorkflow()
          throws DfException {
    return m_perfImpl.getWorkflow();
  }

  /**
   * Returns the constructor's work item when there is one, otherwise the helper's.
   */
  protected IDfWorkitem getWorkitem()
          throws DfException {
    if (!hasQueueItem())
      return m_witem;

    return m_perfImpl.getWorkitem();
  }

  protected IDfId getWorkitemId()
          throws DfException {
    return getWorkitem().getObjectId();
  }

  protected IDfTypedObject getProcess()
          throws DfException {
    return m_perfImpl.getProcess();
  }

  /**
   * Builds the lookup on first use; later calls return the same map.
   */
  protected Map getAttachmentsLookup()
          throws DfException {
    initAttachmentInfo();
    return m_attachments;
  }

  /**
   * The helper is refreshed first so the work item it returns is current before r_act_def_id is
   * read to reload the activity.
   */
  protected void refresh()
      throws DfException {
    m_perfImpl.refresh();

    IDfSession session = null;
    IDfSessionManager sMgr = getSessionManager();
    try {
      session = sMgr.getSession(getDocbaseName());
      IDfId actId = getWorkitem().getId("r_act_def_id");
      m_activityObj = (IDfActivity) session.getObject(actId);
    } finally {
      if (session != null) getSessionManager().release(session);
    }
  }

  /**
   * Without a rerun request, restarts the task number held in the queue item's task_number, then
   * acquires the work item if its runtime state is 0 afterwards. Any failure records status 5 and
   * is rethrown.
   */
  protected void preCompleteFailedAutoTask(IDfSession session)
          throws DfException {
    try {
      int index = getInt("task_number");
      if (!getRerunMethod()) {
        restart(session, getWorkflowId(), index);

        if (getRuntimeState() == 0)
          acquire();
      }
    } catch (DfException e) {
      setCompleteErrStatus(5);
      throw e;
    }
  }

  /**
   * Without a rerun the work item is completed with the stored return value; with a rerun it is
   * restarted, and restart then passes false for the task restart flag.
   */
  protected void completeFailedAutoTask(IDfSession session)
          throws DfException {
    try {
      int index = getInt("task_number");
      if (!getRerunMethod()) {
        completeEx(session, getReturnValue(), null, null);
      } else {
        restart(session, getWorkflowId(), index);
      }
    } catch (DfException e) {
      setCompleteErrStatus(5);
      throw e;
    }
  }

  /**
   * Refuses delegation when a sign-off password was set; that exception leaves the error status
   * unchanged, while a delegation failure records 6.
   */
  protected void completeDelegableTask(IDfSession session)
          throws DfException {
    if (isSignOffDataSet()) {
      String msg = "Cannot signoff on delegating task.";
      String[] ss = {msg};
      throw new DfException("DM_DFC_E_UNDEFINED", ss);
    }
    try {
      delegateTask(session, getDelegateUser());
    } catch (DfException e) {
      setCompleteErrStatus(6);
      throw e;
    }
  }

  /**
   * Unlike the regular path, the transition is committed only when next activities were set.
   */
  protected void preCompleteRepeatableTask(IDfSession session)
          throws DfException {
    if (isSignOffRequired())
      commitSignOffPassword(session);

    if (isManualTransition() && isManualTransitionDataSet())
      commitManualTransition(session);
  }

  /**
   * Repeat and complete run on the same session, and a failure in either records status 7.
   */
  protected void completeRepeatableTask(IDfSession session)
          throws DfException {
    try {
      repeat(session, WfUtil.dfList(getTaskRepeaters()));
      complete(session);
    } catch (DfException e) {
      setCompleteErrStatus(7);
      throw e;
    }
  }

  /**
   * The transition is committed whenever it is manual, even with no outputs chosen, in which case
   * commitManualTransition passes a null port list for a non-sequential activity.
   */
  protected void preCompleteRegularTask(IDfSession session)
          throws DfException {
    if (isSignOffRequired())
      commitSignOffPassword(session);

    if (isManualTransition())
      commitManualTransition(session);
  }

  protected void completeRegularTask(IDfSession session)
          throws DfException {
    try {
      complete(session);
    } catch (DfException e) {
      setCompleteErrStatus(1);
      throw e;
    }
  }

  private boolean isManualTransitionDataSet() {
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

  /**
   * Non-sequential activities always get setOutput. Sequential ones get it only with a non-null
   * list that lacks the marker. Example: a sequential activity with ports ["a"] is set, while a
   * list holding the marker, or null, leaves the outputs alone. Failure records status 2.
   */
  protected void commitManualTransition(IDfSession session)
          throws DfException {
    try {
      IDfList nextActivities = getNextActivitiesByPortNames();  // can be null

      if (!isSequentialActivity() || (nextActivities != null) && (nextActivities.findStringIndex(SEQUENTIAL_PORT_NAME) < 0))
        setOutput(session, nextActivities);
    } catch (DfException e) {
      setCompleteErrStatus(2);
      throw e;
    }
  }

  /**
   * Does nothing without a password. Otherwise it signs off as the current user, by login name
   * when package flags are supported and by OS name when not, using the action "signoff". Failure
   * records status 4.
   */
  protected void commitSignOffPassword(IDfSession session)
          throws DfException {
    try {
      String userName;
      String signOffPassword = getSignoffPassword();
      if (signOffPassword != null) {
        if (WfUtil.isPackageFlagSupported(session))
          userName = session.getUser(null).getString("user_login_name");
        else
          userName = session.getUser(null).getUserOSName();

        signoff(session, userName, signOffPassword, "signoff");
      }
    } catch (DfException e) {
      setCompleteErrStatus(4);
      throw e;
    }
  }

  /**
   * Order matters: the type check runs first, then the work item, activity, workflow and process
   * are resolved, each fetched when shouldFetch is set, and the helper is created last. So nothing
   * that needs m_perfImpl may be called before that point.
   */
  private void initObjects(boolean shouldFetch)
          throws DfException {

      m_pkgFormInfo = new PackageFormInfo();

    IDfSession session = null;
    IDfSessionManager sMgr = getSessionManager();
    try {
      session = sMgr.getSession(getDocbaseName());

      // For a queue-item task this tests the queue item's type; for a work-item task getType
      // returns 4, so the check always passes.
      assertIsWorkflowTask();

      IDfWorkitem witem = null;
      if (hasQueueItem()) {
        IDfId wItemId = getId("item_id");
        witem = (IDfWorkitem) session.getObject(wItemId);
      } else {
          witem = getWorkitem();
      }

      if (shouldFetch) {
          witem.fetch(null);
      }

      IDfId actId = witem.getId("r_act_def_id");
      IDfActivity activity = (IDfActivity) session.getObject(actId);

      if (shouldFetch) {
          activity.fetch(null);
      }

      m_activityObj = activity;
      // getWorkflowId works before the helper exists because both of its branches read Task or
      // m_witem.
      IDfWorkflow workflow = (IDfWorkflow) session.getObject(getWorkflowId());

      if (shouldFetch) {
          workflow.fetch(null);
      }

      IDfId procId = workflow.getProcessId();

      if (shouldFetch) {
          session.getObject(procId).fetch(null);
      }

      m_perfImpl = new WorkflowPerfImpl(witem.getObjectId(), procId, getSessionManager(),
                                        getDocbaseName());
    } finally {
      if (session != null) getSessionManager().release(session);
    }
  }

  /**
   * Runs once per instance. Packages are keyed by package name, so a later package with the same
   * name replaces an earlier one. Missing output packages then add one attachment per run of equal
   * consecutive names; example rows A, A, B add A and B. A missing package name that matches an
   * existing package replaces it.
   */
  private void initAttachmentInfo()
      throws DfException {
    if (m_attachments != null)
        return;

    m_attachments = new HashMap();
    IDfCollection results = null;

    try {
      IDfWorkitem witem = getWorkitem();
      results = witem.getPackages(null);
      while (results.next()) {
        WorkflowTaskAttachment attachment =
            new WorkflowTaskAttachment(this, results.getId("r_object_id"));
        m_attachments.put(attachment.getPackageName(), attachment);
      }

      // The first collection is closed before the variable is reused; finally closes only the
      // second one and ignores close errors.
      results.close();

      // now get the list of "missing" output packages, one attachment per package name
      results = witem.getMissingOutputPackages();
      String lastPackageName = "";
      WorkflowTaskAttachment attachment = null;
      while (results.next()) {
        String packageName = results.getString("r_package_name");
        if (!lastPackageName.equals(packageName)) {
          lastPackageName = packageName;
          String packageType = results.getString("r_package_type");
          attachment = new WorkflowTaskAttachment(this, packageName, packageType);
          m_attachments.put(packageName, attachment);
        }
      }
    } finally {
      if (results != null) {
        try {
          results.close();
        } catch (DfException e) {
          // ignore
        }
      }
    }
  }

  /**
   * The exception message names the actual type through Util.inboxFilterTypeToStr.
   */
  private void assertIsWorkflowTask() throws DfException {
      int type = getType();
      // workflow task type
      if (type != 4) {
          String invalidTypeMsg = "Operation cannot be performed on a task of type: "
                  + Util.inboxFilterTypeToStr(type);
          String[] ss = {invalidTypeMsg};

          throw new DfException("DM_DFC_E_TYPE_MISMATCH", ss);
      }
  }

  // following are helpers for completing the function of IWorkflowTask that
  // invokes workitem server calls
  private final boolean isServerSupportRestartEx(IDfSession session)
          throws DfException {
    // Uses restartEx only on servers strictly newer than this version; an equal version falls back
    // to plain restart.
    SoftwareVersion v530300 = new SoftwareVersion("5.3.0.300");
    SoftwareVersion cServerVersion = new SoftwareVersion(session.getServerVersion());
    return cServerVersion.compareTo(v530300) > 0;
  }

  /**
   * The task restart flag is the inverse of the rerun flag: the pre-completion path, which runs
   * only without a rerun, calls restartEx with true. The local copies are refetched afterwards.
   */
  private void restart(IDfSession session, IDfId workflowId, int taskNumber)
          throws DfException {
    IDfWorkflow workflow = (IDfWorkflow) session.getObject(workflowId);
    boolean bTaskRestart = getRerunMethod() == false;

    if (isServerSupportRestartEx(session)) {
      workflow.restartEx(taskNumber, bTaskRestart);
    } else {
      workflow.restart(taskNumber);
    }
    fetch();
  }

  /**
   * The delegate name is quoted with DfUtil.toQuotedString before it is passed to the work item.
   */
  private void delegateTask(IDfSession session, String delegatorName)
          throws DfException {
    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    witem.delegateTask(DfUtil.toQuotedString(delegatorName));
  }

  /**
   * Loads the work item by id on the given session, and uses completeEx2 with time and cost when
   * the server supports attachments and either value was set.
   */
  private void completeEx(IDfSession session, int status, String nextAct, IDfId nextPerformer)
      throws DfException {
    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    if (isWfAttachmentSupported() && (m_userCost != null || m_userTime != null)) {
      witem.completeEx2(status, nextAct, nextPerformer, m_userTime, m_userCost);
    } else {
      witem.completeEx(status, nextAct, nextPerformer);
    }
  }

  /**
   * Same choice as completeEx; completeEx2 receives status 0 and no next activity or performer.
   */
  private void complete(IDfSession session)
          throws DfException {
    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    if (isWfAttachmentSupported() && (m_userCost != null || m_userTime != null)) {
      witem.completeEx2(0, null, null, m_userTime, m_userCost);
    } else {
      witem.complete();
    }
  }

  /**
   * Each repeater name is quoted; a null list passes an empty list to repeat.
   */
  private void repeat(IDfSession session, IDfList names)
          throws DfException {
    IDfList list = DfcUtil.getList();

    if (names != null) {
      int count = names.getCount();
      for (int i = 0; i < count; i++) {
        String repName = names.getString(i);
        list.append(DfUtil.toQuotedString(repName));
      }
    }

    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    witem.repeat(list);
  }

  private void signoff(IDfSession session, String userName, String password, String action)
          throws DfException {
    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    witem.signoff(userName, password, action);
  }

  /**
   * Built once from the work item's reject activities, each replaced by the helper's activity
   * object with the same r_object_id.
   */
  protected List getRejectActivities()
          throws DfException {
    if (m_rejectActivitiesList != null)
      return m_rejectActivitiesList;

    IDfList activities = getWorkitem().getRejectActivities();
    int count = activities.getCount();
    m_rejectActivitiesList = new ArrayList(count);
    for (int i = 0; i < count; i++) {
      IDfTypedObject activityObj = (IDfTypedObject) activities.get(i);
      String actDefId = activityObj.getString("r_object_id");
      m_rejectActivitiesList.add(m_perfImpl.getActById(actDefId));
    }

    return m_rejectActivitiesList;
  }

  /**
   * Returns the list getNextForwardPorts stored when that ran first; otherwise it is built from
   * the work item as for reject activities.
   */
  protected List getForwardActivities()
          throws DfException {
    if (m_forwardActivitiesList != null)
      return m_forwardActivitiesList;

    IDfList activities = getWorkitem().getForwardActivities();
    int count = activities.getCount();
    m_forwardActivitiesList = new ArrayList(count);
    for (int i = 0; i < count; i++) {
      IDfTypedObject activityObj = (IDfTypedObject) activities.get(i);
      String actDefId = activityObj.getString("r_object_id");
      m_forwardActivitiesList.add(m_perfImpl.getActById(actDefId));
    }

    return m_forwardActivitiesList;
  }

  protected void setOutputByActivities(IDfSession session, IDfList activities)
          throws DfException {
    IDfList ports = convertActivityNamesToPortNames(activities);
    setOutput(session, ports);
  }

  /**
   * Takes activity objects, not names. For each one it collects every process activity name whose
   * r_act_def_id matches the object's r_object_id, then appends the source port of each link from
   * the current activity to one of those names. Example: links Review:Approve to Publish and
   * Review:Reject to Draft, given the Publish activity, give ["Approve"].
   */
  private IDfList convertActivityNamesToPortNames(IDfList activities)
          throws DfException {
    IDfList ports = DfcUtil.getList();
    IDfTypedObject workitem = getWorkitem();
    IDfTypedObject workflow = getWorkflow();
    IDfTypedObject process = getProcess();
    String curActName;
    int activitySeqno = 0;
    int curActIndex = 0;
    // get the sequence number of the current activity
    activitySeqno = workitem.getInt("r_act_seqno");
    curActIndex = workflow.findInt("r_act_seqno", activitySeqno);

    // A negative r_act_seqno skips the loop and returns an empty list.
    if (activitySeqno >= 0) {
      curActName = workflow.getRepeatingString("r_act_name", curActIndex);
      // loop through all the given activities
      for (int i = 0; i < activities.getCount(); i++) {
        // get the actId of the next activity
        IDfId defId = ((IDfTypedObject) activities.get(i)).getId("r_object_id");
        List nextActNames = new ArrayList();
        // find the name(s) of the next activity using the actId from above
        for (int k = 0, nameCount = process.getValueCount("r_act_name"); k < nameCount; k++) {
          if (process.getRepeatingId("r_act_def_id", k).equals(defId)) {
            nextActNames.add(process.getRepeatingString("r_act_name", k));
          }
        }

        // now loop through all the links to find a match for the original activity
        for (int m = 0; m < process.getValueCount("r_link_name"); m++) {
          if (process.getRepeatingString("r_link_src_act", m).compareTo(curActName) == 0
                  && nextActNames.indexOf(process.getRepeatingString("r_link_dest_act", m)) > -1) {
            ports.appendString(process.getRepeatingString("r_link_src_port", m));
          }
        }
      }
    }

    return ports;
  }

  private void setOutput(IDfSession session, IDfList ports)
          throws DfException {
    IDfId workitemId = getWorkitemId();
    IDfWorkitem witem = (IDfWorkitem) session.getObject(workitemId);
    witem.setOutput(ports);
  }

  /**
   * Scans the process links that leave the current activity, finds the destination port on the
   * destination activity, and when its type matches portType in any case, adds the link's source
   * port and the destination activity. Only the first port with the matching name is checked.
   */
  private void getNextPortNames(Collection portList, String portType, Collection activitiesList)
          throws DfException {
    String actName = m_perfImpl.getCurrentActName();
    String destAct;
    String destPort;
    IDfTypedObject activity;

    IDfTypedObject process = getProcess();

    // special case
    boolean hasRevertLinkToSelf = false;
    // A sequential activity at its first performer that has a REVERT link to itself skips every
    // link back to itself in the loop below.
    if (isSequentialActivity() && isFirstPerformerOfActivity() && hasSelfRejectLink())
      hasRevertLinkToSelf = true;

    int linkCount = process.getValueCount("r_link_name");
    for (int i = 0; i < linkCount; i++) {
      if (actName.equals(process.getRepeatingString("r_link_src_act", i))) {
        destAct = process.getRepeatingString("r_link_dest_act", i);
        destPort = process.getRepeatingString("r_link_dest_port", i);
        if (hasRevertLinkToSelf && destAct.equals(actName)) {
            continue;
        }

        activity = getActByName(process, destAct);
        int portCount = activity.getValueCount("r_port_name");

        // check the port type of the destination port
        for (int j = 0; j < portCount; j++) {
          if (destPort.equals(activity.getRepeatingString("r_port_name", j))) {
            if (activity.getRepeatingString("r_port_type", j).equalsIgnoreCase(portType)) {
              portList.add(process.getRepeatingString("r_link_src_port", i));

              // also collect the next activities
              String nextActId = process.getRepeatingString("r_act_def_id",
                                              process.findString("r_act_name", destAct));
              activitiesList.add(m_perfImpl.getActById(nextActId));
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Returns the helper's activity for the first matching name, or null when the name is absent.
   */
  private IDfTypedObject getActByName(IDfTypedObject process, String actName)
          throws DfException {
    int count = process.getValueCount("r_act_name");
    IDfTypedObject activity = null;
    for (int i = 0; i < count; i++) {
      if (actName.equals(process.getRepeatingString("r_act_name", i))) {
        String actId = process.getRepeatingString("r_act_def_id", i);
        activity = m_perfImpl.getActById(actId);
        break;
      }
    }

    return activity;
  }

   /**
    * Stores the queue item id that completeTaskHelper checks after completion.
    */
   public void setHomeDocbaseQueueItemId(IDfId objectId) throws DfException {
      m_homeDocbaseQueueItemId = objectId;
   }

}
