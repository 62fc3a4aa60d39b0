package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * Allows to retrieve/get the profiles in the system.
 */
public interface IProfileService extends IDfService, Serializable
{
	/**
	 * Retrieves the profiles matching the specified parameters and filters.
	 */
	public IMediaProfile[] getProfiles(IDfSession paramIDfSession, String paramString1, String paramString2, String[] filters)  throws DfException;

}
