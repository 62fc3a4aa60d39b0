package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.util.Locale;

/**
 * This interface is used to provide for a communication internal between objects implementing
 * certain interfaces. It is not part of the official API.
 */

public interface IMediaProfileInternal  extends Serializable {
    
	/**
	 * Sets the param to be used inside the IMediaProfile object. It is used only 
	 * in case where the object is created by CTS/APRES Server code.
	 * @param label
	 * @param objectLabel
	 * @param objectDescription
	 * @throws DfException
	 */
    void setObjectInfo(String label, String objectLabel, String objectDescription)
            throws DfException;
	/**
	 * Sets the param to be used inside the IMediaProfile object. It is used only 
	 * in case where the object is created by CTS/APRES Server code.
	 * @param objectId
	 * @param objectType
	 * @param label
	 * @param objectLabel
	 * @param locale
	 * @throws DfException
	 */
    public void setObjectInfo(String objectId, int objectType, String label, String objectLabel, Locale locale)
            throws DfException;
}
