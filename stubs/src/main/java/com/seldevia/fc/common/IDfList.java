/*
 * Stand-in for the platform's client library: an ordered list of values of one element type.
 */
package com.seldevia.fc.common;

public interface IDfList
{
    int getCount();

    Object get(int index) throws DfException;

    void append(Object value) throws DfException;

    void appendString(String value) throws DfException;

    void appendInt(int value) throws DfException;

    String getString(int index) throws DfException;

    /** The element, a list itself. */
    IDfList getList(int index) throws DfException;

    IDfId getId(int index) throws DfException;

    void appendId(IDfId value) throws DfException;

    void insertId(int index, IDfId value) throws DfException;

    /** The index of the first element whose text is the value, or -1. */
    int findStringIndex(String value) throws DfException;

    void remove(int index) throws DfException;

    /** The type the elements appended from now on are kept as (see DfList). */
    void setElementType(int elementType);
}
