/*
 * Presents rows of an underlying IDfCollection as a forward cursor of WorkflowAuditTrail reports,
 * sharing the session manager and docbase kept by ReportCollection. Callers move with next(),
 * which asks WorkflowAuditTrail.getInstance to build a report from the wrapped collection and
 * keeps it as the current row. Every field getter then forwards to that current report. Before the
 * first next(), after next() returns false, and after close(), there is no current report, so each
 * field getter throws DfException(513) instead of returning a value. The expected order is to
 * construct, call next() until it returns false, read fields for each row, then call close() once.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Wrapping collection of workflow audit trail reports.
 * 
 */
public class WorkflowAuditTrailCollection extends ReportCollection 
    implements IWorkflowAuditTrailCollection
{
  /**
   * The wrapped result set, assigned only by the constructor; getState() and close() act on it
   * directly, and next() hands it to WorkflowAuditTrail.getInstance on every call.
   */
  protected IDfCollection m_collection = null;
  /**
   * Current row, replaced by each next() call and cleared by close(); while it is null every field
   * getter throws DfException(513) and getTypedObject() returns null.
   */
  protected WorkflowAuditTrail m_report = null;

  
  /**
   * Protected, so instances come from subclasses or code in this package; the collection is stored
   * as given with no null check, so a null argument only shows up later as a NullPointerException,
   * for example in getState() or close().
   */
  protected WorkflowAuditTrailCollection(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
  {
    // The superclass keeps the session manager and docbase; next() reads them back as m_sessionMgr
    // and m_docbase each time it builds a report, so they must stay valid for the life of the
    // cursor.
    super(sessionMgr, docbase);
    m_collection = collection;
  }

  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#getState()
   */
  public int getState()
  {
    // Unlike the field getters this has no current-row guard and reports the wrapped collection's
    // own state, so it answers even before the first next() or after the last row.
    return m_collection.getState();
  }

  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#next()
   */
  public boolean next() throws DfException
  {
    // Each call replaces the current report with whatever getInstance builds from the wrapped
    // collection; the previous report is dropped, so any values needed from it must be read before
    // calling next() again.
    m_report = WorkflowAuditTrail.getInstance(m_collection, m_sessionMgr, m_docbase);
    // A null from getInstance is taken as the end of the rows: this returns false and leaves
    // m_report null, so every field getter throws until a later call yields a report.
    return (m_report != null);
  }

  /**
   * 
   * @see com.seldevia.fc.client.IDfCollection#close()
   */
  public void close() throws DfException
  {
    // The finally block makes super.close() run even when closing the wrapped collection throws;
    // in that case m_report is not cleared and the exception still reaches the caller.
    try
    {
    	m_collection.close();
    	// Clearing the current row makes every field getter throw DfException(513) after close,
    	// rather than serving data that came from a closed result.
    	m_report = null;
    }
    finally
    {
      super.close();
    }
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getTypedObject()
   */
  public IWorkflowAuditTrail getTypedObject() throws DfException
  {
    // Returns the current report object itself with no guard, so it yields null before the first
    // next(), after next() returns false and after close(), whereas the field getters throw in
    // those same states.
    return m_report;
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getEventType()
   */
  public int getEventType() throws DfException
  {
    // Same guard as every field getter below: with no current row it raises DfException(513), so
    // for a primitive result such as this int a missing row cannot be mistaken for a real 0.
    if ( m_report == null )   throw new DfException(513);
    return m_report.getEventType();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getEventName()
   */
  public String getEventName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getEventName();
  }
  
 

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getTime()
   */
  public IDfTime getTime() throws DfException
  {
    // Returns whatever IDfTime the current report holds, with no conversion here; getTimeUTC()
    // further down forwards separately to the report's own UTC value.
    if ( m_report == null )   throw new DfException(513);
    return m_report.getTime();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getUserName()
   */
  public String getUserName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getUserName();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getProcessId()
   */
  public IDfId getProcessId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Id getters such as this one pass the report's IDfId through unchanged; nothing in this
    // wrapper checks whether the id is set or valid.
    return m_report.getProcessId();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getWorkflowId()
   */
  public IDfId getWorkflowId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getWorkflowId();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getWorkitemId()
   */
  public IDfId getWorkitemId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getWorkitemId();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getActSeqNumber()
   */
  public int getActSeqNumber() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getActSeqNumber();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getTaskName()
   */
  public String getTaskName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getTaskName();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getWorkflowName()
   */
  public String getWorkflowName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getWorkflowName();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getSupervisorName()
   */
  public String getSupervisorName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getSupervisorName();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getDocumentObjectId()
   */
  public IDfId getDocumentObjectId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getDocumentObjectId();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getDocumentObjectName()
   */
  public String getDocumentObjectName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getDocumentObjectName();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getDocumentObjectType()
   */
  public String getDocumentObjectType() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getDocumentObjectType();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getDocumentContentType()
   */
  public String getDocumentContentType() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getDocumentContentType();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getDocumentVersionLabels()
   */
  public String getDocumentVersionLabels() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Returned as the single string the report provides; this wrapper does no splitting or joining
    // of the labels.
    return m_report.getDocumentVersionLabels();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getPackageName()
   */
  public String getPackageName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getPackageName();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getNoteObjectId()
   */
  public IDfId getNoteObjectId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getNoteObjectId();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getNoteMessage()
   */
  public String getNoteMessage() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getNoteMessage();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#isNotePersistent()
   */
  public boolean isNotePersistent() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // A boolean result, so without the guard above a missing row could not be told apart from
    // false; the exception makes that case explicit to the caller.
    return m_report.isNotePersistent();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getOutputPort()
   */
  public String getOutputPort() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getOutputPort();
  }

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getOutputActivityName()
   */
  public String getOutputActivityName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getOutputActivityName();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getPreviousState()
   */
  public String getPreviousState() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getPreviousState();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getNewState()
   */
  public String getNewState() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getNewState();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getPreviousSupervisorName()
   */
  public String getPreviousSupervisorName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getPreviousSupervisorName();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getNewSupervisorName()
   */
  public String getNewSupervisorName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getNewSupervisorName();
  }
  
 

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getAutoMethodExecResultId()
   */
  public IDfId getAutoMethodExecResultId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getAutoMethodExecResultId();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getAutoMethodExecResult()
   */
  public String getAutoMethodExecResult() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getAutoMethodExecResult();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getReturnValue()
   */
  public int getReturnValue() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Forwards the report's int return value; like the other primitive getters it throws instead
    // of falling back to a default when no row is current.
    return m_report.getReturnValue();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getSignoffUserName()
   */
  public String getSignoffUserName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getSignoffUserName();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getAuditedObjectId()
   */
  public IDfId getAuditedObjectId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getAuditedObjectId();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getEventSource()
   */
  public String getEventSource() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getEventSource();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getId1()
   */
  public IDfId getId1() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // getId1() to getId5() and getString1() to getString5() are numbered pass-throughs to the
    // report's matching getters, each behind the same current-row check.
    return m_report.getId1();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getId2()
   */
  public IDfId getId2() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getId2();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getId3()
   */
  public IDfId getId3() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getId3();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getId4()
   */
  public IDfId getId4() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getId4();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getId5()
   */
  public IDfId getId5() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getId5();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getString1()
   */
  public String getString1() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getString1();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getString2()
   */
  public String getString2() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getString2();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getString3()
   */
  public String getString3() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getString3();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getString4()
   */
  public String getString4() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getString4();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getString5()
   */
  public String getString5() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getString5();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getChronicleId()
   */
  public IDfId getChronicleId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Each getter rereads m_report on every call, so values always come from the row selected by
    // the latest next(), not from the row that was current when an earlier getter ran.
    return m_report.getChronicleId();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getObjectName()
   */
  public String getObjectName() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getObjectName();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getVersionLabel()
   */
  public String getVersionLabel() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getVersionLabel();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getObjectType()
   */
  public String getObjectType() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getObjectType();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getEventDescription()
   */
  public String getEventDescription() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getEventDescription();
  }
  

  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getLifecycleId()
   */
  public IDfId getLifecycleId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getLifecycleId();
  }
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getCurrentLifecycleState()
   */
  public String getCurrentLifecycleState() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getCurrentLifecycleState();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getEventSessionId()
   */
  public IDfId getEventSessionId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getEventSessionId();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getTimeUTC()
   */
  public IDfTime getTimeUTC() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getTimeUTC();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getApplicationCode()
   */
  public String getApplicationCode() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getApplicationCode();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getControllingApplicationCode()
   */
  public String getControllingApplicationCode() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    return m_report.getControllingApplicationCode();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getAttributeList()
   */
  public String getAttributeList() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Returns the attribute list as the report supplies it, as one string; getAttributeListId()
    // below returns a separate IDfId value from the same report.
    return m_report.getAttributeList();
  }
  
  
  /**
   * 
   * @see com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection#getAttributeListId()
   */
  public IDfId getAttributeListId() throws DfException
  {
    if ( m_report == null )   throw new DfException(513);
    // Last of the pass-through getters; any getter added to IWorkflowAuditTrailCollection needs
    // the same null check and forward so that all fields behave alike when no row is current.
    return m_report.getAttributeListId();
  }
  
  
  
}
