/*
 * Holds one workflow alias as a serializable value: its category, description, name, value and the
 * names of the activities that use it. Same-package code fills it through the protected setters,
 * while setAliasValue is public so the value can be set from outside. Equality depends on the
 * alias name alone.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AliasAssignmentConfig implements IAliasAssignment,
        Serializable
{
    private static final long serialVersionUID =  -209981690858228481L;
    private int m_iAliasCategory;
    private String m_sAliasDescr;
    private String m_sAliasName;
    private String m_sAliasValue;
    /**
     * Activity names that use the alias; stays null until one of the two where-used setters runs.
     */
    private List m_whereUserd;


    public int getAliasCategory()
        throws DfException
    {
        return m_iAliasCategory;
    }


    protected void setAliasCategory(int newAliasCategory) {
        m_iAliasCategory = newAliasCategory;
    }


    public String getAliasDescription()
        throws DfException
    {
        return m_sAliasDescr;
    }


    protected void setAliasDescription(String newAliasDescr) {
        m_sAliasDescr = newAliasDescr;
    }


    public String getAliasName()
        throws DfException
    {
        return m_sAliasName;
    }


    protected void setAliasName(String newAliasName) {
        m_sAliasName = newAliasName;
    }


    public IDfList getWhereUsedActivityNames()
        throws DfException
    {
        return WfUtil.dfList(m_whereUserd);
    }


    /**
     * Replaces any earlier names with a LinkedList copy, so later changes to the passed collection
     * do not reach this object.
     */
    protected void setWhereUsedActivityNames(Collection names) {
        m_whereUserd = new LinkedList(names);
    }


    protected void addWhereUsedActivityName(String activityName) {
        if(m_whereUserd == null) m_whereUserd = new LinkedList();
        m_whereUserd.add(activityName);
    }


    public String getAliasValue()
        throws DfException
    {
        return m_sAliasValue;
    }


    public void setAliasValue(String newAliasValue)
        throws DfException
    {
        m_sAliasValue = newAliasValue;
    }


    /**
     * Two configs are equal when their alias names are equal, whatever their values or categories;
     * the name must be set on this instance before it is compared with another config.
     */
    public boolean equals(Object obj) {
        if(obj instanceof AliasAssignmentConfig) {
            if(this == obj)
                return true;
            AliasAssignmentConfig aliasassignmentconfig = (AliasAssignmentConfig)obj;
            return m_sAliasName.equals(aliasassignmentconfig.m_sAliasName);
        } else {
            return false;
        }
    }
}
