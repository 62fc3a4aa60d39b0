package com.seldevia.services.workflow.inbox;

import com.seldevia.bpm.utils.TypeInfo;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPackage;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;
import com.emc.documentum.bpm.infra.cache.extension.CacheManagerFactory;
import com.emc.documentum.bpm.infra.cache.extension.ClientContext;
import com.emc.documentum.bpm.infra.cache.extension.ICacheValue;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wraps one package of a workflow task. Status 4 means there is no package object, only the name
 * and type taken from the activity; note and document accessors reject that status, and
 * addDocuments accepts only that status. Status 1 and 2 always hold a fetched package object. The
 * labels and the visible/optional flags are read once from the activity at construction and are
 * not re-read when the status changes later.
 */
public class WorkflowTaskAttachment implements IWorkflowTaskAttachment {

    // Query format string.
    private final String QUERY_CURRENT_COMPONENT_USING_CHRON_ID = "SELECT {0} FROM {1} WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM {1} (ALL) WHERE r_object_id = ''{2}'')";
    private final String QUERY_OPTIONAL_COMPONENT = "SELECT {0} FROM {1} (ALL) WHERE r_object_id = ''{2}''";
    private final String QUERY_LWSO_COMPONENT = "SELECT {0} FROM {1} WHERE r_object_id = ''{2}'' and i_sharing_parent <> r_object_id";
    private final String QUERY_CURRENT_COMPONENT = "SELECT {0} FROM {1} WHERE i_chronicle_id = ''{2}''";
    private final String QUERY_VERSION_COMPONENT = "SELECT {0} FROM {1} (ALL) WHERE i_chronicle_id = ''{2}'' AND ANY r_version_label = ''{3}''";
    /**
     * Ignores the {1} type argument and always queries dm_sysobject. It is used when the package
     * lacks r_component_chron_id.
     */
    private final String QUERY_DOCBASE4X_COMPONENT = "SELECT {0} FROM dm_sysobject (ALL) WHERE r_object_id = ''{2}''";
    private final String DOCBASE_TYPE_INFO_CACHE = "BPMDocbaseTypeInfoCache";

    /**
     * Replaces r_content_size for lightweight types, so the column still exists in the row but
     * always reads 0.
     */
    private final String m_pseudoContentSizeAttr = "0 as r_content_size";
    private final String m_contentSizeAttr = "r_content_size";
    // Data members
    private WorkflowTask m_wfTaskObj;
    private IDfPackage m_packageObj;
    private String m_pkgName;
    private String m_pkgType;
    private List m_pkgLabels = new LinkedList();
    private int m_iStatus;
    private boolean m_pkgFlagOptional = false;
    private boolean m_pkgFlagVisible = true;

    /**
     * All constructors funnel here. The order matters: the name must be set before isManufactured
     * runs its query, and the status must be set before initLabelsFromActivity, which picks port
     * types from it. The labels must be loaded before the final isOptional check.
     */
    private WorkflowTaskAttachment(WorkflowTask wfTaskObj, IDfId packageId, String pkgName, String pkgType) throws DfException {

        if (wfTaskObj == null) {
            // Thrown before any field is set, so a null task never yields a half-built attachment.
            throw new NullPointerException();
        }

        m_wfTaskObj = wfTaskObj;
        IDfPackage pkgObj = null;

        // Either the package id or pkgName/pkgType must be specified.
        // If packageId is null, then pkgName and pkgType must represent a required
        // package type.
        if (packageId == null) {
            m_pkgName = pkgName;
            m_pkgType = pkgType;
            m_iStatus = 4;
        } else {
            setPackage(packageId);

            pkgObj = getPackage();
            m_pkgName = pkgObj.getString("r_package_name");
            m_pkgType = pkgObj.getString("r_package_type");

            // Even if the package has an id, it may represent a 'pkg_name'
            // that has not been materialized using 'add_package'.
            if (isManufactured(wfTaskObj, pkgObj)) {
                m_iStatus = 2;
            } else {
                m_iStatus = 1;
            }
        }

        // Initialize labels from activity template to make sure that all labels
        // are available.
        initLabelsFromActivity();

        // pkgObj is non-null here, because status 1 is only set in the branch that loads the
        // package. An existing package with no components that is required and not at an end
        // activity is treated as status 2.
        if (getStatus() == 1 && pkgObj.getComponentIdCount() == 0 && !isOptional() && !m_wfTaskObj.isEndActivity()) {

            m_iStatus = 2;
        }
    }

    // Returns 'true' if the package/pkgName with the specified ID is manufactured;
    // To distinguish between a EXISTING and MANUFACTURED package,
    // we execute a query against the dm_portinfo table and
    // see if the package in question is defined as an output package for
    // the activity.
    private boolean isManufactured(WorkflowTask wfTaskObj, IDfPackage pkgObj) throws DfException {

        String wfActivityObjId = wfTaskObj.getActivityId().getId();
        String pkgPortName = DfUtil.escapeQuotedString(pkgObj.getPortName());

        // Escape quotes in the package name before using it in the query.
        String pkgName = DfUtil.escapeQuotedString(this.getPackageName());

        // The port name and package name are quote-escaped. The activity id is inserted as it is.
        String dql = "SELECT r_object_id FROM dm_portinfo WHERE r_object_id='" + wfActivityObjId + "' AND r_port_name='" + pkgPortName
                + "' AND r_package_name = '" + pkgName + "' AND r_port_type = 'OUTPUT'";

        IDfCollection dfCollection = null;
        try {
            dfCollection = WfUtil.runQuery(this.getSessionManager(), this.getDocbaseName(), dql);
            if (!dfCollection.next()) {
                return false;
            }
            return true;
        } finally {
            // Runs on both the true and the false return, so the collection is never left open.
            WfUtil.closeCollection(dfCollection);
        }
    }

    /**
     * Constructor.
     * <p>
     * 
     * @param wfTaskObj
     *            The task object instance that created this attachment
     *            object.
     * @param pkgName
     *            The variable package name.
     * @param pkgType
     *            The required type for this attachment. Objects that will be
     *            added to this attachment must have this type or a subtype
     *            of this type.
     * @exception DfException
     *                a general exception occured.
     */
    public WorkflowTaskAttachment(WorkflowTask wfTaskObj, String pkgName, String pkgType) throws DfException {
        this(wfTaskObj, null, pkgName, pkgType);
    }

    /**
     * Constructor.
     * <p>
     * 
     * @param wfTaskObj
     *            The task object instance that created this attachment
     *            object.
     * @param packageId
     *            The id of the existing package.
     * @exception DfException
     *                a general exception occured.
     */
    public WorkflowTaskAttachment(WorkflowTask wfTaskObj, IDfId packageId) throws DfException {
        this(wfTaskObj, packageId, null, null);
    }

    /**
     * Rebuilds a comma list, swapping a token exactly equal to r_content_size for the pseudo
     * column. Tokens are not trimmed, so " r_content_size" with a leading space stays unchanged.
     * Empty tokens vanish: "a,,r_content_size" gives "a,0 as r_content_size".
     */
    private String getAttrList(String attrs) {
        StringBuffer attrList = new StringBuffer();
        StringTokenizer st = new StringTokenizer(attrs, ",");
        int i = 1;
        int count = st.countTokens();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(m_contentSizeAttr)) {
                attrList.append(m_pseudoContentSizeAttr);
            } else {
                attrList.append(token);
            }

            // Adds a separator after every token except the last, so no trailing comma is
            // produced.
            if (i < count) {
                attrList.append(",");
            }
            i++;
        }

        return attrList.toString();
    }

    /**
     * Returns false without querying unless the client supports lightweight objects and the type
     * is one. When a sharing row is found, it is appended to docs and true is returned, and
     * getDocument then returns null.
     */
    private boolean isUnMaterializedLWSO(IDfSessionManager sessionMgr, String docbaseName, String lwsoId, String lwsoType, IDfList docs, String attrs)
            throws DfException {
        IDfCollection dfc = null;
        try {
            if (!WfUtil.isClientLWSupported()) {
                return false;
            }
            if (lwsoType == null || !isLWSOType(sessionMgr, docbaseName, lwsoType)) {
                return false;
            }

            String lwsoDoc = MessageFormat.format(QUERY_LWSO_COMPONENT, getAttrList(attrs), lwsoType, lwsoId);
            dfc = WfUtil.runQuery(sessionMgr, docbaseName, lwsoDoc);
            if (dfc.next()) {
                docs.append(dfc.getTypedObject());
                return true;
            } else {
                return false;
            }
        } finally {
            WfUtil.closeCollection(dfc);
        }
    }

    private boolean isLWSOType(IDfSessionManager sessionMgr, String docbaseName, String lwObjType) throws DfException {
        if (WfUtil.isBPMCacheSupported()) {
            ClientContext.setDocbaseInfo(sessionMgr, docbaseName);
            Boolean isLwsoObj = (Boolean) ((ICacheValue) CacheManagerFactory.getCacheManager().getCache(DOCBASE_TYPE_INFO_CACHE)
                    .getNonSerializedValue(lwObjType)).getObject();
            // A missing or null cache entry counts as not lightweight.
            return (isLwsoObj != null && isLwsoObj.booleanValue());
        }
        return TypeInfo.isLWSOType(sessionMgr, docbaseName, lwObjType);
    }

    /**
     * Returns the status of this attachment.
     * The status can be one of the following:
     * EXISTING - a variable package.
     * MANUFACTURED - a variable package that does not currently
     * exist ('add_package' has not been executed for
     * this package).
     * REQUIRED - a required package type based upon an activity's
     * definition.
     * 
     * @return an int that represents one of the above three statuses.
     */
    public int getStatus() {
        return m_iStatus;
    }

    /**
     * Returns the required type for this attachment. If this attachment
     * represents more than one type, then the minimum required type
     * is returned. All documents added to this attachment will be checked
     * against this required type.
     */
    public String getRequiredType() {
        return m_pkgType;
    }

    /**
     * Returns a list of labels that are required by this attachment.
     * The returned list indicates what document versions are needed
     * for the documents in this attachment. It is up to the client/user
     * of this attachment API to use this list to determine which
     * document versions are appropriate for this attachment's documents.
     * Valid labels are 'CURRENT' and any specified version label.
     */
    public IDfList getRequiredLabel() throws DfException {
        // Returns a new list in the order the labels were first added. Callers modifying it do not
        // change the attachment.
        int sz = m_pkgLabels.size();
        IDfList list = DfcUtil.getList(2, sz);

        for (int i = 0; i < sz; i++) {
            list.appendString((String) m_pkgLabels.get(i));
        }

        return list;
    }

    /**
     * Determines if this attachment has a form template.
     * The result is based on the form template id returned by the task
     * for this package.
     * This API allows the user to quickly determine
     * if any documents in this attachment can be displayed in
     * a form.
     */
    public boolean isFormTemplateDefined() throws DfException {
        // Obtain the template id and check if null.
        return (m_wfTaskObj.getFormTemplateId(getPackageName()) != null);
    }

    public IDfId getFormTemplateId() throws DfException {
        // Obtain the template id.
        return m_wfTaskObj.getFormTemplateId(getPackageName());
    }

    public String getFormTemplateName() throws DfException {
        // Obtain the template name.
        return m_wfTaskObj.getFormTemplateName(getPackageName());
    }

    public boolean isFormForProperties() throws DfException {
        // Check whether the form is used for properties.
        return m_wfTaskObj.isFormForProperties(getPackageName());
    }

    /**
     * An error whose message contains "does not exist" yields 0 rather than an exception; any
     * other DfException propagates. addDocuments relies on this, because it asks for the level
     * before the package exists.
     */
    public int getSkillLevel() throws DfException {
        int level = -1;

        // Catch and check for specific exception message, if package
        // does not exist, an error is generated. If that
        // specific error is found, return '0' skill level.
        IDfSession session = null;
        try {
            session = this.getSessionManager().getSession(this.getDocbaseName());
            IDfWorkflow wfObj = (IDfWorkflow) session.getObject(this.getWorkitem().getWorkflowId());
            level = wfObj.getPackageSkillLevel(this.getPackageName());
        } catch (DfException dfe) {
            if (dfe.getMessage().indexOf("does not exist") >= 0) {
                level = 0;
            } else {
                throw dfe;
            }
        } finally {
            // Releases the session on success, on the 0 fallback and on rethrow alike.
            if (session != null)
                this.getSessionManager().release(session);
        }

        return level;
    }

    public void setSkillLevel(int skillLevel) throws DfException {
        // Set the skill level for the attachment.
        this.getWorkitem().setPackageSkillLevel(this.getPackageName(), skillLevel);
        return;
    }

    /**
     * Returns the flag of the note at the specified index in the package.
     * 
     * @param index
     *            the index of the note.
     * @return the note flag.
     */
    public int getNoteFlag(int index) throws DfException {
        // Return the note flag.
        assertNotEmpty();
        return getPackage().getRepeatingInt("r_note_flag", index);
    }

    /**
     * Return the package name.
     * 
     * @return the name.
     */
    public String getPackageName() throws DfException {
        // Returns the Name of the Variable Workflow Package.
        return m_pkgName;
    }

    /**
     * Adds a note to this package and returns the index of the newly added note.
     * <p>
     * 
     * @param noteString
     *            The text of the note.
     * @param persistentFlag
     *            true if the note is persistent.
     * @return The index of the newly added note.
     * @exception DfException
     *                a general exception.
     */
    public int addNote(String noteString, boolean persistentFlag) throws DfException {
        // Add a note and return its index (offset).
        assertNotEmpty();
        IDfPackage pkgObj = getPackage();
        // Refreshes the cached package before appending, so the new note is added to the package
        // as the server holds it now.
        pkgObj.fetch(null);
        return pkgObj.appendNote(noteString, persistentFlag);
    }

    /**
     * Returns <i>true</i> if the note at the specified index is persistent.
     * 
     * @param index
     *            the index of the note. When a new value is added to a
     *            repeating attribute, its index is
     *            getNoteCount() - 1.
     * @return <i>true</i> if the note is persistent.
     * @exception DfException
     *                General exception.
     */
    public boolean getNotePersistence(int index) throws DfException {
        assertNotEmpty();
        int noteFlag = getNoteFlag(index);
        // Only the exact values 1 and 3 count as persistent. This is not a bit test, so a flag of
        // 5 returns false.
        return (noteFlag == 1 || noteFlag == 3);
    }

    /**
     * Un-manufacture the package.
     */
    public void removeDocuments() throws DfException {
        assertNotEmpty();
        // Remove package from workitem.
        getWorkitem().removePackage(getPackageName());
        // Clear the package and mark the attachment as empty.
        setPackage(null);
        // Status 4 makes every note and document accessor throw and allows addDocuments again.
        m_iStatus = 4;
    }

    /**
     * Add the specified set of documents to this variable package. The
     * attachment must not have a package yet.
     * <p>
     * 
     * @param componentIds
     *            a list of the object ids of the documents.
     * @exception DfException
     *                The attachment already has a package,
     *                or the package could not be added.
     */
    public void addDocuments(IDfList componentIds) throws DfException {
        // Throws unless the status is 4, so a package is never added twice through this object.
        assertEmpty();
        if (WfUtil.isServerSupportMatchingSkill(this.getSessionManager(), this.getDocbaseName())) {
            // The skill level comes from getSkillLevel, which is normally 0 here because the
            // package does not exist yet.
            setPackage(getWorkitem().addPackageEx(m_pkgName, m_pkgType, componentIds, this.getSkillLevel()));
        } else {
            setPackage(getWorkitem().addPackage(m_pkgName, m_pkgType, componentIds));
        }
        // Set only after setPackage succeeds. A failed add leaves the status at 4.
        m_iStatus = 2;
    }

    /**
     * Returns the number of the notes on this package.
     * <p>
     * 
     * @return The number of the notes
     * @exception DfException
     *                a general exception.
     */
    public int getNoteCount() throws DfException {
        assertNotEmpty();
        return getPackage().getNoteCount();
    }

    /**
     * Returns the writer of a note attached to this attachment. The method
     * throws an exception if the note index is not valid.
     * 
     * @param index
     *            the index of the note. When a new value is added to a
     *            repeating attribute, its index is
     *            getNoteCount() - 1.
     * @return The note writer.
     * @exception DfException
     *                a general exception.
     */
    public String getNoteWriter(int index) throws DfException {
        assertNotEmpty();
        return getPackage().getNoteWriter(index);
    }

    /**
     * Removes a note from the list. If the specified index is greater than or
     * equal to the current list size, then nothing is done.
     * <p>
     * 
     * @param index
     *            the index of the note. When a new value is added to a
     *            repeating attribute, its index is
     *            getNoteCount() - 1.
     * @exception DfException
     *                a general exception.
     */
    public void removeNote(int index) throws DfException {
        assertNotEmpty();

        IDfPackage pkgObj = getPackage();
        // Refreshes the cached package so the bound check uses the current note count.
        pkgObj.fetch(null);
        // Remove the note if the index is valid.
        if (index < pkgObj.getNoteCount()) {
            pkgObj.removeNote(index);
        }
    }

    /**
     * Returns 'true' if this package is optional. If the required labels list
     * is empty, then this attachment is optional.
     */
    public boolean isOptional() throws DfException {
        // An empty label list makes the package optional whatever its flag says. The flag only
        // matters when labels exist.
        boolean bOpt = m_pkgLabels.size() == 0;
        if (!bOpt) {
            bOpt = m_pkgFlagOptional;
        }
        return bOpt;
    }

    /**
     * Returns 'true' if this package can be viewed by the end-user. Depending on
     * the package flag selected by the user in the Activity Template, the end
     * user either has access to the package or not.
     * 
     * @return true if the package flag is visible and false otherwise
     * @exception DfException
     */
    public boolean isVisible() throws DfException {
        return m_pkgFlagVisible;
    }

    /**
     * Returns the creation date of the Package note.
     * <p>
     * 
     * @param index
     *            the index of the note. If the index is not within the range of
     *            notes, an exception is thrown.
     * @return The IDfTime value of the creation time.
     * @exception DfException
     *                a general exception.
     */
    public IDfTime getNoteCreationDate(int index) throws DfException {

        assertNotEmpty();
        return getPackage().getNoteCreationDate(index);
    }

    /**
     * Returns the package operation. The returned operation is one of the
     * following:
     * <i>DM_APPEND </i> - append the package's documents to the list of the
     * existing documents.<br>
     * <i>DM_REPLACE </i> - replace the package's documents with its own
     * documents.<br>
     * <i>DM_DELETE </i> - delete the documents that appear in the package from
     * the list of the existing documents.<br>
     * 
     * @return the operation performed on the attachment
     */
    public String getOperation() throws DfException {

        assertNotEmpty();
        return getPackage().getString("i_package_oprtn");
    }

    /**
     * Get the documents referenced by this attachment. Depending on the
     * attachment's labels and the task type, either the associated versions
     * or the current versions of the components are queried.
     * <p>
     * 
     * @param sessionMgr
     *            The sesssion manager used to obtain a docbase session.
     * @param additionalColumns
     *            For repository documents, the additionalColumns list the
     *            document's attributes that should be returned in the query. Users
     *            may add more attributes to any of the default attributes
     *            already retrieved (r_object_id, object_name)
     * @return a Collection object containing the results of the query
     * @exception DfException
     *                a general exception occured.
     */
    public IDfCollection getDocuments(IDfSessionManager sessionMgr, String additionalColumns) throws DfException {

        assertNotEmpty();

        String attrs = "r_object_id, object_name";
        // Additional columns are appended verbatim after a comma, for example "title" gives
        // "r_object_id, object_name,title".
        if (additionalColumns != null && additionalColumns.length() > 0) {
            attrs += ',';
            attrs += additionalColumns;
        }

        String query = null;

        // If it is an SBO attachment and the version specification contains the value
        // "CURRENT", get the current componnent else the associated copy of the component
        boolean isSBOTask = m_wfTaskObj.isDistributionListTask();

        String ver = InboxResources.getString("QUICKFLOW_DOC_VERSION");

        query = getDocumentsQuery(isSBOTask, ver != null && ver.indexOf("CURRENT") >= 0, attrs);
        return WfUtil.runQuery(this.getSessionManager(), this.getDocbaseName(), query);
    }

    /**
     * Picks one of three queries. First, the exact associated components (optional non-SBO, or SBO
     * without CURRENT). Second, current versions through chronicle ids. Third, the version
     * carrying the first required label. The third branch is reached only with a non-empty label
     * list, because an empty list makes isOptional true and the first two branches cover every
     * case of that. Only label 0 is ever used.
     */
    String getDocumentsQuery(boolean isSBOTask, boolean isCurrentQuickFlow, String attrs) throws DfException {
        StringBuffer query = new StringBuffer(256);
        String chrType = getPackage().getPackageType();

        if ((isOptional() && !isSBOTask) || (isSBOTask && !isCurrentQuickFlow)) {
            // The (ALL) clause makes non-current versions eligible, so the exact component ids
            // stored in dmi_package are returned.
            query.append("SELECT ").append(attrs).append(" FROM ").append(chrType)
                    .append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '")
                    .append(getPackage().getObjectId().toString()).append("') order by r_object_id");
        } else if ((isOptional() && isSBOTask && isCurrentQuickFlow) || m_pkgLabels.contains("CURRENT")) {
            // The outer select lacks (ALL), so only the current version of each component's
            // chronicle matches.
            query.append("SELECT ").append(attrs).append(" FROM ").append(chrType)
                    .append(" WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM ").append(chrType)
                    .append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '")
                    .append(getPackage().getObjectId().toString()).append("')) order by r_object_id");
        } else {
            // specific VERSION scenario
            String verLabel = (String) m_pkgLabels.get(0);
            query.append("SELECT ").append(attrs).append(" FROM ").append(chrType)
                    .append(" (ALL) WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM ").append(chrType)
                    .append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '")
                    .append(getPackage().getObjectId().toString()).append("')) AND ANY r_version_label = '").append(verLabel)
                    .append('\'').append(" order by r_object_id");
        }
        return query.toString();
    }

    /**
     * This function differs from 'getDocuments' in that it queries each
     * component separately, so that the different types of components can be
     * handled. The default values of r_object_id, object_name are
     * automatically added to the query and cannot be removed.
     * 
     * @param sessionMgr
     *            The sesssion manager used to obtain a docbase session.
     * @param additionalColumns
     *            the attributes that should be returned in the query. Users
     *            may add more attributes to any of the default attributes
     *            already retrieved (r_object_id, object_name)
     * @return A list of IDfTypedObject's containing the results of the
     *         query
     * @exception DfException
     *                a general exception occured.
     */
    public IDfList getDocumentsEx(IDfSessionManager sessionMgr, String additionalColumns) throws DfException {

        // Documents for which getDocument returns null are skipped, so the list can be shorter
        // than the component count.
        IDfList list = DfcUtil.getList();
        IDfPackage pkg = getPackage();

        IDfTypedObject obj = null;

        int sz = pkg.getComponentIdCount();

        for (int i = 0; i < sz; i++) {
            obj = getDocument(sessionMgr, additionalColumns, i);
            if (obj != null) {
                list.append(obj);
            }
        }

        return list;
    }

    /**
     * Get a single document referenced by this attachment. This method is the
     * same as getDocumentsEx() except that it allows the user to specify the
     * index of the document to be retrieved from this attachment.
     * 
     * @param sessionMgr
     *            the sesssion manager used to obtain a docbase session.
     * @param additionalColumns
     *            the attributes that should be returned in the query. Users
     *            may add more attributes to any of the default attributes
     *            already retrieved (r_object_id, object_name)
     * @param index
     *            The index of the document from which to get the metadata,
     *            from among all documents in this attachment
     * @return the document's metadata or null if it is not materialized
     * @exception DfException
     *                a general exception occured.
     */
    public IDfTypedObject getDocument(IDfSessionManager sessionMgr, String additionalColumns, int index) throws DfException {

        assertNotEmpty();

        String query = null;
        String attrs = "r_object_id, object_name";
        if (additionalColumns != null && additionalColumns.length() > 0) {
            attrs += ',';
            attrs += additionalColumns;
        }

        IDfTypedObject returnObj = null;

        IDfPackage pkg = getPackage();

        IDfList unMaterializedDocs = DfcUtil.getList();
        // The package is treated as coming from an older repository when it has no chronicle id
        // attribute. Such packages always use the exact component id against dm_sysobject.
        boolean is4XDocbase = !pkg.hasAttr("r_component_chron_id");
        String container = pkg.getPackageType();
        // An unmaterialized lightweight component returns null here, before any version logic
        // runs.
        if (isUnMaterializedLWSO(sessionMgr, this.getDocbaseName(), pkg.getComponentId(index).getId(), container, unMaterializedDocs, attrs)) {
            return returnObj;
        }

        // If it is an SBO attachment and the version specification contains the value
        // "CURRENT", get the current document else the associated copy of the document
        boolean isSBOTask = m_wfTaskObj.isDistributionListTask();

        String ver = InboxResources.getString("QUICKFLOW_DOC_VERSION");
        boolean isCurrentQuickFlow = (ver != null && ver.indexOf("CURRENT") >= 0);

        String optVer = InboxResources.getString("OPTIONAL_DOC_VERSION");
        boolean isCurrentOptional = (optVer != null && optVer.indexOf("CURRENT") >= 0);

        // For an associated component, no version label is supplied by the inbox task.
        // So the version label might be null OR m_pkgLabels might be empty.
        boolean useDefaultVer = (m_pkgLabels == null || m_pkgLabels.size() == 0);

        String versionLabel = null;
        IDfId chronId = null;

        // Uses the component id as stored, so the associated copy is returned rather than the
        // current one.
        if (is4XDocbase || (useDefaultVer && !isSBOTask && !isCurrentOptional)    // usual optional attachment, the associated component is needed
                || (isSBOTask && !isCurrentQuickFlow)            // SBO attachment, the associated component is needed
        ) {

            if (is4XDocbase) {
                query = QUERY_DOCBASE4X_COMPONENT;
            } else {
                query = QUERY_OPTIONAL_COMPONENT;
            }
            chronId = pkg.getComponentId(index);
        } else if ((useDefaultVer && !isSBOTask && isCurrentOptional)    // usual optional attachment, the current component is needed
                || (isSBOTask && isCurrentQuickFlow) || m_pkgLabels.contains("CURRENT")) {

            // Use the component's chronicle id to get the current version
            chronId = pkg.getRepeatingId("r_component_chron_id", index);
            // If the chronicle id is not set, resolve it from the component id
            if (chronId == null || chronId.isNull()) {
                query = QUERY_CURRENT_COMPONENT_USING_CHRON_ID;
                chronId = pkg.getComponentId(index);
            } else {
                query = QUERY_CURRENT_COMPONENT;
            }
        } else {
            // specific VERSION scenario
            versionLabel = (String) m_pkgLabels.get(0);
            query = QUERY_VERSION_COMPONENT;
            chronId = pkg.getRepeatingId("r_component_chron_id", index);
        }

        String tAttrs = attrs;

        //if the client can support 6.0+ server, and type is 6.0+ LWSO, the attrs should be need change
        if (WfUtil.isClientLWSupported()) {
            // Lightweight types are queried with r_content_size replaced by 0.
            if (container != null && TypeInfo.isLWSOType(sessionMgr, this.getDocbaseName(), container)) {
                tAttrs = getAttrList(attrs);
            }
        }

        // versionLabel fills {3}, which only the version query has. It is null for the other
        // queries.
        query = MessageFormat.format(query, new Object[] { tAttrs, container, chronId.toString(), versionLabel });

        // Run the query against the component's home docbase
        String nativeDocbaseName = WfUtil.getDocbaseScope(chronId);
        IDfCollection dfc = WfUtil.runQuery(this.getSessionManager(), this.getDocbaseName(), nativeDocbaseName, query);

        try {
            // Only the first row is used. When no row matches, the result is null.
            if (dfc.next()) {
                returnObj = dfc.getTypedObject();
            }
        } finally {
            WfUtil.closeCollection(dfc);

        }
        return returnObj;
    }

    public int getDocumentCount() throws DfException {
        assertNotEmpty();
        return getPackage().getValueCount("r_component_id");
    }

    /**
     * Get the component ID of the ith document.
     * 
     * @param index
     *            the index of the document. Cannot be negative. If it is
     *            upper bound (or greater), an exception is thrown.
     * @return the component id
     * @exception DfException
     *                a general exception occured.
     */
    public IDfId getDocumentId(int index) throws DfException {
        assertNotEmpty();
        return getPackage().getRepeatingId("r_component_id", index);
    }

    /**
     * Returns true if the note at the specified index is new.
     * <p>
     * 
     * @param index
     *            the note index.
     * @return true if the note is new.
     * @exception DfException
     *                a general exception.
     */
    public boolean isNoteNew(int index) throws DfException {
        assertNotEmpty();

        IDfSession session = null;
        boolean isNew = false;

        try {
            session = this.getSessionManager().getSession(this.getDocbaseName());
            IDfPackage pkgObj = getPackage();

            // A note is new only if bit 2 of its flag is set and the login user wrote it. New
            // notes by other users return false.
            if ((pkgObj.getNoteFlag(index) & 2) == 2) {
                if (session.getLoginUserName().equals(pkgObj.getNoteWriter(index))) {
                    isNew = true;
                }
            }

        } finally {
            if (session != null)
                this.getSessionManager().release(session);
        }

        return isNew;
    }

    /**
     * Return the object ID of the workflow note.
     * <p>
     * 
     * @param noteIndex
     *            the note index. The index must be non-negative and less than the
     *            note count.
     * @return the object ID of the note.
     * @exception DfException
     *                a general exception.
     */
    public IDfId getNoteId(int noteIndex) throws DfException {

        assertNotEmpty();
        return getPackage().getNoteId(noteIndex);
    }

    /**
     * Returns the text of a note attached to this attachment. The method throws
     * an exception if the note index is not valid.
     * <p>
     * 
     * @param index
     *            the index of the note. When a new value is added to a
     *            repeating attribute, its index is
     *            getNoteCount() - 1.
     * @return The String value.
     * @exception DfException
     *                a general exception.
     */
    public String getNoteText(int index) throws DfException {

        assertNotEmpty();
        return getPackage().getNoteText(index);
    }

    /**
     * Returns the package object.
     */
    protected IDfPackage getPackage() throws DfException {
        return m_packageObj;
    }

    /**
     * Set the package object. If null is passed, the current package member is
     * set to null.
     */
    protected void setPackage(IDfId packageId) throws DfException {

        // Null only clears the reference. The package on the server is not touched.
        if (packageId == null) {
            m_packageObj = null;
        } else {

            IDfSession sess = null;
            IDfSessionManager sessMgr = getSessionManager();
            try {
                sess = sessMgr.getSession(this.getDocbaseName());
                m_packageObj = (IDfPackage) sess.getObject(packageId);
                // Fetched right away so attribute reads see the server state at attach time.
                m_packageObj.fetch(null);
            } finally {
                if (sessMgr != null && sess != null) {
                    sessMgr.release(sess);
                }
            }
        }
    }

    private IDfWorkitem getWorkitem() throws DfException {
        return m_wfTaskObj.getWorkitem();
    }

    private IDfId getWorkitemId() throws DfException {
        return m_wfTaskObj.getWorkitemId();
    }

    /**
     * Ignores null, empty and duplicate labels, so the list keeps the first-seen order without
     * repeats.
     */
    private boolean addRequiredLabel(String label) {
        if (label != null && label.length() > 0 && !m_pkgLabels.contains(label)) {
            m_pkgLabels.add(label);
            return true;
        }
        return false;
    }

    // Resets the package labels list from the activity.
    // A document attachment may be required to be of a
    // specific version. This information is obtained
    // from the activity definition.
    private void initLabelsFromActivity() throws DfException {

        // Determine the port type that is used to check for
        // labels.
        Vector allowedPortTypes = new Vector();

        // A status 1 package reads labels from the ports it arrived on (INPUT or REVERT).
        // Otherwise its OUTPUT ports are used, except at the start activity of a process whose
        // a_special_app starts with "5.3".
        if (getStatus() == 1) {
            // Check to see if this is a 5.3 transition activity. If so, and the
            // activity is the first one in the definition, we want to use the
            // outport's label because the package was just created and has
            // the version/label from that outport.
            String specialApp = m_wfTaskObj.getProcess().getString("a_special_app");
            if (specialApp != null && specialApp.startsWith("5.3") && m_wfTaskObj.isStartActivity()) {
                allowedPortTypes.addElement("OUTPUT");
            } else {
                allowedPortTypes.addElement("INPUT");
                allowedPortTypes.addElement("REVERT");
            }
        } else {
            allowedPortTypes.addElement("OUTPUT");
        }

        String label = null;
        int portCount = 0;

        IDfTypedObject actObj = null;

        // Scan the activity's ports for this package.
        actObj = m_wfTaskObj.getActivity();
        portCount = actObj.getValueCount("r_package_name");

        // When several matching ports exist, every label is collected, but the visible and
        // optional flags keep the value from the last matching port.
        for (int i = 0; i < portCount; i++) {

            // For a port of an allowed type that carries this package, add its
            // label and read the visibility flag.
            if (actObj.getRepeatingString("r_package_name", i).equals(m_pkgName) && allowedPortTypes.indexOf(actObj.getRepeatingString("r_port_type", i)) >= 0) {
                label = actObj.getRepeatingString("r_package_label", i);
                addRequiredLabel(label);
                if (WfUtil.isPackageFlagSupported(actObj)) {
                    // Bit 1 of r_package_flag means visible. Without flag support the package is
                    // always visible.
                    m_pkgFlagVisible = (actObj.getRepeatingInt("r_package_flag", i) & 1) == 1;
                } else {
                    m_pkgFlagVisible = true;
                }
            }

            // The optional flag is read from OUTPUT ports, from any port of an end
            // activity, and, for exception activities on servers supporting skill
            // matching, from ports of an allowed type.
            if (actObj.getRepeatingString("r_package_name", i).equals(m_pkgName)
                    && (WfUtil.isServerSupportMatchingSkill(this.getSessionManager(), this.getDocbaseName())
                            && m_wfTaskObj.isExceptionActivity() && allowedPortTypes.indexOf(actObj.getRepeatingString("r_port_type", i)) >= 0
                            || actObj.getRepeatingString("r_port_type", i).equals("OUTPUT") || m_wfTaskObj.isEndActivity())) {
                if (WfUtil.isPackageFlagSupported(actObj)) {
                    // Bit 2 of r_package_flag means optional.
                    m_pkgFlagOptional = (actObj.getRepeatingInt("r_package_flag", i) & 2) == 2;
                } else {
                    m_pkgFlagOptional = false;
                }

            }
        }
    }

    private void assertNotEmpty() throws DfException {
        if (getStatus() == 4) {
            throwStatusException();
        }
    }

    private void assertEmpty() throws DfException {
        if (getStatus() != 4) {
            throwStatusException();
        }
    }

    private void throwStatusException() throws DfException {
        // The message names the current status so the caller can see which state rejected the
        // call.
        String[] args = { "Operation cannot be performed on an attachment with status: " + Util.attachmentStatusToStr(getStatus()) };
        throw new DfException("DM_DFC_E_BAD_VALUE", args);
    }

    private IDfSessionManager getSessionManager() {
        return m_wfTaskObj.getSessionManager();
    }

    private String getDocbaseName() {
        return m_wfTaskObj.getDocbaseName();
    }
}
