/*
 * Adds to a task a lazily loaded, cached list of the documents attached to it, which callers read
 * by index. The first index or count call triggers one query, but only when querying was enabled
 * at construction and the task type is 4. The query selects the package components matching the
 * task's router_id and task_number. The rows are kept in m_docInfos until reInit or fetch clears
 * the cache, so the next access queries again into the same list.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InboxItem extends Task implements IInboxItem {

  //////////// inner class /////////////

  protected static class DocInfo {
    /**
     * Holds one row of the attachment query; its fields are set only in the constructor and have
     * no setters.
     */
    private String m_type;
    private String m_contentType;
    private IDfId m_id;
    private String m_name;

    public DocInfo(IDfId id, String name, String type, String contentType) {
      this.m_id = id;
      this.m_name = name;
      this.m_type = type;
      this.m_contentType = contentType;
    }

    public String getType() {
      return m_type;
    }
    public String getContentType() {
      return m_contentType;
    }
    public IDfId getId() {
      return m_id;
    }
    public String getName() {
      return m_name;
    }
  }

  //////////// instance data /////////////

  final boolean m_bQueryDocInfo;

  /**
   * Stays null until the first query. After that the same list object is cleared and refilled on
   * each reload instead of being replaced.
   */
  private List m_docInfos = null;
  /**
   * Initialized means a load was attempted, and valid means the query actually ran. When querying
   * is disabled or the type is not 4, initialized becomes true while valid stays false, so the
   * count is 0 and every index getter throws.
   */
  private boolean m_bDocInfoInitialized = false;
  boolean m_bDocInfoValid = false;

  //////////// constructors /////////////

  protected InboxItem(IDfTypedObject inboxType, IDfSessionManager smgr, String docbaseName) throws DfException {
    // Passes false for querying, so items built this way always report a document count of 0.
    this(inboxType, smgr, docbaseName, null, false);
  }

  protected InboxItem(IDfTypedObject inboxType, IDfSessionManager smgr, String docbaseName,
                      boolean bQueryDocInfo) throws DfException {

    this(inboxType, smgr, docbaseName, null, bQueryDocInfo);
  }

  protected InboxItem(IDfTypedObject inboxType, IDfSessionManager smgr, String docbaseName,
                      Map attrValueMap, boolean bQueryDocInfo) throws DfException {

    super(inboxType, smgr, docbaseName, attrValueMap);
    m_bQueryDocInfo = bQueryDocInfo;
  }

  //////////// public methods /////////////

  public int getDocumentCount() throws DfException {
    int count = 0;
    if (initDocumentInfo()) {
      // Only reached after a successful query, so m_docInfos is non-null here.
      count = m_docInfos.size();
    }
    return count;
  }

  public String getDocumentContentType(int index) throws DfException {
    // Throws DfException when no attachment data exists; an out-of-range index fails inside
    // List.get.
    return getDocumentInfo(index).getContentType();
  }

  public IDfId getDocumentObjectId(int index) throws DfException {
    return getDocumentInfo(index).getId();
  }

  public String getDocumentObjectName(int index) throws DfException {
    return getDocumentInfo(index).getName();
  }

  public String getDocumentObjectType(int index) throws DfException {
    return getDocumentInfo(index).getType();
  }

  //////////// protected methods /////////////

  protected void reInit() {
    super.reInit();
    // Runs after the base reset so the cached attachments are dropped along with the task state,
    // and the next access queries again.
    reInit0();
  }

  protected void fetch() throws DfException {
    super.fetch();
    reInit0();
  }

  //////////// private methods /////////////

  private void reInit0() {
    if (m_docInfos != null) {
      // Clearing instead of nulling keeps the list so that queryDocumentInfo appends into it;
      // without the clear, a reload would duplicate every row.
      m_docInfos.clear();
    }
    m_bDocInfoInitialized = false;
    m_bDocInfoValid = false;
  }

  private boolean initDocumentInfo() throws DfException {
    if (!m_bDocInfoInitialized) {
      // attachment information is only queried for inbox item tasks (type 4)
      if (m_bQueryDocInfo && getType() == 4) {
        // The router_id value is passed as packageId, which the query matches against
        // r_workflow_id.
        m_docInfos = queryDocumentInfo(super.getString("router_id"), super.getInt("task_number"), m_docInfos);
        m_bDocInfoValid = true;
      }
      m_bDocInfoInitialized = true;
    }
    return m_bDocInfoValid;
  }

  private DocInfo getDocumentInfo(int index) throws DfException {
    if (!initDocumentInfo()) {
      throw new DfException(255,
              "{attachment information for this object does not exist}");
    }

    // The raw List holds only DocInfo objects, added in queryDocumentInfo.
    return (DocInfo) m_docInfos.get(index);
  }

  protected List queryDocumentInfo(String packageId, int taskNum, List docInfos) throws DfException {
    List result = null;
    IDfSession session = null;
    try {
      session = getSessionManager().getSession(getDocbaseName());

      // On the first load a new list is created; later loads append to the list passed in.
      if (docInfos == null) {
        docInfos = new ArrayList(3);
      }

      StringBuffer query = new StringBuffer(230);

      // Selects the sysobjects whose ids appear as r_component_id in dmi_package rows for this
      // workflow id and activity sequence number, ordered by object_name, so index 0 is the name
      // that sorts first.
      query.append("SELECT object_name,r_object_id,r_object_type,a_content_type").
              append(" FROM dm_sysobject (ALL)").
              append(" WHERE r_object_id IN ").append("(SELECT r_component_id FROM dmi_package").
              append(" WHERE ").append("r_workflow_id='").append(packageId).append('\'').
              append(" AND ").append("r_act_seqno=").append(Integer.toString(taskNum)).
              append(") ").
              append("ORDER BY object_name");

      DfQuery dfQuery = new DfQuery();
      dfQuery.setDQL(query.toString());
      IDfCollection coll = null;
      try {
        coll = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
        while (coll.next()) {
          docInfos.add(new DocInfo(coll.getId("r_object_id"),
                                   coll.getString("object_name"),
                                   coll.getString("r_object_type"),
                                   coll.getString("a_content_type")
                                   ));
        }
      } finally {
        if (coll != null) {
          // A close failure is ignored so the session release in the outer finally still runs and
          // an earlier query exception is not replaced.
          try { coll.close(); } catch (DfException ex) { }
        }
      }
      // Set only once all rows are read; any exception propagates before the method returns.
      result = docInfos;
    } finally {
      if (session != null) {
        getSessionManager().release(session);
      }
    }
    return result;
  }
}
