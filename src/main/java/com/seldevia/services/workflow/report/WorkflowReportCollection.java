/*
 * Base for cursors over workflow reports: a subclass implements next() to move through the query
 * collection and set m_report for the current row, and the getters here forward each workflow
 * field to that report. Unlike the audit trail cursor, these getters do not throw when there is no
 * current report; they return null for objects, -1 for getRuntimeState and 0 for the counts and
 * other ints. The indexed current-activity and document getters pass the index straight through.
 * close() drops the current report, closes the collection only if it is still open, and then runs
 * ReportCollection's cleanup.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Represents a collection of workflow reporting objects.
 */
public abstract class WorkflowReportCollection
    extends ReportCollection
    implements IWorkflowReportCollection
{
  /**
   * Set once by the constructor and visible to subclasses.
   */
  protected IDfCollection m_collection = null;
  /**
   * Within this class only close() assigns it, setting it to null; until it holds a report every
   * getter returns its default.
   */
  protected WorkflowReport m_report = null;

  public WorkflowReportCollection(
    IDfCollection collection,
    IDfSessionManager sessMgr,
    String docbase)
    throws DfException
  {
    super(sessMgr, docbase);
    m_collection = collection;
  }

  public int getState()
  {
    return m_collection.getState();
  }

  public abstract boolean next()
    throws DfException;

  public void close()
    throws DfException
  {
    try
    {
      // Cleared first so that getters return their defaults even if closing the collection throws.
      m_report = null;

      // state 2: the collection is already closed
      if (m_collection.getState() != IDfCollection.DF_CLOSED_STATE)
      {
        m_collection.close();
      }
    }
    finally
    {
      // Superclass cleanup runs whether the collection was open, already closed, or failed to
      // close.
      super.close();
    }
  }

  public IWorkflowReport getTypedObject()
  {
    // May be null; no exception is thrown when there is no current report.
    return m_report;
  }

  public IDfId getWorkflowId()
    throws DfException
  {
    IDfId workflowId = null;
    if (m_report != null)
    {
      workflowId = m_report.getWorkflowId();
    }

    return workflowId;
  }

  public IDfId getProcessId()
    throws DfException
  {
    IDfId processId = null;
    if (m_report != null)
    {
      processId = m_report.getProcessId();
    }

    return processId;
  }

  public String getCreatorName()
    throws DfException
  {
    String creator = null;
    if (m_report != null)
    {
      creator = m_report.getCreatorName();
    }

    return creator;
  }

  public String getSupervisorName()
    throws DfException
  {
    String supervisor = null;
    if (m_report != null)
    {
      supervisor = m_report.getSupervisorName();
    }

    return supervisor;
  }

  public String getWorkflowName()
    throws DfException
  {
    String workflowName = null;
    if (m_report != null)
    {
      workflowName = m_report.getWorkflowName();
    }

    return workflowName;
  }

  public int getRuntimeState()
    throws DfException
  {
    // -1 is the no-report value here, whereas the other int getters use 0, which a caller cannot
    // tell apart from a real zero.
    int state = -1;
    if (m_report != null)
    {
      state = m_report.getRuntimeState();
    }

    return state;
  }

  public IDfTime getStartDate()
    throws DfException
  {
    IDfTime date = null;
    if (m_report != null)
    {
      date = m_report.getStartDate();
    }

    return date;
  }

  public IDfTime getEndDate()
    throws DfException
  {
    IDfTime date = null;
    if (m_report != null)
    {
      date = m_report.getEndDate();
    }

    return date;
  }

  public IDfId getAliasSetId()
    throws DfException
  {
    IDfId aliasId = null;
    if (m_report != null)
    {
      aliasId = m_report.getAliasSetId();
    }

    return aliasId;
  }

  public int getCurrentActCount()
    throws DfException
  {
    // Returning 0 with no current report makes a loop from 0 to the count run no times.
    int count = 0;
    if (m_report != null)
    {
      count = m_report.getCurrentActCount();
    }

    return count;
  }

  public IDfId getCurrentActId(int index)
    throws DfException
  {
    IDfId currentId = null;
    if (m_report != null)
    {
      // The index is not checked here; it goes to the report as given, so its valid range is
      // whatever the report accepts.
      currentId = m_report.getCurrentActId(index);
    }

    return currentId;
  }

  public String getCurrentActName(int index)
    throws DfException
  {
    String name = null;
    if (m_report != null)
    {
      name = m_report.getCurrentActName(index);
    }

    return name;
  }

  public int getCurrentActSeqNo(int index)
    throws DfException
  {
    int seqNo = 0;
    if (m_report != null)
    {
      seqNo = m_report.getCurrentActSeqNo(index);
    }

    return seqNo;
  }

  public int getCurrentActState(int index)
    throws DfException
  {
    int state = 0;
    if (m_report != null)
    {
      state = m_report.getCurrentActState(index);
    }

    return state;
  }

  public IDfTime getCurrentActPreTimer(int index)
    throws DfException
  {
    IDfTime time = null;
    if (m_report != null)
    {
      time = m_report.getCurrentActPreTimer(index);
    }

    return time;
  }

  public IDfTime getCurrentActPostTimer(int index)
    throws DfException
  {
    IDfTime time = null;
    if (m_report != null)
    {
      time = m_report.getCurrentActPostTimer(index);
    }

    return time;
  }

  public int getDocumentCount()
    throws DfException
  {
    int count = 0;
    if (m_report != null)
    {
      // Document getters mirror the current-activity ones: a count plus index-based reads, each
      // falling back to its default with no report.
      count = m_report.getDocumentCount();
    }

    return count;
  }

  public IDfId getDocumentObjectId(int index)
    throws DfException
  {
    IDfId id = null;
    if (m_report != null)
    {
      id = m_report.getDocumentObjectId(index);
    }

    return id;
  }

  public String getDocumentObjectName(int index)
    throws DfException
  {
    String name = null;
    if (m_report != null)
    {
      name = m_report.getDocumentObjectName(index);
    }

    return name;
  }

  public String getDocumentObjectType(int index)
    throws DfException
  {
    String type = null;
    if (m_report != null)
    {
      type = m_report.getDocumentObjectType(index);
    }

    return type;
  }

  public String getDocumentContentType(int index)
    throws DfException
  {
    String type = null;
    if (m_report != null)
    {
      type = m_report.getDocumentContentType(index);
    }

    return type;
  }

  public String getDocumentVersionLabels(int index)
    throws DfException
  {
    String labels = null;
    if (m_report != null)
    {
      labels = m_report.getDocumentVersionLabels(index);
    }

    return labels;
  }

  public ITaskReportCollection getTaskReports()
    throws DfException
  {
    ITaskReportCollection reports = null;
    if (m_report != null)
    {
      // Returns the report's own task collection; with no current report the result is null rather
      // than an empty collection.
      reports = m_report.getTaskReports();
    }

    return reports;
  }

  public ITaskReportCollection getTaskReports(String condition)
    throws DfException
  {
    // Filtering by condition always fails with this exception, whatever the condition or cursor
    // position.
    throw new DfException("Method not implemented");
  }
}
