package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

/**
 * This interface represents a single time-based element object in the repository.
 * It is a business object that holds the data for the element.
 */
public interface ITimeBasedElement extends IDfPersistentObject, ITimeBased, IDfBusinessObject, Serializable {

  /**
   * Returns the element's text value.
   *
   * @return the text value.
   * @throws DfException thrown when an internal error occurs.
   */
  String getTextValue() throws DfException;

  /**
   * Returns the element's category.
   *
   * @return A string identifying the category of the element.
   * @throws DfException Thrown when an internal error occurs.
   */
  String getCategory() throws DfException;

  /**
   * Returns the element's confidence level.
   *
   * @return An integer confidence value.
   * @throws DfException Thrown when an internal error occurs.
   */
  int getConfidence() throws DfException;

  /**
   * Gets the objectID of the object that a time-based element associates with.
   * @return the parent object ID.
   * @throws DfException thrown in case of internal error.
   */
  IDfId getParentObjectId() throws DfException;

  /**
   * Sets the element's text value.
   *
   * @param textValue the text value.
   * @throws DfException thrown when an internal error occurs.
   */
  void setTextValue(String textValue) throws DfException;

  /**
   * Sets the element's category.
   *
   * @param categoryType A string identifying the category of the element.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setCategory(String categoryType) throws DfException;

  /**
   * Sets the objectID of the object that the time-based element associates with.
   *
   * @param parentObjectId The objectID of the parent object.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setParentObjectId(IDfId parentObjectId) throws DfException;

  /**
   * Set an integer that indicates the confidence level of an element.
   *
   * @param confidence An integer confidence value.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setConfidence(int confidence) throws DfException;
}
