/*
 * Presents an existing IDfTypedObject as read-only by wrapping it and implementing the same
 * interface. Each read method (dump, enumAttrs, find*, get*, has*, is*) passes its arguments
 * straight to the wrapped object and returns its result unchanged. Each append, insert, remove,
 * removeAll, set, setNull and truncate method throws UnsupportedOperationException without
 * touching the wrapped object. Session access is split: getSession and getSessionManager return
 * null, setSessionManager does nothing, while getObjectSession and getOriginalSession delegate.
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
 * Wrapper for IDfTypedObject to create as read-only,
 * 
 */
class TypedObjectReadOnlyWrapper

        implements IDfTypedObject

{
   /**
    * The only state, assigned once in the constructor and never reassigned. Only the reference is
    * held, so changes made to the wrapped object through other references are visible through this
    * wrapper.
    */
   private IDfTypedObject m_tobj;

   /**
    * Constructs a read-only wrapper.
    * 
    * @param tobj
    *           the object to wrap to make read-only.
    */
   public TypedObjectReadOnlyWrapper(IDfTypedObject tobj) {

      // No null check is made here, so a null argument only shows up later, as a
      // NullPointerException from the first delegating read call.
      m_tobj = tobj;
   }

   // IDfTypedObject methods; modifying methods are unsupported
   public void appendBoolean(String attrName, boolean value) throws DfException {

      // UnsupportedOperationException is unchecked, so callers that catch only the declared
      // DfException will not handle it. The attribute name and value are ignored, and the wrapped
      // object is never reached.
      throw new UnsupportedOperationException();
   }

   public void appendDouble(String attrName, double value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void appendId(String attrName, IDfId value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void appendInt(String attrName, int value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void appendString(String attrName, String value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void appendTime(String attrName, IDfTime value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void appendValue(String attrName, IDfValue attrValue) throws DfException {

      throw new UnsupportedOperationException();
   }

   /**
    * Returns the wrapped object's dump text unchanged; nothing in it indicates that the object was
    * viewed through a read-only wrapper.
    */
   public String dump() throws DfException {

      return m_tobj.dump();
   }

   public Enumeration enumAttrs() throws DfException {

      return m_tobj.enumAttrs();
   }

   /**
    * Like the other find methods below, this returns whatever index the wrapped object reports,
    * including its own result when no match exists; the wrapper adds no range or not-found
    * handling.
    */
   public int findAttrIndex(String attrName) throws DfException {

      return m_tobj.findAttrIndex(attrName);
   }

   public int findBoolean(String attrName, boolean value) throws DfException {

      return m_tobj.findBoolean(attrName, value);
   }

   public int findDouble(String attrName, double value) throws DfException {

      return m_tobj.findDouble(attrName, value);
   }

   public int findId(String attrName, IDfId value) throws DfException {

      return m_tobj.findId(attrName, value);
   }

   public int findInt(String attrName, int value) throws DfException {

      return m_tobj.findInt(attrName, value);
   }

   public int findString(String attrName, String value) throws DfException {

      return m_tobj.findString(attrName, value);
   }

   public int findTime(String attrName, IDfTime value) throws DfException {

      return m_tobj.findTime(attrName, value);
   }

   public int findValue(String attrName, IDfValue attrValue) throws DfException {

      return m_tobj.findValue(attrName, attrValue);
   }

   /**
    * The separator is passed through as given, so joining repeating values follows the wrapped
    * object's rules entirely.
    */
   public String getAllRepeatingStrings(String attrName, String separator) throws DfException {

      return m_tobj.getAllRepeatingStrings(attrName, separator);
   }

   /**
    * Index bounds come from the wrapped object; the wrapper does not validate the index against
    * getAttrCount.
    */
   public IDfAttr getAttr(int index) throws DfException {

      return m_tobj.getAttr(index);
   }

   public int getAttrCount() throws DfException {

      return m_tobj.getAttrCount();
   }

   public int getAttrDataType(String attrName) throws DfException {

      return m_tobj.getAttrDataType(attrName);
   }

   public boolean getBoolean(String attrName) throws DfException {

      return m_tobj.getBoolean(attrName);
   }

   public double getDouble(String attrName) throws DfException {

      return m_tobj.getDouble(attrName);
   }

   public IDfId getId(String attrName) throws DfException {

      return m_tobj.getId(attrName);
   }

   public int getInt(String attrName) throws DfException {

      return m_tobj.getInt(attrName);
   }

   public long getLong(String attrName) throws DfException {

      return m_tobj.getLong(attrName);
   }

   public IDfId getObjectId() throws DfException {

      return m_tobj.getObjectId();
   }

   public boolean getRepeatingBoolean(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingBoolean(attrName, index);
   }

   public double getRepeatingDouble(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingDouble(attrName, index);
   }

   public IDfId getRepeatingId(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingId(attrName, index);
   }

   public int getRepeatingInt(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingInt(attrName, index);
   }

   public long getRepeatingLong(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingLong(attrName, index);
   }

   public String getRepeatingString(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingString(attrName, index);
   }

   public IDfTime getRepeatingTime(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingTime(attrName, index);
   }

   public IDfValue getRepeatingValue(String attrName, int index) throws DfException {

      return m_tobj.getRepeatingValue(attrName, index);
   }

   /**
    * Returns null rather than delegating, so code given this wrapper cannot use getSession to
    * reach the wrapped object's session; getObjectSession and getOriginalSession further down
    * still delegate.
    */
   public IDfSession getSession() {
      // the session of the wrapped object is not exposed
      return null;
   }

   public String getString(String attrName) throws DfException {

      return m_tobj.getString(attrName);
   }

   public IDfTime getTime(String attrName) throws DfException {

      return m_tobj.getTime(attrName);
   }

   public IDfValue getValue(String attrName) throws DfException {

      return m_tobj.getValue(attrName);
   }

   public IDfValue getValueAt(int attrPosition) throws DfException {

      return m_tobj.getValueAt(attrPosition);
   }

   public int getValueCount(String attrName) throws DfException {

      return m_tobj.getValueCount(attrName);
   }

   public boolean hasAttr(String attrName) throws DfException {

      return m_tobj.hasAttr(attrName);
   }

   /**
    * The insert methods reject every call, whatever the index, even one that would be out of range
    * on the wrapped object.
    */
   public void insertBoolean(String attrName, int index, boolean value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertDouble(String attrName, int index, double value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertId(String attrName, int index, IDfId value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertInt(String attrName, int index, int value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertString(String attrName, int index, String value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertTime(String attrName, int index, IDfTime value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void insertValue(String attrName, int index, IDfValue attrValue) throws DfException {

      throw new UnsupportedOperationException();
   }

   public boolean isAttrRepeating(String attrName) throws DfException {

      return m_tobj.isAttrRepeating(attrName);
   }

   public boolean isNull(String attrName) throws DfException {

      return m_tobj.isNull(attrName);
   }

   /**
    * Removing a single repeating value and removing all values both fail the same way, leaving the
    * wrapped object's value counts as they were.
    */
   public void remove(String attrName, int index) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void removeAll(String attrName) throws DfException {

      throw new UnsupportedOperationException();
   }

   /**
    * The setter group, including setNull and the repeating setters, throws before any argument is
    * used, so a call with a null name or value also gets UnsupportedOperationException.
    */
   public void setBoolean(String attrName, boolean value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setDouble(String attrName, double value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setId(String attrName, IDfId value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setInt(String attrName, int value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setNull(String attrName) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingDouble(String attrName, int index, double value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingId(String attrName, int index, IDfId value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingInt(String attrName, int index, int value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingString(String attrName, int index, String value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setRepeatingValue(String attrName, int index, IDfValue value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setString(String attrName, String value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setTime(String attrName, IDfTime value) throws DfException {

      throw new UnsupportedOperationException();
   }

   public void setValue(String attrName, IDfValue value) throws DfException {

      throw new UnsupportedOperationException();
   }

   /**
    * Truncation is a modification too, so it is rejected like the other writers.
    */
   public void truncate(String attrName, int index) throws DfException {

      throw new UnsupportedOperationException();
   }

   /**
    * Always returns null, whatever was passed to setSessionManager, because this class stores no
    * session manager.
    */
   public IDfSessionManager getSessionManager() {
      // the session manager of the wrapped object is not exposed
      return null;
   }

   /**
    * The only method that accepts a change without throwing: the manager is discarded silently,
    * and the wrapped object's session manager is left as it was.
    */
   public void setSessionManager(IDfSessionManager sman) throws DfException {
      // nothing to do, since session information not maintained here
   }

   /**
    * Unlike getSession, this passes the call to the wrapped object, so its object session is still
    * exposed through the wrapper.
    */
   public IDfSession getObjectSession() {

      return m_tobj.getObjectSession();
   }

   /**
    * Also delegates, giving the wrapped object's original session.
    */
   public IDfSession getOriginalSession() {

      return m_tobj.getOriginalSession();
   }

}
