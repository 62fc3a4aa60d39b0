package com.seldevia.services.dam.impl;

import com.seldevia.services.dam.df.ITimeBasedStandard;

/**
 * Class TimeBasedStandard, allows the definition of a set of
 * STANDARD time related operations.
 * Examples are SMPTE INTERNATIONAL and SMPTE NTSC.
 * <p/>
 * Users may also define their own operations.
 */
public abstract class TimeBasedStandard implements ITimeBasedStandard
{
	/**
	 * default constructor
	 */
	public TimeBasedStandard()
	{
		super();
	}


	/**
	 * set the name of the standard
	 */
	public abstract void setName(String name);


	/**
	 * get the name
	 */
	public abstract String getName();


	/**
	 * set the frame rate
	 */
	public abstract void setFrameRate(double frame_rate);


	/**
	 * get the framerate
	 */
	public abstract double getFrameRate();


	/**
	 * is drop-frame timing defined for this time standard.
	 */
	public abstract boolean isDropFrame();


	/**
	 * set the drop frame status
	 */
	public abstract void setDropFrame(boolean isDropFrame);


	/**
	 * set the string format
	 */
	public abstract void setStringFormat(String string_format);


	/**
	 * get the string format
	 */
	public abstract String getStringFormat();
}
