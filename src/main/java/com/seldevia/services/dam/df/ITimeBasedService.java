package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

/**
 * This interface defines a list of methods that are used for working with time-based data of documents:
 * querying time-based elements, timecode operations, time-based standards and the tb_extended_info
 * relation that holds a document's time-based info.
 */
public interface ITimeBasedService extends IDfService, Serializable {
  /**
   * Returns time-based elements which are assigned to the document, filtered by category and text.
   *
   * @param docId    ObjectID of the document.
   * @param category The category of element used for the search.
   * @param text     The value of the element used for text search.
   * @param context  The context of the search.
   * @return An IDfCollection object containing the matching elements.
   * @throws DfException Thrown when an internal error occurs.
   */
  IDfCollection getTimeBasedElements(IDfId docId, String category, String text, final String context) throws DfException;

  /**
   * Returns the time-based elements that reside within a specified time interval, filtered by category and text.
   *
   * @param docId       identifies the container document.
   * @param startMillis Time interval start in milliseconds.
   * @param endMillis   Time interval end in milliseconds.
   * @param category    The category of element used for the search.
   * @param text        The value of the element used for text search.
   * @param context     The context of the search.
   * @return A collection of the matching elements.
   * @throws DfException Thrown when an internal error occurs.
   */
  IDfCollection getTimeBasedElementsInRange(IDfId docId, int startMillis, int endMillis, String category, String text, final String context) throws DfException;

  /**
   * Returns an interface for the time code operations class.
   *
   * @return An ITimecodeOperations object.
   */
  ITimecodeOperations getTimeCodeOperationsService();

  /**
   * Creates a time-based standard object.
   *
   * @return An ITimeBasedStandard object.
   */
  ITimeBasedStandard getNewTimeBasedStandard();

  /**
   * Creates a new instance of the timebased standard with the supplied name and frame rate.
   *
   * @param name Time-based standard name.
   * @param rate Frames Per Second.
   * @return An ITimeBasedStandard object.
   */
  ITimeBasedStandard getNewTimeBasedStandard(final String name, final double rate);

  /**
   * Indicates whether time-based extended info exists for the document.
   *
   * @param docID Identifies the object to which the time-based info is set.
   * @return true if the extended info exists for the document.
   * @throws DfException Thrown when an internal error occurs.
   */
  boolean hasTimeBasedExtendedInfo(IDfId docID) throws DfException;

  /**
   * Retrieves the ITimeBasedDocInfo object of the document.
   *
   * @param docID Identifies the object to which the time-based info is set.
   * @return The ITimeBasedDocInfo object.
   * @throws DfException Thrown when an internal error occurs.
   */
  ITimeBasedDocInfo getTimeBasedExtendedInfo(IDfId docID) throws DfException;

  /**
   * Adds the time-based extended info to the document.
   *
   * @param docID   Identifies the object to which the time-based info is to be set.
   * @param standard Time-based standard name.
   * @param rate     Frames per seconds set on the document.
   * @param start    Start of the document.
   * @param end      End of the document.
   * @return The created ITimeBasedDocInfo object.
   * @throws DfException Thrown when an internal error occurs.
   */
  ITimeBasedDocInfo addTimeBasedExtendedInfo(IDfId docID, String standard, double rate, int start, int end) throws DfException;

}
