/*
 * Walks a prepared list of PackageAuditReport objects as a cursor: next() advances an index and
 * holds the current report, and every IPackageReport method delegates to that report. The index
 * starts before the first element, so a caller must get true from next() before reading anything.
 * The current report is null before then and after close(). When the end is reached it stays the
 * last report read.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

/**
 * The package reports of a finished task, read one at a time.
 */
public class PackageAuditReportCollection extends ReportCollection implements IPackageReportCollection
{
  /**
   * Each element must be a PackageAuditReport, because next() casts it.
   */
  private final Vector          m_packages;
  /**
   * The position of the current report. The value -1 means before the first one, so the first
   * next() moves to 0.
   */
  private int                   m_index = -1;
  /**
   * Only close() changes it. Reaching the end of the list leaves it ready.
   */
  private int                   m_state = IDfCollection.DF_READY_STATE;
  private PackageAuditReport    m_report = null;

  protected PackageAuditReportCollection(Vector packages, IDfSessionManager sessMgr, String docbaseName)
                                     throws DfException
  {
    super(sessMgr, docbaseName);
    m_packages = packages;
  }

  ///////////////////////////////////////////////////////////////////////////
  // IDfCollection methods.
  ///////////////////////////////////////////////////////////////////////////

  public int getState()
  {
    return m_state;
  }

  public boolean next() throws DfException
  {
    // Returns false at the end without touching the state or the current report. For example, with
    // two packages the third call sees index 1, 1 + 1 >= 2, and returns false.
    if (m_state == IDfCollection.DF_CLOSED_STATE || m_index + 1 >= m_packages.size())
      return false;
    m_report = (PackageAuditReport)m_packages.elementAt(++m_index);
    return true;
  }

  public void close() throws DfException
  {
    try
    {
      // The closed state is set first, so any later next() returns false.
      m_state = IDfCollection.DF_CLOSED_STATE;
      m_report = null;
    }
    finally
    {
      // The base close runs in finally, so it still happens if the lines above throw.
      super.close();
    }
  }

  /**
   * Null until next() has returned true, and again after close().
   */
  public IPackageReport getTypedObject() throws DfException
  {
    return m_report;
  }

  ///////////////////////////////////////////////////////////////////////////
  // IPackageReport methods.
  ///////////////////////////////////////////////////////////////////////////

  public String getPackageName() throws DfException
  {
    // This and every getter below reads the current report, so each one needs a successful next()
    // first.
    return m_report.getPackageName();
  }

  public int getDocumentCount() throws DfException
  {
    return m_report.getDocumentCount();
  }

  public IDfId getDocumentObjectId(int i) throws DfException
  {
    return m_report.getDocumentObjectId(i);
  }

  public String getDocumentObjectName(int i) throws DfException
  {
    return m_report.getDocumentObjectName(i);
  }

  public String getDocumentObjectType(int i) throws DfException
  {
    return m_report.getDocumentObjectType(i);
  }

  public String getDocumentContentType(int i) throws DfException
  {
    return m_report.getDocumentContentType(i);
  }

  public String getDocumentVersionLabels(int i) throws DfException
  {
    return m_report.getDocumentVersionLabels(i);
  }

  public int getNoteCount() throws DfException
  {
    return m_report.getNoteCount();
  }

  public IDfId getNoteObjectId(int i) throws DfException
  {
    return m_report.getNoteObjectId(i);
  }

  public String getNoteWriter(int i) throws DfException
  {
    return m_report.getNoteWriter(i);
  }

  public IDfTime getNoteCreateDate(int i) throws DfException
  {
    return m_report.getNoteCreateDate(i);
  }

  public String getNoteMessage(int i) throws DfException
  {
    return m_report.getNoteMessage(i);
  }

  public boolean isNotePersistent(int i) throws DfException
  {
    return m_report.isNotePersistent(i);
  }

  public int getNoteFlag(int i) throws DfException
  {
    return m_report.getNoteFlag(i);
  }
}
