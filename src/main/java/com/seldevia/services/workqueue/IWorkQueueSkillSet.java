/*
 * Declares a queue's skill requirements as an id-only list. Entries are read by position and added
 * or removed by skill info id, with no values attached, unlike the user-side set.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IWorkQueueSkillSet
{

    public abstract int getCount()
        throws DfException;

    public abstract IDfId getSkillInfoId(int index)
        throws DfException;

    public abstract void removeAllSkills()
        throws DfException;

    public abstract void removeSkill(IDfId skillInfoId)
        throws DfException;

    public abstract void addSkill(IDfId skillInfoId)
        throws DfException;
}
