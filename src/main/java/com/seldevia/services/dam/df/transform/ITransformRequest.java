/*
 * Models a transform request as a repository sys object and business object. Paired setters and
 * getters hold the source and related object ids, media profile, formats, pages, page modifiers,
 * locale, parameters, priority, notify address and rendition naming. isValid, save,
 * createTransformRelation and createTextRendition then act on the filled-in request.
 * ICTSService.getNewTransformRequest supplies an empty instance and submitRequest accepts one, so
 * the fields are set between those two calls.
 */
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class is used to represent a transform request inside the system.
 * @see ICTSService#getNewTransformRequest
 *
 */
public interface ITransformRequest extends IDfSysObject, IDfBusinessObject, Serializable
{
	/**
	 * Attribute-name strings that sit beside setRenditionDescription and setRenditionName.
	 */
	final static String RENDITION_DESCRIPTION_NAME = "rendition_description_name";
	final static String RENDITION_NAME = "rendition_name";

	/**
	 * Relation-name string that sits beside createTransformRelation, the only method here that
	 * names a relation.
	 */
	final static String CTS_RELATION = "cts_transform_request";

	public void setSourceObjectId(String sourceObjectId);

	public void setMediaProfileId(String mediaProfileID);

	public void setRelatedObjectId(String relatedObjectId);

	public void setTargetFormat(String outputFormat);

	public void setSourceFormat(String sourceFormat);

	public void setSourcePageModifier(String sourcePageModifier);

	public void setTargetPageModifier(String targetPageModifier);

	public void setLocale(Locale locale);

	/**
	 * Unlike the other setters, this one declares DfException, so storing the parameter array can
	 * fail and callers must handle it.
	 */
	public void setParameters(IProfileParameter[] parameters) throws DfException;

	/**
	 * Pages are plain ints, while their page modifiers are separate strings.
	 */
	public void setSourcePage(int sourcePage);

	public void setTargetPage(int targetPage);

	public void setPriority(int priority);

	public void setMediaProfileLabel(String mediaProfileLabel);

	public void setMediaProfileName(String mediaProfileName);

	public void setNotifyResult(String notifyResult);

	public void setDefaultProxy(boolean defaultProxy);

	public void setRenditionDescription(String desc);
	
	public void setRenditionName(String renditionName);
	
	public String getSourceObjectId();

	/**
	 * Several getters declare DfException, but getSourceObjectId, getRelatedObjectId, getLocale
	 * and getPriority do not.
	 */
	public String getMediaProfileId() throws DfException;

	public String getRelatedObjectId();

	public String getTargetFormat() throws DfException;

	public String getSourceFormat() throws DfException;

	public String getSourcePageModifier() throws DfException;

	public String getTargetPageModifier() throws DfException;

	public Locale getLocale();

	public IProfileParameter[] getParameters() throws DfException;

	public int getSourcePage() throws DfException;

	public int getTargetPage() throws DfException;

	public int getPriority();

	public String getMediaProfileLabel() throws DfException;

	public String getMediaProfileName() throws DfException;

	public String getNotifyResult() throws DfException;

	public boolean getDefaultProxy();

	public String getRenditionDescription();
	
	public String getRenditionName();
	
	
	/**
	 * Validates the profile before the relation is created.
	 * 
	 * @return <code>true</code> if the profile is valid
	 * @return <code>false</code> if the profile is not valid
	 */
	public boolean isValid() throws DfException;

	public void save() throws DfException;

	/**
	 * isValid is documented as the check made before the relation is created, so call it before
	 * this method.
	 */
	public void createTransformRelation() throws DfException;

	public String createTextRendition() throws DfException;

}
