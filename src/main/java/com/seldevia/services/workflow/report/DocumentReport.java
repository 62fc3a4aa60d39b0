package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.util.HashMap;
import java.util.Map;

/**
 * The name, type, content type and version labels of the documents a workflow report names, each
 * read once (any version) from the docbase the document's id belongs to.
 */
public class DocumentReport extends ReportObject
{
  /**
   * (ALL) reads any version of the object, not only the current one. %1 is replaced by the id.
   */
  private static final String s_queryDocument =
    "select r_object_id, object_name, r_object_type, a_content_type, r_version_label " +
    "from dm_sysobject (ALL) where r_object_id = '%1'";

  /** The docbase id of the workflow: documents with another one are read in their own docbase. */
  private final String m_docbaseId;
  /**
   * Rows read so far, keyed by the id string, so each document is queried only once per report.
   */
  private final Map m_documents = new HashMap();

  public DocumentReport(IDfSessionManager sessMgr, String docbaseName, String docbaseId)
  {
    super(sessMgr, docbaseName);
    m_docbaseId = docbaseId;
  }

  private IDfTypedObject getDocument(IDfId docId) throws DfException
  {
    IDfTypedObject doc = (IDfTypedObject)m_documents.get(docId.getId());
    if (doc == null)
    {
      // A document from the workflow's docbase passes no scope; one from another docbase is
      // queried in the scope its own id gives.
      String docbase = getDocbaseId(docId).equals(m_docbaseId) ? null : getDocbaseScope(docId);
      IDfCollection collection = runQuery(DfUtil.formatString(s_queryDocument, new String[] {docId.getId()}), docbase);
      try
      {
        // With no row this throws and nothing is cached, so a later call for the same id queries
        // again.
        if (!collection.next())
          throw new DfException("DM_DFC_E_BAD_VALUE", new String[] {docId.getId()});
        doc = collection.getTypedObject();
      }
      finally
      {
        // Closed even when the lookup throws.
        collection.close();
      }
      m_documents.put(docId.getId(), doc);
    }
    return doc;
  }

  public String getDocumentObjectName(IDfId docId) throws DfException
  {
    // A null id gives null without a query.
    return docId == null ? null : getDocument(docId).getString("object_name");
  }

  public String getDocumentObjectType(IDfId docId) throws DfException
  {
    return docId == null ? null : getDocument(docId).getString("r_object_type");
  }

  public String getDocumentContentType(IDfId docId) throws DfException
  {
    return docId == null ? null : getDocument(docId).getString("a_content_type");
  }

  /** The version labels, comma-separated. */
  public String getDocumentVersionLabels(IDfId docId) throws DfException
  {
    // For example, labels 1.0 and CURRENT give "1.0,CURRENT".
    return docId == null ? null : getDocument(docId).getAllRepeatingStrings("r_version_label", ",");
  }
}
