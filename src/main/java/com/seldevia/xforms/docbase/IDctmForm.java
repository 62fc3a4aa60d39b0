/*
 * Declares the business-object contract for a stored form definition. It names the docbase
 * attributes the form uses and gives integer codes for its definition state, its relationship to a
 * base form and its display mode. It also names the relations that link a form to other objects.
 * Getter and setter pairs expose these values and the ids of linked objects such as the default
 * instance, schema, base form, resources and layout, and the int setters take the codes declared
 * here.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IDctmForm extends IDfBusinessObject
{
  //////////// Standard form properties
  public static final String PROPERTY_NAME = "object_name";
  public static final String PROPERTY_DESCRIPTION = "description";
  public static final String PROPERTY_DEFINITION_STATE = "definition_state";
  public static final String PROPERTY_IS_SCHEMA_VALIDATED = "is_schema_validated";

  //////////// Custom form definition properties
  public static final String PROPERTY_RELATIONSHIP_TO_BASE = "relationship_to_base";
  public static final String PROPERTY_DISPLAY_MODE = "display_mode";
  public static final String PROPERTY_TEMPLATE_TYPE = "template_type";
  public static final String PROPERTY_READY_FOR_TRANSLATION = "ready_for_translation";

  //////////// Defintion State Values
  public static final int STATUS_VALUE_DRAFT = 0;
  public static final int STATUS_VALUE_VALIDATED = 1;
  public static final int STATUS_VALUE_INSTALLED = 2;
  public static final int STATUS_VALUE_RETIRED = 3;

  //////////// Relationship to Base Values
  public static final int RELATION_TYPE_BLANK = 0;
  public static final int RELATION_TYPE_BASED_ON_TYPE = 1;
  public static final int RELATION_TYPE_SHARED = 2;
  public static final int RELATION_TYPE_COPIED = 3;
  public static final int RELATION_TYPE_DERIVED = 4;

  //////////// Relation Types
  public static final String RELATION_TYPE_INSTANCE_FORM = "dm_xfm_instance_form";
  public static final String RELATION_TYPE_FORM_BASEFORM = "dm_xfm_form_baseform";
  public static final String RELATION_TYPE_RESOURCE_FORM = "dm_xfm_resource_form";
  public static final String RELATION_TYPE_LAYOUT_FORM = "dm_xfm_layout_form";

  //////////// Content Types
  public static final String CONTENT_TYPE_XFM = "xfm";

  //////////// Display Mode
  public static final int DISPLAY_MODE_DIALOG = 0;
  public static final int DISPLAY_MODE_PUBLISH = 1;

  //////////// Misc definitions
  public static final String FORM_EDIT_LABEL = "_FORM_EDIT_";
  public static final String FORM_CHECKOUT_LABEL = "_FORM_CHECKOUT_";

  //////////// Instance operations
  public IDfId getDefaultInstanceId() throws DfException;
  
  public void setDefaultInstanceId(IDfId anDfId) throws DfException;
  
  public IDfId getSchemaId() throws DfException;
  
  public void setSchemaId(IDfId anDfId) throws DfException;

  //////////// Utility method
  public boolean isSharedForm() throws DfException;

  public boolean isDerivedFrom() throws DfException;

  //////////// simple custom form property setter/getter

  public void setDescription(String anDescription) throws DfException;

  public String getDescription() throws DfException;

  public void setDctmFormDefinitionState(int anStatus) throws DfException;

  public int getDctmFormDefinitionState() throws DfException;

  public void setSchemaValidationRequired(boolean anIsRequired) throws DfException;

  public boolean isSchemaValidationRequired() throws DfException;

  public IDfId getBaseDctmFormId() throws DfException;

  public void setBaseDctmFormId(IDfId anBaseDctmFormId) throws DfException;

  public void setRelationshipToBase(int anValue) throws DfException;

  public int getRelationshipToBase() throws DfException;

  public boolean isInUse() throws DfException;

  public int getDisplayMode() throws DfException;

  public void setDisplayMode(int anMode) throws DfException;

  /**
   * Read-only here: no matching setter is declared for the stamp.
   */
  public int getIVStamp() throws DfException;

  public String getTemplateType() throws DfException;

  public void setTemplateType(String anTemplateType) throws DfException;

  /**
   * Reading yields a List of resource ids, while setFormResourceId accepts one id per call.
   */
  public List<IDfId> getFormResourceIds() throws DfException;

  public void setFormResourceId(IDfId anDFId) throws DfException;

  public boolean readyForTranslation() throws DfException;
  
  public void setReadyForTranslation(boolean anReadyForTranslation) throws DfException;
  
  public IDfId getFormLayoutId() throws DfException;
  
  public void setFormLayoutId(IDfId anDFId) throws DfException;
}
