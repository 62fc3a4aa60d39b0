package com.seldevia.services.dam.df;

import java.io.Serializable;

/**
 * This interface extends Serializable interface. It's a container describing the properties to be used while
 * formatting timeline info: the standard name, the frame rate, drop frame and the string format.
 */
public interface ITimeBasedStandard extends Serializable {


  /**
   * Sets the name of the standard.
   *
   * @param name the standard name.
   */
  void setName(String name);


  /**
   * Returns the current name of the standard.
   *
   * @return the standard name.
   */
  String getName();

  /**
   * Sets timebased standard's frame rate attribute.
   *
   * @param rate Frames Per Second.
   */
  void setFrameRate(double rate);

  /**
   * Returns the frame rate of the standard.
   * @return FrameRate value set.
   */
  double getFrameRate();

  /**
   * Returns whether the standard uses drop frame counting.
   * @return true if frames are dropped.
   */
  boolean isDropFrame();

  /**
   * Sets whether the standard uses drop frame counting.
   *
   * @param dropFrame true if frames are dropped.
   */
  void setDropFrame(boolean dropFrame);

  /**
   * Sets the presentation string format of the time code.
   *
   * @param format String representing the presentation format of a timecode.
   */
  void setStringFormat(String format);

  /**
   * Returns the current presentation string format.
   *
   * @return A string representing the presentation format of a timecode.
   */
  String getStringFormat();
}
