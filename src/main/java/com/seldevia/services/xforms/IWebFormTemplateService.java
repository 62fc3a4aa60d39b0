package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Web Form Template Service provides form template operations.
 */
public interface IWebFormTemplateService extends IDfService {

  // tokens used in CONFIG_FILE_CONTENT_STRING
  String APPLICATION_NAME = "APPLICATION_NAME";
  /**
   * Each token's value equals its own name, so the token text serves as the placeholder in
   * CONFIG_FILE_CONTENT_STRING. The values match IPrintFormTemplateService.
   */
  String DCTM_TYPE = "DCTM_TYPE";

  /**
   * This is a character-for-character copy of CONFIG_FILE_CONTENT_STRING in
   * IPrintFormTemplateService. Nothing keeps the two alike, so edit both together. It expands to
   * text containing "<name>APPLICATION_NAME</name>" and "<object_type>DCTM_TYPE</object_type>".
   */
  String CONFIG_FILE_CONTENT_STRING =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<!DOCTYPE application SYSTEM \"config_5.2.dtd\">\n" + "<application>\n" + "<name>"
          + APPLICATION_NAME + "</name>\n" + "<app_pattern><element>Unset</element></app_pattern>\n" + "<map_rules>\n" + "<entity_rule>\n"
          + "\t<location>\n" + "\t\t<path>entities</path>\n" + "\t</location>\n" + "\t<object_type>" + DCTM_TYPE + "</object_type>\n" + "</entity_rule>\n"
          + "</map_rules>\n" + "</application>\n";

  /**
   * Folder names are matched as exact text, spaces included. They carry the same values as in
   * IPrintFormTemplateService.
   */
  String FOLDER_XML_APP_FOR_XFORMS = "XML Applications";

  String FOLDER_APPLICATION_SUPPORT_DOCUMENTS = "Application Support Documents";

  // Type Name for ApplicationConfig
  String TYPE_DM_XML_APPLICATION = "dm_xml_application";
  /**
   * The config type names repeat those in IPrintFormTemplateService and must stay equal to them.
   */
  String TYPE_DM_XML_CONFIG = "dm_xml_config";
  /**
   * This property name is declared only in this interface and has no counterpart in
   * IPrintFormTemplateService.
   */
  String PROPERTIES_ROOT_ELEMENTS = "root_elements";

  /**
   * These are exact type name strings shared with IPrintFormTemplateService. TYPE_DM_XFM_RESOURCE
   * is also repeated in IFormService.
   */
  String TYPE_DM_XFM_SCHEMA = "dm_xfm_schema";
  String TYPE_DM_XFM_INSTANCE = "dm_xfm_instance";
  String TYPE_DM_XFM_FORM = "dm_xfm_form";
  String TYPE_DM_XFM_RESOURCE = "dm_xfm_resource";
  String TYPE_DMC_XFM_LAYOUT = "dmc_xfm_layout";

  /**
   * ROOT_CABINET has a leading slash and DEFAULT_FOLDER_NAME_FORM has none. A path built from them
   * needs a "/" between, giving "/System/Forms".
   */
  String ROOT_CABINET = "/System";
  String DEFAULT_FOLDER_NAME_FORM = "Forms";
  /**
   * The hyphenless "UTF8" is a Java alias of UTF-8. It differs as text from the "UTF-8" in the XML
   * declaration above.
   */
  String DEFAULT_ENCODING_UTF8 = "UTF8";
  /**
   * Only the XML content type is declared here. The "odt" type exists only in
   * IPrintFormTemplateService.
   */
  String CONTENT_TYPE_XML = "xml";

  /**
   * This method is used to update form template and its associated document.
   * 
   * @param sTemplateId
   *          IDfId
   * @param sName
   *          String
   * @param sDescription
   *          String
   * @param bKeepLock
   *          boolean
   * @param bMajor
   *          boolean
   * @param sVersionLabel
   *          String
   * @param iStatusId
   *          int
   * @param sFormType
   *          String
   * @param schemaContent
   *          ByteArrayOutputStream
   * @param layoutContent
   *          ByteArrayOutputStream
   * @param xmlAppConfigContent
   *          ByteArrayOutputStream
   * @param instanceContent
   *          ByteArrayOutputStream
   * @param formContent
   *          ByteArrayOutputStream
   * @param resourceContent
   *          Map
   * @param formLocale
   *          Locale
   * @param sFeatureId
   *          String
   * @throws DfException
   */
  void updateFormTemplate(IDfId sTemplateId, String sName, String sDescription, boolean bKeepLock, boolean bMajor, String sVersionLabel, int iStatusId,
                          String sFormType, ByteArrayOutputStream schemaContent, ByteArrayOutputStream layoutContent,
                          ByteArrayOutputStream xmlAppConfigContent, ByteArrayOutputStream instanceContent, ByteArrayOutputStream formContent,
                          Map<Locale, ByteArrayOutputStream> resourceContent, Locale formLocale, String sFeatureId) throws DfException;

  /**
   * This method is used to save or update a Form Template.
   * 
   * @param sTemplateId
   *          IDfId
   * @param sName
   *          String
   * @param sDescription
   *          String
   * @param bKeepLock
   *          boolean
   * @param bMajor
   *          boolean
   * @param sVersionLabel
   *          String
   * @param iStatusId
   *          int
   * @param sFormType
   *          String
   * @param schemaContent
   *          ByteArrayOutputStream
   * @param layoutContent
   *          ByteArrayOutputStream
   * @param xmlAppConfigContent
   *          ByteArrayOutputStream
   * @param instanceContent
   *          ByteArrayOutputStream
   * @param formContent
   *          ByteArrayOutputStream
   * @param resourceContent
   *          Map
   * @param formLocale
   *          Locale
   * @param sFeatureId
   *          String
   * @throws DfException
   */
  void saveFormTemplate(IDfId sTemplateId, String sName, String sDescription, boolean bKeepLock, boolean bMajor, String sVersionLabel, int iStatusId,
                        String sFormType, ByteArrayOutputStream schemaContent, ByteArrayOutputStream layoutContent,
                        ByteArrayOutputStream xmlAppConfigContent, ByteArrayOutputStream instanceContent, ByteArrayOutputStream formContent,
                        Map<Locale, ByteArrayOutputStream> resourceContent, Locale formLocale, String sFeatureId) throws DfException;


  /**
   * This method is used to delete a Form Template by the given Form Template id.
   * 
   * @param sFormId
   *          IDfId
   * @param bDeleteForm
   *          boolean
   * @param sFeatureId
   *          String
   * @throws DfException
   */
  void deleteFormTemplate(IDfId sFormId, boolean bDeleteForm, String sFeatureId) throws DfException;

  /**
   * This method is used to delete a Form Template by the given Form Template id.
   * 
   * @param sTemplateId
   *          IDfId
   * @param bAllVersion
   *          boolean
   * @param bKeepFolder
   *          boolean
   * @param sFeatureId
   *          String
   * @throws DfException
   */
  void deleteFormTemplate(IDfId sTemplateId, boolean bAllVersion, boolean bKeepFolder, String sFeatureId) throws DfException;

  /**
   * This method is used to import resources to template in bulk way.
   * 
   * @param sFormId
   *          IDfId
   * @param resourceContent
   *          Map
   * @throws DfException
   */
  void importResourcesToTemplate(IDfId sFormId, Map<Locale, ByteArrayOutputStream> resourceContent, String sFeatureId) throws DfException;

  /**
   * This method is used to get resourceContent base on sFormId.
   * 
   * @param sFormId
   *          IDfId
   * @return Map
   */
  Map<Locale, ByteArrayInputStream> getResourceContentMapFromTemplate(IDfId sFormId, String sFeatureId) throws DfException;


  /**
   * This method is used to get layout content from form template.
   * 
   * @param sFormId
   *          IDfId
   * @return ByteArrayInputStream
   * @throws DfException
   */
  ByteArrayInputStream getLayoutContentFromTemplate(IDfId sFormId, String sFeatureId) throws DfException;

  /**
   * The signature is identical to createFormTemplate in IPrintFormTemplateService. Here sFeatureId
   * precedes the content streams, whereas updateFormTemplate and saveFormTemplate take it last.
   * The method returns the id of the created template.
   */
  IDfId createFormTemplate(String sName, String sDescription, int iStatusId, int iVersion, String sFormType, IDfId formsFolder, String sVersionLabel,
                           String sFeatureId, ByteArrayOutputStream schemaContent, ByteArrayOutputStream layoutContent,
                           ByteArrayOutputStream xmlAppConfigContent, ByteArrayOutputStream instanceContent, ByteArrayOutputStream formContent,
                           Map<Locale, ByteArrayOutputStream> resourceContent, Locale formLocale, String appName) throws DfException;


  /**
   * This method is used to get the corresponding Form Template Object ID for the given Instance.
   * 
   * @param sInstanceId
   *          IDfId
   * @return IDfId
   * @throws DfException
   */
  IDfId getFormTemplateIdFromInstance(IDfId sInstanceId, String sFeatureId) throws DfException;


  /**
   * Set status for a form template.
   * 
   * @param sTemplateId
   *          IDfId
   * @param iStatusId
   *          int
   * @throws DfException
   */
  void setFormTemplateStatus(IDfId sTemplateId, int iStatusId, String sFeatureId) throws DfException;


  /**
   * This method is used to set Properties to the given Form Template Object.
   * 
   * @param sTemplateId
   *          IDfId
   * @param properties
   *          Map
   * @param sFeatureId
   *          String
   * @throws DfException
   */
  void setFormTemplateProperties(IDfId sTemplateId, Map<String, Object> properties, String sFeatureId) throws DfException;

  /**
   * 
   * @param text
   * @param repository
   * @throws DfException
   */
  boolean isFormNameUnique(final String text, final String repository) throws DfException;

  /**
   * This method is used to get a List of shared form templates.
   * 
   * @param sTemplateId
   *          IDfId
   * @param sFeatureId
   *          String
   * @return IDfList
   * @throws DfException
   */
  IDfList getSharedDctmFormTemplates(IDfId sTemplateId, String sFeatureId) throws DfException;

  /**
   * This method is used to get the shared base form template for the given id.
   * 
   * @param sFormId
   *          IDfId
   * @return IDfTypedObject
   */
  IDfTypedObject getSharedBaseFormTemplate(IDfId sFormId, String sFeatureId) throws DfException;

  /**
   * Sets the ACL of a form template.
   * 
   * @param sFormName
   *          String
   * @param sFormId
   *          IDfId
   * @param templateAcl
   *          IDfACL
   * @throws DfException
   */
  void setFormTemplateACL(String sFormName, IDfId sFormId, IDfACL templateAcl) throws DfException;
  
  /**
   * This method is used to get schema content by form template id.
   * 
   * @param sFormId
   *          IDfId
   * @return ByteArrayInputStream
   */
  ByteArrayInputStream getSchemaContentFromTemplate(IDfId sFormId, String sFeatureId) throws DfException;

  /**
   * This method is used to get xmlApplication config content by form template id.
   * 
   * @param sFormId
   *          IDfId
   * @return ByteArrayInputStream
   */
  ByteArrayInputStream getXMLAppConfigContentFromTemplate(IDfId sFormId, String sFeatureId) throws DfException;

  /* Gets the default instance content of a form template. */
  ByteArrayInputStream getDefaultInstanceContentFromTemplate(IDfId sFormId, String sFeatureId) throws DfException;

  /**
   * This method is used to check out form template.
   * 
   * @param templateId
   *          IDfId
   * @return IDfId
   * @throws DfException
   */
  IDfId checkOutFormTemplateEx(IDfId templateId, String sFeatureId) throws DfException;

  /**
   * This method is used to check in form template.
   * 
   * @param sFormId
   *          IDfId
   * @param isKeepLock
   *          String
   * @param version
   *          String
   * @param iStatusId
   *          int
   * @return IDfId
   * @throws DfException
   */
  IDfId checkInFormTemplateEx(IDfId sFormId, String isKeepLock, String version, int iStatusId) throws DfException;

  /**
   * This method is used to cancel check out form template.
   * 
   * @param sFormName
   *          String
   * @param sFolderId
   *          String
   * @throws DfException
   * @return IDfId
   */
  IDfId cancelCheckoutFormTemplateEx(String sFormName, String sFolderId) throws DfException;


  /**
   * This method is used to delete some version of form template.
   * 
   * @param sFormName
   * @param sVersionLabel
   * @param docBase
   * @throws DfException
   */
  boolean deleteVersion(String sFormName, String sVersionLabel, String docBase) throws DfException;

}
