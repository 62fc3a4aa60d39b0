package com.seldevia.services.dam.df;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.impl.TimeBasedStandard;

import java.io.Serializable;

/**
 * This interface defines timecode information, which is a hierarchical time value made of hours, minutes,
 * seconds and frames.
 */
public interface ITimecode extends Serializable {

  /**
   * Returns the current timecode hour.
   *
   * @return An integer representing the hour value.
   */
  int getHours();

  /**
   * Sets the timecode hours field.
   *
   * @param hours the hours value.
   * @throws DfException thrown for an illegal hours value.
   */
  void setHours(int hours) throws DfException;

  /**
   * Sets the hours field of a timecode from a string.
   *
   * @param hoursString String value representing the hours.
   * @throws DfException Thrown when the string is not a valid hours value.
   */
  void setHoursFromString(String hoursString) throws DfException;

  /**
   * Returns the current minutes timecode field.
   *
   * @return An integer value representing minutes.
   */
  int getMinutes();

  /**
   * Sets the timecode minutes value.
   *
   * @param minutes the minutes value.
   * @throws DfException thrown for an illegal minutes value.
   */
  void setMinutes(int minutes) throws DfException;

  /**
   * Sets the minutes value of the timecode from a string.
   *
   * @param minutesString the string containing the field value.
   * @throws DfException Thrown when the string is not a valid minutes value.
   */
  void setMinutesFromString(String minutesString) throws DfException;

  /**
   * Returns the current seconds value.
   *
   * @return A value corresponding to seconds field.
   */
  int getSeconds();

  /**
   * Sets the seconds field of the time code.
   *
   * @param seconds An int value representing seconds.
   * @throws DfException Thrown for an illegal seconds value.
   */
  void setSeconds(int seconds) throws DfException;

  /**
   * Sets the seconds value of the timecode from a string.
   *
   * @param secondsString the string containing the field value.
   * @throws DfException Thrown when the string is not a valid seconds value.
   */
  void setSecondsFromString(String secondsString) throws DfException;

  /**
   * Returns the timecode frames value.
   *
   * @return Frames value.
   */
  int getFrames();

  /**
   * Sets the timecode frames field.
   *
   * @param frames the frames value.
   * @throws DfException Thrown for an illegal frames value.
   */
  void setFrames(int frames) throws DfException;

  /**
   * Sets the frames value of the timecode from a string.
   *
   * @param framesString the string containing the field value.
   * @throws DfException Thrown when the string is not a valid frames value.
   */
  void setFramesFromString(String framesString) throws DfException;

  /**
   * Returns the current timebase.
   *
   * @return the time based standard of the timecode.
   */
  TimeBasedStandard getTimeBase();

  /**
   * Returns the current timecode in string format.
   *
   * @return A string representation of the timecode.
   */
  String getTimeCodeString();

  /**
   * Sets the timecode hours, minutes, seconds and frames.
   *
   * @param hours   the hours value.
   * @param minutes the minutes value.
   * @param seconds the seconds value.
   * @param frames  the frames value.
   * @throws DfException thrown for illegal values.
   */
  void setTimeCode(int hours, int minutes, int seconds, int frames) throws DfException;

  /**
   * Sets the time code from a source string.
   *
   * @param timecodeString the timecode string.
   * @throws DfException thrown when the string is not a valid timecode.
   */
  void setTimeCodeFromString(String timecodeString) throws DfException;

  /**
   * Returns the timecode milliseconds value.
   *
   * @return a milliseconds value.
   */
  int getMilliseconds();

  /**
   * Sets the current milliseconds value.
   *
   * @param milliseconds the milliseconds value.
   * @throws DfException thrown for an illegal milliseconds value.
   */
  void setMilliseconds(int milliseconds) throws DfException;

  /**
   * Returns the frame number of the timecode in its own frame rate.
   *
   * @return returns the frame number.
   */
  long getFrameCount();

  /**
   * Compares this ITimecode's position with the position of the ITimecode supplied in argument.
   *
   * @param timecode The ITimecode object to be compared.
   * @return true if this ITimecode's position occurs before the ITimecode supplied as an argument.
   */
  boolean lessThan(ITimecode timecode) throws DfException;

  /**
   * Compares this ITimecode's position with the position of the ITimecode supplied in argument.
   *
   * @param timecode The ITimecode to be compared.
   * @return true if this ITimecode's position occurs after the ITimecode supplied as an argument.
   * @throws DfException Thrown when the timecodes cannot be compared.
   */
  boolean greaterThan(ITimecode timecode) throws DfException;

  /**
   * Compares this ITimecode's position with the position of the ITimecode supplied as an argument.
   *
   * @param timecode The ITimecode to be compared.
   * @return An integer representing the position of this ITimecode compared to the supplied one.
   */
  int compareTo(ITimecode timecode);

  /**
   * Compares this ITimecode with an object that must be an ITimecode.
   *
   * @param obj The Object to be compared.
   * @return An integer representing the position of this ITimecode compared to the supplied object.
   * @throws ClassCastException Thrown if the object cannot be compared as an ITimecode.
   */
  int compareTo(Object obj) throws ClassCastException;

  /**
   * Defines the equality for the ITimecode objects.
   *
   * @param obj The ITimecode to be compared.
   * @return true if the timecodes are equal.
   */
  boolean equals(ITimecode obj);
}
