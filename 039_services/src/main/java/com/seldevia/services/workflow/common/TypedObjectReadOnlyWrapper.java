/*
 * Gives read-only access to an IDfTypedObject: each read, lookup and attribute-description call is
 * passed straight to the wrapped object held in m_tobj, while each append, insert, set, remove and
 * truncate call throws UnsupportedOperationException before touching it. Session access is cut
 * off: getSession and getSessionManager return null, and setSessionManager does nothing. The
 * wrapped object is supplied once through the constructor and is never replaced, so every
 * delegating method acts on that same instance.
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
 * A TypedObject attribute-based reference that cannot be modified.
 */
class TypedObjectReadOnlyWrapper implements IDfTypedObject
{
  /**
   * Appends are refused with UnsupportedOperationException, which is unchecked and not a
   * DfException, so a caller's catch of DfException will not catch it. The arguments are never
   * inspected, so a null or unknown attribute name throws the same way.
   */
  public void appendBoolean(String name, boolean b) throws DfException{throw new UnsupportedOperationException();}
  public void appendDouble(String name, double d) throws DfException{throw new UnsupportedOperationException();}
  public void appendId(String name, IDfId value) throws DfException{throw new UnsupportedOperationException();}
  public void appendInt(String name, int i) throws DfException{throw new UnsupportedOperationException();}
  public void appendString(String name, String value) throws DfException{throw new UnsupportedOperationException();}
  public void appendTime(String name, IDfTime value) throws DfException{throw new UnsupportedOperationException();}
  public void appendValue(String name, IDfValue value) throws DfException{throw new UnsupportedOperationException();}
  /**
   * From here the reads delegate unchanged, so their results and any DfException are the wrapped
   * object's own. Changes made to that object through another reference show through the wrapper
   * on the next call, because nothing is cached here.
   */
  public String dump() throws DfException{return m_tobj.dump();}
  public Enumeration enumAttrs() throws DfException{return m_tobj.enumAttrs();}
  /**
   * Index lookups return whatever the wrapped object reports, with no translation, so an index
   * from findAttrIndex or a find method can be passed to getAttr, getValueAt or the getRepeating
   * methods of this wrapper.
   */
  public int findAttrIndex(String name) throws DfException{return m_tobj.findAttrIndex(name);}
  public int findBoolean(String name, boolean b) throws DfException{return m_tobj.findBoolean(name, b);}
  public int findDouble(String name, double d) throws DfException{return m_tobj.findDouble(name, d);}
  public int findId(String name, IDfId value) throws DfException{return m_tobj.findId(name, value);}
  public int findInt(String name, int i) throws DfException{return m_tobj.findInt(name, i);}
  public int findString(String name, String value) throws DfException{return m_tobj.findString(name, value);}
  public int findTime(String name, IDfTime value) throws DfException{return m_tobj.findTime(name, value);}
  public int findValue(String name, IDfValue value) throws DfException{return m_tobj.findValue(name, value);}
  public String getAllRepeatingStrings(String name, String delimiter) throws DfException{return m_tobj.getAllRepeatingStrings(name, delimiter);}
  public IDfAttr getAttr(int index) throws DfException{return m_tobj.getAttr(index);}
  public int getAttrCount() throws DfException{return m_tobj.getAttrCount();}
  public int getAttrDataType(String name) throws DfException{return m_tobj.getAttrDataType(name);}
  public boolean getBoolean(String name) throws DfException{return m_tobj.getBoolean(name);}
  public double getDouble(String name) throws DfException{return m_tobj.getDouble(name);}
  public IDfId getId(String name) throws DfException{return m_tobj.getId(name);}
  public int getInt(String name) throws DfException{return m_tobj.getInt(name);}
  public long getLong(String name) throws DfException{return m_tobj.getLong(name);}
  /**
   * Delegating the object id keeps the wrapper's identity equal to the wrapped object's, so code
   * keyed on ids treats both as the same object.
   */
  public IDfId getObjectId() throws DfException{return m_tobj.getObjectId();}
  public boolean getRepeatingBoolean(String name, int index) throws DfException{return m_tobj.getRepeatingBoolean(name, index);}
  public double getRepeatingDouble(String name, int index) throws DfException{return m_tobj.getRepeatingDouble(name, index);}
  public IDfId getRepeatingId(String name, int index) throws DfException{return m_tobj.getRepeatingId(name, index);}
  public int getRepeatingInt(String name, int index) throws DfException{return m_tobj.getRepeatingInt(name, index);}
  public long getRepeatingLong(String name, int index) throws DfException{return m_tobj.getRepeatingLong(name, index);}
  public String getRepeatingString(String name, int index) throws DfException{return m_tobj.getRepeatingString(name, index);}
  public IDfTime getRepeatingTime(String name, int index) throws DfException{return m_tobj.getRepeatingTime(name, index);}
  public IDfValue getRepeatingValue(String name, int index) throws DfException{return m_tobj.getRepeatingValue(name, index);}
  /**
   * Returns null without asking the wrapped object, so no session can be reached through the
   * wrapper. Callers that use the result must check for null.
   */
  public IDfSession getSession(){return null;}
  public String getString(String name) throws DfException{return m_tobj.getString(name);}
  public IDfTime getTime(String name) throws DfException{return m_tobj.getTime(name);}
  public IDfValue getValue(String name) throws DfException{return m_tobj.getValue(name);}
  public IDfValue getValueAt(int index) throws DfException{return m_tobj.getValueAt(index);}
  public int getValueCount(String name) throws DfException{return m_tobj.getValueCount(name);}
  public boolean hasAttr(String name) throws DfException{return m_tobj.hasAttr(name);}
  /**
   * Inserts throw before any index check, so an out-of-range index also yields
   * UnsupportedOperationException rather than an error from the wrapped object.
   */
  public void insertBoolean(String name, int index, boolean b) throws DfException{throw new UnsupportedOperationException();}
  public void insertDouble(String name, int index, double d) throws DfException{throw new UnsupportedOperationException();}
  public void insertId(String name, int index, IDfId value) throws DfException{throw new UnsupportedOperationException();}
  public void insertInt(String name, int index, int i) throws DfException{throw new UnsupportedOperationException();}
  public void insertString(String name, int index, String value) throws DfException{throw new UnsupportedOperationException();}
  public void insertTime(String name, int index, IDfTime value) throws DfException{throw new UnsupportedOperationException();}
  public void insertValue(String name, int index, IDfValue value) throws DfException{throw new UnsupportedOperationException();}
  public boolean isAttrRepeating(String name) throws DfException{return m_tobj.isAttrRepeating(name);}
  public boolean isNull(String name) throws DfException{return m_tobj.isNull(name);}
  /**
   * Removing one value or all values of an attribute is refused the same way, so repeating lists
   * keep their length.
   */
  public void remove(String name, int index) throws DfException{throw new UnsupportedOperationException();}
  public void removeAll(String name) throws DfException{throw new UnsupportedOperationException();}
  /**
   * Every setter, including setNull and the repeating forms below, throws before reaching the
   * wrapped object, so its values are never changed through this wrapper.
   */
  public void setBoolean(String name, boolean b) throws DfException{throw new UnsupportedOperationException();}
  public void setDouble(String name, double d) throws DfException{throw new UnsupportedOperationException();}
  public void setId(String name, IDfId value) throws DfException{throw new UnsupportedOperationException();}
  public void setInt(String name, int i) throws DfException{throw new UnsupportedOperationException();}
  public void setNull(String name) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingBoolean(String name, int index, boolean b) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingDouble(String name, int index, double d) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingId(String name, int index, IDfId value) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingInt(String name, int index, int i) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingString(String name, int index, String value) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingTime(String name, int index, IDfTime value) throws DfException{throw new UnsupportedOperationException();}
  public void setRepeatingValue(String name, int index, IDfValue value) throws DfException{throw new UnsupportedOperationException();}
  public void setString(String name, String value) throws DfException{throw new UnsupportedOperationException();}
  public void setTime(String name, IDfTime value) throws DfException{throw new UnsupportedOperationException();}
  public void setValue(String name, IDfValue value) throws DfException{throw new UnsupportedOperationException();}
  /**
   * Truncation is refused too, so with the append, insert and remove methods no attribute's value
   * count can change through this class.
   */
  public void truncate(String name, int length) throws DfException{throw new UnsupportedOperationException();}
  /**
   * Returns null rather than the wrapped object's manager, matching getSession.
   */
  public IDfSessionManager getSessionManager(){return null;}
  /**
   * Unlike the other mutators, this one neither throws nor stores the argument, so calling it
   * silently has no effect and getSessionManager still returns null afterwards.
   */
  public void setSessionManager(IDfSessionManager sessionManager) throws DfException {}

  /**
   * Holds the only reference the wrapper uses; every delegating method reads through it, and only
   * the constructor assigns it.
   */
  private IDfTypedObject m_tobj;
  /**
   * The reference is stored as given, so the wrapper shares the caller's object rather than a
   * snapshot. A null argument is not rejected here; it surfaces as a NullPointerException on the
   * first delegating read.
   */
  public TypedObjectReadOnlyWrapper(IDfTypedObject tobj)
  {
    m_tobj = tobj;
  }
}
