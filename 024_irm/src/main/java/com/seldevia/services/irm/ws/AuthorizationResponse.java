/*
 * Carries an authorization result as a JAXB-mapped type: integer actions and watermark strings
 * become repeated elements, while the policy template name and update URL become attributes.
 */
package com.seldevia.services.irm.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB reads and writes the fields directly rather than through these
 * accessors, so the field names set the attribute names.
 */
@XmlType(name = "AuthorizationResponse", namespace = "http://ws.irm.services.seldevia.com")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthorizationResponse
{
    /**
     * There is no setter, so callers fill this live list and their additions reach the serialized
     * response.
     */
    public List<Integer> getActions()
    {
        return actions;
    }

    public String getPolicyTemplateName()
    {
        return policyTemplateName;
    }

    public void setPolicyTemplateName(String policyTemplateName)
    {
        this.policyTemplateName = policyTemplateName;
    }

    public String getUpdateURL()
    {
        return updateURL;
    }

    public void setUpdateURL(String updateURL)
    {
        this.updateURL = updateURL;
    }

    public List<String> getWatermarks()
    {
        return watermarks;
    }

    /**
     * Passing null makes getWatermarks return null instead of an empty list.
     */
    public void setWatermarks(List<String> watermarks)
    {
        this.watermarks = watermarks;
    }

    /**
     * Starting with empty lists keeps both list getters non-null by default.
     */
    @XmlElement(name = "Actions")
    protected List<Integer> actions = new ArrayList<Integer>();

    /** Watermarks that content holds */
    @XmlElement(name = "Watermarks")
    private List<String> watermarks = new ArrayList<String>();

    /** Policy template name. */
    @XmlAttribute
    private String policyTemplateName = null;

    /** Update URL. */
    @XmlAttribute
    private String updateURL = null;
}
