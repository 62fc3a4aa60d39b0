package com.seldevia.services.irm.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB-bound result of an IRM authorization call, using field access. The action codes and
 * watermarks are mapped as XML elements; the template name, URLs, user, document name and owner
 * email are mapped as attributes. Both lists start empty, so a freshly built response serialises
 * without those elements and its getters return non-null lists.
 */
@XmlType(name = "AuthorizationResponse", namespace = "http://ws.irm.services.seldevia.com")
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthorizationResponse
{
	/**
	 * Has no setter, so the only way to fill it is to add to the live list that getActions
	 * returns.
	 */
	@XmlElement(name = "Actions")
	protected List<Integer> actions = new ArrayList<Integer>();
	
	/**
	 * setWatermarks stores the given reference as is. Passing null makes getWatermarks return
	 * null.
	 */
	@XmlElement(name = "Watermarks")
	private List<String> watermarks = new ArrayList<String>();
	/**
	 * These attributes start as null. JAXB omits null attributes when marshalling, so an unset
	 * value produces no attribute.
	 */
	@XmlAttribute private String policyTemplateName = null;	
	@XmlAttribute private String updateURL = null;
	@XmlAttribute private String versionURL = null;
	@XmlAttribute private String userName = null;
	@XmlAttribute private String documentName = null;
	@XmlAttribute private String ownerEmail = null;
	
	public List<Integer> getActions() { return actions; }
	
	public String getPolicyTemplateName() { return policyTemplateName; }
	public void setPolicyTemplateName(String templateName) { this.policyTemplateName = templateName; }
	
	public String getUpdateURL() { return updateURL; }
	public void setUpdateURL(String url) { this.updateURL = url; }
	
	public String getVersionURL() { return versionURL; }
	public void setVersionURL(String url) { this.versionURL = url; }

	public String getUserName() { return userName; }
	public void setUserName(String name) { this.userName = name; }
	
	public String getDocumentName() { return documentName; }
	public void setDocumentName(String objName) { this.documentName = objName; }
	
	public String getOwnerEmail() { return ownerEmail; }
	public void setOwnerEmail(String emailAddr) { this.ownerEmail = emailAddr; }
	
	public List<String> getWatermarks() { return watermarks; }
	public void setWatermarks(List<String> theWatermarks) { this.watermarks = theWatermarks; }
}
