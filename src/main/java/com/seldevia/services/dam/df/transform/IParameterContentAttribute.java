package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

/**
 * This class contains unique identifiers of an object content (or one of its pages)
 */
public interface IParameterContentAttribute extends Serializable
{
	// ---------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------
	
	/**
	 * Used to identify the name of the related attribute.
	 */
	final static String CONTENT_OBJECT_ID_NAME = "ContentObjectId";


	/**
	 * Used to identify the name of the related attribute.
	 */
	final static String CONTENT_FORMAT_NAME = "ContentFormat";

	/**
	 * Used to identify the name of the related attribute.
	 */
	final static String CONTENT_PAGE_MODIFIER_NAME = "ContentPageModifier";
	

	/**
	 * Used to identify the name of the related attribute.
	 */
	final static String CONTENT_PAGE_NAME = "ContentPage";

	/**
	 * Used to identify the name of the related attribute.
	 */
	final static String CONTENT_FILE_PATH_NAME = "ContentFilePath";

	/**
	 * Used to identify the name of the related token.
	 */
	final static String CONTENT_OBJECT_ID_TOKEN = "doc_token_contentObjectId";

	/**
	 * Used to identify the name of the related token.
	 */
	final static String CONTENT_FORMAT_TOKEN = "doc_token_contentFormat";

	/**
	 * Used to identify the name of the related token.
	 */
	final static String CONTENT_PAGE_MODIFIER_TOKEN = "doc_token_contentPageModifier";

	/**
	 * Used to identify the name of the related token.
	 */
	final static String CONTENT_PAGE_TOKEN = "doc_token_contentPage";

	/**
	 * Used to identify the name of the related token.
	 */
	final static String CONTENT_FILE_PATH_TOKEN = "doc_token_contentFilePath";
	
	// ---------------------------------------------------------------------------
	// Method signatures
	// ---------------------------------------------------------------------------
	
	/**
	 * Gets the names of the attribute
	 * 
	 * @return name
	 */
	public String getName();
	
	/**
	 * Gets the token (name) of the parameter.
	 * @return
	 */
	public String getToken();

	/**
	 * Gets the value to be used for the attribute
	 * 
	 * @return attValue
	 */
	public String getValue();


	/**
	 * Sets the attribute name of the IParameterContentAttribute.
	 * 
	 * @param name
	 *            the name to be set
	 */
	public void setName(String name);

	/**
	 * Sets the token (name) of the parameter.
	 * 
	 * @param token
	 */
	public void setToken(String token);

	/**
	 * Method used to set the attribute value of the Content object. ( This could be an object id or 
	 * path requested by the Admin for a specific Instance of a TaskObject )
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value);

}
