/*
 * Declares access to the performer choice for one target activity: its name, index, performer
 * type, candidate groups and category can be read, and a performer list can be set with
 * assignPerformers and read back with getAssignedPerformers.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public abstract interface IPerformerAssignment
{
  /**
   * Category values for getPerformerCategory: choose among users, groups, or either.
   */
  public static final int PERFORMER_CATEGORY_USER = 0;
  public static final int PERFORMER_CATEGORY_GROUP = 1;
  public static final int PERFORMER_CATEGORY_USER_OR_GROUP = 2;

  public abstract int getPerformerType()
    throws DfException;

  public abstract String getTargetActivityName()
    throws DfException;

  public abstract int getTargetActivityIndex()
    throws DfException;

  public abstract IDfList getPerformerGroups()
    throws DfException;

  public abstract void assignPerformers(IDfList performers)
    throws DfException;

  public abstract boolean canAssignMultiplePerformers()
    throws DfException;

  public abstract IDfList getAssignedPerformers()
    throws DfException;

  public abstract int getPerformerCategory()
    throws DfException;
}
