/*
 * Holds one activity record: who acted, the integer action code, free-text detail and the time.
 * Fields are set once in the constructor and only read afterwards. The Date is returned as stored,
 * not copied.
 */
package com.seldevia.services.irm;

import java.util.Date;

public class IRMActivity
{
	public String getUserName()
	{
		return this.m_userName;
	}

	public int getActionId()
	{
		return this.m_action;
	}

	public String getDetail()
	{
		return this.m_detail;
	}

	public Date getDate()
	{
		return this.m_when;
	}

	public IRMActivity(String userName, int actionId, String detail, Date when)
	{
		this.m_userName = userName;
		this.m_action = actionId;
		this.m_detail = detail;
		this.m_when = when;
	}

	private String m_userName = null;
	private int m_action = -1;
	private String m_detail = null;
	private Date m_when = null;
}
