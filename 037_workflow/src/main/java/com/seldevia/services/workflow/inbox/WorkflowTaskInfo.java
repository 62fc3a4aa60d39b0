/*
 * Answers questions about the activities around one workflow task: which activities follow or
 * precede it, their names and performer types, who performs them, and which package documents
 * travel along the link between the task's activity and a neighbour. The constructor finds the
 * task's activity in the process's parallel activity arrays and builds a name-to-definition-id
 * map. The next and previous activity lists are built lazily on first use and then cached, and
 * every position argument indexes into one of those cached lists. Each operation that needs a
 * session borrows one from the task's session manager and releases it in a finally block.
 * Performers are resolved by the activity's performer type, and for sequential activities they are
 * trimmed by the number of work items already completed.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfCommonResources;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowActivityInfoStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkflowTaskInfo implements IWorkflowTaskInfo {

  /**
   * Compared with the process's r_act_type entry for the current activity; a BEGIN activity has no
   * previous list and an END activity has no next list, and both get an empty list instead.
   */
  public static final int ACTIVITY_TYPE_STEP = 0;
  public static final int ACTIVITY_TYPE_BEGIN = 1;
  public static final int ACTIVITY_TYPE_END = 2;

  /**
   * Resolves performers with forward set to true, so performer type 2 may copy performers from
   * another activity through act_performer_to. The borrowed session is released even when
   * resolution throws.
   */
  @Override
  public IDfList getNextActivityPerformers(int position) throws DfException {
    IDfSession session = null;

    try {
      session = getSessionManager().getSession(getDocbaseName());

      return getActivitiesPerformers(session, getNextActObjs(), position, true);
    } finally {
      if (session != null) {
        getSessionManager().release(session);
      }
    }
  }

  /**
   * For a sequential activity that loops back to itself, drops the performers already served plus
   * the one now working, so the rest of the sequence remains. Example: performers [a,b,c,d] with 1
   * completed item gives skip 2, and removing index 0 twice leaves [c,d].
   */
  @Override
  public IDfList getNextForwardActivityPerformers(int position) throws DfException {
    IDfList performers = getNextActivityPerformers(position);

    if (m_wfTask.isSequentialActivity()) {
      if (getActAttr(getNextActObjs(), position, "r_object_id").equals(m_wfTask.getActivityId().toString())) {
        int skip = getCompletedItems() + 1;

        for (int ii = 0; ii < skip; ii++) {
          performers.remove(0);
        }
      }
    }

    return performers;
  }

  /**
   * For a sequential activity that rejects back to itself, keeps only the first
   * getCompletedItems() performers. Removing from the end keeps lower indices stable. Example:
   * [a,b,c,d] with 2 completed gives completed 1, so indices 3 and 2 go and [a,b] remains; with 0
   * completed every entry is removed.
   */
  @Override
  public IDfList getNextRejectActivityPerformers(int position) throws DfException {
    IDfList performers = getNextActivityPerformers(position);

    if (m_wfTask.isSequentialActivity()) {
      if (getActAttr(getNextActObjs(), position, "r_object_id").equals(m_wfTask.getActivityId().toString())) {
        int completed = getCompletedItems() - 1;

        for (int ii = performers.getCount() - 1; ii > completed; ii--) {
          performers.remove(ii);
        }
      }
    }

    return performers;
  }

  /**
   * The first call builds and caches the next-activity list, which runs a repository query.
   */
  @Override
  public int getNextActivitiesCount() throws DfException {
    return getNextActObjs().size();
  }

  /**
   * Collects the documents that would be handed to the position-th next activity. It finds the
   * process link from the current activity to that activity, takes the link's source port, and
   * gathers the contents of every package the current activity maps to that port. For an END
   * activity a null enumeration is passed to WfUtil.dfEnumeration.
   */
  @Override
  public IDfEnumeration getNextActivityAttachments(int position) throws DfException {
    Enumeration attachments = null;

    if (getCurrentActivityType() != ACTIVITY_TYPE_END) {
      LinkedList attachList = new LinkedList();

      IDfTypedObject process = m_wfTask.getProcess();
      IDfTypedObject activity = m_wfTask.getActivity();
      String task = m_actStore.getActNameById(activity.getString("r_object_id"));
      IDfTypedObject peeked = getNextAct(position);
      String peekedName = m_actStore.getActNameById(peeked.getString("r_object_id"));

      // The r_link_src_act, r_link_dest_act and r_link_src_port values are parallel repeating
      // attributes read at the same index.
      int count = process.getValueCount("r_link_src_act");
      int mapFromIndex = -1;

      // Only the first link that matches both names is used, because of the break.
      for (int ii = 0; ii < count; ii++) {
        String src = process.getRepeatingString("r_link_src_act", ii);
        String dst = process.getRepeatingString("r_link_dest_act", ii);

        if (src.equals(task) && dst.equals(peekedName)) {
          mapFromIndex = ii;
          break;
        }
      }

      final String srcPort = process.getRepeatingString("r_link_src_port", mapFromIndex);

      count = activity.getValueCount("r_port_name");

      // r_port_name and r_package_name on the activity are parallel; several packages can share
      // one port, so every matching package is appended in attribute order.
      for (int ii = 0; ii < count; ii++) {
        String portName = activity.getRepeatingString("r_port_name", ii);

        if (portName.equals(srcPort)) {
          String pkgName = activity.getRepeatingString("r_package_name", ii);
          IWorkflowTaskAttachment attachment = m_wfTask.getAttachment(pkgName);

          if (attachment != null) {
            appendAttachments(attachment, attachList, null);
          }
        }
      }

      attachments = Collections.enumeration(attachList);
    }

    return WfUtil.dfEnumeration(attachments);
  }

  /**
   * Reads the cached activity's id and looks it up again through the activity store.
   */
  @Override
  public IDfTypedObject getNextActivity(int position) throws DfException {
    String id = getNextActAttr(position, "r_object_id");

    return m_actStore.getActById(id);
  }

  @Override
  public IDfTypedObject getPreviousActivity(int position) throws DfException {
    String id = getPrevActAttr(position, "r_object_id");

    return m_actStore.getActById(id);
  }

  @Override
  public int getPreviousActivitiesCount() throws DfException {
    return getPrevActObjs().size();
  }

  /**
   * Mirrors getNextActivityAttachments with the link direction reversed: the link must run from
   * the previous activity to the current one, and its destination port selects the current
   * activity's packages.
   */
  @Override
  public IDfEnumeration getPreviousActivityAttachments(int position) throws DfException {
    Enumeration attachments = null;

    if (getCurrentActivityType() != ACTIVITY_TYPE_BEGIN) {
      final LinkedList attacheList = new LinkedList();
      final IDfTypedObject process = m_wfTask.getProcess();
      final IDfTypedObject activity = m_wfTask.getActivity();
      final String task = m_actStore.getActNameById(activity.getString("r_object_id"));
      final IDfTypedObject peeked = getPrevAct(position);
      final String peekedName = m_actStore.getActNameById(peeked.getString("r_object_id"));

      int count = process.getValueCount("r_link_src_act");
      int mapFromIndex = -1;

      for (int ii = 0; ii < count; ii++) {
        String src = process.getRepeatingString("r_link_src_act", ii);
        String dst = process.getRepeatingString("r_link_dest_act", ii);

        if (src.equals(peekedName) && dst.equals(task)) {
          mapFromIndex = ii;
          break;
        }
      }

      final String destPort = process.getRepeatingString("r_link_dest_port", mapFromIndex);

      count = activity.getValueCount("r_port_name");

      for (int ii = 0; ii < count; ii++) {
        final String portName = activity.getRepeatingString("r_port_name", ii);

        if (portName.equals(destPort)) {
          final String pkgName = activity.getRepeatingString("r_package_name", ii);
          IWorkflowTaskAttachment attachment = m_wfTask.getAttachment(pkgName);

          if (attachment != null) {
            appendAttachments(attachment, attacheList, null);
          }
        }
      }

      attachments = Collections.enumeration(attacheList);
    }

    return WfUtil.dfEnumeration(attachments);
  }

  /**
   * Resolves with forward set to false, so performer type 2 resolves the activity's own
   * performer_name. When the previous activity is the current sequential activity itself, only the
   * first getCompletedItems() performers are kept. Unlike the reject variant, nothing is trimmed
   * when no item is completed, because completed is then -1.
   */
  @Override
  public IDfList getPreviousActivityPerformers(int position) throws DfException {
    IDfList performers = null;
    IDfSession session = null;

    try {
      session = getSessionManager().getSession(getDocbaseName());
      performers = getActivitiesPerformers(session, getPrevActObjs(), position, false);

      if (m_wfTask.isSequentialActivity()) {
        if (getActAttr(getPrevActObjs(), position, "r_object_id").equals(m_wfTask.getActivityId().toString())) {
          final int completed = getCompletedItems() - 1;

          if (completed >= 0) {
            for (int ii = performers.getCount() - 1; ii > completed; ii--) {
              performers.remove(ii);
            }
          }
        }
      }
    } finally {
      if (session != null) {
        getSessionManager().release(session);
      }
    }

    return performers;
  }

  @Override
  public String getPreviousActivityName(int position) throws DfException {
    return getPrevActAttr(position, "object_name");
  }

  @Override
  public int getPreviousActivityPerformerType(int position) throws DfException {
    // performer_type is read as a string and parsed; a non-numeric value throws
    // NumberFormatException.
    String type = getPrevActAttr(position, "performer_type");

    return Integer.parseInt(type);
  }

  @Override
  public String getNextActivityName(int position) throws DfException {
    return getNextActAttr(position, "object_name");
  }

  @Override
  public int getNextActivityPerformerType(int position) throws DfException {
    String type = getNextActAttr(position, "performer_type");

    return Integer.parseInt(type);
  }

  /**
   * m_thisActIndex was found in the constructor and indexes the process's parallel activity
   * arrays, including r_act_type.
   */
  @Override
  public int getCurrentActivityType() throws DfException {
    return m_wfTask.getProcess().getRepeatingInt("r_act_type", m_thisActIndex);
  }

  @Override
  public int getCurrentActivityPerformerType() throws DfException {
    return m_wfTask.getActivity().getInt("performer_type");
  }

  protected IDfSessionManager getSessionManager() {
    return m_wfTask.getSessionManager();
  }

  protected String getDocbaseName() {
    return m_wfTask.getDocbaseName();
  }

  /**
   * Returns the cached list once built; the list keeps its content for the lifetime of this
   * object, so later workflow changes are not reflected.
   */
  protected List getNextActObjs() throws DfException {
    if (m_nextActObjs == null) {
      initNextActivitiesInfo();
    }

    return m_nextActObjs;
  }

  /**
   * Built lazily as for the next list; for a BEGIN activity the cached list is the immutable empty
   * list.
   */
  protected List getPrevActObjs() throws DfException {
    if (m_prevActObjs == null) {
      initPreviousActivitiesInfo();
    }

    return m_prevActObjs;
  }

  /**
   * Finds the workflow's runtime entry whose r_act_seqno equals the work item's sequence number
   * and reads its completed work item count. If no entry matches, findInt gives a negative index
   * and the result is 0.
   */
  protected int getCompletedItems() throws DfException {
    final IDfWorkflow wf = m_wfTask.getWorkflow();
    final int index = wf.findInt("r_act_seqno", m_wfTask.getWorkitem().getActSeqno());

    int completed = 0;

    if (index >= 0) {
      completed = wf.getCompleteWitem(index);
    }

    return completed;
  }

  /**
   * m_wfTask is assigned first because getSessionManager and getDocbaseName delegate to it.
   * m_thisActIndex is the position of this work item's r_act_def_id in the process's r_act_def_id
   * values.
   */
  public WorkflowTaskInfo(WorkflowTask wfTask, WorkflowActivityInfoStore store) throws DfException {
    m_wfTask = wfTask;

    IDfSession session = null;
    IDfSessionManager sm = getSessionManager();

    try {
      session = sm.getSession(getDocbaseName());
      m_actStore = store;

      final IDfTypedObject process = m_wfTask.getProcess();

      m_thisActIndex = process.findString("r_act_def_id", ((IDfTypedObject) m_wfTask.getWorkitem()).getString("r_act_def_id"));

      initActivityIdLookup(process);
    } finally {
      if (sm != null) {
        if (session != null) {
          sm.release(session);
        }
      }
    }
  }

  /**
   * Builds activity name - activity id lookup table.
   */
  private void initActivityIdLookup(IDfTypedObject process) throws DfException {
    // r_act_name and r_act_def_id are parallel; if two entries share a name, HashMap.put lets the
    // later id replace the earlier one.
    int count = process.getValueCount("r_act_name");

    for (int ii = 0; ii < count; ii++) {
      String name = process.getRepeatingString("r_act_name", ii);
      String id = process.getRepeatingString("r_act_def_id", ii);

      m_actIdLookup.put(name, id);
    }
  }

  /**
   * Initializes the list of successor activites (if present).
   */
  private void initNextActivitiesInfo() throws DfException {
    // Takes the forward and reject target names, maps each to its definition id, fetches the
    // dm_activity rows for those ids, and wraps each returned id through the activity store. List
    // positions follow the order the collection yields rows.
    if (m_nextActObjs == null) {
      if (getCurrentActivityType() != ACTIVITY_TYPE_END) {
        IDfSession session = null;

        try {
          session = getSessionManager().getSession(getDocbaseName());

          IDfList peekedNames = getNextActivityNames(m_wfTask.getProcess());

          IDfCollection collection = null;
          int count = peekedNames.getCount();
          List peekedIds = new LinkedList();

          for (int ii = 0; ii < count; ii++) {
            String name = peekedNames.getString(ii);

            // A name missing from the lookup map adds a null id.
            peekedIds.add(m_actIdLookup.get(name));
          }

          // The capacity is only a hint; the list size comes from the rows the query returns.
          m_nextActObjs = new ArrayList(peekedIds.size());

          try {
            collection = WfUtil.getObjectsByAttribute(session, "r_object_id", "dm_activity", "r_object_id", Collections.enumeration(peekedIds));

            if (collection != null) {
              while (collection.next()) {
                String id = collection.getString("r_object_id");

                m_nextActObjs.add(m_actStore.getActById(id));
              }
            }
          } finally {
            // Close failures are swallowed so they cannot replace a result or an exception already
            // in flight.
            if (collection != null) {
              try {
                collection.close();
              } catch (DfException e) {
                // Ignore.
              }
            }
          }
        } finally {
          if (session != null) {
            getSessionManager().release(session);
          }
        }
      } else {
        // Collections.EMPTY_LIST is immutable, so nothing may be added to the list cached for an
        // END activity.
        m_nextActObjs = Collections.EMPTY_LIST;
      }
    }
  }

  /**
   * Resolves activity performers.
   *
   * @param session session used to resolve aliases.
   * @param activities to build performers list for.
   * @param position index of the activity in the <code>activities</code> collection.
   * @param forward <code>true</code> if performers list should be resolved to a forward
   * activity, <code>false</code> otherwise.
   * @return activity performers.
   * @throws DfException
   */
  private IDfList getActivitiesPerformers(IDfSession session, List activities, int position, boolean forward) throws DfException {
    IDfList performers = null;
    String activityName = null;

    activityName = getActAttr(activities, position, "object_name");

    // performer_type is stored as a string; values outside the cases below reach the default
    // branch and throw DM_DFC_E_BAD_VALUE.
    int type = Integer.parseInt(getActAttr(activities, position, "performer_type"));

    switch (type) {
      /**
       * Use the workflow supervisor as the performer.
       */
      case 0: {
        performers = DfcUtil.getList(2, 1);
        performers.appendString(resolveAlias(session, m_wfTask.getWorkflow().getString("supervisor_name")));

        break;
      }

      /**
       * Generate docbase owner name as the performer.
       */
      case 1: {
        performers = DfcUtil.getList(2, 1);
        performers.appendString(resolveAlias(session, session.getDocbaseOwnerName()));

        break;
      }

      /**
       * For a forward activity use the performers of the activity it takes its
       * performer from, or the current user otherwise; for a previous activity
       * resolve its performer name.
       */
      case 2: {
        performers = DfcUtil.getList(2, 1);

        if (forward) {
          IDfTypedObject process = m_wfTask.getProcess();

          // A hit in act_performer_to means this activity takes its performer from another
          // activity, and the new list replaces the empty one created above; otherwise the
          // session's current user becomes the single performer.
          if (getTaskNameInActPerformerToIndex(process, activityName) > -1) {
            performers = getPerformerOfActPerformerFrom(activityName);
          } else {
            performers.appendString(session.getUser(null).getUserName());
          }

        } else {
          performers.appendString(resolveAlias(session, getActAttr(activities, position, "performer_name")));
        }

        break;
      }

      /**
       * If this activity has dynamically resolved performers they are used,
       * otherwise the performer name is either taken from process data or
       * resolved as an alias.
       */
      case 3: {
        if (hasDynamicPerformer(session, activityName)) {
          performers = (DfList) Util.getWorkflowPerformers(m_wfTask.getWorkflow(), activityName);
        } else {
          final String performerAlias = getActAttr(activities, position, "performer_name");

          // A performer reference to process data is resolved against the work item's variables or
          // the process parameters; any other value is treated as a possible alias.
          if (WfUtil.isAttributeValueFromProcessData(performerAlias)) {
            performers = DfcUtil.getList(2, 1);

            // The process is fetched by id so it can be cast to IDfProcessEx, which provides
            // variable and parameter metadata.
            IDfProcessEx process = (IDfProcessEx)session.getObject(m_wfTask.getProcessId());
            performers = resolveProcessData(m_wfTask.getWorkitem(), process, performerAlias);

            // resolveProcessData returns exactly one entry; when that entry is empty it is
            // replaced by the localized TO_BE_RESOLVED_FROM_PROCESS_DATA text, a colon and the
            // reference itself, so callers still see a readable value.
            if (performers.getCount() == 1) {
              if (WfUtil.isEmpty(performers.getString(0))) {
                String value = WfCommonResources.getString("TO_BE_RESOLVED_FROM_PROCESS_DATA") + ": " + performerAlias;
                performers.setString(0, value);
              }
            }
          } else {
            performers = DfcUtil.getList(2, 1);
            performers.appendString(resolveAlias(session, performerAlias));
          }
        }

        break;
      }

      /**
       * Use dynamically resolved performers if present, otherwise resolve the performer name.
       */
      case 4:
      case 5:
      case 6:
      case 7:
      case 10: {
        if (hasDynamicPerformer(session, activityName)) {
          performers = (DfList) Util.getWorkflowPerformers(m_wfTask.getWorkflow(), activityName);
        } else {
          performers = DfcUtil.getList(2, 1);
          performers.appendString(resolveAlias(session, getActAttr(activities, position, "performer_name")));
        }

        break;
      }

      /**
       * Use performer list.
       */
      case 8:
      case 9: {
        String activity = getActAttr(activities, position, "object_name");

        if (hasDynamicPerformer(session, activity)) {
          performers = (DfList) Util.getWorkflowPerformers(m_wfTask.getWorkflow(), activity);
        } else {
          // For these types performer_name is repeating; each value is resolved separately, so the
          // list keeps the order of the attribute values.
          IDfTypedObject act = (IDfTypedObject) activities.get(position);
          int count = act.getValueCount("performer_name");

          performers = DfcUtil.getList(2, count);

          for (int ii = 0; ii < count; ii++) {
            performers.appendString(resolveAlias(session, act.getRepeatingString("performer_name", ii)));
          }
        }

        break;
      }

      /**
       * Unknown performer type. Not much to do here but throw an exception.
       */
      default: {
        final String args[] = { "Unknown performer type: " + type };

        throw new DfException("DM_DFC_E_BAD_VALUE", args);
      }
    }

    return performers;
  }

  /**
   * Initializes the list of predeccesors (if present).
   */
  private void initPreviousActivitiesInfo() throws DfException {
    // Finds the names of link sources that end at the current activity, maps them to definition
    // ids and queries which of those ids already have work items in this workflow, so predecessor
    // branches that were never taken drop out.
    if (m_prevActObjs == null) {
      if (getCurrentActivityType() != ACTIVITY_TYPE_BEGIN) {
        IDfSession session = null;

        try {
          session = getSessionManager().getSession(getDocbaseName());

          IDfList peekedNames = getPreviousActivityNames(m_wfTask.getProcess());

          IDfCollection collection = null;
          int count = peekedNames.getCount();
          List peekedIds = new LinkedList();

          for (int ii = 0; ii < count; ii++) {
            String name = peekedNames.getString(ii);

            peekedIds.add(m_actIdLookup.get(name));
          }

          m_prevActObjs = new ArrayList(peekedIds.size());

          try {
            collection = queryPreviousActivities(session, Collections.enumeration(peekedIds));

            // The collection is null when there are no ids, leaving the list empty.
            while (collection != null && collection.next()) {
              String id = collection.getString("r_object_id");

              m_prevActObjs.add(m_actStore.getActById(id));
            }
          } finally {
            if (collection != null) {
              try {
                collection.close();
              } catch (DfException e) {
                // Ignore.
              }
            }
          }
        } finally {
          if (session != null) {
            getSessionManager().release(session);
          }
        }
      } else {
        m_prevActObjs = Collections.EMPTY_LIST;
      }
    }
  }

  /**
   * Each positional helper expects a valid index; List.get throws IndexOutOfBoundsException
   * otherwise, and the first call triggers lazy initialization.
   */
  private String getNextActAttr(int position, String attr) throws DfException {
    return getNextAct(position).getString(attr);
  }

  private IDfTypedObject getNextAct(int position) throws DfException {
    return (IDfTypedObject) getNextActObjs().get(position);
  }

  private String getPrevActAttr(int position, String attr) throws DfException {
    return getPrevAct(position).getString(attr);
  }

  private IDfTypedObject getPrevAct(int position) throws DfException {
    return (IDfTypedObject) getPrevActObjs().get(position);
  }

  private String getActAttr(List activities, int position, String attr) throws DfException {
    return ((IDfTypedObject) activities.get(position)).getString(attr);
  }

  /**
   * The object type is passed to getDocumentsEx unchanged; each package item is appended in the
   * order the package returns it.
   */
  private void appendAttachments(IWorkflowTaskAttachment attachment, List attacheList, String objectType) throws DfException {
    IDfList packageContents = attachment.getDocumentsEx(getSessionManager(), objectType);
    int ifList = packageContents.getCount();

    for (int jj = 0; jj < ifList; jj++) {
      IDfTypedObject p = (IDfTypedObject) packageContents.get(jj);

      attacheList.add(p);
    }
  }

  /**
   * Returns null when there are no ids, so no query runs. The nested select keeps only definition
   * ids that have a work item in the task's workflow, and WfUtil.buildValueList writes the id list
   * into the IN clause.
   */
  private IDfCollection queryPreviousActivities(IDfSession session, Enumeration ids) throws DfException {
    IDfCollection result = null;

    if (ids.hasMoreElements()) {
      StringBuffer dql = new StringBuffer(128);

      dql.append("SELECT r_object_id FROM dm_activity (ALL) WHERE r_object_id IN ")
          .append("(SELECT r_act_def_id from dmi_workitem where r_workflow_id='")
          .append(m_wfTask.getWorkflowId().toString())
          .append("' AND r_act_def_id IN (");

      WfUtil.buildValueList(ids, dql);

      dql.append("))");

      IDfQuery query = (IDfQuery) DfcUtil.getQuery();

      query.setDQL(dql.toString());

      result = query.execute(session, IDfQuery.READ_QUERY);
    }

    return result;
  }

  /**
   * Only values containing '%' are treated as aliases. Without a '.', the alias is resolved with
   * the workflow id as scope; with a '.', no scope object is passed. Resolution errors are
   * ignored, and a null or empty result falls back to the input. Example: a value without '%' is
   * returned unchanged.
   */
  private String resolveAlias(IDfSession session, String alias) throws DfException {
    String result = alias;

    if (result.indexOf('%') != -1) {
      if (result.indexOf('.') == -1) {
        try {
          result = session.resolveAlias(m_wfTask.getWorkflowId(), result);
          session.getMessage(3);
        } catch (DfException e) {
          // Ignore not found exception.
        }
      } else {
        try {
          result = session.resolveAlias(null, result);
          session.getMessage(3);
        } catch (DfException e) {
          // Ignore not found exception.
        }
      }

      if (result == null || result.length() == 0) {
        result = alias;
      }
    }

    return result;
  }

  /**
   * Delegates to WfUtil with the task's process and the activity name.
   */
  private boolean hasDynamicPerformer(IDfSession session, String activityName) throws DfException {
    return WfUtil.hasDynamicPerformer(m_wfTask.getProcess(), activityName);
  }

  /**
   * Forward targets come first and reject targets are appended to that same list. Each target's
   * r_object_id is located in the process's r_act_def_id values, and the r_act_name at that index
   * becomes the name.
   */
  private IDfList getNextActivityNames(IDfTypedObject process) throws DfException {
    IDfList names = DfcUtil.getList();
    IDfList targets = m_wfTask.getNextForwardActivities();
    IDfList rejectTargets = m_wfTask.getNextRejectActivities();
    int count = rejectTargets.getCount();

    for (int ii = 0; ii < count; ii++) {
      targets.append(rejectTargets.get(ii));
    }

    count = targets.getCount();

    for (int ii = 0; ii < count; ii++) {
      IDfId target = ((IDfTypedObject) targets.get(ii)).getId("r_object_id");
      int targetIndex = process.findId("r_act_def_id", target);

      names.append(process.getRepeatingString("r_act_name", targetIndex));
    }

    return names;
  }

  /**
   * The current activity's name is compared with every link destination; each match contributes
   * its link source, so a source linked twice appears twice. r_link_name gives the length of the
   * parallel link arrays.
   */
  private IDfList getPreviousActivityNames(IDfTypedObject process) throws DfException {
    IDfList names = DfcUtil.getList();

    String task = m_actStore.getActNameById(m_wfTask.getActivityId().toString());
    int count = process.getValueCount("r_link_name");

    for (int ii = 0; ii < count; ii++) {
      String dst = process.getRepeatingString("r_link_dest_act", ii);

      if (dst.compareTo(task) == 0) {
        String src = process.getRepeatingString("r_link_src_act", ii);

        names.append(src);
      }
    }

    return names;
  }

  /**
   * Returns the index of the activity name in act_performer_to; the callers treat any value above
   * -1 as found.
   */
  private int getTaskNameInActPerformerToIndex(IDfTypedObject process, String activityName) throws DfException {
    return process.findString("act_performer_to", activityName);
  }

  /**
   * From the act_performer_to match, reads the source activity name in act_performer_from, its
   * definition id and the copy rule at the same index. Rule 1 returns every performer of the
   * source activity's most recent run; any other rule returns the workflow's last recorded
   * performer for that activity's runtime entry.
   */
  private IDfList getPerformerOfActPerformerFrom(String activityName) throws DfException {
    IDfList users = DfcUtil.getList(2);
    IDfTypedObject process = m_wfTask.getProcess();
    IDfWorkflow workflow = m_wfTask.getWorkflow();

    int index = getTaskNameInActPerformerToIndex(process, activityName);
    String sourceAct = process.getRepeatingString("act_performer_from", index);
    String sourceDefId = process.getRepeatingString("r_act_def_id", process.findString("r_act_name", sourceAct));
    int rule = process.getRepeatingInt("act_performer_rule", index);

    if ( rule == 1 ) {
      users = getAllPerformerOfActivity(workflow.getObjectId().toString(), sourceDefId);
    } else {
      final int lastWorkitem = workflow.findString("r_act_name", sourceAct);

      users.append(workflow.getLastPerformer(lastWorkitem));
    }

    return users;
  }

  /**
   * Selects the performers of the work items with the highest r_act_seqno for the activity in this
   * workflow, which is its most recent run. The method borrows its own session and releases it in
   * finally after closing the collection.
   */
  private IDfList getAllPerformerOfActivity(String workflowId, String actId) throws DfException {
      IDfList performerList = DfcUtil.getList(2);
      IDfSessionManager sessionManager = getSessionManager();
      IDfSession session = sessionManager.getSession(getDocbaseName());

      String statement = "select r_performer_name from dmi_workitem " +
                         "where r_workflow_id = '" + workflowId + "' " +
                             "and r_act_def_id = '" + actId + "' " +
                             "and r_act_seqno = (select max(r_act_seqno) " +
                                                 "from dmi_workitem " +
                                                "where r_workflow_id = '" + workflowId + "' " +
                                                  "and r_act_def_id = '" + actId + "') ";


      IDfQuery query = new DfQuery();
      query.setDQL(statement);
      IDfCollection collection = null;

      try {
          collection = query.execute(session, IDfQuery.READ_QUERY);

          while (collection.next()) {
              performerList.append(collection.getString("r_performer_name"));
          }

      } finally {
        if (collection != null) {
            collection.close();
        }

        if (sessionManager != null && session != null) {
          sessionManager.release(session);
        }
      }

      return performerList;
  }

  /**
   * Always returns a single-entry list. A variable visible to the work item's activity gives its
   * primitive value, or for a structured type the attribute value at the parsed index; a negative
   * index becomes 0, and an index past the end gives an empty string. A process parameter gives
   * its value as a string; anything else gives an empty string.
   */
  private IDfList resolveProcessData(IDfWorkitem workitem, IDfProcessEx process, String attrValue) throws DfException {
    DynamicProcessDataElement element = parseDynamicProcessData(attrValue);
    IDfList result = DfcUtil.getList(2);

    if (WfUtil.isProcessVariable(process, element.varName)
        && ((IDfActivityEx) workitem.getActivity()).isVariableVisible(element.varName)) {
      IDfProcessVariableMetaData metaData = process.getVariableMetaData(element.varName);

      if (metaData.isPrimitiveType()) {
        result.appendString((String)((IDfWorkitemEx) workitem).getPrimitiveVariableValue(element.varName));
      } else {
        Object[] values = ((IDfWorkitemEx) workitem).getStructuredDataTypeAttrValues(
            element.varName,
            WfUtil.getSDTAttributeName(metaData, element.attrName)
        );

        int index = element.attrIndex;

        if (index < 0) {
          index = 0;
        }

        if (index > values.length - 1) {
          result.appendString("");
        } else {
          result.appendString((String)values[index]);
        }
      }
    } else if (WfUtil.isProcessParameter(process, element.varName)) {
      result.appendString(process.getParameterMetaData(element.varName).getValue().toString());
    } else {
      result.appendString("");
    }

    return result;
  }

  /**
   * Drops the first and last characters whatever they are, splits the rest at the last '.', and
   * reads an optional trailing [n] index. Example: "<v.a[2]>" gives data "v.a[2]", dot at 1, name
   * "v", attribute "a[2]", index "2", so the result is (v, a, 2). "<v>" gives (v, null, -1). Input
   * shorter than 3 characters, blank content, an empty name or attribute, or a non-numeric index
   * gives null.
   */
  private DynamicProcessDataElement parseDynamicProcessData(String src) {
    int len = src.length();

    if (len < 3 /* ?.? */) {
      return null;
    }

    String data = src.substring(1, len - 1);

    if (WfUtil.isEmpty(data)) {
      return null;
    }

    int index = data.lastIndexOf(".");

    // The upper bound compares against the length of the source, not of the stripped data; a dot
    // at position 0 keeps the whole data as the variable name.
    if (index < 1 || index >= len - 1) {
      return new DynamicProcessDataElement(data, null, -1);
    }

    String name = data.substring(0, index);
    String attribute = data.substring(index + 1);

    if (WfUtil.isEmpty(name) || WfUtil.isEmpty(attribute)) {
      return null;
    }

    int attributeIndex = -1;

    if (attribute.endsWith("]")) {
      index = attribute.lastIndexOf("[");

      if (index > 0 && index < attribute.length()) {
        String indexValue = attribute.substring(index + 1, attribute.length() - 1);

        try {
          attributeIndex = Integer.parseInt(indexValue.trim());
        } catch (NumberFormatException e) {
          return null;
        }

        attribute = attribute.substring(0, index);
      }
    }

    return new DynamicProcessDataElement(name, attribute, attributeIndex);
  }

  /**
   * Holds a parsed process-data reference; attrName is null and attrIndex is -1 when no attribute
   * part was given.
   */
  private class DynamicProcessDataElement {

    DynamicProcessDataElement(String name, String attribute, int attributeIndex) {
      varName = name;
      attrName = attribute;
      this.attrIndex = attributeIndex;
    }

    public String varName;
    public String attrName;
    public int attrIndex;

  }

  private WorkflowTask m_wfTask;
  private WorkflowActivityInfoStore m_actStore;
  /**
   * Index of the current activity in the process's parallel activity arrays, or negative if its
   * definition id was not found.
   */
  private int m_thisActIndex;
  /**
   * Maps each process activity name to its definition id; used to turn neighbour names into ids.
   */
  private Map m_actIdLookup = new HashMap();
  /**
   * Null until first use, then the cached next and previous activity objects in query order.
   */
  private List m_nextActObjs;
  private List m_prevActObjs;

}
