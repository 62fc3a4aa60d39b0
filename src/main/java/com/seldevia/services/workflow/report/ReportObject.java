/*
 * Base for report objects; it holds the session manager and repository name that subclasses use to
 * borrow sessions. Each helper borrows a session through getSession, does its repository work, and
 * returns the session through releaseSession in a finally block, so the session is given back on
 * failure as well. runQuery uses a session for a named repository when that name differs from the
 * default. getDocbaseId and getDocbaseScope derive repository identity from an object id.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfClientSupport;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class ReportObject
{
  protected IDfSessionManager   m_sessionMgr = null;
  protected String              m_docbase = null;

  ///////////////////////////////////////////////////////////////////////////
  // constructor.
  ///////////////////////////////////////////////////////////////////////////

  protected ReportObject(IDfSessionManager sessMgr, String docbaseName)
  {
    m_sessionMgr = sessMgr;
    m_docbase = docbaseName;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Other methods.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Gets content of the document given its object ID.
   */
  public String getObjectContent(IDfId objId) throws DfException
  {
    String contentStr = null;
    IDfSession sess = null;

    // The session is taken outside the try, so a failure to get one propagates without a release
    // call.
    sess = getSession();
    try
    {
      IDfSysObject objSysObj = (IDfSysObject)sess.getObject(objId);
      InputStream contentIS = objSysObj.getContent();

      // Encoding and read failures are caught and leave the result null, while the session is
      // still released.
      contentStr = DfUtil.streamToString(contentIS);
      contentIS = null;
    }
    catch (UnsupportedEncodingException uee)
    {
    }
    catch (IOException ioe)
    {
    }
    finally
    {
      releaseSession(sess);
      sess = null;
    }
    return contentStr;
  }

  public IDfTime getCurrentDocbaseTime() throws DfException
  {
    IDfTime        time = null;
    IDfSession     sess;
    IDfQuery       query;
    IDfCollection  coll;

    sess = getSession();
    query = new DfQuery();
    // The single row's dt column carries the repository server's current time, not the local JVM
    // clock.
    query.setDQL( "select DATE(now) as dt from dm_docbase_config" );

    coll = null;
    try
    {
      coll = query.execute( sess, 0 );
      // If no row comes back, null is returned.
      if ( coll.next() )
      {
        IDfTypedObject obj = (IDfTypedObject)coll;
        time = obj.getTime( "dt" );
      }
    }
    finally
    {
      // Close errors are ignored so that the session release below still runs.
      try { if ( coll != null ) coll.close(); } catch( DfException e ) {}
      releaseSession( sess );
      sess = null;      
    }
    return time;
  }

  protected IDfSession getSession() throws DfException
  {
    return getSession(m_docbase);
  }

  protected IDfSession getSession(String docbaseName) throws DfException
  {
    IDfSession session = null;

    // Both a missing manager and a null session raise DfException 513.
    if (m_sessionMgr == null)
      throw new DfException(513);
    session = m_sessionMgr.getSession(docbaseName);
    if (session == null)
      throw new DfException(513);
    return session;
  }

  protected void releaseSession(IDfSession session) throws DfException
  {
    m_sessionMgr.release(session);
  }

  protected String getDocbaseId(IDfId id)
  {
    // A null id yields the empty string instead of throwing.
    String docbaseId = "";
    if (id != null)
      docbaseId = id.getDocbaseId();
    return docbaseId;
  }

  protected String getDocbaseScope(IDfId id) throws DfException
  {
    IDfClient client = new DfClient();
    // Resolves the repository name for the id through a newly created client.
    return ((DfClientSupport)client).getDocbaseNameFromId(id);
  }

  protected IDfCollection runQuery(String dql, String docbaseName) throws DfException
  {
    IDfSession sess = null;
    IDfQuery query = null;
    boolean sameDocbase = true;

    query = new DfQuery();
    query.setDQL(dql);

    // A null or empty name, or one equal to m_docbase, selects the default repository. For
    // example, runQuery(dql, "other") with m_docbase "main" borrows a session for "other".
    if (docbaseName != null && docbaseName.length() != 0 &&
        !m_docbase.equals(docbaseName))
      sameDocbase = false;

    sess = null;
    if (sameDocbase == false)
      sess = getSession(docbaseName);
    else
      sess = getSession();

    try
    {
      return query.execute(sess, IDfQuery.DF_READ_QUERY);
    }
    finally
    {
      releaseSession(sess);
      sess = null;
    }
  }

  protected IDfCollection runQuery(String dql) throws DfException
  {
    // Delegates with a null name, so a session for the default repository is used.
    return runQuery(dql, null);
  }
}
