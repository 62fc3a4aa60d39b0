/*
 * Presents an existing typed object through the same IDfTypedObject interface while allowing only
 * reads. Each query method forwards unchanged to the wrapped object, so values, indexes and
 * DfExceptions come straight from it. Each append, insert, set, remove and truncate method throws
 * UnsupportedOperationException before touching the wrapped object. The session-manager methods
 * and getSession answer locally without forwarding, while getObjectSession and getOriginalSession
 * forward. No state is copied, so changes made through another reference to the same object show
 * up in later reads here.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.util.Enumeration;

/**
 * Read-only view of a typed object: reads are delegated, all modifications are rejected.
 */
class TypedObjectReadOnlyWrapper implements IDfTypedObject {
	/**
	 * The only state: the delegate for every forwarded read. It is set once in the constructor and
	 * never reassigned.
	 */
	private IDfTypedObject m_tobj;
	
	/**
	 * Keeps the given reference as is, with no null check or copy. A null argument only fails with
	 * a NullPointerException on the first forwarded call, not here.
	 */
	public TypedObjectReadOnlyWrapper(IDfTypedObject tobj) {
		m_tobj = tobj;
	}
	
	/**
	 * Every mutator from here on throws UnsupportedOperationException, which is unchecked. A
	 * caller that only catches DfException, as the signatures suggest, will not catch it, and the
	 * error travels up the stack.
	 */
	public void appendBoolean(String value1, boolean value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendDouble(String value1, double value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendId(String value1, IDfId value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendInt(String value1, int value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendString(String value1, String value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendTime(String value1, IDfTime value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void appendValue(String value1, IDfValue value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Forwards to the wrapped object, so the text and any DfException are exactly what the wrapped
	 * object gives.
	 */
	public String dump() throws DfException {
		return m_tobj.dump();
	}
	
	/**
	 * Returns the wrapped object's own enumeration rather than a filtered or copied one.
	 */
	public Enumeration enumAttrs() throws DfException {
		return m_tobj.enumAttrs();
	}
	
	/**
	 * Each find method returns whatever index the wrapped object reports, including its result
	 * when nothing matches. This wrapper does not translate or check that result.
	 */
	public int findAttrIndex(String value) throws DfException {
		return m_tobj.findAttrIndex(value);
	}
	
	public int findBoolean(String value1, boolean value2) throws DfException {
		return m_tobj.findBoolean(value1, value2);
	}
	
	public int findDouble(String value1, double value2) throws DfException {
		return m_tobj.findDouble(value1, value2);
	}
	
	public int findId(String value1, IDfId value2) throws DfException {
		return m_tobj.findId(value1, value2);
	}
	
	public int findInt(String value1, int value2) throws DfException {
		return m_tobj.findInt(value1, value2);
	}
	
	public int findString(String value1, String value2) throws DfException {
		return m_tobj.findString(value1, value2);
	}
	
	public int findTime(String value1, IDfTime value2) throws DfException {
		return m_tobj.findTime(value1, value2);
	}
	
	public int findValue(String value1, IDfValue value2) throws DfException {
		return m_tobj.findValue(value1, value2);
	}
	
	/**
	 * Both arguments reach the wrapped object untouched. Any joining of repeated values is done
	 * there.
	 */
	public String getAllRepeatingStrings(String value1, String value2) throws DfException {
		return m_tobj.getAllRepeatingStrings(value1, value2);
	}
	
	/**
	 * Takes a position, not a name. The valid range comes from the wrapped object, so a caller can
	 * loop from 0 up to getAttrCount() minus one.
	 */
	public IDfAttr getAttr(int value) throws DfException {
		return m_tobj.getAttr(value);
	}
	
	public int getAttrCount() throws DfException {
		return m_tobj.getAttrCount();
	}
	
	public int getAttrDataType(String value) throws DfException {
		return m_tobj.getAttrDataType(value);
	}
	
	public boolean getBoolean(String value) throws DfException {
		return m_tobj.getBoolean(value);
	}
	
	public double getDouble(String value) throws DfException {
		return m_tobj.getDouble(value);
	}
	
	public IDfId getId(String value) throws DfException {
		return m_tobj.getId(value);
	}
	
	public int getInt(String value) throws DfException {
		return m_tobj.getInt(value);
	}
	
	public long getLong(String value) throws DfException {
		return m_tobj.getLong(value);
	}
	
	public IDfId getObjectId() throws DfException {
		return m_tobj.getObjectId();
	}
	
	/**
	 * Repeating getters pass the attribute name and the value position through unchanged.
	 * getValueCount gives the bound the wrapped object expects, for example positions 0 to 2 when
	 * it reports 3.
	 */
	public boolean getRepeatingBoolean(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingBoolean(value1, value2);
	}
	
	public double getRepeatingDouble(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingDouble(value1, value2);
	}
	
	public IDfId getRepeatingId(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingId(value1, value2);
	}
	
	public int getRepeatingInt(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingInt(value1, value2);
	}
	
	public long getRepeatingLong(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingLong(value1, value2);
	}
	
	public String getRepeatingString(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingString(value1, value2);
	}
	
	public IDfTime getRepeatingTime(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingTime(value1, value2);
	}
	
	public IDfValue getRepeatingValue(String value1, int value2) throws DfException {
		return m_tobj.getRepeatingValue(value1, value2);
	}
	
	/**
	 * Answers null without asking the wrapped object. Code that needs a session must use
	 * getObjectSession or getOriginalSession, which do forward.
	 */
	public IDfSession getSession() {
		return null;
	}
	
	public String getString(String value) throws DfException {
		return m_tobj.getString(value);
	}
	
	public IDfTime getTime(String value) throws DfException {
		return m_tobj.getTime(value);
	}
	
	public IDfValue getValue(String value) throws DfException {
		return m_tobj.getValue(value);
	}
	
	public IDfValue getValueAt(int value) throws DfException {
		return m_tobj.getValueAt(value);
	}
	
	public int getValueCount(String value) throws DfException {
		return m_tobj.getValueCount(value);
	}
	
	public boolean hasAttr(String value) throws DfException {
		return m_tobj.hasAttr(value);
	}
	
	/**
	 * Inserts at a position are rejected the same way as appends and sets, so the repeating values
	 * seen through this view cannot be reordered or grown.
	 */
	public void insertBoolean(String value1, int value2, boolean value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertDouble(String value1, int value2, double value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertId(String value1, int value2, IDfId value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertInt(String value1, int value2, int value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertString(String value1, int value2, String value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertTime(String value1, int value2, IDfTime value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void insertValue(String value1, int value2, IDfValue value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public boolean isAttrRepeating(String value) throws DfException {
		return m_tobj.isAttrRepeating(value);
	}
	
	public boolean isNull(String value) throws DfException {
		return m_tobj.isNull(value);
	}
	
	/**
	 * Both removal forms throw. The number of repeating values therefore changes only through
	 * other references to the wrapped object.
	 */
	public void remove(String value1, int value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void removeAll(String value) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Single-value setters, setNull, and the setRepeating variants below all throw, whatever their
	 * arguments.
	 */
	public void setBoolean(String value1, boolean value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setDouble(String value1, double value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setId(String value1, IDfId value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setInt(String value1, int value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setNull(String value) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingBoolean(String value1, int value2, boolean value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingDouble(String value1, int value2, double value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingId(String value1, int value2, IDfId value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingInt(String value1, int value2, int value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingString(String value1, int value2, String value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingTime(String value1, int value2, IDfTime value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setRepeatingValue(String value1, int value2, IDfValue value3) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setString(String value1, String value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setTime(String value1, IDfTime value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	public void setValue(String value1, IDfValue value2) throws DfException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Shortening a repeating attribute counts as a modification and is rejected too.
	 */
	public void truncate(String value1, int value2) throws DfException {
		throw new UnsupportedOperationException();
	}
    /**
     * Returns null locally and never consults the wrapped object.
     */
    public IDfSessionManager getSessionManager() {
       return null;
    }
 
    /**
     * Unlike the attribute mutators, this accepts the argument and returns without throwing or
     * storing it. After this call getSessionManager still returns null, and the wrapped object
     * keeps its own manager.
     */
    public void setSessionManager(IDfSessionManager sessionmanager)
        throws DfException
    {
        return;
    }
	/**
	 * Forwards, so it returns the wrapped object's session even though getSession returns null.
	 */
	public IDfSession getObjectSession() {
		return m_tobj.getObjectSession();
	}
	
	/**
	 * Forwards to the wrapped object in the same way as getObjectSession.
	 */
	public IDfSession getOriginalSession() {
		return m_tobj.getOriginalSession();
	}
	
}
