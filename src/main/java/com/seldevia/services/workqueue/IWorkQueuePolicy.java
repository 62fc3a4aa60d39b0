/*
 * Declares a work queue policy as a named, owned business object and module. Its settings are a
 * type, an initial priority, a priority increment, a priority module name, a maximum threshold, a
 * maximum priority and a quality check percentage. The same fetch, revert, save, canDestroy,
 * destroy, getObjectId and dump members appear on the doc profile, skill info, user profile and
 * user skill types.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueuePolicy
    extends IDfBusinessObject, IDfModule
{

    /**
     * Type values 0 and 1 travel as plain ints through getPolicyType and setPolicyType.
     */
    public static final int POLICY_TYPE_QUEUE = 0;
    public static final int POLICY_TYPE_DOC = 1;

    public abstract String getPolicyName()
        throws DfException;

    public abstract void setPolicyName(String name)
        throws DfException;

    public abstract int getPolicyType()
        throws DfException;

    public abstract void setPolicyType(int type)
        throws DfException;

    public abstract int getInitialPriority()
        throws DfException;

    public abstract void setInitialPriority(int priority)
        throws DfException;

    public abstract int getIncrementPriority()
        throws DfException;

    public abstract void setIncrementPriority(int increment)
        throws DfException;

    /**
     * The priority module is exchanged as a String, unlike the int priority settings around it.
     */
    public abstract String getPriorityModule()
        throws DfException;

    public abstract void setPriorityModule(String module)
        throws DfException;

    /**
     * Both limits are ints; the queue declares isMaxThresholdExceeded and isMaxPriorityExceeded,
     * and the monitor declares getWorkQueueMaxThreshold and getWorkQueueMaxPriority, with matching
     * names.
     */
    public abstract int getMaxThreshold()
        throws DfException;

    public abstract void setMaxThreshold(int threshold)
        throws DfException;

    public abstract int getMaxPriority()
        throws DfException;

    public abstract void setMaxPriority(int priority)
        throws DfException;

    public abstract int getPercentQualityCheck()
        throws DfException;

    public abstract void setPercentQualityCheck(int percent)
        throws DfException;

    public abstract String getOwnerName()
        throws DfException;

    public abstract void setOwnerName(String ownerName)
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

    public abstract IDfId getObjectId()
        throws DfException;

    public abstract String dump()
        throws DfException;
}
