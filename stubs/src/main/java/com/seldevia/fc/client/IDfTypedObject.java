/*
 * Stand-in for the platform's client library: an object with single and repeating attributes
 * (a repository object or a query row).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.util.Enumeration;

public interface IDfTypedObject
{
    IDfId getObjectId() throws DfException;

    IDfSession getSession();

    /** The session the object was read through; the same as getSession() here. */
    default IDfSession getObjectSession()
    {
        return getSession();
    }

    /** The session the object was first read through; the same as getSession() here. */
    default IDfSession getOriginalSession()
    {
        return getSession();
    }

    IDfSessionManager getSessionManager();

    void setSessionManager(IDfSessionManager sessionManager) throws DfException;

    // Attributes

    boolean hasAttr(String attr) throws DfException;

    boolean isAttrRepeating(String attr) throws DfException;

    int getAttrCount() throws DfException;

    IDfAttr getAttr(int index) throws DfException;

    int findAttrIndex(String attr) throws DfException;

    Enumeration<IDfAttr> enumAttrs() throws DfException;

    int getAttrDataType(String attr) throws DfException;

    boolean isNull(String attr) throws DfException;

    int getValueCount(String attr) throws DfException;

    // Single values (the first value of a repeating attribute)

    String getString(String attr) throws DfException;

    int getInt(String attr) throws DfException;

    long getLong(String attr) throws DfException;

    boolean getBoolean(String attr) throws DfException;

    double getDouble(String attr) throws DfException;

    IDfId getId(String attr) throws DfException;

    IDfTime getTime(String attr) throws DfException;

    IDfValue getValue(String attr) throws DfException;

    /** The value of the attribute at that position. */
    IDfValue getValueAt(int index) throws DfException;

    // Repeating values

    String getRepeatingString(String attr, int index) throws DfException;

    int getRepeatingInt(String attr, int index) throws DfException;

    long getRepeatingLong(String attr, int index) throws DfException;

    boolean getRepeatingBoolean(String attr, int index) throws DfException;

    double getRepeatingDouble(String attr, int index) throws DfException;

    IDfId getRepeatingId(String attr, int index) throws DfException;

    IDfTime getRepeatingTime(String attr, int index) throws DfException;

    IDfValue getRepeatingValue(String attr, int index) throws DfException;

    String getAllRepeatingStrings(String attr, String separator) throws DfException;

    // Finding a value: its index, or -1

    int findString(String attr, String value) throws DfException;

    int findInt(String attr, int value) throws DfException;

    int findBoolean(String attr, boolean value) throws DfException;

    int findDouble(String attr, double value) throws DfException;

    int findId(String attr, IDfId value) throws DfException;

    int findTime(String attr, IDfTime value) throws DfException;

    int findValue(String attr, IDfValue value) throws DfException;

    // Setting

    void setString(String attr, String value) throws DfException;

    void setInt(String attr, int value) throws DfException;

    void setBoolean(String attr, boolean value) throws DfException;

    void setDouble(String attr, double value) throws DfException;

    void setId(String attr, IDfId value) throws DfException;

    void setTime(String attr, IDfTime value) throws DfException;

    void setValue(String attr, IDfValue value) throws DfException;

    void setNull(String attr) throws DfException;

    void setRepeatingString(String attr, int index, String value) throws DfException;

    void setRepeatingInt(String attr, int index, int value) throws DfException;

    void setRepeatingBoolean(String attr, int index, boolean value) throws DfException;

    void setRepeatingDouble(String attr, int index, double value) throws DfException;

    void setRepeatingId(String attr, int index, IDfId value) throws DfException;

    void setRepeatingTime(String attr, int index, IDfTime value) throws DfException;

    void setRepeatingValue(String attr, int index, IDfValue value) throws DfException;

    void appendString(String attr, String value) throws DfException;

    void appendInt(String attr, int value) throws DfException;

    void appendBoolean(String attr, boolean value) throws DfException;

    void appendDouble(String attr, double value) throws DfException;

    void appendId(String attr, IDfId value) throws DfException;

    void appendTime(String attr, IDfTime value) throws DfException;

    void appendValue(String attr, IDfValue value) throws DfException;

    void insertString(String attr, int index, String value) throws DfException;

    void insertInt(String attr, int index, int value) throws DfException;

    void insertBoolean(String attr, int index, boolean value) throws DfException;

    void insertDouble(String attr, int index, double value) throws DfException;

    void insertId(String attr, int index, IDfId value) throws DfException;

    void insertTime(String attr, int index, IDfTime value) throws DfException;

    void insertValue(String attr, int index, IDfValue value) throws DfException;

    void remove(String attr, int index) throws DfException;

    void removeAll(String attr) throws DfException;

    /** Keeps the first count values of a repeating attribute. */
    void truncate(String attr, int count) throws DfException;

    String dump() throws DfException;
}
