/*
 * Presents one package row of a workflow runtime query as a package report. It reads the name,
 * document ids and note details from repeating attributes of the row captured at construction.
 * Each index-based getter checks the index against the value count of its attribute and throws
 * DfException 518, with the index as text, when the index is out of range. The note creation date
 * is fetched from the repository through a session that is borrowed and then released.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class PackageRuntimeReport extends PackageReport
{
  /**
   * Row object returned by getTypedObject for the collection's current position at construction.
   * All getters here read from it.
   */
  protected IDfTypedObject     m_typedObj = null;

  ///////////////////////////////////////////////////////////////////////////
  // Constructor.
  ///////////////////////////////////////////////////////////////////////////

  protected PackageRuntimeReport(IDfCollection collection, IDfSessionManager sessMgr, String docbaseName, DocumentReport docReport)
                             throws DfException
  {
    super(sessMgr, docbaseName, docReport);
    m_typedObj = collection.getTypedObject();
  }

  ///////////////////////////////////////////////////////////////////////////
  // IPackageReport methods.
  ///////////////////////////////////////////////////////////////////////////

  public String getPackageName() throws DfException
  {
    return m_typedObj.getString("r_package_name");
  }

  public int getDocumentCount() throws DfException
  {
    return m_typedObj.getValueCount("r_component_id");
  }

  public IDfId getDocumentObjectId(int i) throws DfException
  {
    // Valid indices run from 0 to getDocumentCount()-1. For example, with 3 component ids, both -1
    // and 3 throw.
    if (i < 0 || i >= getDocumentCount())
      throw new DfException(518, String.valueOf(i));
    return m_typedObj.getRepeatingId("r_component_id", i);
  }

  public int getNoteCount() throws DfException
  {
    return m_typedObj.getValueCount("r_note_id");
  }

  public IDfId getNoteObjectId(int i) throws DfException
  {
    if (i < 0 || i >= getNoteCount())
      throw new DfException(518, String.valueOf(i));
    return m_typedObj.getRepeatingId("r_note_id", i);
  }

  public String getNoteWriter(int i) throws DfException
  {
    if (i < 0 || i >= getNoteCount())
      throw new DfException(518, String.valueOf(i));
    return m_typedObj.getRepeatingString("r_note_writer", i);
  }

  public IDfTime getNoteCreateDate(int i) throws DfException
  {
    IDfSession sess = null;
    IDfTime   date  = null;

    // The index is checked inside getNoteObjectId before a session is taken, so a bad index never
    // borrows a session.
    IDfId id = getNoteObjectId(i);
    sess = getSession();
    try
    {
      IDfSysObject obj = (IDfSysObject)sess.getObject(id);
      date = obj.getCreationDate();
    }
    finally
    {
      // Runs even when the fetch or the cast fails, so the borrowed session is always returned.
      releaseSession(sess);
      sess = null;
    }

    return date;
  }

  public boolean isNotePersistent(int i) throws DfException
  {
    int type = getNoteFlag(i);
    // Only flag values 1 and 3 count as persistent. A flag of 0 or 2, for example, returns false.
    return (type == 1 || type == 3);
  }

  public int getNoteFlag(int i) throws DfException
  {
    if (i < 0 || i >= getNoteCount())
      throw new DfException(518, String.valueOf(i));
    return m_typedObj.getRepeatingInt("r_note_flag", i);
  }
}
