/*
 * Declares internal topic operations: reading and incrementing a modification tag, mapping
 * comments to indexes and back, setting up an ACL with an optional save, exporting for full-text
 * indexing and copying listed comments to a target id.
 */
package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public abstract interface ITopicInternal
{
  public static final String DMC_TOPIC_ASPECT = "dmc_topic_aspect";

  public abstract void incrementModTag()
    throws DfException;

  public abstract int getModTag()
    throws DfException;

  /**
   * Paired with getCommentbyID(int), which goes from an index back to a comment id.
   */
  public abstract int getCommentIndex(IDfId commentId)
    throws DfException;

  /**
   * Takes the id as a String plus an extended flag, unlike the int-index overload that follows.
   */
  public abstract IDfId getCommentbyID(String commentId, boolean extended)
    throws DfException;

  public abstract IDfId getCommentbyID(int index)
    throws DfException;

  /**
   * Returns a long, whereas getCommentIndex returns an int for the same kind of argument.
   */
  public abstract long getExCommentIndex(IDfId commentId)
    throws DfException;

  /**
   * @deprecated Method canDestroy is deprecated
   */

  @Deprecated
  public abstract boolean canDestroy()
    throws DfException;

  public abstract IDfPersistentObject getUnreadObject()
    throws DfException;

  public abstract void initTopicAcl(IDfACL acl, boolean save)
    throws DfException;

  public abstract void customExportForIndexing(IDfFtExportContext context)
    throws DfException;

  public abstract void copyComments(IDfList comments, IDfId targetId)
    throws DfException;
}
