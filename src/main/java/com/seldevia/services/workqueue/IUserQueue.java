/*
 * Declares a per-user view that extends the inbox contract. It adds task selection across a list
 * of queue names, task counts by state and access to the user's skill set.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IInbox;

public interface IUserQueue
    extends IInbox
{

    public abstract IDfCollection getHighestPriorityTasks(IDfList workQueueNames)
        throws DfException;

    /**
     * pullNextTask and pullNextTaskEx take the same list argument; the first returns a task
     * object, the second only an IDfId.
     */
    public abstract IWorkQueueTask pullNextTask(IDfList workQueueNames)
        throws DfException;

    public abstract IDfId pullNextTaskEx(IDfList workQueueNames)
        throws DfException;

    public abstract int getSuspendedTaskCount()
        throws DfException;

    public abstract int getNonSuspendedTaskCount()
        throws DfException;

    public abstract int getPulledTaskCount()
        throws DfException;

    public abstract int getAssignedTaskCount()
        throws DfException;

    /**
     * Returns the user-side skill set, whose addSkill takes values as well as an id.
     */
    public abstract IUserSkillSet getSkillSet()
        throws DfException;
}
