package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

/**
 * This class is used to represent one of the supported TYPE markups that may be found in a Media Profile.
 *
 */
public interface IProfileType extends Serializable
{
	/**
	 * The type of the profile. 
	 * @return
	 */
	public String getType();
}
