package com.seldevia.services.xforms;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.context.ExternalContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Print Form Service provides form instance print operations in a desired output format.
 */
public interface IPrintFormService extends IDfService {
  /**
   * The constant is named ODF but its value is the "odt" extension. The two values equal
   * CONTENT_TYPE_ODT and CONTENT_TYPE_XML in IPrintFormTemplateService, and each copy must be kept
   * in step by hand.
   */
  String TYPE_ODF = "odt";
  String TYPE_XML = "xml";

  /**
   * Get the form instance content by given output type.
   * 
   * @param instanceId
   * @param templateId
   * @param externalContext
   * @param outputType
   * @param isPrintable
   * @param registrationUserId
   * @throws DfException
   */
  ByteArrayInputStream getFormContentPerInstance(IDfId instanceId, IDfId templateId, ExternalContext externalContext, String outputType,
                                                 boolean isPrintable, String registrationUserId) throws DfException;

  /**
   * This method is used to update the data file of a Form instance.
   * 
   * @param sTemplateId
   *          IDfId
   * @param sInstanceId
   *          IDfId
   * @param formContent
   *          ByteArrayOutputStream
   * @param encoding
   *          String
   * @param outputType
   *          String
   * @throws DfException
   */
  void updateFormInstanceContent(IDfId sTemplateId, IDfId sInstanceId, ByteArrayOutputStream formContent, String encoding, String outputType)
      throws DfException;
}
