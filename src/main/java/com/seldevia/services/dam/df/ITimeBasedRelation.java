package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfRelation;

import java.io.Serializable;

/**
 * This interface represents the time-based relation between an item and its parent. The predefined relation names are
 * RELATION_SOURCE, RELATION_USE and RELATION_COPY.
 */


public interface ITimeBasedRelation extends IDfRelation, ITimeBased, Serializable {
  /**
   * The source relation name.
   */
  final String RELATION_SOURCE = "tb_source";
  /**
   * The use relation name.
   */
  final String RELATION_USE = "tb_use";
  /**
   * The copy relation name.
   */
  final String RELATION_COPY = "tb_copy";

}
