/*
 * Declares a cursor over per-queue monitoring rows, with next, close and per-row getters for queue
 * name, id, task counts and priority limits. getState alone declares no DfException.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IWorkQueueMonitorCollection
{

    public abstract void close()
        throws DfException;

    public abstract boolean next()
        throws DfException;

    public abstract int getState();

    public abstract String getWorkQueueName()
        throws DfException;

    public abstract IDfId getWorkQueueObjectId()
        throws DfException;

    public abstract int getWorkQueueTaskCount()
        throws DfException;

    public abstract int getWorkQueueTaskMaxPriority()
        throws DfException;

    public abstract int getWorkQueueMaxPriority()
        throws DfException;

    public abstract int getWorkQueueMaxThreshold()
        throws DfException;

    public abstract int getActiveUserCount()
        throws DfException;

    public abstract int getUnassignedTaskCount()
        throws DfException;

    public abstract int getAssignedTaskCount()
        throws DfException;

    public abstract int getDormantTaskCount()
        throws DfException;

    public abstract int getAcquiredTaskCount()
        throws DfException;

    /**
     * These Assigned counts pair with the plain dormant, acquired and suspended counts declared
     * alongside them.
     */
    public abstract int getAssignedDormantTaskCount()
        throws DfException;

    public abstract int getAssignedAcquiredTaskCount()
        throws DfException;

    public abstract int getAssignedSuspendedTaskCount()
        throws DfException;

    public abstract int getSuspendedTaskCount()
        throws DfException;

    /**
     * The three due date counts (time sensitive, overdue and close to due date) are separate int
     * getters.
     */
    public abstract int getTimeSensitiveTaskCount()
        throws DfException;

    public abstract int getOverdueTaskCount()
        throws DfException;

    public abstract int getCloseToDueDateTaskCount()
        throws DfException;

    /**
     * Each flag is a distinct power of two, so any combination packs into one int without
     * collision: all four together give 1+2+4+8 = 15, and flags & 8 isolates the due date bit.
     */
    public static final int MONITOR_BASIC = 1;
    public static final int MONITOR_ACTIVE_USER = 2;
    public static final int MONITOR_TASK_STATES_COUNT = 4;
    public static final int MONITOR_TASK_DUEDATES_COUNT = 8;
}
