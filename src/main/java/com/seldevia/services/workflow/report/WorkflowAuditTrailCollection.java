/*
 * Wraps a query result collection as a forward-only cursor over workflow audit trail entries,
 * exposing each field of the current entry through the IWorkflowAuditTrailCollection methods. Each
 * next() call hands the underlying collection to WorkflowAuditTrail.getInstance and keeps the
 * returned entry in m_report as the current row; a null result ends iteration. Every field getter
 * forwards to that current entry and throws a DfException with the bad-value key when there is
 * none, so callers must get true from next() before reading fields. close() closes the underlying
 * collection, drops the current entry and then lets ReportCollection run its own cleanup.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Represents a collection of {@link IWorkflowAuditTrail} objects.
 */
public class WorkflowAuditTrailCollection extends ReportCollection
    implements IWorkflowAuditTrailCollection {

  /**
   * The query result being walked; the constructor sets it once, and getState, next and close read
   * it.
   */
  protected IDfCollection m_collection = null;
  /**
   * The entry for the current row, or null before the first next(), after next() has returned
   * false, and after close(); every field getter below checks it.
   */
  protected WorkflowAuditTrail m_report = null;

  /**
   * Takes an already-open collection; the session manager and docbase go to ReportCollection, and
   * next() reads them back as m_sessionMgr and m_docbase when building each entry.
   */
  public WorkflowAuditTrailCollection(IDfCollection collection, IDfSessionManager sessMgr, String docbase)
    throws DfException {
    super(sessMgr, docbase);
    m_collection = collection;
  }

  public int getState() {
    // Reports the raw state of the underlying collection without looking at m_report, so it still
    // answers after next() has returned false.
    return m_collection.getState();
  }

  public boolean next()
    throws DfException {
    // Advancing is left entirely to WorkflowAuditTrail.getInstance, which receives the whole
    // collection; whatever it returns replaces the previous entry, so an earlier entry is no
    // longer reachable through this cursor.
    m_report = WorkflowAuditTrail.getInstance(m_collection, m_sessionMgr, m_docbase);
    // A null entry both ends iteration and makes every field getter throw until a later next()
    // returns an entry.
    return m_report != null;
  }

  public void close()
    throws DfException {
    // The collection is closed before m_report is cleared; if close() throws, the finally block
    // still runs the superclass cleanup.
    try {
      m_collection.close();
      m_report = null;
    }
    finally {
      // Runs ReportCollection's cleanup whether or not the collection closed normally.
      super.close();
    }
	}

  public IWorkflowAuditTrail getTypedObject()
    throws DfException {
    // Returns null rather than throwing when there is no current entry, unlike the field getters
    // below, so callers must check the result themselves.
    return m_report;
  }

  public int getEventType()
    throws DfException {
    // Guard shared by every field getter: reading before the first successful next(), after
    // iteration has ended or after close() fails with this error key instead of a
    // NullPointerException.
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // The value comes from the current entry as is; nothing is converted or cached here, so
    // repeated calls ask the entry again.
    return m_report.getEventType();
  }

  public String getEventName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getEventName();
  }

  public IDfTime getTime()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // This and getTimeUTC further down are separate calls on the entry; nothing here derives one
    // from the other.
    return m_report.getTime();
  }

  public String getUserName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getUserName();
  }

  public IDfId getProcessId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getProcessId();
  }

  public IDfId getWorkflowId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getWorkflowId();
  }

  public IDfId getWorkitemId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getWorkitemId();
  }

  public int getActSeqNumber()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getActSeqNumber();
  }

  public String getTaskName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getTaskName();
  }

  public String getWorkflowName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getWorkflowName();
  }

  public String getSupervisorName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getSupervisorName();
  }

  /**
   * Each document field here is a single value per entry, unlike the indexed document getters on
   * workflow report collections.
   */
  public IDfId getDocumentObjectId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getDocumentObjectId();
  }

  public String getDocumentObjectName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getDocumentObjectName();
  }

  public String getDocumentObjectType()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getDocumentObjectType();
  }

  public String getDocumentContentType()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getDocumentContentType();
  }

  public String getDocumentVersionLabels()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getDocumentVersionLabels();
  }

  public String getPackageName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getPackageName();
  }

  public IDfId getNoteObjectId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getNoteObjectId();
  }

  public String getNoteMessage()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getNoteMessage();
  }

  public boolean isNotePersistent()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // The guard matters most for primitive results such as this boolean, which have no null to
    // signal a missing row.
    return m_report.isNotePersistent();
  }

  public String getOutputPort()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getOutputPort();
  }

  public String getOutputActivityName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getOutputActivityName();
  }

  public String getPreviousState()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getPreviousState();
  }

  public String getNewState()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getNewState();
  }

  public String getPreviousSupervisorName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getPreviousSupervisorName();
  }

  public String getNewSupervisorName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getNewSupervisorName();
  }

  public IDfId getAutoMethodExecResultId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getAutoMethodExecResultId();
  }

  public String getAutoMethodExecResult()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getAutoMethodExecResult();
  }

  public int getReturnValue()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // Like getEventType and getActSeqNumber, an int result cannot be null, so the exception is the
    // only sign that no row is current.
    return m_report.getReturnValue();
  }

  public String getSignoffUserName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getSignoffUserName();
  }

  public IDfId getAuditedObjectId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getAuditedObjectId();
  }

  public String getEventSource()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getEventSource();
  }

  public IDfId getId1()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // The numbered getters from getId1 through getString5 each forward to the same-numbered getter
    // on the entry; this class gives the numbers no meaning of its own.
    return m_report.getId1();
  }

  public IDfId getId2()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getId2();
  }

  public IDfId getId3()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getId3();
  }

  public IDfId getId4()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getId4();
  }

  public IDfId getId5()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getId5();
  }

  public String getString1()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getString1();
  }

  public String getString2()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getString2();
  }

  public String getString3()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getString3();
  }

  public String getString4()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getString4();
  }

  public String getString5()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getString5();
  }

  public IDfId getChronicleId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getChronicleId();
  }

  public String getObjectName()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getObjectName();
  }

  public String getVersionLabel()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getVersionLabel();
  }
  
  public String getObjectType()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getObjectType();
  }

  public String getEventDescription()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getEventDescription();
  }

  public IDfId getLifecycleId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getLifecycleId();
  }

  public String getCurrentLifecycleState()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getCurrentLifecycleState();
  }

  public IDfId getEventSessionId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getEventSessionId();
  }

  public IDfTime getTimeUTC()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // Forwarded on its own, independently of getTime.
    return m_report.getTimeUTC();
  }

  public String getApplicationCode()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getApplicationCode();
  }

  public String getControllingApplicationCode()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getControllingApplicationCode();
  }

  public String getAttributeList()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    return m_report.getAttributeList();
  }

  public IDfId getAttributeListId()
    throws DfException {
    if (m_report == null) {
      throw new DfException("DM_DFC_E_BAD_VALUE");
    }
    // Last getter in the cursor; like the rest it is valid only between a next() that returned
    // true and the following call to next() or close().
    return m_report.getAttributeListId();
  }
}
