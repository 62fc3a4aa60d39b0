/*
 * Declares an XML schema business object with these parts: an XML application and an XML
 * configuration it links to by id, a data model name, a storage option code and a storage object
 * type. It also declares the attribute names, storage codes, relation names and xsd content type
 * these use.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/*******************************
 * XML Schema
 * 
 * Attrs: data_model, storage_option, storage_type
 * 
*******************************/
public interface IXMLSchema extends IDfBusinessObject
{
  public static final String PROPERTIES_DATA_MODEL = "data_model";
  public static final String PROPERTIES_STORAGE_OPTION = "storage_option";
  public static final String PROPERTIES_STORAGE_TYPE = "storage_type";

  /**
   * The storage codes are not contiguous: 10 sits between 1 and 2, so a check for the range 0 to 3
   * would reject STORAGE_CHOICE_IN_CONTENT_AND_ATTRIBUTES.
   */
  public final static int STORAGE_CHOICE_IN_CONTENT = 0;
  public final static int STORAGE_CHOICE_BY_XML_APPLICATION = 1;
  public final static int STORAGE_CHOICE_IN_CONTENT_AND_ATTRIBUTES = 10;
  public final static int STORAGE_CHOICE_DOCBASE_ATTRIBUTES_ONLY = 2;

  /**
   * Relation names, one for each kind of object linked to a schema: instance, form, XML
   * application and XML configuration.
   */
  public final static String RELATION_TYPE_INSTANCE_SCHEMA = "dm_xfm_instance_schema";
  public final static String RELATION_TYPE_FORM_SCHEMA = "dm_xfm_form_schema";
  public final static String RELATION_TYPE_XML_APP_SCHEMA = "dm_xfm_xmlapp_schema";
  public final static String RELATION_TYPE_XML_CONFIG_SCHEMA = "dm_xfm_xmlconfig_schema";
  
  public final static String CONTENT_TYPE_XSD = "xsd";

  public IDfId getXMLAppId() throws DfException;

  public void setXMLAppId(IDfId anXMLAppId) throws DfException;

  public IDfId getXMLConfigId() throws DfException;

  public void setXMLConfigId(IDfId anXMLConfigId) throws DfException;
  
  public String getDataModelName() throws DfException;
  
  public void setDataModelName(String anDataModelName) throws DfException;
  public int getStorageOption() throws DfException;

  public void setStorageOption(int anStorageOption) throws DfException;

  public String getStorageObjectType() throws DfException;

  public void setStorageObjectType(String anObjectType) throws DfException;

}
