/*
 * Stand-in for the platform's client library: the rows of a query, read one at a time.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject
{
    int DF_READY_STATE = 1;
    int DF_CLOSED_STATE = 2;

    boolean next() throws DfException;

    void close() throws DfException;

    int getState();
}
