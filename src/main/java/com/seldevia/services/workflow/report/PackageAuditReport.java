package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

/**
 * A package of a finished task, put together from the audit trail: the documents added and removed
 * and the notes written up to the task.
 */
public class PackageAuditReport extends PackageReport
{
  private final String m_packageName;
  /**
   * Ordered as added, each id at most once.
   */
  private final Vector m_docIds = new Vector();
  /** The notes, each {note id, writer, creation date, persistent flag}. */
  private final Vector m_notes = new Vector();

  /**
   * The package's label, operation and type are those of the activity's package definition; the
   * report reads only its name.
   */
  public PackageAuditReport(String name, String label, String operation, String type,
                            IDfSessionManager sessMgr, String docbaseName, DocumentReport docReport)
  {
    super(sessMgr, docbaseName, docReport);
    m_packageName = name;
  }

  public void addDocument(IDfId docId)
  {
    // An id already present is not added again, so the count stays one per document.
    if (!m_docIds.contains(docId))
      m_docIds.addElement(docId);
  }

  public void removeDocument(IDfId docId)
  {
    // Ids are held at most once, so this removes the only entry; an absent id is ignored.
    m_docIds.removeElement(docId);
  }

  public void addNote(IDfId noteId, String writer, IDfTime creationDate, boolean persistent)
  {
    // The order here must match the indexes the note getters below read.
    m_notes.addElement(new Object[] {noteId, writer, creationDate, Boolean.valueOf(persistent)});
  }

  public String getPackageName() throws DfException
  {
    return m_packageName;
  }

  public int getDocumentCount() throws DfException
  {
    return m_docIds.size();
  }

  public IDfId getDocumentObjectId(int i) throws DfException
  {
    // An index outside 0 to count - 1 throws a DfException carrying the index.
    if (i < 0 || i >= getDocumentCount())
      throw new DfException(518, String.valueOf(i));
    return (IDfId)m_docIds.elementAt(i);
  }

  public int getNoteCount() throws DfException
  {
    return m_notes.size();
  }

  /**
   * Checks the index against the note count before the array is read.
   */
  private Object[] getNote(int i) throws DfException
  {
    if (i < 0 || i >= getNoteCount())
      throw new DfException(518, String.valueOf(i));
    return (Object[])m_notes.elementAt(i);
  }

  public IDfId getNoteObjectId(int i) throws DfException
  {
    return (IDfId)getNote(i)[0];
  }

  public String getNoteWriter(int i) throws DfException
  {
    return (String)getNote(i)[1];
  }

  public IDfTime getNoteCreateDate(int i) throws DfException
  {
    return (IDfTime)getNote(i)[2];
  }

  public boolean isNotePersistent(int i) throws DfException
  {
    return ((Boolean)getNote(i)[3]).booleanValue();
  }

  /** 1 for a persistent note, 0 for another, as the runtime package's r_note_flag. */
  public int getNoteFlag(int i) throws DfException
  {
    // For example, a persistent note gives 1.
    return isNotePersistent(i) ? 1 : 0;
  }
}
