/*
 * Holds one collection item's details as a plain serializable value: object id, full format, page
 * modifier and page, matching source-side values, a status code, a temporary flag and a relation
 * id. Constructors and setters store the values as given, and getters return them unchanged, with
 * no checks or derived values.
 */
package com.seldevia.services.dam.df.collection;

import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

public class RenditionInfo implements Serializable{

	//-- member variables ---------------------------------------------------------------------------------

	private static final long serialVersionUID = 139813777614017L;
	/**
	 * Both id fields are transient, so after Java deserialization they come back null, while the
	 * string, int and boolean fields survive.
	 */
	private transient IDfId m_object_id = null;	
	/**
	 * The strings start as "" rather than null, but a constructor or setter given null stores
	 * null.
	 */
	private String m_full_format = "";
    private String m_page_modifier = "";
    private int m_page = 0;
    private boolean m_temp = false;
    
    /**
     * No constructor sets the source fields, so they stay "" and 0 until their setters are called.
     */
    private String m_src_full_format = "";
    private String m_src_page_modifier = "";
    private int m_src_page = 0;
    /**
     * The default status of 0 equals IDmCollectionRelation.STATUS_EXISTING.
     */
    private int m_status = 0;
    private transient IDfId m_relationId = null; 

	//-- member methods -----------------------------------------------------------------------------------

    public RenditionInfo(){}
    
    /**
     * This form leaves the temporary flag false; use the five-argument constructor or setTemporary
     * to change it.
     */
    public RenditionInfo(IDfId object_id, String full_format, String page_modifier, int page)
    {
    	m_object_id = object_id;
    	m_full_format = full_format;
    	m_page_modifier = page_modifier;
        m_page = page;
    }
    
    public RenditionInfo(IDfId object_id, String full_format, String page_modifier, int page, boolean temporary)
    {
    	m_object_id = object_id;
    	m_full_format = full_format;
    	m_page_modifier = page_modifier;
        m_page = page;
        m_temp = temporary;
    }

    public void setObjectId(IDfId object_id)
    {
    	m_object_id = object_id;
    }

    public IDfId getObjectId()
    {
    	return m_object_id;
    }
    
    public void setFullFormat(String full_format)
    {
    	m_full_format = full_format;
    }

    public String getFullFormat()
    {
    	return m_full_format;
    }
    
    public void setSrcFullFormat(String full_format)
    {
    	m_src_full_format = full_format;
    }

    public String getSrcFullFormat()
    {
    	return m_src_full_format;
    }

    public void setPageModifier(String page_modifier)
    {
    	m_page_modifier = page_modifier;
    }

    public String getPageModifier()
    {
    	return m_page_modifier;
    }

    public void setSrcPageModifier(String page_modifier)
    {
    	m_src_page_modifier = page_modifier;
    }

    public String getSrcPageModifier()
    {
    	return m_src_page_modifier;
    }

    public void setPage(int page)
    {
		m_page = page;
	}

    public int getPage()
    {
		return m_page;
	}
    
    public void setSrcPage(int page)
    {
		m_src_page = page;
	}

    public int getSrcPage()
    {
		return m_src_page;
	}
    
    public void setStatus(int status)
    {
    	m_status = status;
    }
    
    public int getStatus()
    {
    	return m_status;
    }
    
    public void setTemporary(boolean temp)
    {
    	m_temp = temp;
    }

    public boolean getTemporary()
    {
    	return m_temp;
    }
    
    public IDfId getRelationId()
    {
    	return m_relationId;
    }
    
    public void setRelationId(IDfId relationId)
    {
    	m_relationId = relationId;
    }
}
