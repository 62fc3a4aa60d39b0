/*
 * Wraps one named package of a workflow task's workitem as an attachment. It tracks an integer
 * status (4 when no package is held, 1 or 2 otherwise), the required labels, and the visible and
 * optional flags read from the task's activity. Construction loads the package when an id is
 * given, picks a status from the activity's output ports, derives labels and flags, and may then
 * move status 1 to 2. Note and document accessors read the cached package object behind
 * assertNotEmpty, while addDocuments and removeDocuments move between the empty and filled states.
 * Document lookups fill query templates chosen by labels, InboxResources settings and
 * lightweight-type checks, and run them through WfUtil on the task's session manager and
 * repository.
 */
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

public class WorkflowTaskAttachment implements IWorkflowTaskAttachment {

    /**
     * Templates are filled by MessageFormat with {0} the select list, {1} the package type and {2}
     * an id, and a doubled quote yields one literal quote. This one returns the current version of
     * the type whose chronicle matches that of any version having the given object id.
     */
    private final String QUERY_CURRENT_COMPONENT_USING_CHRON_ID = "SELECT {0} FROM {1} " +
            "WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM {1} (ALL) " +
            "WHERE r_object_id = ''{2}'')";

    /**
     * Selects exactly the given object across all versions, so the component stays pinned to the
     * version stored in the package.
     */
    private final String QUERY_OPTIONAL_COMPONENT = "SELECT {0} FROM {1} (ALL) WHERE r_object_id = ''{2}''";

    /**
     * Matches only when i_sharing_parent differs from the object's own id; a hit makes
     * isUnMaterializedLWSO return true.
     */
    private final String QUERY_LWSO_COMPONENT = "SELECT {0} FROM {1} " +
            "WHERE r_object_id = ''{2}'' and i_sharing_parent <> r_object_id";
    
    /**
     * Here {2} must be a chronicle id, not an object id; getDocument picks this form when the
     * package already stores r_component_chron_id.
     */
    private final String QUERY_CURRENT_COMPONENT = "SELECT {0} FROM {1} WHERE i_chronicle_id = ''{2}''";

    /**
     * Only this template uses {3}, which getDocument fills with the first required label, already
     * quote-escaped.
     */
    private final String QUERY_VERSION_COMPONENT = "SELECT {0} FROM {1} (ALL) " +
            "WHERE i_chronicle_id = ''{2}'' " +
            "AND ANY r_version_label = ''{3}''";

    /**
     * {1} is not referenced, so dm_sysobject is always queried; used when the package has no
     * r_component_chron_id attribute.
     */
    private final String QUERY_DOCBASE4X_COMPONENT = "SELECT {0} FROM dm_sysobject (ALL) " +
                                                     "WHERE r_object_id = ''{2}''";

    /**
     * Name of the cache that isLWSOType reads when BPM cache support is on.
     */
    private final String DOCBASE_TYPE_INFO_CACHE = "BPMDocbaseTypeInfoCache";
    
    /**
     * getAttrList substitutes this for r_content_size in select lists of lightweight types, so the
     * column still exists with value 0.
     */
    private final String m_pseudoContentSizeAttr = "0 as r_content_size";
    
    private final String m_contentSizeAttr = "r_content_size";

    /**
     * Owning task; supplies the workitem, activity, session manager and repository name used by
     * every query and update here.
     */
    private WorkflowTask m_wfTaskObj;
    /**
     * Null while status is 4; assigned only through setPackage, which loads and fetches the
     * object.
     */
    private IDfPackage m_packageObj;
    private String m_pkgName;
    /**
     * Required type, passed to addPackage or addPackageEx when documents are first added.
     */
    private String m_pkgType;
    /* list of required labels */
    private List m_pkgLabels = new LinkedList();
    /**
     * 4 means no package is held; 1 and 2 both hold one, with 2 set for output-port packages,
     * after addDocuments, or by the downgrade in the constructor.
     */
    private int m_iStatus;
    /**
     * Taken from bit 2 of r_package_flag in initLabelsFromActivity; isOptional only consults it
     * when labels exist.
     */
    private boolean m_pkgFlagOptional = false;
    /**
     * Taken from bit 1 of r_package_flag; stays true when no matching port row is found.
     */
    private boolean m_pkgFlagVisible = true;


    /**
     * Status must be set before initLabelsFromActivity because its port filter depends on it, and
     * labels must exist before the final isOptional check.
     */
    private WorkflowTaskAttachment(WorkflowTask wfTaskObj,
                                   IDfId pkgId,
                                   String pkgName,
                                   String pkgType)
            throws DfException {
        // Fails at once because every later step reads through the task.
        if (wfTaskObj == null) {
            throw new NullPointerException();
        }

        m_wfTaskObj = wfTaskObj;

        IDfPackage pkgObj = null;
        if (pkgId == null) {
            m_pkgName = pkgName;
            m_pkgType = pkgType;
            m_iStatus = 4;
        }
        else {
            // setPackage runs first so getPackage returns the loaded object.
            setPackage(pkgId);
            pkgObj = getPackage();
            m_pkgName = pkgObj.getString("r_package_name");
            m_pkgType = pkgObj.getString("r_package_type");
            // m_pkgName is assigned just above because isManufactured reads it through
            // getPackageName.
            if (isManufactured(wfTaskObj, pkgObj)) {
                m_iStatus = 2;
            }
            else {
                m_iStatus = 1;
            }
        }

        /* initialize m_pkgLabels member */
        initLabelsFromActivity();

        // a required non-optional attachment without components is
        // downgraded so it can still be edited
        //
        if (getStatus() == 1
                && pkgObj.getComponentIdCount() == 0 && !isOptional()) {
            // pkgObj is non-null here because status 1 is only set when an id was given. Example:
            // status 1, zero components, labels present and the optional bit clear becomes 2
            // unless the task is an end activity.
            if (!m_wfTaskObj.isEndActivity())
                m_iStatus = 2;
        }
    }
    
    /**
     * Returns true when the activity has an OUTPUT port row matching both the package's port name
     * and package name; one row is enough. Both values are quote-escaped before being concatenated
     * into the query, and the collection is closed in finally even when returning from the try.
     */
    private boolean isManufactured(WorkflowTask wfTaskObj,
            IDfPackage pkgObj) throws DfException {
        
        String actID = wfTaskObj.getActivityId().getId();
        String pkgLabel = DfUtil.escapeQuotedString(pkgObj.getPortName());

        /* use escaped package name */
        String pkgName = DfUtil.escapeQuotedString(getPackageName());
        
        String qual = "SELECT r_object_id FROM dm_portinfo WHERE r_object_id='" + actID
            + "' AND r_port_name='" + pkgLabel + "' AND r_package_name = '" + pkgName
            + "' AND r_port_type = 'OUTPUT'";

        IDfCollection colObj = null;
        try {
            colObj = WfUtil.runQuery(getSessionManager(), getDocbaseName(), qual);

            if (colObj.next()) {
                return true;
            }

            return false;
        }
        finally {
            WfUtil.closeCollection(colObj);
        }
    }

    /**
     * Creates an empty attachment, status 4, for a package name and type not yet on the workitem.
     */
    protected WorkflowTaskAttachment(WorkflowTask wfTaskObj,
                                     String pkgName,
                                     String pkgType)
            throws DfException {
        this(wfTaskObj, null, pkgName, pkgType);
    }

    /**
     * Loads an existing package by id; name and type are then read from the package object.
     */
    protected WorkflowTaskAttachment(WorkflowTask wfTaskObj,
                                     IDfId pkgId)
            throws DfException {
        this(wfTaskObj, pkgId, null, null);
    }

    /**
     * Replaces the content size attribute with a constant pseudo column.
     */
    private String getAttrList(String attrs) {
        // Splits on commas and rebuilds the list, replacing a token only when it equals
        // r_content_size exactly, so a token with surrounding spaces is kept. Example:
        // "r_object_id, object_name,r_content_size" becomes "r_object_id, object_name,0 as
        // r_content_size".
        StringBuffer attrList  = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(attrs, ",");
        int i = 1;
        int count = tokens.countTokens();
        while(tokens.hasMoreTokens()) 
        {
          String token = tokens.nextToken();
          if(token.equals(m_contentSizeAttr))
              attrList.append(m_pseudoContentSizeAttr);
          else
              attrList.append(token);
          // Commas go only between tokens, so there is no trailing comma; an empty input yields an
          // empty string.
          if(i < count)
              attrList.append(",");
          i++;
        }
        return attrList.toString();
    }

    /**
     * Returns true, after appending the matching row to l, only when client lightweight support is
     * on, the type is lightweight and QUERY_LWSO_COMPONENT finds the component. getDocument then
     * returns null for that component, and the select list passes through getAttrList so
     * r_content_size becomes a constant.
     */
    private boolean isUnMaterializedLWSO(IDfSessionManager sm, String s, String pkgId, String type,
                                         IDfList l, String attrs)
            throws DfException {
        IDfCollection col = null;

        try {
            /* Lightweight objects are only handled when the client supports them */
            if (!WfUtil.isClientLWSupported()) {
                return false;
            }

            /* Query only for non-contained lightweight document. */
            if (type == null || !isLWSOType(sm, s, type)) {
                return false;
            }
            col = WfUtil.runQuery(sm, s,
                    MessageFormat.format(QUERY_LWSO_COMPONENT,
                                         new Object[] { getAttrList(attrs), type, pkgId }));
            
            if (!col.next()) {
                return false;
            }

            l.append(col.getTypedObject());
            return true;
        }
        finally {
            WfUtil.closeCollection(col);
        }
    }

    /**
     * With BPM cache support, the client context is pointed at this session manager and repository
     * before the cached Boolean for the type is read; otherwise TypeInfo answers directly.
     */
    private boolean isLWSOType(IDfSessionManager sm, String docbase, String type) throws DfException {

        if (WfUtil.isBPMCacheSupported()) {
            ClientContext.setDocbaseInfo(sm, docbase);
            Boolean t = (Boolean) ((ICacheValue) CacheManagerFactory.getCacheManager()
                .getCache(DOCBASE_TYPE_INFO_CACHE).getNonSerializedValue(type)).getObject();
        // A missing cached value counts as not lightweight.
        return !(t == null || !t);
        }

        return TypeInfo.isLWSOType(sm, docbase, type);
    }

    /**
     * Gets the status of the package aka attachment.
     */
    public int getStatus() {
        return m_iStatus;
    }

    public String getRequiredType() {
        return m_pkgType;
    }

    /**
     * Copies the labels into a new list in the order initLabelsFromActivity added them.
     */
    public IDfList getRequiredLabel() throws DfException {
        int i, count = m_pkgLabels.size();
        IDfList labels = DfcUtil.getList(2, count);

        for (i = 0; i < count; i++) {
            labels.appendString((String) m_pkgLabels.get(i));
        }

        return labels;
    }

    /**
     * A form template counts as defined when the task returns a non-null id for this package name.
     */
    public boolean isFormTemplateDefined() throws DfException {
        return m_wfTaskObj.getFormTemplateId(getPackageName()) != null;
    }

    public IDfId getFormTemplateId() throws DfException {
        return m_wfTaskObj.getFormTemplateId(getPackageName());
    }

    public String getFormTemplateName() throws DfException {
        return m_wfTaskObj.getFormTemplateName(getPackageName());
    }

    public boolean isFormForProperties() throws DfException {
        return m_wfTaskObj.isFormForProperties(getPackageName());
    }

    /**
     * Reads the level from the workflow object that owns this workitem, using a session that is
     * released in finally on every path.
     */
    public int getSkillLevel() throws DfException {
        IDfSession sessionObj = null;

        try {
            sessionObj = getSessionManager().getSession(getDocbaseName());

            /* get skill level of this package from workflow object */
            IDfWorkflow wfObj =
                (IDfWorkflow) sessionObj.getObject(getWorkitem().getWorkflowId());

            return wfObj.getPackageSkillLevel(getPackageName());
        }
        catch (DfException ex) {
            /* If there was no skill level set, server will throw this */
            if (ex.getMessage().indexOf("does not exist") >= 0) {
                // Only an exception whose message contains "does not exist" maps to level 0; any
                // other is rethrown.
                return 0;
            }

            throw ex;
        }
        finally {
            if (sessionObj != null) {
                getSessionManager().release(sessionObj);
            }
        }

    }

    public void setSkillLevel(int iLevel) throws DfException {
        // Writes through the workitem, whereas getSkillLevel reads from the workflow object.
        getWorkitem().setPackageSkillLevel(getPackageName(), iLevel);
    }

    /**
     * Gets the note flag for a note.
     *
     * @param noteIndex The note index.
     * @return The note flag.
     * @throws DfException Thrown if there was an error getting the flag.
     */
    public int getNoteFlag(int noteIndex)
            throws DfException {
        assertNotEmpty();
        IDfPackage pkgObj = getPackage();
        return pkgObj.getRepeatingInt("r_note_flag", noteIndex);
    }

    public String getPackageName() throws DfException {
        return m_pkgName;
    }

    public int addNote(String sNote, boolean bTemp)
            throws DfException {
        assertNotEmpty();
        IDfPackage pkgObj = getPackage();
        // Refetches the package so the note is appended to the current server state; returns
        // appendNote's result.
        pkgObj.fetch(null);
        return pkgObj.appendNote(sNote, bTemp);
    }

    public boolean getNotePersistence(int i) throws DfException {
        assertNotEmpty();
        int noteFlag = getNoteFlag(i);
        // Only flag values 1 and 3 count as persistent; for example 2 gives false.
        return (noteFlag == 1 || noteFlag == 3);
    }

    /**
     * Removes the package from the workitem by name, then clears the cached object and returns to
     * status 4 so addDocuments can run again.
     */
    public void removeDocuments() throws DfException {
        assertNotEmpty();
        getWorkitem().removePackage(getPackageName());
        setPackage(null);
        m_iStatus = 4;
    }

    /**
     * Allowed only at status 4. When the server supports skill matching, the current skill level
     * is passed along with the list. The returned package id is loaded through setPackage and
     * status becomes 2.
     */
    public void addDocuments(IDfList pkgList) throws DfException {
        assertEmpty();

        if (WfUtil.isServerSupportMatchingSkill(getSessionManager(), getDocbaseName())) {
            setPackage(getWorkitem().addPackageEx(m_pkgName, m_pkgType,
                                                  pkgList, getSkillLevel()));
        }
        else {
            setPackage(getWorkitem().addPackage(m_pkgName, m_pkgType, pkgList));
        }

        m_iStatus = 2;
    }

    public int getNoteCount() throws DfException {
        assertNotEmpty();
        return getPackage().getNoteCount();
    }

    public String getNoteWriter(int i) throws DfException {
        assertNotEmpty();
        return getPackage().getNoteWriter(i);
    }

    public void removeNote(int noteIndex)
            throws DfException {
        assertNotEmpty();
        IDfPackage pkgObj = getPackage();
        pkgObj.fetch(null);
        // Indexes at or beyond the refreshed note count are ignored without error.
        if (noteIndex < pkgObj.getNoteCount()) {
            pkgObj.removeNote(noteIndex);
        }
    }

    /**
     * Gets an indication of whether this activity's package is optional in this
     * activity.
     *
     * @return true if the package of this activity is optional.
     * @throws DfException - Thrown if there was an error getting package
     *          exception policy
     */
    public boolean isOptional() throws DfException {
        /*
        *  If an attachment has no labels, it should be optional. This allows us to
        *  add optional attachments to a workitem dynamically at run-time that
        *  was not predefined during the workflow definition.
        */
        boolean isOptional = (m_pkgLabels.size() == 0) ? true : false;
        // With labels present, the optional bit read from the activity decides.
        if (!isOptional) {
            isOptional = m_pkgFlagOptional;
        }
        return isOptional;
    }

    /**
     * Gets an indication of whether this activity's package is visible according to the value of the r_package_flag
     * flag.
     *
     * @return true if the package of this activity is visible.
     * @throws DfException - Thrown if there was an error getting package visible flag.
     */
    public boolean isVisible() throws DfException {
        return m_pkgFlagVisible;
    }

    /**
     * Gets the creation date of the note.
     *
     * @param noteIndex - The index of the note.
     * @return The creation date of the note.
     * @throws DfException - Thrown if there was an error getting the date.
     */
    public IDfTime getNoteCreationDate(int noteIndex)
            throws DfException {
        assertNotEmpty();
        return getPackage().getNoteCreationDate(noteIndex);
    }

    public String getOperation() throws DfException {
        assertNotEmpty();
        // Returns the package's i_package_oprtn value as stored on the fetched object.
        return getPackage().getString("i_package_oprtn");
    }

    /**
     * Always selects r_object_id and object_name, followed by attrs when given; for example attrs
     * "title" gives "r_object_id, object_name,title". The query comes from getDocumentsQuery, and
     * the collection is returned open; this method does not close it.
     */
    public IDfCollection getDocuments(IDfSessionManager sm, String attrs)
            throws DfException {
        assertNotEmpty();

        /* fully-qualify the optional attributes (if given) */
        String defAttrs = "r_object_id, object_name";
        String newAttrs;
        if (attrs != null && attrs.length() > 0) {
            StringBuffer attrsSb = new StringBuffer(defAttrs);
            attrsSb.append(',').append(attrs);
            newAttrs = attrsSb.toString();
        }
        else {
            newAttrs = defAttrs;
        }
        Object[] args = null;
        boolean qflowTask = m_wfTaskObj.isDistributionListTask();
        String quickflowDocVersion = InboxResources.getString("QUICKFLOW_DOC_VERSION");
        // QUICKFLOW_DOC_VERSION containing "CURRENT" anywhere selects current versions for
        // quickflow tasks.
        boolean qflowCurrent = ((quickflowDocVersion != null) && (quickflowDocVersion.indexOf("CURRENT") >= 0));

        String qual = getDocumentsQuery(qflowTask, qflowCurrent, newAttrs);

        return WfUtil.runQuery(getSessionManager(), getDocbaseName(), qual);
    }

    /**
     * Builds one query over all components listed in dmi_package for this package, ordered by
     * r_object_id. Optional non-quickflow, or quickflow not set to CURRENT: the exact stored
     * versions. Optional quickflow set to CURRENT, or a required CURRENT label: current versions
     * of the same chronicles. Otherwise: versions of those chronicles carrying the first required
     * label.
     */
    String getDocumentsQuery(boolean qflowTask, boolean qflowCurrent, String newAttrs) throws DfException {
        String qual;
        StringBuffer queryBuffer = new StringBuffer(256);
        String type = getPackage().getPackageType();

        if ((isOptional() && (!qflowTask)) || (qflowTask && !qflowCurrent)) {
            //Optional Attachment and Not Quickflow Task or Quickflow but pointing explicitly to a version.

            //First Query
            queryBuffer.append("SELECT ").append(newAttrs).append(" FROM ").append(type).
                    append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '").
                    append(getPackage().getObjectId().toString()).append("') order by r_object_id");
        }
        else if ((isOptional() && qflowTask && qflowCurrent) || (m_pkgLabels.contains("CURRENT"))) {
            //Two Cases here
            //(Optional Attachment and Quickflow Task
            //and also
            //Required Attachment Pointing to the CURRENT version)

            //Second Query
            queryBuffer.append("SELECT ").append(newAttrs).append(" FROM ").append(type).
                    append(" WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM ").append(type).
                    append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '").
                    append(getPackage().getObjectId().toString()).append("')) order by r_object_id");
        }
        else {
            //Required Attachment Pointing to a labelled version

            //Third Query
            String version = "'" + DfUtil.escapeQuotedString((String) m_pkgLabels.get(0)) + "'";
            // Example: first label Approved ends the query with "AND ANY r_version_label =
            // 'Approved' order by r_object_id".
            queryBuffer.append("SELECT ").append(newAttrs).append(" FROM ").append(type).
                    append(" (ALL) WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM ").
                    append(type).append(" (ALL) WHERE r_object_id IN (SELECT r_component_id FROM dmi_package where r_object_id = '").
                    append(getPackage().getObjectId().toString()).append("')) AND ANY r_version_label = ").
                    append(version).append(" order by r_object_id");
        }
        qual = queryBuffer.toString();
        return qual;
    }

    /**
     * Calls getDocument for each component index and keeps non-null results, so lightweight
     * components and indexes with no matching row are dropped and the list may be shorter than the
     * component count.
     */
    public IDfList getDocumentsEx(IDfSessionManager sm, String attrs)
            throws DfException {
        IDfList docList = DfcUtil.getList();
        IDfPackage pkgObj = getPackage();
        IDfTypedObject doc = null;

        int i = 0;
        int count = pkgObj.getComponentIdCount();

        while (i < count) {
            doc = getDocument(sm, attrs, i);
            if (doc != null) {
                docList.append(doc);
            }
            i++;
        }

        return docList;
    }

    /**
     * Looks up one component by index with a single-row query; the template depends on whether the
     * package has r_component_chron_id, on labels, and on the quickflow and OPTIONAL_DOC_VERSION
     * settings. Returns the first row or null.
     */
    public IDfTypedObject getDocument(IDfSessionManager sm,
                                      String attrs, int i)
            throws DfException {
        assertNotEmpty();

        /* fully-qualify the optional attributes (if given) */
        String defAttrs = "r_object_id, object_name";
        String newAttrs;
        if (attrs != null && attrs.length() > 0) {
            StringBuffer attrsSb = new StringBuffer(defAttrs);
            attrsSb.append(',').append(attrs);
            newAttrs = attrsSb.toString();
        }
        else {
            newAttrs = defAttrs;
        }

        IDfPackage pkgObj = getPackage();
        // Without this attribute only the fixed dm_sysobject query by component id is used.
        boolean hasChronAttr = pkgObj.hasAttr("r_component_chron_id");

        /* actual query */
        String qual;
        IDfId id;
        String type = null;

        /* initialize collection before try-block */
        IDfCollection colObj;

        IDfList l = DfcUtil.getList();
        IDfTypedObject attachment = null;

        type = pkgObj.getPackageType();

        /* unmaterialized lightweight documents are not returned */
        if (isUnMaterializedLWSO(sm, getDocbaseName(),
                                 pkgObj.getComponentId(i).getId(), type, l, newAttrs)) {
            // The row appended to l is not used further; callers see null.
            return null;
        }

        /* determine version */
        String version = null;

        boolean qflowTask = m_wfTaskObj.isDistributionListTask();
        String quickflowDocVersion = InboxResources.getString("QUICKFLOW_DOC_VERSION");
        boolean qflowCurrent = ((quickflowDocVersion != null) && (quickflowDocVersion.indexOf("CURRENT") >= 0));

        String optionalDocVersion = InboxResources.getString("OPTIONAL_DOC_VERSION");
        boolean optionalCurrent = ((optionalDocVersion != null) && (optionalDocVersion.indexOf("CURRENT") >= 0));

        boolean noLabel = ((m_pkgLabels == null) || (m_pkgLabels.size() == 0)) ? true : false;

        // Branches mirror getDocumentsQuery, but the no-label case also honours
        // OPTIONAL_DOC_VERSION.
        if (!hasChronAttr) {
            qual = QUERY_DOCBASE4X_COMPONENT;
            id = pkgObj.getComponentId(i);
        }
        else {
            if ((noLabel && (!qflowTask) && (!optionalCurrent)) || (qflowTask && (!qflowCurrent))) {
                /* point to a specific version */
                qual = QUERY_OPTIONAL_COMPONENT;
                // No label with OPTIONAL_DOC_VERSION not CURRENT, or quickflow not set to CURRENT:
                // pin to the stored object id.
                id = pkgObj.getComponentId(i);
            }
            else if ((noLabel && (!qflowTask) && (optionalCurrent))
                    || (qflowTask && (qflowCurrent))
                    || (m_pkgLabels.contains("CURRENT"))) {
                /* point to the current version of the document */

                /* first try to use the chron_attr instead of querying for current version */
                id = pkgObj.getRepeatingId("r_component_chron_id", i);
                // When the stored chronicle id is absent, fall back to the object id and the
                // template whose subquery resolves the chronicle on the server.
                if ((id == null) || id.isNull()) {
                    qual = QUERY_CURRENT_COMPONENT_USING_CHRON_ID;

                    id = pkgObj.getComponentId(i);
                }
                else {
                    qual = QUERY_CURRENT_COMPONENT;
                }
            }
            else {
                /* point to a specific version */
                version = DfUtil.escapeQuotedString((String) m_pkgLabels.get(0));
                qual = QUERY_VERSION_COMPONENT;
                // Label case: query by chronicle id plus the first label, so the version of that
                // chronicle carrying the label is found.
                id = pkgObj.getRepeatingId("r_component_chron_id", i);
            }

        }

        String actualAttrs = newAttrs;
        // For lightweight types r_content_size is swapped for a constant column, as in
        // isUnMaterializedLWSO.
        if (WfUtil.isClientLWSupported() && type != null && TypeInfo.isLWSOType(sm, getDocbaseName(), type)) {
            actualAttrs = getAttrList(newAttrs);
        }

        // version stays null outside the label case, but only QUERY_VERSION_COMPONENT references
        // {3}.
        qual = MessageFormat.format(qual, new Object[] { actualAttrs, type, id.toString(), version });

        // A scope derived from the id is passed to runQuery together with the repository name.
        String tmpDoc = WfUtil.getDocbaseScope(id);

        attachment = null;
        colObj = WfUtil.runQuery(getSessionManager(), getDocbaseName(), tmpDoc, qual);

        try {
            // Only the first row is read; the collection is closed in finally.
            if (colObj.next()) {
                attachment = colObj.getTypedObject();
            }
        }
        finally {
            WfUtil.closeCollection(colObj);
        }

        return attachment;
    }

    public int getDocumentCount() throws DfException {
        assertNotEmpty();
        // Counts the values of the repeating r_component_id attribute on the cached package.
        return getPackage().getValueCount("r_component_id");
    }

    public IDfId getDocumentId(int i) throws DfException {
        assertNotEmpty();
        return getPackage().getRepeatingId("r_component_id", i);
    }

    public boolean isNoteNew(int i) throws DfException {
        assertNotEmpty();
        IDfSession sessionObj = null;

        try {
            sessionObj = getSessionManager().getSession(getDocbaseName());
            boolean isNew = false;

            IDfPackage pkgObj = getPackage();
            int noteFlag = pkgObj.getNoteFlag(i);

            // Bit 2 of the flag must be set and the note must have been written by the logged-in
            // user; for example flag 3 written by another user gives false.
            if ((noteFlag & 2) == 2) {
                if (sessionObj.getLoginUserName().equals(pkgObj.getNoteWriter(i))) {
                    isNew = true;
                }
            }

            return isNew;
        }
        finally {
            if (sessionObj != null) {
                getSessionManager().release(sessionObj);
            }
        }
    }

    public IDfId getNoteId(int i) throws DfException {
        assertNotEmpty();
        return getPackage().getNoteId(i);
    }

    public String getNoteText(int i) throws DfException {
        assertNotEmpty();
        return getPackage().getNoteText(i);
    }

    /**
     * Returns the cached object, which is null at status 4.
     */
    protected IDfPackage getPackage()
            throws DfException {
        return m_packageObj;
    }

    /**
     * Null clears the cached package. Otherwise the object is loaded with a session released in
     * finally, then fetched so later reads see current attributes.
     */
    protected void setPackage(IDfId pkgId)
            throws DfException {
        if (pkgId == null) {
            m_packageObj = null;
        }
        else {
            IDfSession sessionObj = null;
            IDfSessionManager sessionManager = getSessionManager();
            try {
                sessionObj = sessionManager.getSession(getDocbaseName());
                m_packageObj = (IDfPackage) sessionObj.getObject(pkgId);
                m_packageObj.fetch(null);
            }
            finally {
                if (sessionManager != null) {
                    if (sessionObj != null) {
                        sessionManager.release(sessionObj);
                    }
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
     * Returns true only when the label was added; null, empty and duplicate labels are ignored.
     */
    private boolean addRequiredLabel(String label) {
        /* add label to list if it is unique */
        if (label != null && label.length() > 0) {
            if (!m_pkgLabels.contains(label)) {
                m_pkgLabels.add(label);
                return true;
            }
        }

        return false;
    }

    /**
     * Status 1 reads labels from INPUT and REVERT ports, except start activities of processes
     * whose a_special_app starts with "5.3", which use OUTPUT; other statuses use OUTPUT. Each
     * activity row whose package name equals m_pkgName and whose port type passes the filter adds
     * its label and sets visibility. Later matching rows overwrite flags set by earlier ones.
     */
    private void initLabelsFromActivity()
            throws DfException {
        Vector portTypeFilter = new Vector();
        if (getStatus() == 1) {
            /* compute labels from input ports */
            String app = m_wfTaskObj.getProcess().getString("a_special_app");
            if (app != null && app.startsWith("5.3") && m_wfTaskObj.isStartActivity()) {
                /* for 5.3 WFs which use regular performers in the start activity */
                portTypeFilter.addElement("OUTPUT");
            }
            else {
                portTypeFilter.addElement("INPUT");
                portTypeFilter.addElement("REVERT");
            }
        }
        else {
            /* compute labels from output ports */
            portTypeFilter.addElement("OUTPUT");
        }

        /* save labels from the port we were given */
        IDfTypedObject actObj = null;
        actObj = m_wfTaskObj.getActivity();
        // Package name, port type, label and flag are parallel repeating attributes indexed by i.
        int i, count = actObj.getValueCount("r_package_name");
        for (i = 0; i < count; i++) {
            /* get label from the package if names match up and the port is filtered */
            if (actObj.getRepeatingString("r_package_name", i).equals(m_pkgName)) {
                if (portTypeFilter.indexOf(actObj.getRepeatingString("r_port_type", i)) >= 0) {
                    addRequiredLabel(actObj.getRepeatingString("r_package_label", i));
                    if (WfUtil.isPackageFlagSupported(actObj)) {
                        // Example: flag 3 sets visible; flag 2 clears it.
                        m_pkgFlagVisible = (actObj.getRepeatingInt("r_package_flag", i) & 1) == 1;
                    }
                    else {
                        m_pkgFlagVisible = true;
                    }
                }
            }

            if (actObj.getRepeatingString("r_package_name", i).equals(m_pkgName)) {
                // The optional bit is read for OUTPUT rows, for any row of an end activity, or for
                // filtered rows of exception activities when skill matching is supported.
                if ((WfUtil.isServerSupportMatchingSkill(getSessionManager(), getDocbaseName()) &&
                     m_wfTaskObj.isExceptionActivity() &&
                     portTypeFilter.indexOf(actObj.getRepeatingString("r_port_type", i)) >= 0) ||
                    actObj.getRepeatingString("r_port_type", i).equals("OUTPUT") ||
                    m_wfTaskObj.isEndActivity()) {
                    if (WfUtil.isPackageFlagSupported(actObj)) {
                        // Example: flag 2 or 3 sets optional; flag 1 clears it.
                        m_pkgFlagOptional = (actObj.getRepeatingInt("r_package_flag", i) & 2) == 2;
                    }
                    else {
                        m_pkgFlagOptional = false;
                    }
                }
            }
        }
    }

    /**
     * Asserts the attachment holds a package.
     *
     * @throws DfException Thrown if there is an error.
     */
    private void assertNotEmpty()
            throws DfException {
        // Guards every note and document accessor so they never read a missing package.
        if (getStatus() == 4) {
            throwStatusException();
        }
    }

    /**
     * Asserts the attachment holds no package yet.
     *
     * @throws DfException Thrown if there is an error.
     */
    private void assertEmpty()
            throws DfException {
        // Only status 4 passes, so documents cannot be added twice without removeDocuments in
        // between.
        if (getStatus() != 4) {
            throwStatusException();
        }
    }

    /**
     * Throws an exception based on the current status of the attachment.
     *
     * @throws DfException Thrown if the attachment is in a different state.
     */
    private void throwStatusException()
            throws DfException {
        String[] args = { "Operation cannot be performed on an attachment with status: " +
                                                   Util
                                                           .attachmentStatusToStr(getStatus()) };
        // Reported as a DfException so callers handle it like other repository errors.
        throw new DfException("DM_DFC_E_BAD_VALUE", args);
    }

    /**
     * Gets the session manager from the task.
     *
     * @return The session manager for the task.
     */
    private IDfSessionManager getSessionManager() {
        // Every session, query and setPackage call here goes through the task's manager.
        return m_wfTaskObj.getSessionManager();
    }

    /**
     * Gets the docbase name from the task.
     *
     * @return The docbase name of the task.
     */
    private String getDocbaseName() {
        return m_wfTaskObj.getDocbaseName();
    }
}
