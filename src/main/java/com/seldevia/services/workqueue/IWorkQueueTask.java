/*
 * Declares a workflow task extended with work queue data. This covers the queue name it came from,
 * a pulled flag, hold state and holder, a policy id, a doc profile name, a suspend timer, priority
 * and skill level. resolveDocProfile returns a profile name and resolveWQPolicy returns a policy
 * id.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

public interface IWorkQueueTask
    extends IWorkflowTask
{

    public abstract String getOriginalWQName()
        throws DfException;

    /**
     * This setter, setWasPulled, setWQPolicyId, setWQDocProfile and reassign each take a save
     * flag, while setPriority takes none and returns a boolean instead.
     */
    public abstract void setOriginalWQName(String wqName, boolean save)
        throws DfException;

    public abstract boolean wasPulled()
        throws DfException;

    public abstract void setWasPulled(boolean pulled, boolean save)
        throws DfException;

    public abstract boolean isHeld()
        throws DfException;

    public abstract boolean isHeldByCurrentUser()
        throws DfException;

    public abstract String getHeldBy()
        throws DfException;

    /**
     * holdTask and unholdTask return a boolean, as does setPriority.
     */
    public abstract boolean holdTask()
        throws DfException;

    public abstract boolean unholdTask()
        throws DfException;

    public abstract IDfId getWQPolicyId()
        throws DfException;

    public abstract void setWQPolicyId(IDfId policyId, boolean save)
        throws DfException;

    public abstract String getWQDocProfile()
        throws DfException;

    public abstract void setWQDocProfile(String docProfile, boolean save)
        throws DfException;

    public abstract IDfTime getSuspendTimer()
        throws DfException;

    public abstract boolean setPriority(int priority)
        throws DfException;

    public abstract String resolveDocProfile()
        throws DfException;

    public abstract IDfId resolveWQPolicy()
        throws DfException;

    public abstract int getIncrementPriority()
        throws DfException;

    /**
     * suspend takes an IDfTime, the same type that getSuspendTimer returns.
     */
    public abstract void suspend(IDfTime suspendUntil)
        throws DfException;

    public abstract void unsuspend()
        throws DfException;

    public abstract void reassign(String userName, boolean pull, boolean save)
        throws DfException;

    public abstract int getSkillLevel()
        throws DfException;
}
