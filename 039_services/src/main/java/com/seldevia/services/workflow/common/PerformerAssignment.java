/*
 * Adapts one indexed entry of a shared WorkflowPerfImpl to IPerformerAssignment. This class stores
 * only the index, and all state stays in WorkflowPerfImpl. Most methods forward the index to the
 * matching WorkflowPerfImpl method. assignPerformers and getTargetActivityIndex work by activity
 * name instead, which they first look up through getTargetActivityName.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public class PerformerAssignment
	implements IPerformerAssignment
{
	private final int m_iIndex;
	private final WorkflowPerfImpl m_perfImpl;

	protected PerformerAssignment(int iIndex, WorkflowPerfImpl perfImpl)
	{
		// A null perfImpl fails here at construction instead of on the first forwarded call.
		if (perfImpl == null)
		{
			throw new NullPointerException();
		} else
		{
			m_iIndex = iIndex;
			m_perfImpl = perfImpl;
			return;
		}
	}

	public void assignPerformers(IDfList performers)
		throws DfException
	{
		// Performers are set by activity name, not by the stored index, so this call first needs a
		// name lookup.
		m_perfImpl.setDynamicPerformers(getTargetActivityName(), performers);
	}

	public boolean canAssignMultiplePerformers()
		throws DfException
	{
		return m_perfImpl.isMultipleDynamicPerformerNamesAllowed(m_iIndex);
	}

	public IDfList getAssignedPerformers()
		throws DfException
	{
		return m_perfImpl.getDynamicPerformers(m_iIndex);
	}

	public int getPerformerCategory()
		throws DfException
	{
		return m_perfImpl.getChooseForUserOrGroup(m_iIndex);
	}

	public IDfList getPerformerGroups()
		throws DfException
	{
		return m_perfImpl.getChooseForPerformerNames(m_iIndex);
	}

	public int getPerformerType()
		throws DfException
	{
		return m_perfImpl.getChooseForActPerformerType(m_iIndex);
	}

	public int getTargetActivityIndex()
		throws DfException
	{
		return m_perfImpl.getChooseForActIndex(getTargetActivityName());
	}

	public String getTargetActivityName()
		throws DfException
	{
		return m_perfImpl.getChooseForActName(m_iIndex);
	}
}
