/*
 * Declares a document profile as a named, owned business object and module that maps work queue
 * names to policy ids. Entries are read by position through the count, name and policy getters, or
 * by queue name, and are added, changed and removed by queue name. The same fetch, revert, save,
 * canDestroy, destroy, getObjectId and dump members appear on the policy, skill info and user
 * profile types.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueDocProfile
    extends IDfBusinessObject, IDfModule
{

    public abstract String getDocProfileName()
        throws DfException;

    public abstract void setDocProfileName(String name)
        throws DfException;

    public abstract String getOwnerName()
        throws DfException;

    public abstract void setOwnerName(String ownerName)
        throws DfException;

    public abstract int getWQNameCount()
        throws DfException;

    public abstract String getWQName(int index)
        throws DfException;

    public abstract IDfId getWQPolicyId(int index)
        throws DfException;

    public abstract IDfId getWQPolicyIdByWQName(String wqName)
        throws DfException;

    /**
     * This setter spells Wq in lower case against WQ in its getter, so callers must use the exact
     * spelling.
     */
    public abstract void setWQPolicyIdByWqName(String wqName, IDfId policyId)
        throws DfException;

    public abstract void addWorkQueue(String wqName, IDfId policyId)
        throws DfException;

    public abstract void removeWorkQueue(String wqName)
        throws DfException;

    public abstract void removeAllWorkQueues()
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
