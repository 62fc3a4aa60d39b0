/*
 * Builds a task report collection that first buffers the leading rows of a query result whose id_2
 * matches a fixed literal, then yields one task audit report per next() call from the rows after
 * them. The buffered rows and the previous report go to TaskAuditReport.getInstance, which reads
 * on from the shared collection. Once that collection is closed, next() returns false.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

import java.util.Vector;

public class TaskAuditReportCollection extends TaskReportCollection
{
  /**
   * Rows gathered by the constructor and handed to every getInstance call. It starts with room for
   * 50 entries, and Vector grows past that as needed.
   */
  protected Vector m_entryVector = new Vector(50);

  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////

  protected TaskAuditReportCollection(WorkflowReport wfReport,
                                      IDfCollection collection,
                                      IDfSessionManager sessMgr,
                                      String docbaseName)
                               throws DfException
  {
    super(wfReport, collection, sessMgr, docbaseName);
    IDfTypedObject obj = (IDfTypedObject)collection.getTypedObject();
    String workitemId = obj.getString("id_2");
    // Steps past the row that is current when the constructor runs. If no row follows, the
    // collection is closed and the buffer stays empty.
    if (!collection.next())
    {
      collection.close();
      return;
    }
    obj = (IDfTypedObject)collection.getTypedObject();
    workitemId = obj.getString("id_2");
    if (workitemId == null || workitemId.length() == 0)
      return;
    // Buffers rows while id_2 equals the literal. A non-matching or empty id_2 stops the loop and
    // leaves that row current for the first next().
    do
    {
      if (!workitemId.equals("0000000000000000"))
        return;
      obj = (IDfTypedObject)collection.getTypedObject();
      m_entryVector.addElement(obj);
      if (!collection.next())
      {
        collection.close();
        return;
      }
      obj = (IDfTypedObject)collection.getTypedObject();
      workitemId = obj.getString("id_2");
    } while (workitemId != null && workitemId.length() != 0);
  }

  ///////////////////////////////////////////////////////////////////////////
  // IDfCollection methods.
  ///////////////////////////////////////////////////////////////////////////

  public boolean next() throws DfException
  {
    // Once the shared collection is closed, no more reports can be produced.
    if (m_collection.getState() == IDfCollection.DF_CLOSED_STATE)
      return false;
    TaskReport previousTaskReport = m_report;
    // Passes the buffered entries and the previous report to getInstance. A null result becomes
    // the current report and makes next() return false.
    m_report = TaskAuditReport.getInstance(m_wfReport, m_collection, m_entryVector, previousTaskReport, m_sessionMgr, m_docbase);
    return (m_report != null);
  }
}
