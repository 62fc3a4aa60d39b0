/*
 * Declares abstract get and set methods for a name, a frame rate, a drop-frame flag and a string
 * format. Each subclass must supply the storage and behaviour for all of them.
 */
package com.seldevia.services.dam.impl;

import com.seldevia.services.dam.df.ITimeBasedStandard;

public abstract class TimeBasedStandard implements ITimeBasedStandard { 

	public abstract void setName( String name);
	public abstract String getName();
	
	public abstract void setFrameRate( double frameRate);
	public abstract double getFrameRate();
	
	public abstract boolean isDropFrame();
	public abstract void setDropFrame(boolean dropFrame);
	
	public abstract void setStringFormat(String stringFormat);
	public abstract String getStringFormat();
}
