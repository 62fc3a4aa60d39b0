/*
 * Declares an editable set of skills, each identified by a skill info id and carrying a name, a
 * data type and a list of values that can also be read as display text.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IUserSkillSet
{

    public abstract int getCount()
        throws DfException;

    /**
     * The int-indexed getters address entries by position, while the mutators below take a skill
     * info id, so a caller maps position to id through getSkillInfoId.
     */
    public abstract IDfId getSkillInfoId(int index)
        throws DfException;

    public abstract String getSkillName(int index)
        throws DfException;

    public abstract int getSkillDataType(int index)
        throws DfException;

    public abstract IDfList getValues(int index)
        throws DfException;

    public abstract IDfList getValuesInDisplayText(int index)
        throws DfException;

    public abstract void removeAllSkills()
        throws DfException;

    public abstract void removeSkill(IDfId skillInfoId)
        throws DfException;

    /**
     * addSkill and updateSkill share one signature of id plus value list, and both return nothing.
     */
    public abstract void addSkill(IDfId skillInfoId, IDfList values)
        throws DfException;

    public abstract void updateSkill(IDfId skillInfoId, IDfList values)
        throws DfException;

    public abstract boolean containsAllSkills(IDfList skills)
        throws DfException;

    public abstract void refresh()
        throws DfException;
}
