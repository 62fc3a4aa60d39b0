package com.seldevia.services.dam.df;

import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * This interface extends Serializable interface and specifies the time based info. It is extended by
 * ITimeBasedRelation and ITimeBasedElement.
 */
public interface ITimeBased extends Serializable {

  /**
   * Gets the start timecode.
   *
   * @return an ITimecode object that indicates the start time of an event.
   * @throws DfException Thrown when an internal error occurs.
   */
  ITimecode getStartTimecode() throws DfException;


  /**
   * Gets the end timecode.
   *
   * @return an ITimecode object that indicates the end time of an event.
   * @throws DfException Thrown when an internal error occurs.
   */
  ITimecode getEndTimecode() throws DfException;

  /**
   * Gets the start timecode in String format.
   *
   * @return a string representation of the start timecode.
   * @throws DfException Thrown when an internal error occurs.
   */
  String getStartTimecodeAsString() throws DfException;

  /**
   * Gets the end timecode in String format.
   *
   * @return a string representation of the end timecode.
   * @throws DfException Thrown when an internal error occurs.
   */
  String getEndTimecodeAsString() throws DfException;

  /**
   * Gets in milliseconds the start time of an event.
   *
   * @return an integer value that indicates the start time of an event.
   * @throws DfException Thrown when an internal error occurs.
   */
  int getStartMilliseconds() throws DfException;

  /**
   * Gets in milliseconds the end time of an event.
   *
   * @return an integer value that indicates the end time of an event.
   * @throws DfException thrown when an internal error occurs.
   */
  int getEndMilliseconds() throws DfException;

  /**
   * Sets the start and end timecode at the same time using the timecode objects.
   *
   * @param startTimecode The start timecode.
   * @param endTimecode   The end timecode.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setStartEndTimecode(ITimecode startTimecode, ITimecode endTimecode) throws DfException;

  /**
   * Sets the start and the end time in milliseconds.
   *
   * @param startMilliseconds The integer value of the start milliseconds,
   * @param endMilliseconds    The integer value of the end milliseconds.
   * @throws DfException Thrown when an internal error occurs.
   */
  void setStartEndMilliseconds(int startMilliseconds, int endMilliseconds) throws DfException;

}
