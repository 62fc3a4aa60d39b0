/*
 * Defines a workflow task's attachment: notes addressed by index, the documents of one package
 * together with its requirements (type, operation, labels, whether it is optional or visible), an
 * optional form template, and a skill level. Document access takes a session manager, so
 * implementations read through the caller's sessions.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

public interface IWorkflowTaskAttachment
{
  /**
   * The three values are the distinct powers of two 1, 2 and 4, so they can be combined as bit
   * flags.
   */
  int DF_WF_ATTACHMENT_FULL = 1;
  int DF_WF_ATTACHMENT_ADDED = 2;
  int DF_WF_ATTACHMENT_EMPTY = 4;
  
  int getNoteCount()
  throws DfException;

  IDfTime getNoteCreationDate(int i)
  throws DfException;

  int getNoteFlag(int i)
  throws DfException;

  IDfId getNoteId(int i)
  throws DfException;

  boolean getNotePersistence(int i)
  throws DfException;

  String getNoteText(int i)
  throws DfException;

  String getNoteWriter(int i)
  throws DfException;

  void removeNote(int i)
  throws DfException;

  boolean isNoteNew(int i)
  throws DfException;

  /**
   * Takes the note text and a flag and returns an int.
   */
  int addNote(String s, boolean flag)
  throws DfException;

  int getStatus()
  throws DfException;

  /**
   * Returns a live collection; getDocumentsEx returns the same kind of result as an IDfList.
   */
  IDfCollection getDocuments(IDfSessionManager sMgr, String as )
  throws DfException;

  IDfList getDocumentsEx(IDfSessionManager sMgr, String as)
  throws DfException;

  /**
   * Needs the repository id as well as the index to fetch a single document.
   */
  IDfTypedObject getDocument(IDfSessionManager sMgr, String repID, int i)
  throws DfException;

  int getDocumentCount()
  throws DfException;

  IDfId getDocumentId(int i)
  throws DfException;

  void removeDocuments()
  throws DfException;

  void addDocuments(IDfList list)
  throws DfException;

  String getPackageName()
  throws DfException;

  boolean isOptional()
  throws DfException;

  boolean isVisible()
  throws DfException;

  String getRequiredType()
  throws DfException;

  String getOperation()
  throws DfException;

  IDfList getRequiredLabel()
  throws DfException;

  /**
   * The form template getters below go with this flag.
   */
  boolean isFormTemplateDefined()
  throws DfException;

  IDfId getFormTemplateId()
  throws DfException;

  String getFormTemplateName()
  throws DfException;

  boolean isFormForProperties()
  throws DfException;

  void setSkillLevel(int i)
  throws DfException;

  int getSkillLevel()
  throws DfException;
}
