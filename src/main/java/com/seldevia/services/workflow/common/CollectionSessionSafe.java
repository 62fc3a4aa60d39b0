/*
 * Wraps a query result collection together with the session it was read through, so that closing
 * the collection also gives that session back to its session manager. Each constructor begins
 * client control on the manager, takes a session, runs the DQL and keeps the result. If any of
 * these steps throws, the constructor releases the session and ends client control before
 * rethrowing. close closes the collection, then releases the session and ends client control. The
 * other interface methods forward to the wrapped collection, except getSession, which returns
 * null.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

public final class CollectionSessionSafe
implements IDfCollection
{
  /**
   * The live result set; every forwarding method reads or writes through it.
   */
  private IDfCollection m_collection;
  /**
   * The manager the session is released to in close, which may be a new manager built in the
   * constructor rather than the one passed in.
   */
  private IDfSessionManager m_smgr;
  /**
   * Set to null by close, which marks the session as already returned.
   */
  private IDfSession m_dfsession;

  /**
   * A null or empty userName falls back to docbaseName. For example, docbase "r1" with user null
   * gives user "r1", differentUser false, and the passed manager is used unchanged.
   */
  public CollectionSessionSafe(IDfSessionManager ssnMgr, String docbaseName, String userName, String dql, int dfQueryType)
  throws DfException
  {
    boolean differentUser;
    if(userName==null || userName.length()==0)
      userName = docbaseName;
    differentUser = !docbaseName.equals(userName);
    boolean clientControl = false;
    try
    {
      m_smgr = ssnMgr;
      // use a separate session manager carrying the original identity when none is set up yet
      if(differentUser && !m_smgr.hasIdentity(userName))
      {
        // When a different user has no identity on the passed manager, a new manager from the
        // local client is given the docbase's identity under the user's name, and the session is
        // then taken for that name.
        IDfSessionManager newMgr = DfcUtil.getClient().newSessionManager();
        newMgr.setIdentity(userName, m_smgr.getIdentity(docbaseName));
        m_smgr = newMgr;
      }
      // Client control is begun before the session is taken; the flag records it so that the catch
      // blocks end only control that was actually begun.
      m_smgr.beginClientControl();
      clientControl = true;
      m_dfsession = m_smgr.getSession(userName);
      IDfQuery dfquery = DfcUtil.getQuery();
      dfquery.setDQL(dql);
      m_collection = dfquery.execute(m_dfsession, dfQueryType);
    } catch(RuntimeException e)
    {
      // The session is released only if getSession got that far; a failure in setDQL or execute
      // still leaves a session to return.
      if(m_smgr!=null && m_dfsession!=null)
        m_smgr.release(m_dfsession);
      if(clientControl)
        m_smgr.endClientControl();
      // The original exception is rethrown unchanged after cleanup.
      throw e;
    } catch(DfException e)
    {
      if(m_smgr!=null && m_dfsession!=null)
        m_smgr.release(m_dfsession);
      if(clientControl)
        m_smgr.endClientControl();
      throw e;
    }
  }

  /**
   * Same flow as the other constructor without the user switch: the session is taken under repName
   * on the given manager. The query is built before client control begins, so a failure there
   * leaves nothing to undo.
   */
  public CollectionSessionSafe(IDfSessionManager ssnMgr, String repName, String dql, int dfQueryType)
  throws DfException
  {
    boolean clientControl = false;
    try
    {
      m_smgr = ssnMgr;
      IDfQuery dfquery = DfcUtil.getQuery();
      dfquery.setDQL(dql);
      m_smgr.beginClientControl();
      clientControl = true;
      m_dfsession = m_smgr.getSession(repName);
      m_collection = dfquery.execute(m_dfsession, dfQueryType);
       } catch(RuntimeException e)
    {
      if(m_smgr!=null && m_dfsession!=null)
        m_smgr.release(m_dfsession);
      if(clientControl)
        m_smgr.endClientControl();
      throw e;
    } catch(DfException e)
    {
      if(m_smgr!=null && m_dfsession!=null)
        m_smgr.release(m_dfsession);
      if(clientControl)
        m_smgr.endClientControl();
      throw e;
    }
  }
  /**
   * Call once when finished with the rows, because only this method returns the session and ends
   * client control.
   */
  public void close()
  throws DfException
  {
    try
    {
      // The collection is closed first, while its session is still held.
      m_collection.close();
    } finally
    {
      // The finally block runs even if closing the collection throws, and clearing the session
      // field keeps a second close from releasing or ending client control again.
      if(m_smgr!=null && m_dfsession!=null)
      {
        m_smgr.release(m_dfsession);
        m_dfsession = null;
        m_smgr.endClientControl();
      }
    }
  }
  /**
   * Forwards to the wrapped collection, passing docbase, object id, format and page through as
   * given.
   */
  public ByteArrayInputStream getBytesBuffer(String docbase, String objectId, String format, int page)
  throws DfException
  {
    return m_collection.getBytesBuffer(docbase, objectId, format, page);
  }
  /**
   * getState and getStateEx report the wrapped collection's state, not whether this wrapper has
   * been closed.
   */
  public int getState()
  {
    return m_collection.getState();
  }
  public int getStateEx()
  {
    return m_collection.getStateEx();
  }
  public IDfTypedObject getTypedObject()
  throws DfException
  {
    return m_collection.getTypedObject();
  }
  /**
   * Advances the wrapped cursor; the row-level getters below read whichever row this last moved
   * to.
   */
  public boolean next() throws DfException
  {
    return m_collection.next();
  }
  /**
   * The setters, inserts, appends and removes from here on change only the wrapped collection's
   * current row; nothing in this class saves them to the repository.
   */
  public void setRepeatingInt(String attrName, int index, int value) throws DfException
  {
    m_collection.setRepeatingInt(attrName, index, value);
  }
  public IDfId getId(String attrName) throws DfException
  {
    return m_collection.getId(attrName);
  }
  public int getAttrCount() throws DfException
  {
    return m_collection.getAttrCount();
  }
  /**
   * Returns null instead of the session held in m_dfsession, so a caller cannot obtain the session
   * that close releases.
   */
  public IDfSession getSession()
  {
    return null;
  }
  public void setRepeatingDouble(String attrName, int index, double value) throws DfException
  {
    m_collection.setRepeatingDouble(attrName, index, value);
  }
  public void insertDouble(String attrName, int index, double value) throws DfException
  {
    m_collection.insertDouble(attrName, index, value);
  }
  /**
   * Typed getters forward by attribute name to the current row, and any DfException from the
   * collection passes straight through.
   */
  public String getString(String attrName) throws DfException
  {
    return m_collection.getString(attrName);
  }
  public IDfId getObjectId() throws DfException
  {
    return m_collection.getObjectId();
  }
  public int getValueCount(String attrName) throws DfException
  {
    return m_collection.getValueCount(attrName);
  }
  public void setId(String attrName, IDfId value) throws DfException
  {
    m_collection.setId(attrName, value);
  }
  public void appendBoolean(String attrName, boolean value) throws DfException
  {
    m_collection.appendBoolean(attrName, value);
  }
  public IDfTime getRepeatingTime(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingTime(attrName, index);
  }
  public void setRepeatingString(String attrName, int index, String value) throws DfException
  {
    m_collection.setRepeatingString(attrName, index, value);
  }
  public void appendDouble(String attrName, double value) throws DfException
  {
    m_collection.appendDouble(attrName, value);
  }
  public int findId(String attrName, IDfId value) throws DfException
  {
    return m_collection.findId(attrName, value);
  }
  public void setNull(String attrName) throws DfException
  {
    m_collection.setNull(attrName);
  }
  public int getInt(String attrName) throws DfException
  {
    return m_collection.getInt(attrName);
  }
  public double getRepeatingDouble(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingDouble(attrName, index);
  }
  public int getRepeatingInt(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingInt(attrName, index);
  }
  public void setDouble(String attrName, double value) throws DfException
  {
    m_collection.setDouble(attrName, value);
  }
  /**
   * Returns the wrapped collection's own attribute enumeration.
   */
  public Enumeration enumAttrs() throws DfException
  {
    return m_collection.enumAttrs();
  }
  public void appendInt(String attrName, int value) throws DfException
  {
    m_collection.appendInt(attrName, value);
  }
  public void truncate(String attrName, int count) throws DfException
  {
    m_collection.truncate(attrName, count);
  }
  public void insertInt(String attrName, int index, int value) throws DfException
  {
    m_collection.insertInt(attrName, index, value);
  }
  public boolean getBoolean(String attrName) throws DfException
  {
    return m_collection.getBoolean(attrName);
  }
  public void insertBoolean(String attrName, int index, boolean value) throws DfException
  {
    m_collection.insertBoolean(attrName, index, value);
  }
  public IDfValue getValue(String attrName) throws DfException
  {
    return m_collection.getValue(attrName);
  }
  public double getDouble(String attrName) throws DfException
  {
    return m_collection.getDouble(attrName);
  }
  /**
   * Index-based access uses the wrapped collection's attribute order, matching getAttr and
   * findAttrIndex.
   */
  public IDfValue getValueAt(int index) throws DfException
  {
    return m_collection.getValueAt(index);
  }
  public boolean isNull(String attrName) throws DfException
  {
    return m_collection.isNull(attrName);
  }
  public IDfValue getRepeatingValue(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingValue(attrName, index);
  }
  public int findInt(String attrName, int value) throws DfException
  {
    return m_collection.findInt(attrName, value);
  }
  public void setValue(String attrName, IDfValue value) throws DfException
  {
    m_collection.setValue(attrName, value);
  }
  public int getAttrDataType(String attrName) throws DfException
  {
    return m_collection.getAttrDataType(attrName);
  }
  public void setTime(String attrName, IDfTime value) throws DfException
  {
    m_collection.setTime(attrName, value);
  }
  public void removeAll(String attrName) throws DfException
  {
    m_collection.removeAll(attrName);
  }
  public int findTime(String attrName, IDfTime value) throws DfException
  {
    return m_collection.findTime(attrName, value);
  }
  public void setInt(String attrName, int value) throws DfException
  {
    m_collection.setInt(attrName, value);
  }
  public void appendString(String attrName, String value) throws DfException
  {
    m_collection.appendString(attrName, value);
  }
  public int findBoolean(String attrName, boolean value) throws DfException
  {
    return m_collection.findBoolean(attrName, value);
  }
  public boolean hasAttr(String attrName) throws DfException
  {
    return m_collection.hasAttr(attrName);
  }
  public void setRepeatingId(String attrName, int index, IDfId value) throws DfException
  {
    m_collection.setRepeatingId(attrName, index, value);
  }
  /**
   * Dumps the wrapped collection's current row.
   */
  public String dump() throws DfException
  {
    return m_collection.dump();
  }
  public IDfId getRepeatingId(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingId(attrName, index);
  }
  public int findDouble(String attrName, double value) throws DfException
  {
    return m_collection.findDouble(attrName, value);
  }
  public void setString(String attrName, String value) throws DfException
  {
    m_collection.setString(attrName, value);
  }
  public void insertValue(String attrName, int index, IDfValue value)
  throws DfException
  {
    m_collection.insertValue(attrName, index, value);
  }
  public void insertString(String attrName, int index, String value) throws DfException
  {
    m_collection.insertString(attrName, index, value);
  }
  public String getAllRepeatingStrings(String attrName, String separator) throws DfException
  {
    return m_collection.getAllRepeatingStrings(attrName, separator);
  }
  public int findAttrIndex(String attrName) throws DfException
  {
    return m_collection.findAttrIndex(attrName);
  }
  public void setRepeatingBoolean(String attrName, int index, boolean value)
  throws DfException
  {
    m_collection.setRepeatingBoolean(attrName, index, value);
  }
  public int findValue(String attrName, IDfValue value) throws DfException
  {
    return m_collection.findValue(attrName, value);
  }
  public IDfTime getTime(String attrName) throws DfException
  {
    return m_collection.getTime(attrName);
  }
  public void setRepeatingTime(String attrName, int index, IDfTime value)
  throws DfException
  {
    m_collection.setRepeatingTime(attrName, index, value);
  }
  public void appendTime(String attrName, IDfTime value) throws DfException
  {
    m_collection.appendTime(attrName, value);
  }
  public void appendId(String attrName, IDfId value) throws DfException
  {
    m_collection.appendId(attrName, value);
  }
  public void setBoolean(String attrName, boolean value) throws DfException
  {
    m_collection.setBoolean(attrName, value);
  }
  public void remove(String attrName, int index) throws DfException
  {
    m_collection.remove(attrName, index);
  }
  public void insertTime(String attrName, int index, IDfTime value)
  throws DfException
  {
    m_collection.insertTime(attrName, index, value);
  }
  public boolean getRepeatingBoolean(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingBoolean(attrName, index);
  }
  public IDfAttr getAttr(int index) throws DfException
  {
    return m_collection.getAttr(index);
  }
  public void insertId(String attrName, int index, IDfId value) throws DfException
  {
    m_collection.insertId(attrName, index, value);
  }
  public void appendValue(String attrName, IDfValue value) throws DfException
  {
    m_collection.appendValue(attrName, value);
  }
  public String getRepeatingString(String attrName, int index) throws DfException
  {
    return m_collection.getRepeatingString(attrName, index);
  }
  public void setRepeatingValue(String attrName, int index, IDfValue value)
  throws DfException
  {
    m_collection.setRepeatingValue(attrName, index, value);
  }
  public boolean isAttrRepeating(String attrName) throws DfException
  {
    return m_collection.isAttrRepeating(attrName);
  }
  public int findString(String attrName, String value) throws DfException
  {
    return m_collection.findString(attrName, value);
  }
  /**
   * Reads the manager from the collection, not m_smgr, so it can differ from the manager that
   * close releases to.
   */
  public IDfSessionManager getSessionManager()
  {
    return m_collection.getSessionManager();
  }
  /**
   * Changes only the collection's manager; close still releases to m_smgr.
   */
  public void setSessionManager(IDfSessionManager dfsessionmanager)
  throws DfException
  {
    m_collection.setSessionManager(dfsessionmanager);
  }

  /**
   * getLong and getRepeatingLong forward like the other typed getters.
   */
  public long getLong(String attrName)
  throws DfException
  {
    return m_collection.getLong(attrName);
  }

  public long getRepeatingLong(String attrName, int index)
  throws DfException
  {
    return m_collection.getRepeatingLong(attrName, index);
  }

  /**
   * Both session getters come from the collection, unlike getSession above, which returns null.
   */
  public IDfSession getObjectSession()
  {
    return m_collection.getObjectSession();
  }

  public IDfSession getOriginalSession()
  {
    return m_collection.getOriginalSession();
  }
}
