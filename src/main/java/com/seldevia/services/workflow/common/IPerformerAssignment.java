/*
 * Describes how performers are assigned to a target activity, identified by name and index, and
 * reads back the performers already assigned. The category constants are the values
 * getPerformerCategory can return.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IPerformerAssignment
{

  /**
   * The four categories are numbered 0 to 3.
   */
  int PERFORMER_CATEGORY_USER = 0;
  int PERFORMER_CATEGORY_GROUP = 1;
  int PERFORMER_CATEGORY_USER_OR_GROUP = 2;
  int PERFORMER_CATEGORY_WORKQUEUE = 3;

  public abstract int getPerformerType()
  throws DfException;

  /**
   *
   * @return the name of the target activity.
   */
  public abstract String getTargetActivityName()
  throws DfException;

  public abstract int getTargetActivityIndex()
  throws DfException;

  public abstract IDfList getPerformerGroups()
  throws DfException;

  public abstract boolean canAssignMultiplePerformers()
  throws DfException;

  public abstract int getPerformerCategory()
  throws DfException;

  /**
   * Performers are passed as an IDfList; canAssignMultiplePerformers reports whether more than one
   * entry is allowed.
   */
  public abstract void assignPerformers(IDfList ids)
  throws DfException;

  /**
   * @return A list of assigned performers.
   */
  public abstract IDfList getAssignedPerformers()
  throws DfException;
}
