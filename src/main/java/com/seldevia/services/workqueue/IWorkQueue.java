/*
 * Declares a work queue as a business object that is also an inbox and a module. It carries a
 * name, a category id, a policy id, a description, an address, an admin and an owner, plus user
 * and group membership, limit checks, bulk task operations and task counts. Lifecycle members
 * fetch, revert, save, canDestroy and destroy sit beside the attribute setters, and the skill set
 * and inbox queries come from the same object.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IInbox;

import java.io.OutputStream;

public interface IWorkQueue
    extends IDfBusinessObject, IInbox, IDfModule
{

    public abstract String getWQName()
        throws DfException;

    public abstract void setWQName(String name)
        throws DfException;

    /**
     * Category and policy are exchanged as object ids rather than names or loaded objects.
     */
    public abstract IDfId getWQCategoryId()
        throws DfException;

    public abstract void setWQCategoryId(IDfId categoryId)
        throws DfException;

    public abstract IDfId getWQPolicyId()
        throws DfException;

    public abstract void setWQPolicyId(IDfId policyId)
        throws DfException;

    public abstract IDfId getObjectId()
        throws DfException;

    public abstract String getDescription()
        throws DfException;

    public abstract void setDescription(String description)
        throws DfException;

    public abstract String getWorkQueueAddress()
        throws DfException;

    public abstract void setWorkQueueAddress(String address)
        throws DfException;

    public abstract void setWorkQueueAdmin(String admin)
        throws DfException;

    public abstract String getWorkQueueAdmin()
        throws DfException;

    public abstract void setOwnerName(String ownerName)
        throws DfException;

    public abstract String getOwnerName()
        throws DfException;

    public abstract void fetch()
        throws DfException;

    public abstract void revert()
        throws DfException;

    public abstract void save()
        throws DfException;

    public abstract IDfList canDestroy()
        throws DfException;

    public abstract void destroy()
        throws DfException;

    /**
     * addUser and removeUser return a boolean, whereas removeAllUsers returns nothing; the group
     * methods below follow the same shape.
     */
    public abstract boolean addUser(String userName)
        throws DfException;

    public abstract boolean removeUser(String userName)
        throws DfException;

    public abstract void removeAllUsers()
        throws DfException;

    /**
     * Two separately counted name lists are read by position: the UsersNames getter with its
     * count, and the AllUsersNames getter with its own count, so each getter pairs with its own
     * count method.
     */
    public abstract String getUsersNames(int index)
        throws DfException;

    public abstract int getUsersNamesCount()
        throws DfException;

    public abstract String getAllUsersNames(int index)
        throws DfException;

    public abstract int getAllUsersNamesCount()
        throws DfException;

    public abstract boolean isUserInWorkQueue(String userName)
        throws DfException;

    public abstract String getGroupsNames(int index)
        throws DfException;

    public abstract int getGroupsNamesCount()
        throws DfException;

    public abstract boolean isGroupInWorkQueue(String groupName)
        throws DfException;

    public abstract boolean addGroup(String groupName)
        throws DfException;

    public abstract boolean removeGroup(String groupName)
        throws DfException;

    public abstract void removeAllGroups()
        throws DfException;

    public abstract boolean isMaxThresholdExceeded()
        throws DfException;

    public abstract boolean isMaxPriorityExceeded()
        throws DfException;

    /**
     * incrementTasksPriorities takes a commit flag and an OutputStream for log output and returns
     * a list; unsuspendEligibleTasks takes a log stream but no commit flag.
     */
    public abstract IDfList incrementTasksPriorities(boolean commit, OutputStream log)
        throws DfException;

    public abstract IDfList unsuspendEligibleTasks(OutputStream log)
        throws DfException;

    /**
     * Four int counts are offered: total, suspended, dormant and acquired.
     */
    public abstract int getTaskCount()
        throws DfException;

    public abstract int getSuspendedTaskCount()
        throws DfException;

    public abstract int getDormantTaskCount()
        throws DfException;

    public abstract int getAcquiredTaskCount()
        throws DfException;

    /**
     * Takes a list of task ids and one user name, and returns nothing.
     */
    public abstract void reassignTasks(IDfList taskIds, String userName)
        throws DfException;

    public abstract void initInbox(IDfSessionManager sessionManager, String docbase)
        throws DfException;

    public abstract String getWorkQueueInboxQuery()
        throws DfException;

    public abstract String getUnassignedTaskWorkQueueInboxQuery()
        throws DfException;

    /**
     * Returns the queue-side skill set, whose addSkill takes only an id, unlike the user-side set,
     * whose addSkill also takes values.
     */
    public abstract IWorkQueueSkillSet getSkillSet()
        throws DfException;
}
