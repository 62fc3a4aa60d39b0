package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

/**
 * The base of the package reports: the details of a document come from the workflow's document
 * report, and the message of a note is the note's content.
 */
public abstract class PackageReport extends ReportObject implements IPackageReport
{
  /**
   * Passing the same document report to every package lets them share its cache of document rows.
   */
  protected DocumentReport m_docReport = null;

  protected PackageReport(IDfSessionManager sessMgr, String docbaseName, DocumentReport docReport)
  {
    super(sessMgr, docbaseName);
    m_docReport = docReport;
  }

  public String getDocumentObjectName(int i) throws DfException
  {
    // The subclass's getDocumentObjectId checks the index before the document is read.
    return m_docReport.getDocumentObjectName(getDocumentObjectId(i));
  }

  public String getDocumentObjectType(int i) throws DfException
  {
    return m_docReport.getDocumentObjectType(getDocumentObjectId(i));
  }

  public String getDocumentContentType(int i) throws DfException
  {
    return m_docReport.getDocumentContentType(getDocumentObjectId(i));
  }

  public String getDocumentVersionLabels(int i) throws DfException
  {
    return m_docReport.getDocumentVersionLabels(getDocumentObjectId(i));
  }

  public String getNoteMessage(int i) throws DfException
  {
    // The message is the content of the note object.
    return getObjectContent(getNoteObjectId(i));
  }
}
