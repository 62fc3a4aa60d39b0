package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Hashtable;

/**
 * Abstract class that represents a workflow report
 *
 */
public abstract class WorkflowReport extends ReportObject implements IWorkflowReport
{
  private Hashtable m_activityHash = new Hashtable(); // Hashtable of activity by ID
  DocumentReport    m_docReport = null;

  
  
  protected WorkflowReport(IDfSessionManager sessionMgr, String docbase)
  {
    super(sessionMgr, docbase);
  }
  /**
   * Gets the ID of the workflow.
   *
   * @return the identifier.
   */
  public abstract IDfId getWorkflowId() throws DfException;
  
  /**
   * Gets the ID of the process (the ID of the <i>dm_process</i> object).
   *
   * @return the identifier.
   */
  public abstract IDfId getProcessId() throws DfException;

  /**
   * Gets the name of creator of the workflow.
   *
   * @return a string containing the name.
   */
  public abstract String getCreatorName() throws DfException;
  
  /**
   * Gets the name of workflow supervisor.
   * 
   *
   * @return a string containing the name.
   */
  public abstract String getSupervisorName() throws DfException;
  
  /**
   * Gets the name of workflow.
   *
   * @return a string containing the name.
   */
  public abstract String getWorkflowName() throws DfException;
  
  /**
   * Gets the runtime state of the objects. Possible values are:
   * <ul>
   *  <li> DF_WF_STATE_PAUSED
   *  <li> DF_WF_STATE_FINISHED
   *  <li> DF_WF_STATE_DORMANT
   *  <li> DF_WF_STATE_ERROR
   *  <li> DF_WF_STATE_RUNNING
   * </ul>
   * All of these constants are members of {@link com.seldevia.fc.client.IDfWorkflow }
   * interface.
   *
   * @return an integer value representing the runtime state of the workflow.
   */
  public abstract int getRuntimeState() throws DfException;
  
  /**
   * Gets the timestamp indicating when the workflow started.
   *
   * @return a time value containing the timestamp.
   */
  public abstract IDfTime getStartDate() throws DfException;
  
  
  /**
   * Gets the timestamp indicating when the workflow ended.
   *
   * @return a time value containing the timestamp.
   */
  public abstract IDfTime getEndDate() throws DfException;
  
  
  
  /**
   * 
   * Gets the ID of the alias set.
   *
   * @return the ID of alias set.
   */
  public abstract IDfId getAliasSetId() throws DfException;
  
  
  
  /**
   * Gets the number of current activities.
   * The current activities are the ones that are currently running in 
   * the workflow. 
   *
   * @return an integer value containing the number of current activities.
   */
  public abstract int getCurrentActCount() throws DfException;
  
  
  /**
   * Gets the ID of a particular current activity at an index.
   *
   * @param nIndex :The index of the desired attribute, from 0 through
   *               getCurrentActCount() - 1.
   * @return a {@link com.seldevia.fc.common.IDfId } value that identifies the 
   *         current activity.
   */
  public abstract IDfId getCurrentActId(int nIndex) throws DfException;
  
  
  /**
   * Gets the name of a particular current activity at an index.
   *
   * @param nIndex :The index of the desired attribute, from 0 through
   *               getCurrentActCount() - 1.
   *
   * @return the current activity name at an index.
   */
  public abstract String getCurrentActName(int nIndex) throws DfException;
  
  
  /**
   * Gets the sequence number of a particular current activity at an index.
   *
   *@param nIndex :Current activity index position
   * @return the current activity sequence number.
   */
  public abstract int getCurrentActSeqNo(int nIndex) throws DfException;
  
  /**
   * Gets the state of a particular current activity at an index.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *               getCurrentActCount() - 1.
   *
   * @return the integer value of current activity state.
   */
  public abstract int getCurrentActState(int nIndex) throws DfException;
  
  
  /**
   * Gets the predecessor timer of a particular current activity at an index.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *               getCurrentActCount() - 1.
   *
   * @return a {@link com.seldevia.fc.common.IDfTime} value containing the timestamp.
   */
  public abstract IDfTime getCurrentActPreTimer(int nIndex) throws DfException;
  
  
  /**
   * Gets the post timer of a particular current activity at an index.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *               getCurrentActCount() - 1.
   *
   * @return a {@link com.seldevia.fc.common.IDfTime} value containing the timestamp.
   */
  public abstract IDfTime getCurrentActPostTimer(int nIndex) throws DfException;
  
  
  
  
  /**
   * Gets the cached document report (if any)
   *
   * @return a {@link com.seldevia.services.workflow.report.DocumentReport} instance if 
   *         the report was previously cached, otherwise if no document report was
   *         cached return null.
   */
  protected DocumentReport getCachedDocumentReport()
  {
    return m_docReport;
  }
  
   /**
   * Returns an <i>select r_object_id, object_name...</i> query string which
   * will fetch all attributes for all activities in this workflow.
   * <pre>
   * select r_object_id, object_name, 
   *        exec_method_id, exec_type, 
   *        performer_flag, performer_name, performer_type,
   *        r_port_name, r_port_type,
   *        transition_type, trigger_event,
   *        sign_off_required, r_package_label, r_package_name,
   *        r_package_oprtn, r_package_type
   *   from dm_activity
   *  where r_object_id in (select r_act_def_id 
   *                         from dm_process (ALL)
   *                        where r_object_id = '%1')
   * </pre>
   * @return a string representing the query to run.
   */
  protected String getActivityQuery() throws DfException
  {
    StringBuffer srb = new StringBuffer();
     srb.append("select r_object_id, object_name, ");
     srb.append("exec_method_id, exec_type, ");
     srb.append("performer_flag, performer_name, performer_type, ");
     srb.append("r_port_name, r_port_type, ");
     srb.append("transition_type, trigger_event, ");
     srb.append("sign_off_required, r_package_label, r_package_name, ");
     srb.append("r_package_oprtn, r_package_type ");
     srb.append("from dm_activity ");
     srb.append("where r_object_id in (select r_act_def_id ");
     srb.append("from dm_process (ALL) ");
     srb.append("where r_object_id = '%1')");
    
    String pid = getProcessId().toString();
    return DfUtil.substStringParams(srb.toString(), pid, null,null);
  }
  
  
  /**
   * Retrieves all activities for this workflow and saves the information
   * on this class.
   *
   * @throws DfException if the activity query fails.
   */
  protected void getActivitiesForProcess() throws DfException
  {
    // Clean up already retrieved activities.
    if (!m_activityHash.isEmpty())
    {
      m_activityHash.clear();
    }

    getProcessId();
    IDfCollection col = runQuery(getActivityQuery());

    while (col.next())
    {
      // Load current activity object into the Hashtable. Use object ID
      // as the Hash key for quick access.
      IDfTypedObject actObj = (IDfTypedObject)col;
      IDfTypedObject typedObject = col.getTypedObject();
      m_activityHash.put((actObj.getString("r_object_id")), typedObject);
    }
    col.close();
    col = null;
  }
  
  /**
   * Get an activity by its ID.
   *
   * @param id the ID of the activity to get
   * @return the activity
   * @throws DfException If the activity cannot be found.
   */
  protected IDfTypedObject getActivity(IDfId id) throws DfException
  {
    if ( m_activityHash.isEmpty() )   getActivitiesForProcess();
    IDfTypedObject act = (IDfTypedObject)m_activityHash.get(id.toString());
    if ( act == null )    throw new DfException(513, id.toString());
    return act;
  }
  
  /**
   * Get a value count attribute for an activity.
   * @param id the ID of the activity
   * @param attrName the name of the attribute
   * @return the value count
   * @throws DfException for invalid activity
   */
  protected int getActivityValueCount(IDfId id, String attrName) throws DfException
  {
    return getActivity(id).getValueCount(attrName);
  }
  
  
  /**
   * Get a string attribute for an activity.
   * @param id the ID of the activity
   * @param attrName the name of the attribute
   * @return the value
   * @throws DfException for invalid activity
   */
  protected String getActivityString(IDfId id, String attrName) throws DfException
  {
    return getActivity(id).getString(attrName);
  }
  
  /**
   * Get a string attribute for an activity.
   * @param id the ID of the activity
   * @param attrName the name of the attribute
   * @param index the repeating attribute index
   * @return the value
   * @throws DfException for invalid activity
   */
  protected String getActivityRepeatingString(IDfId id, String attrName,int index) throws DfException
  {
    return getActivity(id).getRepeatingString(attrName,index);
  }
  
  
  /**
   * Gets the collection of task and their reports
   * @return a collection containing a report for each task.
   */
  public abstract ITaskReportCollection getTaskReports() throws DfException;
  
  /**
   * Gets the document's version label at an index.
   *
   * @param nIndex : The index position of the desired document in the terminal
   *                                  node list.
   * @return a string value for the version label.
   */
  public abstract String getDocumentVersionLabels(int nIndex) throws DfException;
  
  /**
   * Gets the document's content type at an index.
   *
   * @param nIndex :The index of the desired document in the terminal
   *                node list.
   * @return a document's content type.
   */
  public abstract String getDocumentContentType(int nIndex) throws DfException;
  
  /**
   * Gets the document's object type at an index.
   *
   * @param nIndex :The index of the desired document in the terminal
   *                node list.
   * @return a string value of the document's object type
   */
  public abstract String getDocumentObjectType(int nIndex) throws DfException;
  
  /**
   * Gets the document's object name at an index.
   *
   * @param nIndex :The index of the desired document in the terminal
   *                node list.
   * @return a string value of the document's object name.
   */
  public abstract String getDocumentObjectName(int nIndex) throws DfException;
  
  /**
   * Gets the document's object ID at an index.
   *
   * @param nIndex :The index of the desired document in the terminal
   *                node list.
   * @return the ID of document object.
   */
  public abstract IDfId getDocumentObjectId(int nIndex) throws DfException;
  
  /** Gets the total number of documents.
   *
   * @return a count of the total number of documents.
   */
  public abstract int getDocumentCount() throws DfException;

  
  
}
