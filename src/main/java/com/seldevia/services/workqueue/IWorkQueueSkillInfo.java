/*
 * Declares a skill definition as a named, described business object and module. It has a data
 * type, a comparison operator, a multiple-select flag, a list of valid values and a list of
 * display texts. Two lookups convert between a display text and an IDfValue, one in each
 * direction.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfValue;

public interface IWorkQueueSkillInfo
    extends IDfBusinessObject, IDfModule
{

    public abstract String getSkillName()
        throws DfException;

    public abstract void setSkillName(String name)
        throws DfException;

    /**
     * Skill types are passed as plain ints, matching the SKILL_TYPE_ values 0, 1 and 2 declared
     * below.
     */
    public abstract int getSkillType()
        throws DfException;

    public abstract void setSkillType(int type)
        throws DfException;

    public abstract IDfList getValidValues()
        throws DfException;

    public abstract String getSkillDescription()
        throws DfException;

    public abstract void setSkillDescription(String description)
        throws DfException;

    public abstract IDfList getDisplayText()
        throws DfException;

    /**
     * Values and display texts are replaced together in one call; there is no setter for either
     * list alone.
     */
    public abstract void setSkillValues(IDfList values, IDfList displayTexts)
        throws DfException;

    public abstract IDfValue getValueFromDisplayText(String displayText)
        throws DfException;

    public abstract String getDisplayTextFromValue(IDfValue value)
        throws DfException;

    public abstract boolean isMultipleSelect()
        throws DfException;

    public abstract void setMultipleSelect(boolean multipleSelect)
        throws DfException;

    /**
     * Operators are passed as plain ints, matching the SKILL_OPERATOR_ values 0 to 7.
     */
    public abstract int getSkillOperator()
        throws DfException;

    public abstract void setSkillOperator(int operator)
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

    /**
     * Type codes 0 to 2 and operator codes 0 to 7 overlap as ints, so the compiler cannot tell
     * them apart: 2 is both SKILL_TYPE_STRING and SKILL_OPERATOR_GR.
     */
    public static final int SKILL_TYPE_INTEGER = 0;
    public static final int SKILL_TYPE_DOUBLE = 1;
    public static final int SKILL_TYPE_STRING = 2;
    /**
     * Operator codes are sequential ints, not bit flags: OR-ing GR and LE gives 2|4 = 6, which is
     * BITAND.
     */
    public static final int SKILL_OPERATOR_NE = 0;
    public static final int SKILL_OPERATOR_EQ = 1;
    public static final int SKILL_OPERATOR_GR = 2;
    public static final int SKILL_OPERATOR_GREQ = 3;
    public static final int SKILL_OPERATOR_LE = 4;
    public static final int SKILL_OPERATOR_LEEQ = 5;
    public static final int SKILL_OPERATOR_BITAND = 6;
    public static final int SKILL_OPERATOR_BITOR = 7;
}
