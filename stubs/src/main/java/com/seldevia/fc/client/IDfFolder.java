/*
 * Stand-in for the platform's client library: a folder or cabinet with its paths.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfFolder extends IDfSysObject
{
    int getFolderPathCount() throws DfException;

    String getFolderPath(int index) throws DfException;

    /** The objects linked in the folder (their current versions), with the attributes named (a select list). */
    IDfCollection getContents(String attributes) throws DfException;
}
