/*
 * Declares a form resource business object that carries a language code and a default flag. The
 * language is read back as a Locale but written as a raw code string through setLanguageCode.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;

import java.util.Locale;

/**
 * A localized resource belonging to a form.
 */
public interface IDctmFormResource extends IDfBusinessObject
{
    /**
     * The language code of this resource object
     */
    public final static String PROPERTY_LANGUAGE_CODE = "language_code";
    public final static String PROPERTY_IS_DEFAULT = "is_default";
    public final static String CONTENT_TYPE_PROPERTY = "property";

    public Locale getLocale() throws DfException;
    public void setLanguageCode(String theLanguageCode) throws DfException;
    
    public boolean isDefault() throws DfException;
    public void setIsDefault(boolean theIsDefault) throws DfException;

}
