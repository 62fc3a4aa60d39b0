/*
 * Declares a per-user profile as an owned business object and module. It holds skill levels keyed
 * by a pair of a work queue name and a doc profile name. Entries are read by position through the
 * count, name and level getters, looked up by pair with findSkillLevel, and added or removed by
 * pair.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueUserProfile
    extends IDfBusinessObject, IDfModule
{

    public abstract String getUserName()
        throws DfException;

    public abstract void setUserName(String userName)
        throws DfException;

    public abstract int getSkillLevelCount()
        throws DfException;

    public abstract String getWQName(int index)
        throws DfException;

    public abstract String getDocProfileName(int index)
        throws DfException;

    public abstract int getSkillLevel(int index)
        throws DfException;

    /**
     * findSkillLevel returns a primitive int, so it cannot signal a missing pair with null.
     */
    public abstract int findSkillLevel(String wqName, String docProfileName)
        throws DfException;

    public abstract void addSkill(String wqName, String docProfileName, int skillLevel)
        throws DfException;

    /**
     * removeSkill returns a boolean while addSkill returns nothing, and both identify an entry by
     * the same queue name and doc profile name pair.
     */
    public abstract boolean removeSkill(String wqName, String docProfileName)
        throws DfException;

    public abstract void removeAllSkills()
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
