package com.seldevia.services.dam.df;

import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

/**
 * This interface represents a single PowerPoint source slide
 */
public interface IPowerPointSourceSlide extends Serializable
{
  /**
   * Gets the object ID of the source document.
   * @return The object ID of the source document.
   */
  IDfId getSourceDocId();

  /**
   * Gets the index of the slide in the source document.
   * @return The source index
   */
  int getSourceIndex();

  /**
   * Gets the index of the slide in the new PowerPoint document.
   * @return The target index
   */
  int getTargetIndex();

  /**
   * Gets the format of the source rendition.
   * @return The format.
   */
  String getSourceRenditionFormat();

  /**
   * Gets the page of the source rendition.
   * @return The page of the source rendition
   */
  int getSourceRenditionPage();

  /**
   * Gets the page modifier for the source rendition.
   * @return The page modifier for the source rendition.
   */
  String getSourceRenditionPageModifier();
}
