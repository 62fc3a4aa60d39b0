package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Collection of IWorkflowReport
 * 
 */
public abstract class WorkflowReportCollection extends ReportCollection
    implements IWorkflowReportCollection
{
  protected IDfCollection m_collection = null;
  protected WorkflowReport m_report = null;

  
  protected WorkflowReportCollection(IDfCollection col,IDfSessionManager sessionMgr, String docbase) throws DfException
  {
    super(sessionMgr, docbase);
    m_collection = col;
  }
  
  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#getState()
   */
  public int getState()
  {
    return m_collection.getState();
  }

  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#next()
   */
  public abstract boolean next() throws DfException;

  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#close()
   */
  public void close() throws DfException
  {
    try
    {
      m_report = null;
      m_collection.close();
    }
    finally
    {
      super.close();
    }
  }
  
  /**
   * Get the underlying workflow report object.
   *
   * @return the typed object
   */
  public IWorkflowReport getTypedObject()
  {
    return m_report;
  }
  
  /**
   * Return the workflow ID
   * @return workflow ID
   */
  public IDfId getWorkflowId() throws DfException
  {
    IDfId id = null;
    if ( m_report != null )  id = m_report.getWorkflowId();
    return id;
  }
  
  /**
   * Return the process ID
   * @return process ID
   */
  public IDfId getProcessId() throws DfException
  {
    IDfId id = null;
    if ( m_report != null )  id = m_report.getProcessId();
    return id;
  }
  
  /**
   * Return the creator name of the workflow.
   *
   * @return a creator name string.
   */
  public String getCreatorName() throws DfException
  {
    String creator = null;
    if ( m_report != null ) creator = m_report.getCreatorName();
    return creator;
  }
  
  /**
   * Gets the name of supervisor.
   *
   * @return a  user name string.
   */
  public String getSupervisorName() throws DfException
  {
    String supervisor = null;
    if ( m_report != null ) supervisor = m_report.getSupervisorName();
    return supervisor;
  }
  
  /**
   * Gets the workflow name.
   *
   * @return a  name string.
   */
  public String getWorkflowName() throws DfException
  {
    String name = null;
    if ( m_report != null ) name = m_report.getWorkflowName();
    return name;
  }
  
  /**
   * Gets the runtime state of the report's object.
   * Refer  to IDfWorkflow constants for possible states.
   *
   * @return a value of the runtime state, or -1 if there is no current report.
   */
  public int getRuntimeState() throws DfException
  {
    int runtimeState = -1;
    if ( m_report != null ) runtimeState = m_report.getRuntimeState();
    return runtimeState;
  }
  
  /**
   * Gets the starting date and time for this workflow.
   *
   * @return a IDfTime value that begin the workflow started.
   */
  public IDfTime getStartDate() throws DfException
  {
    IDfTime startDate = null;
    if ( m_report != null ) startDate = m_report.getStartDate();
    return startDate;
  }
  
  /**
   * Gets the ending date and time for this workflow.
   *
   * @return a IDfTime value that the workflow ended.
   */
  public IDfTime getEndDate() throws DfException
  {
    IDfTime endDate = null;
    if ( m_report != null ) endDate = m_report.getEndDate();
    return endDate;
  }
  
  /**
   * Return the alias set ID.
   * @return ID of the alias set
   */
  public IDfId getAliasSetId() throws DfException
  {
    IDfId aliasId = null;
    if ( m_report != null ) aliasId = m_report.getAliasSetId();
    return aliasId;
  }
  
  /**
   * Gets the number of current activities.
   * The current activities are the ones that are currently running in 
   * the workflow. 
   *
   * @return the number of current activities.
   */
  public int getCurrentActCount() throws DfException
  {
    int actCount = 0;
    if ( m_report != null ) actCount = m_report.getCurrentActCount();
    return actCount;
  }
  
  /**
   * Gets the particular activity ID at an index position.
   *
   * @param nIndex :The index of the desired attribute,from 0 through
   *                               getCurrentActCount() - 1.
   * @return an ID of the current activity object.
   */
  public IDfId getCurrentActId(int nIndex) throws DfException
  {
    IDfId actId = null;
    if ( m_report != null ) actId = m_report.getCurrentActId(nIndex);
    return actId;
  }
  
  
  /**
   * Gets the particular activity name at an index position.
   *
   * @param nIndex :The index of the desired attribute, from 0 through
   *                       getCurrentActCount() - 1.
   * @return the current activity name.
   */
  public String getCurrentActName(int nIndex) throws DfException
  {
    String actName = null;
    if ( m_report != null ) actName = m_report.getCurrentActName(nIndex);
    return actName;
  }
  
  
  /**
   * Gets the particular activity sequence number at an index.
   *
   * @param nIndex :The index of the desired attribute, from 0 through
   *                               getCurrentActCount() - 1.
   * @return the current activity sequence number.
   */
  public int getCurrentActSeqNo(int nIndex) throws DfException 
  {
    int actSegno = 0;
    if ( m_report != null ) actSegno = m_report.getCurrentActSeqNo(nIndex);
    return actSegno;
  }
  
  
  /**
   * Gets the current activity state at an index position.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *                       getCurrentActCount() - 1.
   * @return an integer value of the activity state.
   */
  public int getCurrentActState(int nIndex) throws DfException
  {
    int actState = 0;
    if ( m_report != null ) actState = m_report.getCurrentActState(nIndex);
    return actState;
  }
  
  /**
   * Gets the current activity predecessor timer at an index.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *                       getCurrentActCount() - 1.
   * @return an IDfTime object for the activity predecessor.
   */
  public IDfTime getCurrentActPreTimer(int nIndex) throws DfException
  {
    IDfTime actPreTimer = null;
    if ( m_report != null ) actPreTimer = m_report.getCurrentActPreTimer(nIndex);
    return actPreTimer;
  }
  
  /**
   * Gets the current activity post timer at an index.
   *
   * @param nIndex :The index of the desired current activity, from 0 through
   *                       getCurrentActCount() - 1.
   * @return an IDfTime object for the activity post info.
   */
  public IDfTime getCurrentActPostTimer(int nIndex) throws DfException
  {
    IDfTime actPostTimer = null;
    if ( m_report != null ) actPostTimer = m_report.getCurrentActPostTimer(nIndex);
    return actPostTimer;
  }
  
  
  /**
   * Gets the total number of documents.
   *
   * @return the number of documents.
   */
  public int getDocumentCount() throws DfException
  {
    int docCount = 0;
    if ( m_report != null ) docCount = m_report.getDocumentCount();
    return docCount;
  }
  
  /**
   * Gets the document ID at an index position.
   *
   * @param nIndex :The index of the desired document in the terminal node list.
   * @return a document ID at an index.
   */
  public IDfId getDocumentObjectId(int nIndex) throws DfException
  {
    IDfId docId = null;
    if ( m_report != null ) docId = m_report.getDocumentObjectId(nIndex);
    return docId;
  }
  
  /**
   * Gets the document name at an index position.
   *
   * @param nIndex :The index of the desired document in the terminal node list.
   * @return a document name.
   */
  public String getDocumentObjectName(int nIndex) throws DfException
  {
    String docName = null;
    if ( m_report != null ) docName = m_report.getDocumentObjectName(nIndex);
    return docName;
  }
  
  /**
   * Retrieves the document object type at an index.
   *
   * @param nIndex :The index of the desired document in the terminal node list.
   * @return the name of a document's object type.
   */
  public String getDocumentObjectType(int nIndex) throws DfException
  {
    String docType = null;
    if ( m_report != null ) docType = m_report.getDocumentObjectType(nIndex);
    return docType;
  }
  
  /**
   * Gets a document's content type at an index position. 
   *
   * @param nIndex :The index of the desired document in the terminal node list.
   * @return a document's content type.
   */
  public String getDocumentContentType(int nIndex) throws DfException
  {
    String contentType = null;
    if ( m_report != null ) contentType = m_report.getDocumentContentType(nIndex);
    return contentType;
  }
  
  /**
   * Gets the document's version label at an index position.
   *
   * @param nIndex :The index position of the desired document in the terminal
   *                node list.
   * @return a document version label. 
   */
  public String getDocumentVersionLabels(int nIndex) throws DfException
  {
    String versionLabel = null;
    if ( m_report != null ) versionLabel = m_report.getDocumentVersionLabels(nIndex);
    return versionLabel;
  }
  
  /**
   * Gets the collection of all tasks and their reports.
   * @return a taskReport collection.
   */
  public ITaskReportCollection getTaskReports() throws DfException
  {
    ITaskReportCollection taskCol = null;
    if ( m_report != null ) taskCol = m_report.getTaskReports();
    return taskCol;
  }
  

  
  
}
