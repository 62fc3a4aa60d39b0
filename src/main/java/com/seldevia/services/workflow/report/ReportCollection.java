/*
 * Base for report collections that keep one repository session for their whole life. The
 * constructor begins client control and takes a session; close() releases that session and ends
 * client control.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

public abstract class ReportCollection extends ReportObject
{
  protected IDfSession m_session = null;

  ///////////////////////////////////////////////////////////////////////////
  // constructor.
  ///////////////////////////////////////////////////////////////////////////

  public ReportCollection(IDfSessionManager sessMgr, String docbaseName) throws DfException
  {
    super(sessMgr, docbaseName);
    // Pairs with the endClientControl call in close().
    m_sessionMgr.beginClientControl();
    try
    {
      m_session = m_sessionMgr.getSession(docbaseName);
    }
    catch (DfException e)
    {
      if (m_session != null)
        m_sessionMgr.release(m_session);
      throw e;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // IDfCollection methods.
  ///////////////////////////////////////////////////////////////////////////

  public void close() throws DfException
  {
    // These checks let close() run on an instance without a manager or session, in which case it
    // does nothing.
    if (m_sessionMgr != null && m_session != null)
    {
      m_sessionMgr.release(m_session);
      m_sessionMgr.endClientControl();
    }
  }
}
