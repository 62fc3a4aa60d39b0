/*
 * Holds a form name, a form id and a flag for whether the form is for properties; two instances
 * are equal when all three values match.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.IDfId;

class FormInfo
{
  protected String m_formName;
  protected IDfId m_formId;
  protected boolean m_formForProperties;

  /**
   * Routes through the setters, so every field is set at construction.
   */
  public FormInfo(String labelName, IDfId formID, boolean forProperties)
  {
    setFormName(labelName);
    setFormId(formID);
    setFormForProperties(forProperties);
  }

  public String getFormName()
  {
    return m_formName;
  }
  public void setFormName(String formName)
  {
    m_formName = formName;
  }

  public IDfId getFormId()
  {
    return m_formId;
  }
  public void setFormId(IDfId formId)
  {
    m_formId = formId;
  }

  public boolean isFormForProperties()
  {
    return m_formForProperties;
  }
  public void setFormForProperties(boolean formForProperties)
  {
    m_formForProperties = formForProperties;
  }

  /**
   * Compares id, then name, then the flag, stopping at the first mismatch; id and name use their
   * own equals.
   */
  public boolean equals(Object o)
  {
    if(o == null || !(o instanceof FormInfo))
      return false;
    FormInfo rhs = (FormInfo)o;
    if(!getFormId().equals(rhs.getFormId()))
      return false;
    if(!getFormName().equals(rhs.getFormName()))
      return false;
    if(isFormForProperties() != rhs.isFormForProperties())
      return false;
    else
      return true;
  }
}
