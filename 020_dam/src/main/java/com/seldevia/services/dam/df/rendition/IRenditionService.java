package com.seldevia.services.dam.df.rendition;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.dam.df.IContentAttrValue;

import java.io.Serializable;

/**
 *
 * Rendition Service manages the properties and page modifiers
 *  of the renditions of an object.
 *
 */
public interface IRenditionService extends IDfService, Serializable
{
	public static final String RENDITION_NAME = "rendition_name";
	public static final String RENDITION_DESCRIPTION_NAME = "rendition_description_name";
	public static final String PAGE_MODIFIER_PREFIX = "dctm_pm_";
	public static final String RENDITION_CONTENT_ATTRS =
	        "content_attr_name" + ", " +
	        "content_attr_value" + ", " +
	        "content_attr_num_value" + ", " +
	        "content_attr_date_value" + ", " +
	        "content_attr_data_type";

	/**
	 * Get the properties of a rendition
	 *
	 * @param id
	 * @param format
	 * @param page_modifier
	 * @param page
	 * @return the properties associated with this rendition.
	 * @throws com.seldevia.fc.common.DfException
	 */
	public IContentAttrValue[] getRenditionProperties(IDfId id,
	                                                  String format,
	                                                  int page,
	                                                  String page_modifier)
	        throws DfException;


	/**
	 * Save the properties of a rendition.
	 *
	 * @param id
	 * @param format
	 * @param page_modifier
	 * @param page
	 * @param xmlProperties
	 * @return
	 * @throws com.seldevia.fc.common.DfException
	 */
	public boolean setRenditionProperties(IDfId id,
	                                      String format,
	                                      int page,
	                                      String page_modifier,
	                                      IContentAttrValue[] xmlProperties)
	        throws DfException;


	/**
	 * generate a unique page modifier for newly created page rendition
	 * or change an exsiting page modifier to a new name if
	 * there is already an object using it.
	 *
	 * @param dm_ppt_object_id
	 * @param oldPageModifier
	 * @return newly generated page modifier for the object
	 */
	public String generateUniquePageModifier(IDfId dm_ppt_object_id, String oldPageModifier)
	        throws DfException;

}
