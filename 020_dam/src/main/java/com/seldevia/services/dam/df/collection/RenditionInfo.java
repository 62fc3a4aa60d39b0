package com.seldevia.services.dam.df.collection;

import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

public class RenditionInfo implements Serializable
{
	public RenditionInfo()
	{
	}


	public RenditionInfo(IDfId object_id, String full_format, String page_modifier, int page)
	{
		this.m_object_id = object_id;
		this.m_full_format = full_format;
		this.m_page_modifier = page_modifier;
		this.m_page = page;
	}


	public RenditionInfo(IDfId object_id, String full_format, String page_modifier, int page, boolean temporary)
	{
		this.m_object_id = object_id;
		this.m_full_format = full_format;
		this.m_page_modifier = page_modifier;
		this.m_page = page;
		this.m_temp = temporary;
	}


	/**
	 * set the object id
	 *
	 * @param oid
	 */
	public void setObjectId(IDfId oid)
	{
		this.m_object_id = oid;
	}


	/**
	 * get object id
	 *
	 * @return IDfId
	 */
	public IDfId getObjectId()
	{
		return this.m_object_id;
	}


	/**
	 * set full format constant
	 *
	 * @param format
	 */
	public void setFullFormat(String format)
	{
		this.m_full_format = format;
	}


	/**
	 * get full format of the rendition
	 *
	 * @return
	 */
	public String getFullFormat()
	{
		return this.m_full_format;
	}


	/**
	 * set the src full format
	 *
	 * @param format
	 */
	public void setSrcFullFormat(String format)
	{
		this.m_src_full_format = format;
	}


	/**
	 * get src full format of the rendition
	 *
	 * @return
	 */
	public String getSrcFullFormat()
	{
		return this.m_src_full_format;
	}


	/**
	 * set page modifier.
	 * NOTE: pageModifier can be null
	 *
	 * @param page_modifier
	 */
	public void setPageModifier(String page_modifier)
	{
		this.m_page_modifier = page_modifier;
	}


	/**
	 * get page modifier
	 *
	 * @return
	 */
	public String getPageModifier()
	{
		return this.m_page_modifier;
	}


	/**
	 * set the src page modifier
	 *
	 * @param srcPageModifier
	 */
	public void setSrcPageModifier(String srcPageModifier)
	{
		this.m_src_page_modifier = srcPageModifier;
	}


	/**
	 * get page modifier for the src rendition
	 *
	 * @return
	 */
	public String getSrcPageModifier()
	{
		return this.m_src_page_modifier;
	}


	/**
	 * set the page  for a object page rendition
	 *
	 * @param page
	 */
	public void setPage(int page)
	{
		this.m_page = page;
	}


	/**
	 * get the page for this object rendition
	 *
	 * @return
	 */
	public int getPage()
	{
		return this.m_page;
	}


	/**
	 * set the src page
	 *
	 * @param page
	 */
	public void setSrcPage(int page)
	{
		this.m_src_page = page;
	}


	/**
	 * get the src page
	 *
	 * @return
	 */
	public int getSrcPage()
	{
		return this.m_src_page;
	}


	/**
	 * set the current status of the renditions
	 *
	 * @param status
	 */
	public void setStatus(int status)
	{
		this.m_status = status;
	}


	/**
	 * get the current status of the object rendition
	 *
	 * @return
	 */
	public int getStatus()
	{
		return (this.m_status);
	}


	/**
	 * set temporary rendition info
	 *
	 * @param temporary
	 */
	public void setTemporary(boolean temporary)
	{
		this.m_temp = temporary;
	}


	/**
	 * get temporary rendition info
	 *
	 * @return
	 */
	public boolean getTemporary()
	{
		return this.m_temp;
	}


	/**
	 * get the relation id
	 *
	 * @return
	 */
	public IDfId getRelationId()
	{
		return m_relationId;
	}


	/**
	 * set the corresponding relation id if it has derived this object
	 *
	 * @param relationId
	 */
	public void setRelationId(IDfId relationId)
	{
		this.m_relationId = relationId;
	}


	/************* private local variables ********************/
	//the rendition
	private transient IDfId m_object_id = null;
	//rendition info.
	private String m_full_format = "";
	private String m_page_modifier = "";
	private int m_page = 0;
	private boolean m_temp = false;

	//source rendition info.
	private String m_src_full_format = "";
	private String m_src_page_modifier = "";
	private int m_src_page = 0;

	//status flag
	private int m_status = 0;

	//the relation id to associate the object to its source
	private transient IDfId m_relationId = null;
}
