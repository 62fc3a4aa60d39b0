package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * This class is used to host the information about the content objects
 * inside a IProfileParameter object.
 */

public interface IParameterContent extends Serializable
{

	/**
	 * These attributes are used to build the optional list of content object
	 * that a {@link IProfileParameter}
	 */
	public final static String[] CONTENT_ATTRIBUTE_NAMES =
	{
			IParameterContentAttribute.CONTENT_OBJECT_ID_NAME, 
			IParameterContentAttribute.CONTENT_FORMAT_NAME, 
			IParameterContentAttribute.CONTENT_PAGE_MODIFIER_NAME, 
			IParameterContentAttribute.CONTENT_PAGE_NAME, 
			IParameterContentAttribute.CONTENT_FILE_PATH_NAME };

	// ---------------------------------------------------------------------------
	// Methods signatures
	// ---------------------------------------------------------------------------
	/**
	 * Gets the list of parameters used as identfication (name) by this
	 * IParameterContent object.
	 */
	public IParameterContentAttribute[] getParameterContentAttributes();

	// ---------------------------------------------------------------------------
	// Validate
	// ---------------------------------------------------------------------------
	/**
	 * The validate method loops through all of the
	 * IParameterContentAttribute. For each of them if there is no Value
	 * to assign, the user display of the content is checked against the Token
	 * value. If the Token value is not present as the one of the
	 * IParameterContentAttribute it will return false.
	 */

	public boolean validate() throws DfException;
	/**
	 * Adds the XML markup of this IParameterContent object to the given parent node, like this:
		<Contents><CONTENT><Attribute name contentObjectId></...><Attribute name contentFormat></....
		...
		</CONTENT><CONTENT>...</CONTENT>.....<Contents>
		
	 */
	public void addToXMLNode(Node parentNode)  ;
}
