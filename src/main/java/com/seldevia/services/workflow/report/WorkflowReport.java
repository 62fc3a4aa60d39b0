/*
 * Abstract base for a workflow report: subclasses supply the workflow, process and
 * current-activity attributes, and this class uses the process id to classify the workflow and to
 * look up activity definitions. Activity lookups go through the static
 * WorkflowReportActivityCache. The first lookup for a process runs one query that loads all of
 * that process's activities, and later lookups by any report read from the cache. Sessions are
 * obtained and released inside each call that needs one.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.WfUtil;

/**
 * Contains information about a workflow.
 */
public abstract class WorkflowReport extends ReportObject
    implements IWorkflowReport
{
  /**
   * Cached DocumentReport object.
   */
  DocumentReport m_docReport = null;

  protected WorkflowReport (IDfSessionManager sessMgr, String docbase)
  {
    super(sessMgr, docbase);
  }

  public abstract IDfId getWorkflowId()
    throws DfException;

  public abstract IDfId getProcessId()
    throws DfException;

  public abstract String getCreatorName()
    throws DfException;

  public abstract String getSupervisorName()
    throws DfException;

  public abstract String getWorkflowName()
    throws DfException;

  public abstract int getRuntimeState()
    throws DfException;

  public abstract IDfTime getStartDate()
    throws DfException;

  public abstract IDfTime getEndDate()
    throws DfException;

  public abstract IDfId getAliasSetId()
    throws DfException;

  public abstract int getCurrentActCount()
    throws DfException;

  public abstract IDfId getCurrentActId(int index)
    throws DfException;

  public abstract String getCurrentActName(int index)
    throws DfException;

  public abstract int getCurrentActSeqNo(int index)
    throws DfException;

  public abstract int getCurrentActState(int index)
    throws DfException;

  public abstract IDfTime getCurrentActPreTimer(int index)
    throws DfException;

  public abstract IDfTime getCurrentActPostTimer(int index)
    throws DfException;

  /**
   * Returns true only when the process's special app starts with "distribution" and its object
   * name starts with "dmSendToList3" and contains "RI". For example, special app "distribution"
   * with name "dmSendToList3RIx" gives true, while the name "dmSendToList2RI" gives false.
   */
  public boolean isDistribution3RIWorkflow()
    throws DfException
  {
    /*
     * Determine whether the workflow is a 3RI-workflow or not
     */
    boolean matches = false;
    IDfSession session = null;
    try
    {
      session = getSession();
      IDfProcess processObj = (IDfProcess)session.getObject(getProcessId());
      if (processObj != null)
      {
        String specialApp = processObj.getSpecialApp();
        String objName = processObj.getObjectName();

        matches =
          (specialApp != null &&
           specialApp.startsWith("distribution") &&
          (objName != null &&
           objName.startsWith("dmSendToList3") &&
           objName.indexOf("RI") >= 0));
      }
    }
    catch (DfException e)
    {
      // Any repository error is reported as "not a 3RI workflow" instead of being thrown to the
      // caller. The finally block still runs on this path.
      return false;
    }
    finally
    {
      if (session != null)
      {
        // Releasing in finally returns the session on every path, including the early return from
        // the catch block.
        releaseSession(session);
        session = null;
      }
    }

    return matches;
  }

  /**
   * May return null, because the field starts as null and nothing in this class assigns it.
   */
  protected DocumentReport getCachedDocumentReport()
  {
    return m_docReport;
  }

  /**
   * The %1 placeholder is replaced with the process id. The subquery picks every activity id
   * listed in the process's r_act_def_id, and (ALL) lets it match any version of the process.
   */
  protected String getActivityQuery()
    throws DfException
  {
    return DfUtil.formatString(
      "select r_object_id, object_name, exec_method_id, exec_type, " +
        "performer_flag, performer_name, performer_type, " +
        "r_port_name, r_port_type, transition_type, trigger_event, " +
        "sign_off_required, " +
        "r_package_label, r_package_name, r_package_oprtn, r_package_type " +
      "from dm_activity " +
      "where r_object_id in (" +
      "select r_act_def_id from dm_process (ALL) where r_object_id = '%1')",
      new String[]{getProcessId().toString()});
  }

  protected void getActivitiesForProcess()
    throws DfException
  {
    String processId = getProcessId().getId();
    // the cache marks the process at its first activity: load them all before another report looks
    synchronized (WorkflowReportActivityCache.class)
    {
      // Rechecked under the lock because getActivity tests the cache without locking. Two reports
      // can both see an uncached process, and only the first one to get the lock should run the
      // query.
      if (WorkflowReportActivityCache.isProcessCached(processId))
      {
        return;
      }

      IDfCollection collection = runQuery(getActivityQuery());
      try
      {
        while (collection.next())
        {
          String actId = collection.getString("r_object_id");
          IDfTypedObject obj = collection.getTypedObject();
          // Each row is stored under its own r_object_id, so later lookups need only the activity
          // id.
          WorkflowReportActivityCache.putActivityInfo(processId, actId, obj);
        }

      }
      finally
      {
        // Closing in finally frees the query result even when reading a row throws.
        WfUtil.closeCollection(collection);
      }
    }
  }

  protected IDfTypedObject getActivity(IDfId actId)
    throws DfException
  {
    // This is an unlocked fast-path check. After the first load, lookups skip the synchronized
    // block entirely.
    if (! WorkflowReportActivityCache.isProcessCached(getProcessId().getId()))
    {
      getActivitiesForProcess();
    }

    IDfTypedObject obj = WorkflowReportActivityCache.getActivityInfo(actId.toString());
    if (obj == null)
    {
      // Reached when the id is not among the activities loaded for this process.
      throw new DfException("DM_DFC_E_BAD_VALUE", new String[]{actId.toString()});
    }
    return obj;
  }

  /**
   * Like the two accessors below, this goes through getActivity, so the first call for a process
   * triggers the bulk load. It throws DfException for an unknown activity id.
   */
  protected int getActivityValueCount(IDfId actId, String attrName)
    throws DfException
  {
    return getActivity(actId).getValueCount(attrName);
  }

  protected String getActivityString(IDfId actId, String attrName)
    throws DfException
  {
    return getActivity(actId).getString(attrName);
  }

  protected String getActivityRepeatingString(IDfId actId, String attrName, int index)
    throws DfException
  {
    return getActivity(actId).getRepeatingString(attrName, index);
  }

  public abstract ITaskReportCollection getTaskReports()
    throws DfException;
}
