package com.seldevia.services.dam.df;

import com.seldevia.fc.common.IDfValue;

import java.io.Serializable;

/**
 * This interface represents a typed content attribute of a page of a document.
 */
public interface IContentAttrValue extends Serializable
{

    /**
     * Gets the value string for the attribute as it would appear in an API command.
     * @return the string representation
     */
    String asStringForApi();

    /**
     * Gets the attribute name.
     * @return the attribute name
     */
    String getAttrName();

    /**
     * Gets the attribute value
     * @return the attribute value
     */
    IDfValue getAttrValue();

    /**
     * Column names for string, date and numeric attribute values. As constant strings they are
     * compiled into every class that reads them, so changing one requires recompiling those
     * classes.
     */
    String STRING_VALUE_COLUMN = "content_attr_value";
    String DATE_VALUE_COLUMN = "content_attr_date_value";
    String NUM_VALUE_COLUMN = "content_attr_num_value";


}
