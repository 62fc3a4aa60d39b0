/*
 * Stand-in for the platform's client library: a router (dm_router), a sysobject whose tasks are
 * numbered rows. acquire, forward, reverse and signOffRouter are server operations, done at once.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfRouter extends IDfSysObject
{
    void acquire(int taskNumber) throws DfException;

    /** Finishes the task and starts the next tasks (task numbers). */
    void forward(int taskNumber, IDfList nextTasks, String message) throws DfException;

    /** Sends the task back to the previous tasks (task numbers). */
    void reverse(int taskNumber, IDfList previousTasks, String message) throws DfException;

    void signOffRouter(int taskNumber, String user, String password) throws DfException;
}
