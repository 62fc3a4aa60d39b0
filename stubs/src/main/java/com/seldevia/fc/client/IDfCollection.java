/*
 * Stand-in for the platform's client library: the rows of a query, read one at a time.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.io.ByteArrayInputStream;

public interface IDfCollection extends IDfTypedObject
{
    int DF_READY_STATE = 1;
    int DF_CLOSED_STATE = 2;

    boolean next() throws DfException;

    void close() throws DfException;

    int getState();

    /** The state, as getState(). */
    default int getStateEx()
    {
        return getState();
    }

    /** A typed object holding the values of the current row. */
    IDfTypedObject getTypedObject() throws DfException;

    /** One content page of an object of a docbase, in a format (null: the primary format). */
    ByteArrayInputStream getBytesBuffer(String docbase, String objectId, String format, int page) throws DfException;
}
