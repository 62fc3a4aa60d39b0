/*
 * Records how performers are assigned to one target activity: the chosen performer names, whether
 * several may be chosen, the category, the type and the allowed groups. Same-package code fills
 * the descriptive fields through protected setters, and the client changes only the performer list
 * through assignPerformers. Getters return the lists as IDfList values built by WfUtil.dfList.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class PerformerAssignmentConfig
    implements IPerformerAssignment, Serializable
{
    private static final long serialVersionUID = -3497867267954062843L;
    private List m_performers;
    private boolean m_bCanAssignMultiple;
    private int m_iCategory;
    private List m_groups;
    private int m_iType;
    private int m_iActIndex;
    private String m_sActName;

    public PerformerAssignmentConfig()
    {
        // Created eagerly so assignPerformers can always clear it; the group list, by contrast,
        // exists only after setPerformerGroups.
        m_performers = new LinkedList();
    }

    /**
     * Replaces the whole selection: the list is cleared first, so passing null leaves no
     * performers assigned, and names are copied in through WfUtil.collection.
     */
    public void assignPerformers(IDfList performerNames)
        throws DfException
    {
        m_performers.clear();
        if(performerNames != null)
            WfUtil.collection(m_performers, performerNames);
    }

    public boolean canAssignMultiplePerformers()
        throws DfException
    {
        return m_bCanAssignMultiple;
    }

    protected void setCanAssignMultiplePerformers(boolean canAssignMultiple)
    {
        m_bCanAssignMultiple = canAssignMultiple;
    }

    public IDfList getAssignedPerformers()
        throws DfException
    {
        return WfUtil.dfList(m_performers, 2);
    }

    public int getPerformerCategory()
        throws DfException
    {
        return m_iCategory;
    }

    protected void setPerformerCategory(int category)
    {
        m_iCategory = category;
    }

    public IDfList getPerformerGroups()
        throws DfException
    {
        return WfUtil.dfList(m_groups);
    }

    /**
     * Copies into a new ArrayList, so a null collection throws NullPointerException and later
     * changes to the argument are not seen.
     */
    protected void setPerformerGroups(Collection groups)
    {
        m_groups = new ArrayList(groups);
    }

    public int getPerformerType()
        throws DfException
    {
        return m_iType;
    }

    protected void setPerformerType(int type)
    {
        m_iType = type;
    }

    public int getTargetActivityIndex()
        throws DfException
    {
        return m_iActIndex;
    }

    protected void setTargetActivityIndex(int targetActIndex)
    {
        m_iActIndex = targetActIndex;
    }

    public String getTargetActivityName()
        throws DfException
    {
        return m_sActName;
    }

    protected void setTargetActivityName(String targetActName)
    {
        m_sActName = targetActName;
    }
}
