/*
 * Declares one user's holding of one skill: a business object and module linking a user name to a
 * skill info id and a list of chosen values. The values can also be read as display text, together
 * with the skill's type.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueUserSkill
    extends IDfBusinessObject, IDfModule
{

    public abstract void setUserName(String userName)
        throws DfException;

    public abstract String getUserName()
        throws DfException;

    /**
     * The skill is referenced by id, and getDisplayText and getSkillType have no matching setters
     * here.
     */
    public abstract void setSkillInfoId(IDfId skillInfoId)
        throws DfException;

    public abstract IDfId getSkillInfoId()
        throws DfException;

    public abstract void setSkillValues(IDfList values)
        throws DfException;

    public abstract IDfList getSkillValues()
        throws DfException;

    public abstract IDfList getDisplayText()
        throws DfException;

    public abstract int getSkillType()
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
