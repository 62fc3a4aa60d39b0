/*
 * Maps four traffic-light states to the integers 0 to 3 and back; toString returns that integer as
 * text rather than the constant name.
 */
package com.seldevia.services.collaboration;

public enum TrafficLight
{		
	RED	(3),
	YELLOW	(2),
	GREEN (1),
	NONE	(0);    // initial value... don't change!
	
	private int m_value;
	
	private TrafficLight(int value)
	{
		m_value = value;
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
	 * Any number outside 1 to 3, such as 7 or -1, yields NONE.
	 */
	public static TrafficLight valueOf (int externValue)
	{
			switch(externValue)
			{
			case 1:
				return GREEN;
			case 2:
				return YELLOW;
			case 3:
				return RED;
			default:
				return NONE;
			}
	}   
}
