/*
 * Maps yes, no and unset to the integers 2, 1 and 0 and back; toString returns the integer as
 * text.
 */
package com.seldevia.services.collaboration;

public enum YesNo
{
	YES	(2),
	NO	(1),
	NONE	(0);    // initial value... don't change!
	
	private int m_value;
	
	private YesNo(int value)
	{
		m_value = value;
	}
	
	public boolean isYes()
	{
		return m_value == YES.toInt();
	}

	public int toInt()
	{
		return m_value;
	}
	
	public String toString()
	{
		return String.valueOf (m_value);
	}

	/**
	 * Any other number, such as 5 or -1, gives NONE.
	 */
	public static YesNo valueOf (int externValue)
	{
			switch(externValue)
			{
			case 1:
				return NO;
			case 2:	
				return YES;
			default:
				return NONE;
			}
	}
}
