/*
 * Declares one package attached to a workflow task. Its notes are read by index, with getNoteCount
 * giving how many there are. Its documents can be counted and read by index, or fetched as a
 * collection. It also reports its name, optional flag, required type, operation and required
 * labels. getStatus reports the package's state, and every method may throw DfException.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public abstract interface IWorkflowTaskAttachment
{
  /**
   * The status constants are distinct powers of two, so each one uses its own bit.
   */
  public static final int DF_WF_ATTACHMENT_FULL = 1;
  public static final int DF_WF_ATTACHMENT_ADDED = 2;
  public static final int DF_WF_ATTACHMENT_EMPTY = 4;

  public abstract int getNoteCount()
    throws DfException;

  public abstract IDfTime getNoteCreationDate(int index)
    throws DfException;

  public abstract int getNoteFlag(int index)
    throws DfException;

  public abstract IDfId getNoteId(int index)
    throws DfException;

  public abstract boolean getNotePersistence(int index)
    throws DfException;

  public abstract String getNoteText(int index)
    throws DfException;

  public abstract String getNoteWriter(int index)
    throws DfException;

  public abstract void removeNote(int index)
    throws DfException;

  public abstract boolean isNoteNew(int index)
    throws DfException;

  public abstract int addNote(String noteText, boolean persistent)
    throws DfException;

  public abstract int getStatus()
    throws DfException;

  /**
   * This is the only method that needs a session manager and a docbase name. getDocumentCount and
   * getDocumentId read documents by index without them.
   */
  public abstract IDfCollection getDocuments(IDfSessionManager smgr, String docbase)
    throws DfException;

  public abstract int getDocumentCount()
    throws DfException;

  public abstract IDfId getDocumentId(int index)
    throws DfException;

  public abstract void removeDocuments()
    throws DfException;

  public abstract void addDocuments(IDfList documentIds)
    throws DfException;

  public abstract String getPackageName()
    throws DfException;

  public abstract boolean isOptional()
    throws DfException;

  public abstract String getRequiredType()
    throws DfException;

  public abstract String getOperation()
    throws DfException;

  public abstract IDfList getRequiredLabel()
    throws DfException;
}
