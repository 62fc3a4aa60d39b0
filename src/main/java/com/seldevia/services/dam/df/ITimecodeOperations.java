package com.seldevia.services.dam.df;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.dam.impl.TimeBasedStandard;

import java.io.Serializable;

/**
 * This interface provides methods for converting timecode objects between different standards, creating timecode objects for
 * a specific standard, adding, subtracting, dividing and sorting timecodes.
 */
public interface ITimecodeOperations extends Serializable {

  /**
   * Adds two timecodes.
   *
   * @param timecode the source timecode.
   * @param timecodeToAdd the timecode to be added.
   * @return the resulting timecode.
   * @throws DfException thrown when the result cannot be created.
   */
  ITimecode addTimecode(ITimecode timecode, ITimecode timecodeToAdd) throws DfException;

  /**
   * Converts the ITimecode to another standard, preserving the time of the original ITimecode.
   *
   * @param timecode source timecode.
   * @param standard The standard we want to convert the timecode to.
   * @return A newly created ITimecode object in the new standard.
   * @throws DfException thrown when the timecode passed in is invalid.
   */
  ITimecode convertTimecodeByTime(ITimecode timecode, TimeBasedStandard standard) throws DfException;

  /**
   * Converts the ITimecode to another standard, preserving the time of the original ITimecode.
   * @param timecode source timecode.
   * @param standard The standard we want to convert the timecode to.
   * @return A newly created ITimecode object in the new standard.
   * @throws DfException thrown when the timecode passed in is invalid.
   */
  ITimecode convertTimecodeByTime(ITimecode timecode,ITimeBasedStandard standard) throws DfException;

  /**
   * Converts the ITimecode to another standard, preserving the number of frames of the original ITimecode.
   * @param timecode Source timecode.
   * @param standard The standard to which we want to convert the timecode.
   * @return A newly created ITimecode object in the new standard.
   * @throws DfException Thrown when the timecode passed in is invalid.
   */
  ITimecode convertTimecodeByFrames(ITimecode timecode, TimeBasedStandard standard) throws DfException;

  /**
   * Converts the ITimecode to another standard, preserving the number of frames of the original ITimecode.
   * @param timecode source timecode.
   * @param standard The standard we want to convert the timecode to.
   * @return A newly created ITimecode object in the new standard.
   * @throws DfException thrown when the timecode passed in is invalid.
   */
  ITimecode convertTimecodeByFrames(ITimecode timecode,ITimeBasedStandard standard) throws DfException;

  /**
   * Creates an ITimecode from a string.
   * @param timecodeOrModifier String representation of the timecode.
   * @param tbs The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException thrown when the string is not recognised.
   */
  ITimecode createTimecodeFromString(String timecodeOrModifier, TimeBasedStandard tbs) throws DfException;

  /**
   * Creates an ITimecode from a string.
   * @param stringParameter String representation of the timecode.
   * @param standard The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException thrown when the string is not recognised.
   */
  ITimecode createTimecodeFromString(String stringParameter, ITimeBasedStandard standard) throws DfException;

  /**
   * Creates an ITimecode object from a number of frames.
   * @param n Number of frames.
   * @param tbs The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException When input values are invalid.
   */
  ITimecode createTimecodeFromFrames(long n, TimeBasedStandard tbs) throws DfException;

  /**
   * Creates an ITimecode object from a number of frames.
   * @param frames Number of frames.
   * @param standard The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException When input values are invalid.
   */
  ITimecode createTimecodeFromFrames(long frames, ITimeBasedStandard standard) throws DfException;

  /**
   * Creates an ITimecode object from milliseconds.
   * @param milliseconds the time in milliseconds.
   * @param tbs The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException When input values are invalid.
   */
  ITimecode createTimecodeFromTime(int milliseconds, TimeBasedStandard tbs) throws DfException;

  /**
   * Creates an ITimecode object from milliseconds.
   * @param milliseconds the time in milliseconds.
   * @param standard The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException when input values are invalid.
   */
  ITimecode createTimecodeFromTime(int milliseconds, ITimeBasedStandard standard) throws DfException;

  /**
   * Creates an ITimecode object from hours, minutes, seconds, and frames.
   * @param hours the hours value.
   * @param minutes the minutes value.
   * @param seconds the seconds value.
   * @param frames the frames value.
   * @param tbs The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException Object can't be created for the parameters specified.
   */
  ITimecode createTimecode(int hours, int minutes, int seconds, int frames, TimeBasedStandard tbs) throws DfException;

  /**
   * Creates an ITimecode object from hours, minutes, seconds, and frames.
   * @param hours the hours value.
   * @param minutes the minutes value.
   * @param seconds the seconds value.
   * @param frames the frames value.
   * @param standard The time-based standard.
   * @return A newly created ITimecode object.
   * @throws DfException Object can't be created for the parameters specified.
   */
  ITimecode createTimecode(int hours, int minutes, int seconds, int frames, ITimeBasedStandard standard) throws DfException;

  /**
   * Divides an ITimecode object by another ITimecode object and returns the double result.
   * @param dividend The timecode to be divided.
   * @param divisor The divisor timecode.
   * @return the dividend divided by the divisor.
   * @throws DfException Thrown when invalid parameters are supplied.
   */
  double divideTimecode(ITimecode dividend, ITimecode divisor) throws DfException;

  /**
   * Divides an ITimecode object by a time expressed in milliseconds, and returns the double result.
   * @param dividend The timecode to be divided.
   * @param divisor Divisor in milliseconds.
   * @return the dividend divided by the divisor.
   * @throws DfException Thrown when invalid parameters are supplied.
   */
  double divideTimecodeByTime(ITimecode dividend, int divisor) throws DfException;

  /**
   * Divides an ITimecode object by the specified number of frames, and returns the double result.
   * @param source The timecode to be divided.
   * @param frames The frames used as the divisor.
   * @return the timecode divided by the frames.
   * @throws DfException Thrown when invalid parameters are supplied.
   */
  double divideTimecodeByFrames(ITimecode source, int frames) throws DfException;

  /**
   * Subtracts one timecode from another.
   * @param timecode The source ITimecode.
   * @param timecodeToSubtract The timecode to be subtracted.
   * @return the resulting timecode.
   * @throws DfException thrown when the values can't be subtracted.
   */
  ITimecode subtractTimecode(ITimecode timecode, ITimecode timecodeToSubtract) throws DfException;

  /**
   * Sorts an IDfList object that contains timecode objects in units of frames.
   *
   * @param list A IDfList object that contains ITimecode objects to be sorted.
   * @param ascending whether to sort in ascending order.
   * @throws DfException thrown when the list cannot be sorted.
   */
  void sortByFrames(IDfList list, boolean ascending) throws DfException;

  /**
   * Sorts an IDfList object that contains ITimecode objects by time.
   *
   * @param list A IDfList object that contains ITimecode objects to be sorted.
   * @param ascending whether to sort in ascending order.
   * @throws DfException thrown when the list cannot be sorted.
   */
  void sortByTime(IDfList list, boolean ascending) throws DfException;
}
