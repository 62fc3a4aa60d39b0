package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.WfUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InboxItem extends Task implements IInboxItem
{

	public InboxItem(IDfTypedObject task, IDfSessionManager sessionManager,
			String persistentIdAttrName) throws DfException {

		this(task, sessionManager, persistentIdAttrName, null, false);
	}

	public InboxItem(IDfTypedObject task, IDfSessionManager sessionManager,
			String persistentIdAttrName, boolean queryDocInfo)
			throws DfException {

		this(task, sessionManager, persistentIdAttrName, null, queryDocInfo);
	}

	public InboxItem(IDfTypedObject task, IDfSessionManager sessionManager,
			String persistentIdAttrName, Map cache, boolean queryDocInfo)
			throws DfException {

		super(task, sessionManager, persistentIdAttrName, cache);
		m_bQueryDocInfo = queryDocInfo;
	}

	/** attachment info for package */
	static protected class DocInfo {
		public DocInfo(IDfId id, String name, String type, String contentType) {
			m_id = id;
			m_name = name;
			m_type = type;
			m_contentType = contentType;
		}

		/** Document object type */
		public String getType() {
			return m_type;
		}

		/** Document object content type */
		public String getContentType() {
			return m_contentType;
		}

		/** Document object id */
		public IDfId getId() {
			return m_id;
		}

		/** Document object name */
		public String getName() {
			return m_name;
		}

		// cached values
		private String m_contentType;
		private IDfId m_id;
		private String m_name;
		private String m_type;
	}

	/** Get number of attachments in task. */
	public int getDocumentCount() throws DfException {
		int num = 0;
		if (initDocumentInfo())
			num = m_docInfos.size();
		return num;
	}

	/** returns package content type */
	public String getDocumentContentType(int packageIndex) throws DfException {
		return getDocumentInfo(packageIndex).getContentType();
	}

	/** returns the object id of the attachment */
	public IDfId getDocumentObjectId(int packageIndex) throws DfException {
		return getDocumentInfo(packageIndex).getId();
	}

	/** returns attachment object name */
	public String getDocumentObjectName(int packageIndex) throws DfException {
		return getDocumentInfo(packageIndex).getName();
	}

	/** returns attachment object type */
	public String getDocumentObjectType(int packageIndex) throws DfException {
		return getDocumentInfo(packageIndex).getType();
	}

	/**
	 * (INTERNAL) Reinitializes the base class and resets the cached document
	 * information.
	 */
	protected void reInit() {
		super.reInit();
		reInit0();
	}

	/**
	 * (INTERNAL) Fetches the object through the base class and resets the
	 * cached document information.
	 */
	protected void fetch() throws DfException {
		super.fetch();
		reInit0();
	}

	/** Reset the cached document information. */
	private void reInit0() {
		// reinitialize cache for this object
		if (m_docInfos != null)
			m_docInfos.clear();
		m_bDocInfoInitialized = false;
		m_bDocInfoValid = false;
	}

	/** Query for the document info if necessary. */
	private boolean initDocumentInfo() throws DfException {
		if (!m_bDocInfoInitialized) {
			// doc info is only queried for tasks of type 4
			if (m_bQueryDocInfo && getType() == 4) {
				m_docInfos = queryDocumentInfo(super.getString("router_id"),
						super.getInt("task_number"), m_docInfos);
				m_bDocInfoValid = true;
			}
			m_bDocInfoInitialized = true;
		}
		return m_bDocInfoValid;
	}

	/** Returns doc info or throws if doc info not initialized. */
	private DocInfo getDocumentInfo(int docNum) throws DfException {
		if (!initDocumentInfo()) {
			String[] args = {
				"{attachment information for this object does not exist}"
			};
			throw new DfException("DM_DFC_E_UNDEFINED", args);
		} else {
			return (DocInfo) m_docInfos.get(docNum);
		}
	}

	/** Queries the document info of the attachments and appends it to the given list. */
	protected List queryDocumentInfo(String performerId, int seqNo,
			List docInfos) throws DfException {
		IDfSession session = null;

		try {
			// session is held only for the duration of this method
			session = getSessionManager().getSession(getDocbaseName());

			if (docInfos == null) {
				docInfos = new ArrayList(3);
			}

			// get r_component_ids of the attachments to the task
			Vector v = getComponentIdVector(getDocumentInfoQuery(
					performerId, seqNo));
			IDfList k = WfUtil.queryDocumentInfo(getSessionManager(),
					this.getDocbaseName(), v,
					"object_name,r_object_id,r_object_type,a_content_type");

			for (int j = 0, icnt = k.getCount(); j < icnt; j++) {
				IDfTypedObject obj = (IDfTypedObject) k.get(j);
				docInfos.add(new DocInfo(
						obj.getId("r_object_id"),
						obj.getString("object_name"),
						obj.getString("r_object_type"),
						obj
								.getString("a_content_type")));
			}
		} finally {
			if (session != null)
				getSessionManager().release(session);
		}

		return docInfos;
	}

	/** Construct the content query to be used. */
	String getDocumentInfoQuery(String performerId, int seqNo) {
		StringBuffer qual = new StringBuffer(256);
		qual.append("SELECT r_component_id FROM ");
		qual.append("dmi_package");
		qual.append(" where ");
		qual.append("r_workflow_id");
		qual.append(" = '");
		// escape single quotes so the value stays inside the DQL literal
		qual.append(String.valueOf(performerId).replace("'", "''"));
		qual.append("' AND ");
		qual.append("ANY r_component_id != ' '");
		qual.append(" AND ");
		qual.append("r_act_seqno=");
		qual.append(Integer.toString(seqNo)); // convert to String before append
		return qual.toString();
	}

	/**
	 * Create a vector of parameters based on the component ids from a query
	 * result.
	 */
	Vector getComponentIdVector(String dql) throws DfException {
		IDfCollection componentIdCollection = null;
		Vector componentIds = new Vector();
		componentIdCollection = WfUtil.runQuery(getSessionManager(),
				getDocbaseName(), this.getDocbaseName(), dql);

		try {
			while (componentIdCollection.next()) {
				IDfId id = componentIdCollection.getId("r_component_id");
				if (id != null && !id.isNull()) {
					componentIds.addElement(id);
				}
			}
		} finally {
			WfUtil.closeCollection(componentIdCollection);
		}

		return componentIds;
	}

	// cached information
	private List m_docInfos = null;
	private boolean m_bDocInfoInitialized = false;
	boolean m_bDocInfoValid = false;

	// indicate if a query for the Document info should be fired off.
	protected final boolean m_bQueryDocInfo;
}
