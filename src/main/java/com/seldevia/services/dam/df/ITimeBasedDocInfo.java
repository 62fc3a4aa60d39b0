package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * This interface represents the time-based info metadata that's set on the document. It's a business object
 * relation that stores document specific time-based metadata.
 */
public interface ITimeBasedDocInfo extends ITimeBasedRelation, IDfBusinessObject, Serializable {
  /**
   * The relation type name of the time-based info.
   */
  final String RELATION_TYPE_NAME = "tb_extended_info";
  /**
   * Indicates the extended attribute name.
   */
  final String EXTENDED_ATTRIBUTE_NAME = "a_extended_properties";

  /**
   * Returns the frame rate for document time-based info.
   *
   * @return A double value.
   * @throws DfException Thrown when an internal error occurs.
   */
  double getRate() throws DfException;

  /**
   * Returns the standard of the document time-based info.
   *
   * @return A string.
   * @throws DfException Thrown when an internal error occurs.
   */
  String getStandard() throws DfException;

  /**
   * Sets the rate and standard values for the document time-based info.
   *
   * @param rate     The frame rate of the document.
   * @param standard Time-based info standard.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setRateAndStandard(double rate, String standard) throws DfException;
}
