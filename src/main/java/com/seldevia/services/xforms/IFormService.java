package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.context.ExternalContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Form Service provides form instance operations.
 */
public interface IFormService extends IDfService {
  /**
   * Same value as TYPE_DM_XFM_RESOURCE in IPrintFormTemplateService and IWebFormTemplateService.
   * Nothing links the three constants, so a change must be made in all of them.
   */
  String TYPE_DM_XFM_RESOURCE = "dm_xfm_resource";

  /**
   * This method takes the instance id before the template id.
   * IPrintFormService.updateFormInstanceContent takes them the other way round. Both are IDfId, so
   * a call with the ids swapped still compiles.
   */
  void updateFormInstanceContent(IDfId instanceId, IDfId templateId, ByteArrayOutputStream formContent,
                                 String encoding) throws DfException;

  /**
   * Create a form instance with a given form template.
   * 
   * @param templateId
   * @param instancename
   * @param versionLabel
   * @param keyword
   * @throws DfException
   */
  IDfId createFormInstance(IDfId templateId, String instancename, String versionLabel, String keyword) throws DfException;

  /**
   * Get the form instance content.
   * 
   * @param templateId
   * @param instanceId
   * @param isPrintable
   * @param name
   * @throws DfException
   */
  ByteArrayInputStream getInstanceContent(IDfId templateId, IDfId instanceId, boolean isPrintable, String name) throws DfException;

  /**
   * Get form content for an instance given as a DOM document.
   * 
   * @param instanceDoc
   *          Document
   * @param templateId
   *          IDfId
   * @param externalContext
   *          ExternalContext
   * @param loc
   *          Locale
   * @param isPrintable
   *          boolean
   * @param name
   *          String
   * @throws DfException
   * @return ByteArrayInputStream
   */
  ByteArrayInputStream getFormContentPerInstance(Document instanceDoc, IDfId templateId, ExternalContext externalContext, Locale loc,
                                                 boolean isPrintable, String name) throws DfException;

  /**
   * Get the output file for the given instance ID and form ID.
   * 
   * @param instanceId
   * @param templateId
   * @param externalContext
   * @param loc
   * @param isPrintable
   * @param isFilter
   * @param sFileName
   * @throws DfException
   */
  ByteArrayInputStream getFormContentPerInstance(IDfId instanceId, IDfId templateId, ExternalContext externalContext, Locale loc, boolean isPrintable,
                                                 boolean isFilter, String sFileName) throws DfException;

  /**
   * This method is used to get formInstanceId.
   * 
   * @param sTemplateId
   *          IDfId
   * @param sName
   *          String
   * @param sFolderId
   *          String
   * @return IDfId
   */
  public IDfId saveAsXMLFormInstance(IDfId sTemplateId, String sName, String sFolderId) throws DfException;

}
