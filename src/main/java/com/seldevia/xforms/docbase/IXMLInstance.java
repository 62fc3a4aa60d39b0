/*
 * Declares the default-flag accessors of a form instance business object and names its two content
 * types, form and odt.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;

/*******************************
 * Form Content
 * 
 * Attrs: is_default
 *
*******************************/
public interface IXMLInstance extends IDfBusinessObject
{
  public static final String PROPERTIES_IS_DEFAULT = "is_default";
  
  public final static String CONTENT_TYPE_FORM = "form";
  
  public final static String CONTENT_TYPE_ODT = "odt";

  public boolean isDefault() throws DfException;

  public void setIsDefault(boolean anIsDefault) throws DfException;
}
