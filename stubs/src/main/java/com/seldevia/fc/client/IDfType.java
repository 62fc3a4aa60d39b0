/*
 * Stand-in for the platform's client library: a type of the repository (a dm_type object).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfType extends IDfPersistentObject
{
    int DF_BOOLEAN = 0;
    int DF_INTEGER = 1;
    int DF_STRING = 2;
    int DF_ID = 3;
    int DF_TIME = 4;
    int DF_DOUBLE = 5;

    String getName() throws DfException;

    String getSuperName() throws DfException;

    IDfType getSuperType() throws DfException;

    /** The type itself or one of its super types. */
    boolean isSubTypeOf(String typeName) throws DfException;

    /** The type itself. */
    boolean isTypeOf(String typeName) throws DfException;

    int getTypeAttrCount() throws DfException;

    String getTypeAttrNameAt(int index) throws DfException;

    /** The position of the attribute among the type's attributes (those of the super types first), or -1. */
    int findTypeAttrIndex(String attrName) throws DfException;

    /** The length of a string attribute (the stand-in's strings are string(255)); 0 for other types. */
    int getTypeAttrLength(String attrName) throws DfException;
}
