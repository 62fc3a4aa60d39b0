/*
 * Answers questions about a workflow task's neighbouring activities in its process definition:
 * which activities follow or precede the current one, who performs them, and which attached
 * documents travel along the connecting link. The constructor finds the current activity's
 * position in the process and builds a name-to-definition-id map. The next and previous activity
 * lists are loaded on first use and cached in fields, so later calls reuse them. Performer lookups
 * branch on each activity's performer_type, resolve aliases, and trim the list for sequential
 * activities that loop to themselves, using the workflow's completed work item count. Each method
 * that needs a repository session takes one from the task's session manager and releases it in a
 * finally block.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowActivityInfoStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkflowTaskInfo implements IWorkflowTaskInfo
{
  /**
   * The methods below compare activity types against the literals 1 and 2 rather than these names,
   * so changing a value here does not change their behaviour.
   */
  public static final int ACTIVITY_TYPE_STEP = 0;
  public static final int ACTIVITY_TYPE_BEGIN = 1;
  public static final int ACTIVITY_TYPE_END = 2;
  private WorkflowTask m_wfTask;
  private WorkflowActivityInfoStore m_actStore;
  /**
   * Position of the current activity in the process's repeating attributes; set once in the
   * constructor and used as the index into r_act_type.
   */
  private int m_thisActIndex;
  /**
   * Maps activity name to activity definition id, filled once in the constructor; if two entries
   * share a name, the later one overwrites the earlier.
   */
  private Map m_actIdLookup;
  /**
   * Null means not yet loaded; after loading it holds activity objects from the activity store, or
   * an empty list when the current activity has no neighbours in that direction.
   */
  private List m_nextActObjs;
  private List m_prevActObjs;

  protected WorkflowTaskInfo(WorkflowTask wfTask, WorkflowActivityInfoStore actStore)
    throws DfException
  {
    m_actIdLookup = new HashMap();
    m_wfTask = wfTask;
    IDfSession session = null;
    // The session is held only while the process data is read, and is released in finally even if
    // a lookup throws; release is skipped when either the manager or the session is null.
    IDfSessionManager mgr = getSessionManager();
    try
    {
      session = mgr.getSession(getDocbaseName());
      m_actStore = actStore;
      IDfTypedObject procObj = m_wfTask.getProcess();
      // Finds the index whose r_act_def_id equals the work item's activity definition id;
      // getCurrentActivityType later reads r_act_type at this same index.
      m_thisActIndex = procObj.findString("r_act_def_id", ((IDfTypedObject)m_wfTask.getWorkitem()).getString("r_act_def_id"));
      initActivityIdLookup(procObj);
    }
    finally
    {
      if ((mgr != null) && (session != null))
        mgr.release(session);
    }
  }

  public IDfList getNextActivityPerformers(int index)
    throws DfException
  {
    IDfSession session = null;
    try
    {
      session = getSessionManager().getSession(getDocbaseName());
      // Passing true makes a performer_type 2 activity report the session's current user rather
      // than its configured performer_name.
      IDfList performers = getActivitiesPerformers(session, getNextActObjs(), index, true);
      return performers;
    }
    finally
    {
      if (session != null)
        getSessionManager().release(session);
    }
  }

  public IDfList getNextForwardActivityPerformers(int index)
    throws DfException
  {
    IDfList performers = getNextActivityPerformers(index);
    // Applies only when the chosen next activity is the current activity itself. Example: with 2
    // completed work items, numReviewed is 3, so the first three entries are removed and only the
    // performers after the current one remain.
    if ((m_wfTask.isSequentialActivity()) && (getActAttr(getNextActObjs(), index, "r_object_id").equals(m_wfTask.getActivityId().toString())))
    {
      // In a sequential activity looping back to itself, skip the performers who already completed plus the current one
      int numReviewed = getCompletedItems() + 1;
      for (int i = 0; i < numReviewed; i++)
        performers.remove(0);
    }
    return performers;
  }

  public IDfList getNextRejectActivityPerformers(int index)
    throws DfException
  {
    IDfList performers = getNextActivityPerformers(index);
    // Removing from the end keeps the indices still to be visited unchanged. Example: with 3
    // completed items numReviewed is 2, so indices from the last down to 3 are removed and entries
    // 0, 1 and 2 stay.
    if ((m_wfTask.isSequentialActivity()) && (getActAttr(getNextActObjs(), index, "r_object_id").equals(m_wfTask.getActivityId().toString())))
    {
      // Keep only the performers before the current one
      int numReviewed = getCompletedItems() - 1;
      for (int i = performers.getCount() - 1; i > numReviewed; i--)
        performers.remove(i);
    }
    return performers;
  }

  public int getNextActivitiesCount() throws DfException
  {
    return getNextActObjs().size();
  }

  public IDfEnumeration getNextActivityAttachments(int index)
    throws DfException
  {
    Enumeration enumObjs = null;
    // When the current activity type is 2 nothing is collected, and a null enumeration is handed
    // to WfUtil.dfEnumeration.
    if (getCurrentActivityType() != 2)
    {
      List allObjs = new LinkedList();
      IDfTypedObject procObj = m_wfTask.getProcess();
      IDfTypedObject thisAct = m_wfTask.getActivity();
      String thisActName = m_actStore.getActNameById(thisAct.getString("r_object_id"));
      IDfTypedObject nextAct = getNextAct(index);
      String nextActName = m_actStore.getActNameById(nextAct.getString("r_object_id"));
      // Takes the first link whose source is this activity and whose destination is the chosen
      // next activity; that link's r_link_src_port names the output port to follow.
      int numLinks = procObj.getValueCount("r_link_src_act");
      int srcLinkIdx = -1;
      for (int i = 0; i < numLinks; i++)
      {
        String linkSrcActName = procObj.getRepeatingString("r_link_src_act", i);
        String linkDestActName = procObj.getRepeatingString("r_link_dest_act", i);
        if ((linkSrcActName.equals(thisActName)) && (linkDestActName.equals(nextActName)))
        {
          srcLinkIdx = i;
          break;
        }
      }
      String linkSrcPortName = procObj.getRepeatingString("r_link_src_port", srcLinkIdx);
      // r_port_name and r_package_name are read at the same index, so port i carries package i.
      // Documents from every package on the matching port are gathered, and packages with no
      // attachment on the task are skipped.
      int numPorts = thisAct.getValueCount("r_port_name");
      for (int i = 0; i < numPorts; i++)
      {
        String portName = thisAct.getRepeatingString("r_port_name", i);
        if (!portName.equals(linkSrcPortName))
          continue;
        String pkgName = thisAct.getRepeatingString("r_package_name", i);
        IWorkflowTaskAttachment attachment = m_wfTask.getAttachment(pkgName);
        if (attachment == null)
          continue;
        appendAttachments(attachment, allObjs, null);
      }
      enumObjs = Collections.enumeration(allObjs);
    }
    return WfUtil.dfEnumeration(enumObjs);
  }

  public IDfTypedObject getNextActivity(int index)
    throws DfException
  {
    String nextActId = getNextActAttr(index, "r_object_id");
    return m_actStore.getActById(nextActId);
  }

  public IDfTypedObject getPreviousActivity(int index)
    throws DfException
  {
    String prevActId = getPrevActAttr(index, "r_object_id");
    return m_actStore.getActById(prevActId);
  }

  public int getPreviousActivitiesCount() throws DfException
  {
    return getPrevActObjs().size();
  }

  public IDfEnumeration getPreviousActivityAttachments(int index)
    throws DfException
  {
    Enumeration enumObjs = null;
    // Mirrors the next-activity lookup: the link runs from the previous activity into this one,
    // and its r_link_dest_port selects this activity's input ports. Nothing is collected when the
    // current activity type is 1.
    if (getCurrentActivityType() != 1)
    {
      List allObjs = new LinkedList();
      IDfTypedObject procObj = m_wfTask.getProcess();
      IDfTypedObject thisAct = m_wfTask.getActivity();
      String thisActName = m_actStore.getActNameById(thisAct.getString("r_object_id"));
      IDfTypedObject prevAct = getPrevAct(index);
      String prevActName = m_actStore.getActNameById(prevAct.getString("r_object_id"));
      int numLinks = procObj.getValueCount("r_link_src_act");
      int destLinkIdx = -1;
      for (int i = 0; i < numLinks; i++)
      {
        String linkSrcActName = procObj.getRepeatingString("r_link_src_act", i);
        String linkDestActName = procObj.getRepeatingString("r_link_dest_act", i);
        if ((linkSrcActName.equals(prevActName)) && (linkDestActName.equals(thisActName)))
        {
          destLinkIdx = i;
          break;
        }
      }
      String linkDestPortName = procObj.getRepeatingString("r_link_dest_port", destLinkIdx);
      int numPorts = thisAct.getValueCount("r_port_name");
      for (int i = 0; i < numPorts; i++)
      {
        String portName = thisAct.getRepeatingString("r_port_name", i);
        if (!portName.equals(linkDestPortName))
          continue;
        String pkgName = thisAct.getRepeatingString("r_package_name", i);
        IWorkflowTaskAttachment attachment = m_wfTask.getAttachment(pkgName);
        if (attachment == null)
          continue;
        appendAttachments(attachment, allObjs, null);
      }
      enumObjs = Collections.enumeration(allObjs);
    }
    return WfUtil.dfEnumeration(enumObjs);
  }

  public IDfList getPreviousActivityPerformers(int index)
    throws DfException
  {
    IDfSession session = null;
    try
    {
      session = getSessionManager().getSession(getDocbaseName());
      List prevActObjs = getPrevActObjs();
      // Passing false makes a performer_type 2 activity report its configured performer_name
      // instead of the current user.
      IDfList previousPerformers = getActivitiesPerformers(session, prevActObjs, index, false);
      if ((m_wfTask.isSequentialActivity()) && (getActAttr(getPrevActObjs(), index, "r_object_id").equals(m_wfTask.getActivityId().toString())))
      {
        int numReviewed = getCompletedItems() - 1;
        // With no completed items numReviewed is -1 and the list is left whole; with 2 completed,
        // entries 0 and 1 are kept.
        if (numReviewed >= 0)
        {
          for (int i = previousPerformers.getCount() - 1; i > numReviewed; i--)
            previousPerformers.remove(i);
        }
      }
      IDfList result = previousPerformers;
      return result;
    }
    finally
    {
      if (session != null)
        getSessionManager().release(session);
    }
  }

  public String getPreviousActivityName(int index)
    throws DfException
  {
    return getPrevActAttr(index, "object_name");
  }

  public int getPreviousActivityPerformerType(int index)
    throws DfException
  {
    // Integer.parseInt throws NumberFormatException if the stored value is not a decimal integer.
    String value = getPrevActAttr(index, "performer_type");
    return Integer.parseInt(value);
  }

  public String getNextActivityName(int index)
    throws DfException
  {
    return getNextActAttr(index, "object_name");
  }

  public int getNextActivityPerformerType(int index)
    throws DfException
  {
    String value = getNextActAttr(index, "performer_type");
    return Integer.parseInt(value);
  }

  public int getCurrentActivityType()
    throws DfException
  {
    // Reads the type of the current activity from the process at the index found in the
    // constructor.
    return m_wfTask.getProcess().getRepeatingInt("r_act_type", m_thisActIndex);
  }

  public int getCurrentActivityPerformerType()
    throws DfException
  {
    return m_wfTask.getActivity().getInt("performer_type");
  }

  protected IDfSessionManager getSessionManager()
  {
    // The task passed to the constructor must also be a Task, otherwise this cast throws
    // ClassCastException; the same holds for every other cast of m_wfTask.
    return ((Task)m_wfTask).getSessionManager();
  }

  protected String getDocbaseName()
  {
    return ((Task)m_wfTask).getDocbaseName();
  }

  protected List getNextActObjs()
    throws DfException
  {
    // Loads on the first call only; later calls return the cached list, even if the workflow has
    // moved on since.
    if (m_nextActObjs == null)
      initNextActivitiesInfo();
    return m_nextActObjs;
  }

  protected List getPrevActObjs() throws DfException
  {
    if (m_prevActObjs == null)
      initPreviousActivitiesInfo();
    return m_prevActObjs;
  }

  protected int getCompletedItems()
    throws DfException
  {
    IDfWorkflow workflow = m_wfTask.getWorkflow();
    // Finds the position of the work item's activity sequence number in the workflow's r_act_seqno
    // values and reads the completed count at that position; a negative position leaves the count
    // at 0.
    int actSeqno = workflow.findInt("r_act_seqno", m_wfTask.getWorkitem().getActSeqno());
    int numCompleted = 0;
    if (actSeqno >= 0)
      numCompleted = workflow.getCompleteWitem(actSeqno);
    return numCompleted;
  }

  private void initActivityIdLookup(IDfTypedObject procObj)
    throws DfException
  {
    // Walks the parallel r_act_name and r_act_def_id values by index, so both attributes must have
    // matching counts.
    int numActs = procObj.getValueCount("r_act_name");
    for (int i = 0; i < numActs; i++)
    {
      String actName = procObj.getRepeatingString("r_act_name", i);
      String actDefId = procObj.getRepeatingString("r_act_def_id", i);
      m_actIdLookup.put(actName, actDefId);
    }
  }

  private void initNextActivitiesInfo()
    throws DfException
  {
    if (m_nextActObjs == null)
      if (getCurrentActivityType() != 2)
      {
        IDfSession session = null;
        try
        {
          session = getSessionManager().getSession(getDocbaseName());
          // The names come from the task's forward activities followed by its reject activities,
          // and each is turned into a definition id through m_actIdLookup.
          IDfList list = getNextActivityNames(m_wfTask.getProcess());
          int numActivities = list.getCount();
          List actIds = new LinkedList();
          for (int j = 0; j < numActivities; j++)
          {
            String actName = list.getString(j);
            actIds.add((String)m_actIdLookup.get(actName));
          }
          IDfCollection objList = null;
          // The field is assigned before the query runs, so if the query throws it stays a
          // non-null list and later calls do not try to load it again.
          m_nextActObjs = new ArrayList(actIds.size());
          try
          {
            objList = WfUtil.getObjectsByAttribute(session, "r_object_id", "dm_activity", "r_object_id", Collections.enumeration(actIds));
            // Entries are added in the order the query returns rows, and each activity object is
            // taken from the shared activity store rather than from the query row.
            while ((objList != null) && (objList.next()))
            {
              String actId = objList.getString("r_object_id");
              m_nextActObjs.add(m_actStore.getActById(actId));
            }
          }
          finally
          {
            if (objList != null)
              try
              {
                // A failure while closing is swallowed, so it cannot replace an exception already
                // thrown from the loop.
                objList.close();
              }
              catch (DfException ex)
              {
              }
          }
        }
        finally
        {
          if (session != null)
            getSessionManager().release(session);
        }
      }
      else
      {
        // A current activity of type 2 has no successors, so an immutable empty list is cached.
        m_nextActObjs = Collections.EMPTY_LIST;
      }
  }

  private IDfList getActivitiesPerformers(IDfSession session, List actObjs, int index, boolean isNext)
    throws DfException
  {
    IDfList performers = null;
    String actName = getActAttr(actObjs, index, "object_name");
    String val = getActAttr(actObjs, index, "performer_type");

    // Integer.parseInt throws NumberFormatException if performer_type is not numeric; a numeric
    // value outside 0 to 9 reaches the default branch and raises a DfException.
    int type = Integer.parseInt(val);
    switch (type)
    {
    case 0:
      performers = new DfList(2, 1);
      // Type 0 yields one name, the workflow's supervisor_name with any alias resolved.
      String superUser = ((IDfTypedObject)m_wfTask.getWorkflow()).getString("supervisor_name");
      superUser = resolveAlias(session, superUser);
      performers.appendString(superUser);
      break;
    case 1:
      performers = new DfList(2, 1);
      // Type 1 yields one name, the repository owner with any alias resolved.
      String ownerName = session.getDocbaseOwnerName();
      ownerName = resolveAlias(session, ownerName);
      performers.appendString(ownerName);
      break;
    case 2:
    {
      performers = new DfList(2, 1);
      String performer;
      if (isNext)
      {
        // The next performer of this kind is taken to be the current user
        IDfUser user = session.getUser(null);
        performer = user.getUserName();
        performers.appendString(performer);
      }
      else
      {
        performer = getActAttr(actObjs, index, "performer_name");
        performer = resolveAlias(session, performer);
        performers.appendString(performer);
      }
      break;
    }
    case 3:
      // For types 3 to 7, if the process marks the activity as having a dynamic performer, the
      // performers come from the running workflow; otherwise the single performer_name is used.
      if (hasDynamicPerformer(session, actName))
      {
        // The cast requires Util.getWorkflowPerformers to return a DfList instance.
        performers = (DfList)Util.getWorkflowPerformers(m_wfTask.getWorkflow(), actName);
      }
      else
      {
        performers = new DfList(2, 1);
        String performer = getActAttr(actObjs, index, "performer_name");
        performer = resolveAlias(session, performer);
        performers.appendString(performer);
      }
      break;
    case 4:
    case 5:
    case 6:
    case 7:
      if (hasDynamicPerformer(session, actName))
      {
        performers = (DfList)Util.getWorkflowPerformers(m_wfTask.getWorkflow(), actName);
      }
      else
      {
        performers = new DfList(2, 1);
        String performer = getActAttr(actObjs, index, "performer_name");
        performer = resolveAlias(session, performer);
        performers.appendString(performer);
      }
      break;
    case 8:
    case 9:
      // Types 8 and 9 may name several performers: without a dynamic performer, every repeating
      // performer_name value is resolved and added in order.
      String name = getActAttr(actObjs, index, "object_name");
      if (hasDynamicPerformer(session, name))
      {
        performers = (DfList)Util.getWorkflowPerformers(m_wfTask.getWorkflow(), name);
      }
      else
      {
        IDfTypedObject objAct = (IDfTypedObject)actObjs.get(index);
        int numPerformers = objAct.getValueCount("performer_name");
        performers = new DfList(2, numPerformers);
        for (int i = 0; i < numPerformers; i++)
        {
          String performer = objAct.getRepeatingString("performer_name", i);
          performer = resolveAlias(session, performer);
          performers.appendString(performer);
        }
      }
      break;
    default:
      throw new DfException(513, "Unknown performer type: " + type);
    }
    return performers;
  }

  private void initPreviousActivitiesInfo()
    throws DfException
  {
    if (m_prevActObjs == null)
      if (getCurrentActivityType() != 1)
      {
        IDfSession session = null;
        try
        {
          session = getSessionManager().getSession(getDocbaseName());
          IDfList list = getPreviousActivityNames(m_wfTask.getProcess());
          int numActivities = list.getCount();
          List actIds = new LinkedList();
          for (int i = 0; i < numActivities; i++)
          {
            String actName = list.getString(i);
            actIds.add((String)m_actIdLookup.get(actName));
          }
          IDfCollection objList = null;
          m_prevActObjs = new ArrayList(actIds.size());
          try
          {
            // Unlike the next-activity load, this query keeps only definitions that have a work
            // item in this workflow, so predecessors that never ran are dropped.
            objList = queryPreviousActivities(session, Collections.enumeration(actIds));
            while ((objList != null) && (objList.next()))
            {
              String actId = objList.getString("r_object_id");
              m_prevActObjs.add(m_actStore.getActById(actId));
            }
          }
          finally
          {
            if (objList != null)
              try
              {
                objList.close();
              }
              catch (DfException ex)
              {
              }
          }
        }
        finally
        {
          if (session != null)
            getSessionManager().release(session);
        }
      }
      else
      {
        m_prevActObjs = Collections.EMPTY_LIST;
      }
  }

  private String getNextActAttr(int index, String attrName)
    throws DfException
  {
    IDfTypedObject nextAct = getNextAct(index);
    return nextAct.getString(attrName);
  }

  private IDfTypedObject getNextAct(int index)
    throws DfException
  {
    List nextActs = getNextActObjs();
    // List.get throws IndexOutOfBoundsException when index is not below getNextActivitiesCount.
    IDfTypedObject nextAct = (IDfTypedObject)nextActs.get(index);
    return nextAct;
  }

  private String getPrevActAttr(int index, String attrName)
    throws DfException
  {
    IDfTypedObject prevAct = getPrevAct(index);
    return prevAct.getString(attrName);
  }

  private IDfTypedObject getPrevAct(int index)
    throws DfException
  {
    // The index must be below getPreviousActivitiesCount.
    IDfTypedObject prevAct = (IDfTypedObject)getPrevActObjs().get(index);
    return prevAct;
  }

  private String getActAttr(List actObjs, int index, String attrName)
    throws DfException
  {
    // Shared by the next and previous lookups; actObjs is whichever cached list the caller passes.
    IDfTypedObject actObj = (IDfTypedObject)actObjs.get(index);
    return actObj.getString(attrName);
  }

  private void appendAttachments(IWorkflowTaskAttachment attachment, List objList, String relation)
    throws DfException
  {
    IDfCollection dfCol = null;
    try
    {
      // The relation is passed through as given; every caller here passes null.
      dfCol = attachment.getDocuments(getSessionManager(), relation);
      while (dfCol.next())
        objList.add(dfCol.getTypedObject());
    }
    finally
    {
      if (dfCol != null)
        try
        {
          // A close failure is swallowed so it cannot hide an error from reading the documents.
          dfCol.close();
        }
        catch (DfException ex)
        {
        }
    }
  }

  // Returns null when there are no activity definition ids to look up
  private IDfCollection queryPreviousActivities(IDfSession session, Enumeration actDefIds)
    throws DfException
  {
    IDfCollection col = null;
    if (actDefIds.hasMoreElements())
    {
      StringBuffer qual = new StringBuffer(128);
      // The subquery selects definition ids used by this workflow's work items, and the outer IN
      // list restricts them to the candidate ids that WfUtil.buildValueList appends; the workflow
      // id is written straight into the DQL text.
      qual.append("SELECT r_object_id FROM dm_activity (ALL) WHERE r_object_id IN (SELECT r_act_def_id from dmi_workitem where r_workflow_id='").append(((Task)m_wfTask).getWorkflowId().toString()).append("' AND r_act_def_id IN (");
      WfUtil.buildValueList(actDefIds, qual);
      qual.append("))");
      DfQuery dfQuery = new DfQuery();
      dfQuery.setDQL(qual.toString());
      col = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
    }
    return col;
  }

  // Names containing '%' are aliases; without a '.' they are resolved in the scope of this workflow
  private String resolveAlias(IDfSession session, String alias)
    throws DfException
  {
    String performer = alias;
    if (performer.indexOf('%') != -1)
    {
      // An alias without a dot is resolved against this workflow's id; one with a dot is resolved
      // with no object scope.
      if (performer.indexOf('.') == -1)
      {
        try
        {
          // A failed resolution is swallowed, leaving performer as it was, so a lookup failure
          // never stops the performer list from being built.
          performer = session.resolveAlias(((Task)m_wfTask).getWorkflowId(), performer);
          session.getMessage(3);
        }
        catch (DfException ex)
        {
        }
      }
      else
      {
        try
        {
          performer = session.resolveAlias(null, performer);
          session.getMessage(3);
        }
        catch (DfException ex)
        {
        }
      }
      // An empty or null resolution falls back to the original alias text, so the caller always
      // gets a non-null name when the alias was non-null.
      if ((performer == null) || (performer.length() == 0))
        performer = alias;
    }
    return performer;
  }

  private boolean hasDynamicPerformer(IDfSession session, String actName)
    throws DfException
  {
    // Only the process object and the activity name are used; the session argument is not
    // consulted.
    return WfUtil.hasDynamicPerformer(m_wfTask.getProcess(), actName);
  }

  private IDfList getNextActivityNames(IDfTypedObject procObj)
    throws DfException
  {
    IDfList list = new DfList();
    // The reject activities are appended to the list returned for forward activities, so forward
    // names come first in the result.
    IDfList nextActInfo = m_wfTask.getNextForwardActivities();
    IDfList altActInfo = m_wfTask.getNextRejectActivities();
    int count = altActInfo.getCount();
    for (int i = 0; i < count; i++)
      nextActInfo.append(altActInfo.get(i));
    String actName = null;
    count = nextActInfo.getCount();
    for (int i = 0; i < count; i++)
    {
      IDfTypedObject nextAct = (IDfTypedObject)nextActInfo.get(i);
      // Finds each activity's position in the process by its object id and reads the activity name
      // at that position.
      int idx = procObj.findId("r_act_def_id", nextAct.getId("r_object_id"));
      actName = procObj.getRepeatingString("r_act_name", idx);
      list.append(actName);
    }
    return list;
  }

  private IDfList getPreviousActivityNames(IDfTypedObject procObj)
    throws DfException
  {
    IDfList list = new DfList();
    String toActId = m_wfTask.getActivityId().toString();
    String toActName = m_actStore.getActNameById(toActId);
    // The number of links is taken from r_link_name, and r_link_dest_act and r_link_src_act are
    // read at the same indices.
    int linkCount = procObj.getValueCount("r_link_name");
    for (int i = 0; i < linkCount; i++)
    {
      String actName = procObj.getRepeatingString("r_link_dest_act", i);
      // Only links that end at the current activity count; their source names are collected, so
      // several links from one source add that name more than once.
      if (actName.compareTo(toActName) != 0)
        continue;
      actName = procObj.getRepeatingString("r_link_src_act", i);
      list.append(actName);
    }
    return list;
  }
}
