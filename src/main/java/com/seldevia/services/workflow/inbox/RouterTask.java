/*
 * Wraps a task of type 8 and binds it to its router object, loaded by workflow id in initObjects.
 * initObjects also records the task number and its index among the router's repeating task_number
 * values. Per-task router attributes such as next_tasks_type, dependency_list and
 * sign_off_required are read at that index. Callers set next tasks, message text and sign-off
 * password first, then call forwardTask or rejectTask. Those run sign-off when required, then
 * forward or reverse on the router, recording a failure code in m_errorStatus before rethrowing.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRouter;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RouterTask extends Task implements IRouterTask {

  private IDfRouter m_routerObj;
  /**
   * Null means not read yet; the first isSignOffRequired call caches the router value.
   */
  private Boolean   m_bSignOffRequired;
  private String    m_signoffPassword = null;
  private String    m_msgText = null;
  /**
   * Position of this task's number among the router's repeating task_number values, used to read
   * every per-task repeating attribute.
   */
  private int       m_taskIndex;
  private int       m_taskNumber;
  /**
   * Each setNextTasks call appends to this list; earlier entries are not removed.
   */
  private IDfList   m_nextTasks = null;
  /**
   * -1 means no failure recorded. Otherwise it holds 1 for password verification, 2 for forward
   * and 3 for reject.
   */
  private int       m_errorStatus = -1;

  //////////// constructors /////////////

  protected RouterTask(IDfId wfObjId, IDfSessionManager smgr, String docbaseName, boolean bInitDfObjects)
          throws DfException {
    super(wfObjId, smgr, docbaseName);
    initObjects(bInitDfObjects);
  }

  protected RouterTask(Task task, boolean bInitObjects) throws DfException {
    super(task);
    initObjects(bInitObjects);
  }

  //////////// public methods /////////////

  public int getNextTasksType() throws DfException {
    int ret;
    IDfTypedObject routerObj = (IDfTypedObject) getRouter();
    String nextTasksType = routerObj.getRepeatingString("next_tasks_type", getTaskIndex());
    if (nextTasksType == null || nextTasksType.length() == 0) {
      throw new DfException(255,
              new StringBuffer().append("Invalid next task type: ").append(DfUtil.toString(nextTasksType))
              .toString());
    }
    // Only the first character decides: 'n' gives 1, 'a' gives 2, 'd' gives 3. For example
    // "automatic" gives 2; any other first character throws.
    switch (nextTasksType.charAt(0)) {
    case 'n':
      ret = 1;
      break;
    case 'a':
      ret = 2;
      break;
    case 'd':
      ret = 3;
      break;
    default:
      throw new DfException(255,
              new StringBuffer().append("Invalid next task type: ").append(nextTasksType).toString());
    }
    return ret;
  }

  public IDfList getNextTasksList() throws DfException {
    IDfTypedObject routerObj = (IDfTypedObject) getRouter();
    String nextTasksList = routerObj.getRepeatingString("next_tasks_list", getTaskIndex());
    // Splits a value such as "3,5" into the string entries "3" and "5".
    return WfUtil.dfList(
            WfUtil.tokenizeCommaSeparatedString(nextTasksList), 2);
  }

  public IDfList getPreviousTasksList() throws DfException {
    IDfTypedObject routerObj = (IDfTypedObject) getRouter();
    List taskNumbers = WfUtil.tokenizeCommaSeparatedString(
            routerObj.getRepeatingString("dependency_list", getTaskIndex()));
    IDfList taskNumbersList = new DfList(2, taskNumbers.size());
    for (Iterator i = taskNumbers.iterator(); i.hasNext();) {
      String taskNumber = (String) i.next();
      // Each dependency number is located among the router's task_number values, and its
      // r_task_state is read at that position. With dependencies "2,3" where only task 2 is
      // "finished", the result is ["2"].
      String taskState = routerObj.getRepeatingString("r_task_state", routerObj.findString("task_number", taskNumber));
      if (taskState != null && taskState.equals("finished")) {
        taskNumbersList.appendString(taskNumber);
      }
    }
    return taskNumbersList;
  }

  public void setNextTasks(IDfList val) throws DfException {
    // Even a null argument leaves an empty list in place, so getNextTasks is non-null after any
    // call.
    if (m_nextTasks == null) {
      m_nextTasks = new DfList(2);
    }
    if (val != null) {
      int numTasks = val.getCount();
      for (int i = 0; i < numTasks; i++) {
        m_nextTasks.appendString(val.getString(i));
      }
    }
  }

  protected IDfList getNextTasks() {
    return m_nextTasks;
  }

  public void acquire() throws DfException {
    // After acquiring on the router, the task is fetched and reset so its attributes reflect the
    // acquisition.
    getRouter().acquire(getTaskNumber());
    super.fetch();
    super.reInit();
  }

  public int getRuntimeState() throws DfException {

    String state = ((IDfTypedObject) getRouter()).getString("r_router_state");
    int runtimeState = -1;

    // A null or empty state throws before charAt, which would otherwise fail on an empty string.
    if (state == null || state.length() == 0) {
      throw new DfException(255,
              new StringBuffer().append("Unknown runtime state: ").append(state).toString());
    }
    // Maps 'a' to 2, 'd' to 1, 'h' to 3 and 'f' to 4; destroyRouter treats 4 as the state that
    // allows deletion.
    switch (state.charAt(0)) {
    case 'a':
      runtimeState = 2;
      break;
    case 'd':
      runtimeState = 1;
      break;
    case 'h':
      runtimeState = 3;
      break;
    case 'f':
      runtimeState = 4;
      break;
    default:
      throw new DfException(255,
              new StringBuffer().append("Unknown runtime state: ").append(state).toString());
    }

    return runtimeState;
  }

  public boolean isSignOffRequired() throws DfException {
    if (m_bSignOffRequired == null) {
      // Read once from the router at this task's index, then served from the cache.
      m_bSignOffRequired = ((IDfTypedObject) getRouter()).getRepeatingBoolean(
              "sign_off_required", getTaskIndex()) ? Boolean.TRUE : Boolean.FALSE;
    }
    return m_bSignOffRequired.booleanValue();
  }

  public void setSignoffPassword(String pwd) throws DfException {
    m_signoffPassword = pwd;
  }

  protected String getSignoffPassword() {
    return m_signoffPassword;
  }

  public void setMessageText(String msgText) throws DfException {
    m_msgText = msgText;
  }

  protected String getMessageText() {
    return m_msgText;
  }

  public String getInstructions() throws DfException {
    IDfRouter routerObj = getRouter();
    int page = ((IDfTypedObject) routerObj).getRepeatingInt("instruction_page", getTaskIndex());
    String instructionsText;
    // A page of -1 means the task has no instructions and the result is an empty string.
    if (page != -1) {
      ByteArrayInputStream bas = ((IDfSysObject) routerObj).getContentEx(null, page);
      byte[] buf;
      try {
        // The buffer is sized from available() on the in-memory stream; the bytes are later
        // decoded with the platform default charset.
        buf = new byte[bas.available()];
        bas.read(buf);
      } catch (IOException ex) {
        throw new DfException(255, ex.getMessage());
      }
      instructionsText = new String(buf);
    } else {
      instructionsText = "";
    }
    return instructionsText;
  }

  public IDfTypedObject getAttachment(String extraAttrs) throws DfException {
    IDfSession session = null;
    IDfSessionManager smgr = getSessionManager();
    IDfTypedObject attachedObj = null;
    try {
      session = smgr.getSession(getDocbaseName());
      IDfTypedObject routerObj = getRouter();
      String packageId = routerObj.getString("package_id");
      String packageLabel = routerObj.getString("package_label");
      String queryAttrs = "r_object_id,object_name";
      if (extraAttrs != null && extraAttrs.length() > 0) {
        assertAttributeNames(extraAttrs);
        queryAttrs = new StringBuffer(queryAttrs).append(',').append(extraAttrs).toString();
      }
      IDfCollection coll = null;
      try {
        StringBuffer query;
        // With the label "CURRENT", the query matches objects in the same chronicle as the package
        // object rather than that exact object id; only the first row is returned.
        if (packageLabel != null && packageLabel.equals("CURRENT")) {
          query = new StringBuffer(256).
            append("SELECT ").append(queryAttrs).
            append(" FROM dm_sysobject").
            append(" WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE ").
            append("r_object_id").append("='").append(packageId).
            append("')");
        } else {
          query = new StringBuffer(128).
            append("SELECT ").append(queryAttrs).
            append(" FROM dm_sysobject").
            append(" WHERE ").append("r_object_id").append("='").
            append(packageId).append('\'');
        }

        DfQuery dfQuery = new DfQuery();
        dfQuery.setDQL(query.toString());

        coll = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);

        if (coll.next()) {
          attachedObj = coll.getTypedObject();
        }
      } finally {
        if (coll != null) {
          try { coll.close(); } catch (DfException ex) { }
        }
      }
    } finally {
      if (smgr != null && session != null) {
        smgr.release(session);
      }
    }
    return attachedObj;
  }

  public void forwardTask() throws DfException {
    IDfRouter routerObj = getRouter();

    // Sign-off runs before the forward, so if verification throws, the router is not forwarded.
    if (isSignOffRequired()) {
      commitSignOffRouter(routerObj);
    }

    try {
      // automatic next tasks (type 2) use the router's own next task list
      if (getNextTasksType() == 2) {
        // For type 2 the router's own list is used. Otherwise the caller's list is used, which
        // converts to null if setNextTasks was never called.
        routerObj.forward(getTaskNumber(), convertToIntList(getNextTasksList()), getMessageText());
      } else {
        routerObj.forward(getTaskNumber(), convertToIntList(getNextTasks()), getMessageText());
      }
    } catch (DfException dfe) {
      // The error code is stored before rethrowing so getErrorStatus can tell which step failed.
      setErrorStatus(2);
      throw dfe;
    }
  }

  public void rejectTask() throws DfException {
    IDfRouter routerObj = getRouter();

    if (isSignOffRequired()) {
      commitSignOffRouter(routerObj);
    }

    try {
      IDfList nextTasksList = getNextTasks();
      // With no caller-given targets, exactly one finished predecessor means reversing to it; with
      // zero or several, the null or empty next-task list is passed on unchanged.
      if (nextTasksList == null || nextTasksList.getCount() == 0) {
        IDfList previousTasksList = getPreviousTasksList();
        //
        // If only one task to reject to, then reject to the previous one.
        //
        if (previousTasksList.getCount() == 1) {
          routerObj.reverse(getTaskNumber(), convertToIntList(previousTasksList), getMessageText());
        } else {
          routerObj.reverse(getTaskNumber(), convertToIntList(nextTasksList),   getMessageText());
        }
      } else {
        routerObj.reverse(getTaskNumber(), convertToIntList(nextTasksList), getMessageText());
      }
    } catch (DfException dfe) {
      setErrorStatus(3);
      throw dfe;
    }
  }

  public void destroyRouter() throws DfException {
    // The router is destroyed only for an end task whose router state maps to 4; every other case
    // does nothing.
    if (getString("task_type").equals("end")) {
      if (getRuntimeState() == 4) {
        ((IDfPersistentObject) getRouter()).destroy();
      }
    }
  }

  public int getErrorStatus() throws DfException {
    return m_errorStatus;
  }

  //////////// protected methods /////////////

  protected void setErrorStatus(int status) {
    m_errorStatus = status;
  }

  private void commitSignOffRouter(IDfRouter routerObj) throws DfException {
    // With no password set, the whole sign-off step is skipped even when sign-off is required.
    if (getSignoffPassword() != null) {
      IDfSession session = null;
      IDfSessionManager smgr = getSessionManager();
      try {
        session = smgr.getSession(getDocbaseName());
        try {
          // The password is checked first through a signoff API call on this task's object id;
          // only if that succeeds is the router signed off.
          session.apiExec("signoff", DfUtil.buildArgs(getObjectId().toString(), null,
                  DfUtil.escapeQuotedString(getSignoffPassword()), "verify_password"));
        } catch (DfException dfe) {
          setErrorStatus(1);
          throw dfe;
        }
        routerObj.signOffRouter(getTaskNumber(), "", getSignoffPassword());
      } finally {
        if (smgr != null && session != null) {
          smgr.release(session);
        }
      }
    }
  }

  protected IDfRouter getRouter() throws DfException {
    return m_routerObj;
  }

  protected int getTaskIndex() {
    return m_taskIndex;
  }

  protected int getTaskNumber() {
    return m_taskNumber;
  }

  //////////// private methods /////////////

  private static void assertAttributeNames(String attrs) throws DfException {
    // Same rule as in the queued task: each comma-separated name must be an identifier, and an
    // empty piece such as the one after a trailing comma throws.
    String[] names = attrs.split(",", -1);
    for (int i = 0; i < names.length; i++) {
      String name = names[i].trim();
      if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
        throw new DfException(255,
                new StringBuffer().append("Invalid attribute name: ").append(name).toString());
      }
    }
  }

  private IDfList convertToIntList(IDfList val) throws DfException {
    IDfList ret = null;
    if (val != null) {
      int numTasks = val.getCount();
      // Converts string entries to ints, for example ["3","5"] to [3,5]; null input gives null,
      // and a non-numeric entry throws NumberFormatException.
      ret = new DfList(1, numTasks);
      for (int i = 0; i < numTasks; i++) {
        ret.appendInt(Integer.parseInt(val.getString(i)));
      }
    }
    return ret;
  }

  private void initObjects(boolean bComplete) throws DfException {
    // The type is checked before a session is taken, so a wrong task type fails without touching
    // the repository.
    assertIsRouterTask();

    IDfSession session = null;
    IDfSessionManager smgr = getSessionManager();

    try {
      session = smgr.getSession(getDocbaseName());

      IDfRouter routerObj = (IDfRouter) session.getObject(getWorkflowId());

      // Only when bComplete is true is the router object explicitly fetched.
      if (bComplete) {
        ((IDfPersistentObject) routerObj).fetch(null);
      }

      ((IDfTypedObject) routerObj).setSessionManager(getSessionManager());

      m_routerObj = routerObj;

      String taskNumber = getString("task_number");
      // The same string is parsed for m_taskNumber and looked up among the router's task_number
      // values to set m_taskIndex.
      m_taskNumber = Integer.parseInt(taskNumber);
      m_taskIndex = ((IDfTypedObject) m_routerObj).findString("task_number", taskNumber);
    } finally {
      if (smgr != null && session != null) {
        smgr.release(session);
      }
    }
  }

  private void assertIsRouterTask() throws DfException {
    // router tasks are of type 8
    if (getType() != 8) {
      throw new DfException(544,
                            new StringBuffer().append("Operation cannot be performed on a task of type: ")
                            .append(Util.inboxFilterTypeToStr(getType())).toString());
    }
  }
}
