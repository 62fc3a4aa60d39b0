/*
 * Wraps a package query result as a package report collection. Each successful next() builds a new
 * PackageRuntimeReport from the current row, and every package getter delegates to that current
 * report. The inherited constructor holds a session under client control until close(). close()
 * closes the wrapped collection, drops the report, and then releases that session even if closing
 * fails. Getters are meant to be called after a next() that returned true; before that, or after
 * close(), the current report is null.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class PackageRuntimeReportCollection extends ReportCollection implements IPackageReportCollection
{
  private IDfCollection   m_collection = null;
  /**
   * Report for the row most recently reached by next(). It is replaced on each successful advance.
   */
  private PackageRuntimeReport m_report    = null;
  /**
   * Passed unchanged into each PackageRuntimeReport this collection builds.
   */
  private DocumentReport      m_docReport = null;

  ///////////////////////////////////////////////////////////////////////////
  // Constructor.
  ///////////////////////////////////////////////////////////////////////////

  protected PackageRuntimeReportCollection(IDfCollection collection, IDfSessionManager sessMgr,
                                           String docbaseName, DocumentReport docReport)
                                       throws DfException
  {
    super(sessMgr, docbaseName);
    m_collection = collection;
    m_docReport = docReport;
  }

  ///////////////////////////////////////////////////////////////////////////
  // IDfCollection methods.
  ///////////////////////////////////////////////////////////////////////////

  public int getState()
  {
    return m_collection.getState();
  }

  public boolean next() throws DfException
  {
    // When this is false the previous report is kept, so getTypedObject still returns the last
    // row's report.
    boolean status = m_collection.next();
    if (status)
      m_report = new PackageRuntimeReport(m_collection, m_sessionMgr, m_docbase, m_docReport);
    return status;
  }

  public void close() throws DfException
  {
    try
    {
      m_collection.close();
      m_report = null;
    }
    finally
    {
      // Runs even if closing the wrapped collection throws, so the held session is still released.
      super.close();
    }
  }

  public IPackageReport getTypedObject() throws DfException
  {
    // Returns the same current report object that the delegating getters below use.
    return m_report;
  }

  ///////////////////////////////////////////////////////////////////////////
  // IPackageReport methods.
  ///////////////////////////////////////////////////////////////////////////

  public String getPackageName() throws DfException
  {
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

  /**
   * The document name, type, content and version getters, and getNoteMessage, are not defined in
   * PackageRuntimeReport and resolve through its PackageReport superclass.
   */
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
