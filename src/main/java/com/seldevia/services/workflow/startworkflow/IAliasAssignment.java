package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

/**
 * An alias of the process's alias set that must get a value before the workflow starts.
 */
public interface IAliasAssignment {
    public int getAliasCategory() throws DfException;

    public String getAliasDescription() throws DfException;

    public String getAliasName() throws DfException;

    /**
     * These are the activities that refer to this alias.
     */
    public IDfList getWhereUsedActivityNames() throws DfException;

    public String getAliasValue() throws DfException;

    /**
     * Only this method changes the alias; the other methods just read it.
     */
    public void setAliasValue(String newAliasValue) throws DfException;
}
