/*
 * Declares the service entry point for work queue management. It looks up categories, queues, doc
 * profiles, policies, tasks, user queues and skill infos, and runs filtered queue listings. It
 * also edits one user's membership across several queues and starts queue monitoring. Single
 * objects come back as typed interfaces, listings come back as IDfCollection results, and
 * monitoring returns its own cursor-like collection.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueMgmt
    extends IDfService
{

    /**
     * setDocbase is the only setter here, and none of the other methods takes a docbase argument.
     */
    public abstract void setDocbase(String docbase)
        throws DfException;

    public abstract IWorkQueueCategory getWorkQueueCategory(String categoryPath)
        throws DfException;

    /**
     * The category and queue listings share the pattern of a category path, a recursive flag where
     * present, and a string orderBy argument.
     */
    public abstract IDfCollection getWorkQueueCategories(String categoryPath, boolean recursive, boolean includeWorkQueues, String orderBy)
        throws DfException;

    public abstract IDfCollection getWorkQueueCategoriesByUserSubscriptions(String userName, String orderBy)
        throws DfException;

    public abstract boolean isWorkQueue(String name)
        throws DfException;

    public abstract IWorkQueue getWorkQueue(String name)
        throws DfException;

    public abstract IWorkQueueDocProfile getWorkQueueDocProfile(String name)
        throws DfException;

    public abstract IDfCollection getWorkQueueDocProfiles()
        throws DfException;

    public abstract IDfCollection getWorkQueuePolicies()
        throws DfException;

    public abstract IWorkQueueTask getWorkQueueTask(IDfId taskId, boolean refresh)
        throws DfException;

    public abstract IUserQueue getUserQueue(String userName)
        throws DfException;

    public abstract IDfCollection getWorkQueuesAdminBy(String userName, String categoryPath, boolean recursive, String orderBy)
        throws DfException;

    public abstract IDfCollection getWorkQueuesOwnedBy(String userName, String categoryPath, boolean recursive, String orderBy)
        throws DfException;

    public abstract IDfCollection getWorkQueuesOfCategories(String categoryPath, boolean recursive, String orderBy)
        throws DfException;

    public abstract IDfCollection getWorkQueuesForUser(String userName, String orderBy)
        throws DfException;

    /**
     * replaceExisting is a flag on the add call only; the remove call has no matching flag.
     */
    public abstract void addUserToWorkQueues(String userName, IDfList workQueueNames, boolean replaceExisting)
        throws DfException;

    public abstract void removeUserFromWorkQueues(String userName, IDfList workQueueNames)
        throws DfException;

    public abstract IDfCollection getHighestPriorityTasks(String userName, IDfList workQueueNames)
        throws DfException;

    /**
     * The MONITOR_ constants on the returned collection type are distinct powers of two, so an OR
     * such as 1|4 = 5 keeps both bits apart within monitorFlags.
     */
    public abstract IWorkQueueMonitorCollection monitorQueues(IDfList workQueueNames, int monitorFlags, int dueDateWindow)
        throws DfException;

    public abstract IDfCollection getWorkQueueSkillInfos()
        throws DfException;

    /**
     * This overload selects queues by category path instead of a list of names; both overloads
     * take the same flags and due date window.
     */
    public abstract IWorkQueueMonitorCollection monitorQueues(String categoryPath, int monitorFlags, int dueDateWindow)
        throws DfException;
}
