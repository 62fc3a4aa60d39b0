/*
 * Runs a DQL query on a session taken from a session manager and returns the resulting collection
 * behind the IDfCollection interface, keeping the session and manager that produced it. Each
 * constructor wraps its work in beginClientControl, acquires the session and executes the query.
 * On any runtime or DfException it releases the session and ends client control before rethrowing,
 * so a failed construction leaves nothing held. On success the session stays acquired until
 * close(), which closes the collection, releases the session and ends client control. All other
 * methods pass straight through to the wrapped collection, apart from getSession.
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
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

/**
     * Wraps an IDfCollection together with the session it was queried on. This class is not behaving just like the
     * IDfCollection: in its close() method, it is releasing the session in all cases.<br>
     * 
     */

public final class CollectionSessionSafe  implements IDfCollection{

	
		/**
		 * Manager the session is taken from and later released to: either the caller's manager or,
		 * in the five-argument constructor, a new one created for a different identity.
		 */
		private IDfSessionManager m_smgr = null;
		/**
		 * Set only at the end of a successful constructor; close() and every pass-through method
		 * dereference it.
		 */
		private IDfCollection m_collection = null;
		/**
		 * Session the query ran on, held from construction until close(), which sets it to null so
		 * that a repeated close does not release it or end client control again.
		 */
		private IDfSession m_dfsession = null;
		
		/**
         * Constructor.  This may create its own SessionManager and return a DfCollection Object.
         * @param sMgr The IDfSessionManager to return the IDfCollection from.
         * @param user the repository whose identity is used for the login info.
         * @param identity the repository in which the query is executed; defaults to <code>user</code>.
         * @param dql The dql query to execute.
         * @param queryType The query type.
         * @throws DfException
         */
		public CollectionSessionSafe(IDfSessionManager sMgr, String user, String identity, String dql, int queryType) throws DfException {

	 boolean differentSession = false;

	    // A null or empty identity falls back to user, so user "repoA" with identity "" queries
	    // repoA through the caller's manager unchanged.
	    if ((identity == null) || (identity.length() == 0)) {
	        identity = user;
	    }

	    // True only when the query repository differs from the one whose login info is used; only
	    // then can a separate manager be created.
	    differentSession = !(user.equals(identity));

	    boolean clientControl = false;
	    try {

	        m_smgr = sMgr;

	        // Check if a session manager exists with the desired identity
	        if (differentSession) {
	            // When the caller's manager has no identity for the target repository, a new
	            // manager is created and given the user repository's login info under the target
	            // name, and the caller's manager is not modified. For example, user "repoA" with
	            // identity "repoB" registers repoA's login info for repoB in the new manager.
	            if (!m_smgr.hasIdentity(identity)) {
	                // Keep a local reference to the session manager
	                // otherwise we would have to register this indentity
	                // with the passed in sMgr. Create new session manager.

	                IDfSessionManager newsMgr = DfcUtil.getClient().newSessionManager();
	                IDfLoginInfo li = m_smgr.getIdentity(user);
	                newsMgr.setIdentity(identity, li);
	                m_smgr = newsMgr;
	            }
	        }

	        // Client control begins before the session is acquired, and the flag is set right
	        // after, so the catch blocks end client control only when it actually began.
	        m_smgr.beginClientControl();
	        clientControl = true;

	        m_dfsession = m_smgr.getSession(identity);

	        IDfQuery query = DfcUtil.getQuery();
	        query.setDQL(dql);
	        // Any failure up to and including this call lands in the catch blocks below; once it
	        // succeeds, the session stays held and releasing it is left to close().
	        m_collection = query.execute(m_dfsession, queryType);

	    } catch (RuntimeException re) {
	        // Releases the session only if getSession succeeded, ends client control only if it
	        // began, then rethrows the same exception; the DfException clause below does the same
	        // cleanup.
	        if (m_smgr != null && m_dfsession != null) {
	            m_smgr.release(m_dfsession);
	        }
	        if (clientControl) {
	            m_smgr.endClientControl();
	        }
	        throw re;
	    } catch (DfException de) {
	        if (m_smgr != null && m_dfsession != null) {
	            m_smgr.release(m_dfsession);
	        }
	        if (clientControl) {
	            m_smgr.endClientControl();
	        }
	        throw de;
	    }
	}
	
		/**
	     * Constructor.  This will use the given SessionManager and return a DfCollection Object.
	     * @param sMgr The IDfSessionManager to return the IDfCollection from.
	     * @param user The repository in which the query is executed.
	     * @param dql The dql query to execute.
	     * @param queryType The query type.
	     * @throws DfException
	     */
	public CollectionSessionSafe(IDfSessionManager sMgr, String user, String dql, int queryType) throws DfException {

	    // Same lifecycle as the five-argument constructor, but it always uses the caller's manager
	    // and queries the repository named by user.
	    boolean clientControl = false;
	    try {

	        m_smgr = sMgr;
	        // The query is prepared before client control begins, so a failure here reaches the
	        // catch blocks with clientControl false and no session, and nothing is released or
	        // ended.
	        IDfQuery query = DfcUtil.getQuery();
	        query.setDQL(dql);

	        m_smgr.beginClientControl();
	        clientControl = true;

	        m_dfsession = m_smgr.getSession(user);

	        m_collection = query.execute(m_dfsession, queryType);

	    } catch (RuntimeException re) {
	        if (m_smgr != null && m_dfsession != null) {
	            m_smgr.release(m_dfsession);
	        }
	        if (clientControl) {
	            m_smgr.endClientControl();
	        }
	        throw re;
	    } catch (DfException de) {
	        if (m_smgr != null && m_dfsession != null) {
	            m_smgr.release(m_dfsession);
	        }
	        if (clientControl) {
	            m_smgr.endClientControl();
	        }
	        throw de;
	    }

	}


		/**
		 * Closes the collection first; the finally block then releases the session and ends client
		 * control even if closing the collection throws.
		 */
		public void close() throws DfException {
			try {
				m_collection.close();
			}
			finally {
				// After the first close m_dfsession is null, so later calls skip the release and
				// end-client-control steps, although m_collection.close() above still runs each
				// time.
				if (m_smgr != null && m_dfsession != null) {
					m_smgr.release(m_dfsession);
					m_dfsession = null;
					m_smgr.endClientControl();
				}
			}
		}

		/**
		 * From here on each method forwards its arguments to the wrapped collection and returns
		 * its result unchanged, apart from getSession; none of them touches the held session or
		 * the client-control state.
		 */
		public ByteArrayInputStream getBytesBuffer(String attrName, String format,
				 String ticket, int compressionLevel) throws DfException {
			return m_collection.getBytesBuffer (attrName, format, ticket, compressionLevel);
		}

		public int getState() {
			return m_collection.getState();
		}
		public int getStateEx() {
			return m_collection.getStateEx();
		}
		public IDfTypedObject getTypedObject() throws DfException {
			return m_collection.getTypedObject();
		}
		/**
		 * Advances the wrapped collection's cursor; reaching the end releases nothing, so the
		 * caller still has to call close().
		 */
		public boolean next() throws DfException {
			return m_collection.next();
		}
		public void setRepeatingInt(String attrName, int index, int value) throws DfException
		{
				m_collection.setRepeatingInt(attrName, index, value);
		}
		public IDfId getId(String attrName) throws DfException {
			return m_collection.getId(attrName);
		}
		public int getAttrCount() throws DfException {
			return m_collection.getAttrCount();
		}
		/**
		 * Returns null rather than the held session; that session goes back to its manager only
		 * through close().
		 */
		public IDfSession getSession() {
			return null;
		}
		public void setRepeatingDouble(String attrName, int index, double value)
			throws DfException {
				m_collection.setRepeatingDouble(attrName, index, value);
		}
		public void insertDouble(String attrName, int index, double value) throws DfException {
				m_collection.insertDouble(attrName, index, value);
		}
		public String getString(String attrName) throws DfException {
			return m_collection.getString(attrName);
		}
		public IDfId getObjectId() throws DfException {
			return m_collection.getObjectId();
		}
		public int getValueCount(String attrName) throws DfException {
			return m_collection.getValueCount(attrName);
		}
		public void setId(String attrName, IDfId id) throws DfException {
			m_collection.setId(attrName, id);
		}
		public void appendBoolean(String attrName, boolean b) throws DfException
		{
			m_collection.appendBoolean(attrName, b);
		}
		public IDfTime getRepeatingTime(String attrName, int index) throws DfException
		{
				return m_collection.getRepeatingTime(attrName, index);
		}
		public void setRepeatingString(String attrName, int index, String value) throws DfException {
				m_collection.setRepeatingString(attrName, index, value);
		}
		public void appendDouble(String attrName, double value) throws DfException {
			m_collection.appendDouble(attrName, value);
		}
		public int findId(String attrName, IDfId id) throws DfException {
			return m_collection.findId(attrName, id);
		}
		public void setNull(String attrName) throws DfException {
			m_collection.setNull(attrName);
		}
		public int getInt(String attrName) throws DfException {
			return m_collection.getInt(attrName);
		}
		public double getRepeatingDouble(String attrName, int index)
			throws DfException {
			return m_collection.getRepeatingDouble(attrName, index);
		}
		public int getRepeatingInt(String attrName, int index) throws DfException {
			return m_collection.getRepeatingInt(attrName, index);
		}
		public void setDouble(String attrName, double value) throws DfException {
			m_collection.setDouble(attrName, value);
		}
		public Enumeration enumAttrs() throws DfException {
			return m_collection.enumAttrs();
		}
		public void appendInt(String attrName, int value) throws DfException {
			 m_collection.appendInt(attrName, value);
		}
		public void truncate(String name, int start) throws DfException {
			m_collection.truncate(name, start);
		}
		public void insertInt(String attrName, int index, int value) throws DfException
		{
		    m_collection.insertInt(attrName, index, value);
		}
		public boolean getBoolean(String attrName) throws DfException {
			return m_collection.getBoolean(attrName);
		}
		public void insertBoolean(String attrName, int index, boolean b)
			throws DfException {
			m_collection.insertBoolean(attrName, index, b);
		}
		public IDfValue getValue(String attrName) throws DfException {
			return m_collection.getValue(attrName);
		}
		public double getDouble(String attrName) throws DfException {
			return m_collection.getDouble(attrName);
		}
		public IDfValue getValueAt(int index) throws DfException {
			return m_collection.getValueAt(index);
		}
		public boolean isNull(String name) throws DfException {
			return m_collection.isNull(name);
		}
		public IDfValue getRepeatingValue(String attrName, int index)
			throws DfException {
			return m_collection.getRepeatingValue(attrName, index );
		}
		public int findInt(String attrName, int value) throws DfException {
			return m_collection.findInt(attrName, value);
		}
		public void setValue(String name, IDfValue value) throws DfException {
			m_collection.setValue(name, value);
		}
		public int getAttrDataType(String name) throws DfException {
			return m_collection.getAttrDataType(name);
		}
		public void setTime(String attrName, IDfTime time) throws DfException {
			m_collection.setTime(attrName, time);
		}
		public void removeAll(String name) throws DfException {
			m_collection.removeAll(name);
		}
		public int findTime(String attrName, IDfTime time) throws DfException {
			return m_collection.findTime(attrName, time);
		}
		public void setInt(String attrName, int value) throws DfException {
			m_collection.setInt(attrName, value);
		}
		public void appendString(String attrName, String value) throws DfException
		{
			 m_collection.appendString( attrName, value);
		}
		public int findBoolean(String attrName, boolean b) throws DfException
		{
			return m_collection.findBoolean(attrName, b);
		}
		public boolean hasAttr(String name) throws DfException {
			return m_collection.hasAttr(name);
		}
		public void setRepeatingId(String attrName, int index, IDfId id) throws DfException
		{
				m_collection.setRepeatingId(attrName, index, id);
		}
		public String dump() throws DfException {
			return m_collection.dump();
		}
		public IDfId getRepeatingId(String attrName, int index)
			throws DfException {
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
			throws DfException {
			m_collection.insertValue(attrName, index, value);
		}
		public void insertString(String attrName, int index, String value)
			throws DfException {
			m_collection.insertString(attrName, index, value);
		}
		public String getAllRepeatingStrings(String attrName, String delimError) throws DfException
		{
				return m_collection.getAllRepeatingStrings(attrName, delimError);
		}
		public int findAttrIndex(String name) throws DfException {
			return m_collection.findAttrIndex(name);
		}
		public void setRepeatingBoolean(String attrName, int index, boolean term)
			throws DfException {
			 m_collection.setRepeatingBoolean(attrName, index, term);
		}
		public int findValue(String name, IDfValue value) throws DfException {
			return m_collection.findValue(name, value);
		}
		public IDfTime getTime(String attrName) throws DfException {
			return m_collection.getTime(attrName);
		}
		public void setRepeatingTime(String attrName, int index, IDfTime time)
			throws DfException {
			m_collection.setRepeatingTime(attrName, index, time);
		}
		public void appendTime(String attrName, IDfTime time) throws DfException
		{
			m_collection.appendTime(attrName, time);
		}
		public void appendId(String attrName, IDfId id) throws DfException {
			m_collection.appendId(attrName, id);
		}
		public void setBoolean(String attrName, boolean b) throws DfException {
			m_collection.setBoolean(attrName, b);
		}
		public void remove(String attrName, int index) throws DfException {
			m_collection.remove(attrName, index);
		}
		public void insertTime(String attrName, int index, IDfTime time)
			throws DfException {
			m_collection.insertTime(attrName, index, time);
		}
		public boolean getRepeatingBoolean(String attrName, int index)
			throws DfException {
			return m_collection.getRepeatingBoolean(attrName, index);
		}
		public IDfAttr getAttr(int index) throws DfException {
			return m_collection.getAttr(index);
		}
		public void insertId(String attrName, int index, IDfId id) throws DfException {
			m_collection.insertId(attrName, index, id);
		}
		public void appendValue(String attrName, IDfValue value)
			throws DfException {
			m_collection.appendValue(attrName, value);
		}
		
		public  String getRepeatingString(String attrName, int index)
			throws DfException {
			return  m_collection.getRepeatingString(attrName, index);
		}

		
		public void setRepeatingValue(String attrName, int index, IDfValue value)
			throws DfException {
			m_collection.setRepeatingValue(attrName, index, value);
		}

		public boolean isAttrRepeating(String name) throws DfException {
			return m_collection.isAttrRepeating(name);
		}

		public int findString(String attrName, String value) throws DfException
		{
			return m_collection.findString(attrName, value);
		}

		
		/**
		 * Reports the wrapped collection's own session manager, not m_smgr.
		 */
		public IDfSessionManager getSessionManager() {
			return m_collection.getSessionManager();
		}

		public void setSessionManager(IDfSessionManager sessMgr)
			throws DfException {
			 // Changes only the wrapped collection's manager; m_smgr, which close() releases the
			 // session to, keeps the value set in the constructor.
			 m_collection.setSessionManager(sessMgr);
		}

		
		public long getLong(String name) throws DfException {
			return m_collection.getLong(name);
		}

		
		public long getRepeatingLong(String name, int index) throws DfException {
			return m_collection.getRepeatingLong(name, index);
		}
		
		/**
		 * Returns whatever session the wrapped collection reports, even though getSession here
		 * returns null; the same holds for getOriginalSession below.
		 */
		public IDfSession getObjectSession(){
			return m_collection.getObjectSession();
		}

		
		public IDfSession getOriginalSession(){
			return m_collection.getOriginalSession();
			
		}
		
}
