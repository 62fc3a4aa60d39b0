/*
 * Immutable name and description pair for a server policy template.
 */
package com.seldevia.services.irm;

public class IRMServerPolicyTemplate
{
	public IRMServerPolicyTemplate(String name, String desc)
	{
		this.m_name = name;
		this.m_desc = desc;
	}

	public String getName()
	{
		return this.m_name;
	}

	public String getDescription()
	{
		return this.m_desc;
	}

	private String m_name = null;
	private String m_desc = null;
}
