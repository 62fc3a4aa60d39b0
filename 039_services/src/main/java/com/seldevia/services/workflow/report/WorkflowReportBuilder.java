/*
 * Builds and runs DQL queries that report on workflows, either from live dm_workflow objects
 * (runtime reports) or from dm_audittrail entries (audit reports and audit trails), and wraps each
 * result collection in a report collection object. A caller first sets a filter (docbase, query
 * type, clause) with setFilter, then calls one of the report methods. Those methods set further
 * instance fields, namely the audit switch, the sort order and the document-event flag, and the
 * query builders read all of these fields to pick a string template and fill its placeholders.
 * Because the filter lives in fields, each call depends on the settings left by earlier calls, and
 * the per-workflow helpers overwrite the filter with type 5 and the workflow id. Each query takes
 * its own session, which is released before the method returns.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Enumeration;
import java.util.Hashtable;

public class WorkflowReportBuilder extends DfService implements IWorkflowReportBuilder {

    public final String getVersion() {
        return s_version;
    }

    public final String getVendorString() {
        return s_vendorString;
    }

    /**
     * Compatible only when the given text equals s_version exactly, so "1.0" matches but "1.0.0"
     * or null does not.
     */
    public final boolean isCompatible(String version) {
        return s_version.equals(version);
    }

    /**
     * The query builders read all three values later. setDocbase rejects a null or empty docbase
     * with a DfException before the type and clause are stored.
     */
    public void setFilter(String docbase, int type, String queryClause)
            throws DfException {
        setDocbase(docbase);
        setQueryType(type);
        setQueryClause(queryClause);
    }

    /**
     * Stores the negation of useAuditTrail as the audit switch. Passing false adds the runtime
     * condition that leaves out workflows with a dm_createworkflow audit entry, and passing true
     * keeps them. A sortBy outside 0 to 3 throws from setQuerySortBy before any query runs.
     */
    public IWorkflowReportCollection getWFRuntimeReports(boolean useAuditTrail, int sortBy)
            throws DfException {
        setUseAuditTrailForRunningWorkflow(!useAuditTrail);
        setQuerySortBy(sortBy);

        IDfCollection col = runQuery(getRuntimeQuery());

        // The collection wraps the raw query result together with the session manager and the
        // docbase name.
        return new WorkflowRuntimeReportCollection(col, getSessionManager(), getDocbase());
    }

    /**
     * Stores excludeRuntimeWF as the audit switch unchanged. False makes getAuditQuery add the
     * clause that drops workflows in runtime state 2 or 4 of dm_workflow, and true leaves that
     * clause out.
     */
    public IWorkflowReportCollection getWFAuditReports(boolean excludeRuntimeWF)
            throws DfException {
        setUseAuditTrailForRunningWorkflow(excludeRuntimeWF);

        IDfCollection col = runQuery(getAuditQuery());

        return new WorkflowAuditReportCollection(col, getSessionManager(), getDocbase());
    }

    /**
     * Uses the same switch as getWFAuditReports. When includeDocumentEvents is true,
     * getAuditTrailQuery adds audit entries of the documents packaged into the matched workflows.
     */
    public IWorkflowAuditTrailCollection getWFAuditTrails(boolean excludeRuntimeWF,
                                                          boolean includeDocumentEvents)
            throws DfException {
        setUseAuditTrailForRunningWorkflow(excludeRuntimeWF);
        setIncludeDocumentEvents(includeDocumentEvents);

        IDfCollection col = runQuery(getAuditTrailQuery());

        return new WorkflowAuditTrailCollection(col, getSessionManager(),
                                                 getDocbase());
    }

    /**
     * Chooses between an audit report and a runtime report by looking for a finish, terminate or
     * abort audit event whose id_1 is the workflow id; one matching row is enough. The docbase is
     * taken from the id, so the report runs against the repository that owns the workflow.
     */
    public IWorkflowReport getWFReport(IDfId wfId)
            throws DfException {
        String docbase = getDocbaseNameFromId(wfId);
        setDocbase(docbase);

        IDfSession session = getSession();

        boolean wfCompleted = false;
        IDfCollection col = null;
        try {
            String q =
                "select r_object_id from dm_audittrail where (event_name = 'dm_finishworkflow' "
                + "or event_name = 'dm_terminateworkflow' or event_name = 'dm_abortworkflow') and id_1 = '"
                + wfId.toString() + "'";

            col = runQuery(q);
            wfCompleted = col.next();
        } catch(DfException ex) {
            wfCompleted = false;
        } finally {
            if(col != null) {
                col.close();
            }
            // Hands back the session fetched before the try; runQuery takes and releases its own
            // session.
            releaseSession(session); session = null;
        }

        if(wfCompleted) {
            // Example: a workflow with a dm_finishworkflow entry goes to getWFAuditReport, while
            // one with none of the three events goes to getWFRuntimeReport.
            return getWFAuditReport(wfId);
        } else {
            return getWFRuntimeReport(wfId);
        }
    }

    /**
     * Overwrites the filter with type 5 (workflow id) and the id string, then passes true so the
     * audit query keeps running workflows too. Returns the first report row, or null when no rows
     * come back, and closes the collection once it has been obtained.
     */
    public IWorkflowReport getWFAuditReport(IDfId wfId)
         throws DfException {
        IWorkflowReport result = null;
        String docbase = getDocbaseNameFromId(wfId);
        setFilter(docbase, 5, wfId.toString());

        IWorkflowReportCollection col = getWFAuditReports(true);
        if(col != null) {
            if(col.next()) {
                result = col.getTypedObject();
            }
            col.close();
        }

        return result;
    }

    /**
     * Overrides the filter the same way as getWFAuditReport. getWFRuntimeReports negates the true,
     * so the runtime query keeps workflows that have audit entries, and the 0 sorts by object id.
     * Returns only the first row, or null when none match.
     */
    public IWorkflowReport getWFRuntimeReport(IDfId wfId)
            throws DfException {
        IWorkflowReport result = null;
        String docbase = getDocbaseNameFromId(wfId);
        setFilter(docbase, 5, wfId.toString());
        
        IWorkflowReportCollection col = getWFRuntimeReports(true,0);
        if(col != null) {
            if(col.next()) {
                result = col.getTypedObject();
            }

            col.close();
        }

        return result;
    }

    /**
     * Filters on this one workflow id and passes true so running workflows stay in the trail. The
     * returned collection is left open for the caller.
     */
    public IWorkflowAuditTrailCollection getWFAuditTrail(IDfId wfId, boolean includeDocumentEvents)
         throws DfException {
        String docbase = getDocbaseNameFromId(wfId);
        setFilter(docbase, 5, wfId.toString());
		
        return getWFAuditTrails(true, includeDocumentEvents);
    }

    /**
     * Rejects null or empty names with DfException code 513, the same code getDocbase and
     * getSession use, so later session lookups never run against a blank docbase.
     */
    protected void setDocbase(String docbase)
            throws DfException {
        if(docbase == null || docbase.length() == 0) {
            throw new DfException(513);
        }
        m_docbase = docbase;
    }

    /**
     * Throws until a docbase has been set, so every query method fails until setFilter or a
     * per-workflow method has run.
     */
    protected String getDocbase()
            throws DfException {
        if(m_docbase == null || m_docbase.length() == 0) {
            throw new DfException(513);
        }
        return m_docbase;
    }

    /**
     * Creates a new DfClient on each call and asks it which docbase owns the id.
     */
    protected String getDocbaseNameFromId(IDfId id)
            throws DfException {
        return new DfClient().getDocbaseNameFromId(id);
    }

    /**
     * Uses the inherited session lookup for the current docbase and turns a null session into a
     * DfException, so callers need no null check. Each caller releases the session in a finally
     * block.
     */
    protected IDfSession getSession()
            throws DfException {
        IDfSession result = getSession(getDocbase());
        if(result == null) {
            throw new DfException(513);
        }
        return result;
    }

    /**
     * Fills an empty clause for the supervisor query types. The session is released even when the
     * lookup throws.
     */
    protected String getLoginUserName()
            throws DfException {
        IDfSession session = getSession();
        try {
            return session.getLoginUserName();
        } finally {
            releaseSession(session); session = null;
        }
    }

    /**
     * Runs the DQL as a read query. The session is released in finally whether execute returns or
     * throws, and callers iterate and close the returned collection.
     */
    protected IDfCollection runQuery(String dql)
            throws DfException {
        DfQuery query = new DfQuery();
        query.setDQL(dql);

        IDfSession session = getSession();
        try {
            return query.execute(session, IDfQuery.DF_READ_QUERY);
        } finally {
            releaseSession(session); session = null;
        }
    }

    /**
     * When true, which is the default, the runtime query leaves out workflows that have a
     * dm_createworkflow audit entry and the audit queries keep every workflow. When false, the
     * runtime query keeps them and the audit queries drop workflows in runtime state 2 or 4.
     */
    protected void setUseAuditTrailForRunningWorkflow(boolean useAuditTrail) {
        m_useAuditTrailForRunningWF = useAuditTrail;
    }

    protected boolean getUseAuditTrailForRunningWorkflow() {
        return m_useAuditTrailForRunningWF;
    }

    protected void setIncludeDocumentEvents(boolean includeDocumentEvents) {
        m_includeDocumentEvents = includeDocumentEvents;
    }

    protected boolean getIncludeDocumentEvents() {
        return m_includeDocumentEvents;
    }

    /**
     * Has no range check and accepts any int. The builders send every value other than 0 and 2 to
     * 7 to the supervisor query, including the initial 1.
     */
    protected void setQueryType(int type)
            throws DfException {
        m_queryType = type;
    }

    protected int getQueryType()
            throws DfException {
        return m_queryType;
    }

    protected void setQueryClause(String queryClause)
            throws DfException {
        m_queryClause = queryClause;
    }

    protected String getQueryClause()
            throws DfException {
        return m_queryClause;
    }

    /**
     * Accepts only 0 to 3. Any other value throws DfException 513 carrying the value as text and
     * leaves the stored sort order unchanged.
     */
    protected void setQuerySortBy(int sortBy)
            throws DfException
    {
        if (sortBy < 0 || sortBy > 3)
            throw new DfException(513,
                                  String.valueOf(sortBy));
        m_sortBy = sortBy;
    }

    protected int getQuerySortBy()
    {
        return m_sortBy;
    }

    /**
     * Picks an order-by suffix and a dm_workflow template, fills %1 with the optional exclusion
     * condition and %2 with the clause, then appends the suffix. Example: type 5 with a workflow
     * id as the clause, sort 2 and the switch off gives the shared select, then "r_object_id =
     * '<id>' and r_runtime_state <> 2 and r_runtime_state <> 4", then " order by r_start_date".
     */
    protected String getRuntimeQuery()
            throws DfException {
        String queryClause = getQueryClause();

        String condStr = null;
        if(getUseAuditTrailForRunningWorkflow()) {
            condStr = s_runtimeQueryExcludeAuditWFClause;
        }

        String orderBy = null;
        switch(getQuerySortBy()) {
        case 1: // by name
            orderBy = s_runtimeQueryOrderByObjectName;
            break;

        case 2: // by start date
            orderBy = s_runtimeQueryOrderByStartDate;
            break;

        case 3: // by runtime state
            orderBy = s_runtimeQueryOrderByRuntimeState;
            break;

        // Handles 0 and any value not named above, ordering by object id.
        default:
            orderBy = s_runtimeQueryOrderByObjectId;
            break;
        }

        String result = null;
        switch(getQueryType()) {
        case 0: // general clause
            result =
                DfUtil.substStringParams(s_runtimeQueryGeneral,
                                         condStr, queryClause, null);
            break;

        case 2: // template
            result =
                DfUtil.substStringParams(s_runtimeQueryTemplate,
                                         condStr, queryClause, null);
            break;

        case 3: // object name
            result =
                DfUtil.substStringParams(s_runtimeQueryObjectName,
                                         condStr, queryClause, null);
            break;

        case 4: // document
            result =
                DfUtil.substStringParams(s_runtimeQueryDocument,
                                         condStr, queryClause, null);
            break;

        case 5: // workflow id
            result =
                DfUtil.substStringParams(s_runtimeQuerySpecificWF,
                                         condStr, queryClause, null);
            break;

        // Ignores the clause and fills in only the exclusion condition.
        case 6: // all
            result =
                DfUtil.substStringParams(s_runtimeQueryAll,
                                         condStr, null, null);
            break;

        // Replaces an empty clause with the login user name, so the query lists workflows that
        // this user supervises or holds work items in.
        case 7: // supervisor and performer
            if (queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
			result =
                DfUtil.substStringParams(s_runtimeQuerySupervisorAndPerformer,
                                         condStr, queryClause, null);	
            break;
        // Also handles type 1 and any unknown type; an empty clause becomes the login user name.
        default: // supervisor
            if(queryClause == null || queryClause.length() == 0) {
                queryClause = getLoginUserName();
            }
            result =
                DfUtil.substStringParams(s_runtimeQuerySupervisor,
                                         condStr, queryClause, null);
            break;
        }

        // Puts the order-by suffix after the filled template for every type, including type 6.
        return result + orderBy;
    }

    /**
     * Builds a dm_audittrail query. The select list depends on the view-audit privilege, %1 is the
     * default event filter for workflow and package events, %2 the optional exclusion of workflows
     * in runtime state 2 or 4, and %3 the clause. Each template carries its own where and order
     * by, so no suffix is added here.
     */
    protected String getAuditQuery()
            throws DfException {
        String queryClause = getQueryClause();
        String condStr = null;
        if(getUseAuditTrailForRunningWorkflow() == false) {
            condStr = s_auditQueryExcludeRuntimeWFClause;
        }

        // Needs this session only for the privilege check and releases it right after.
        IDfSession session = getSession();
		boolean hasViewAuditPrivilege = false;
        try {
            hasViewAuditPrivilege = WorkflowReportUtil.hasViewAuditPrivilege(session);
        } finally {
            releaseSession(session); session = null;
        }

        // Without the privilege the query names explicit columns instead of using select *.
        String selectClause = null;
		if (hasViewAuditPrivilege) {
			selectClause = s_auditTrailSelect;
        } else {
			selectClause = s_auditTrailSelectNoViewConfig;
		}

        String result = null;
        switch(getQueryType()) {
        case 0: // general clause
            result =
                DfUtil.substStringParams(selectClause + s_auditQueryGeneral,
                                 s_auditQueryDefaultClause, condStr,
								 queryClause);
            break;

        case 2: // template
            result =
                DfUtil.substStringParams(selectClause + s_auditQueryTemplate,
                                 s_auditQueryDefaultClause, condStr,
								 queryClause);
            break;

        case 3: // object name
            result =
                DfUtil.substStringParams(selectClause + s_auditQueryObjectName,
                                     s_auditQueryDefaultClause, condStr,
									 queryClause);
            break;

        case 4: // document
            result =
                DfUtil.substStringParams(selectClause + s_auditQueryDocument,
                                     s_auditQueryDefaultClause, condStr,
									 queryClause);
            break;

        case 5: // workflow id
            result =
                DfUtil.substStringParams(selectClause + s_auditQuerySpecificWF,
                                     s_auditQueryDefaultClause, condStr,
									 queryClause);
            break;

        // Passes no clause, so the condition is the event filter plus the optional exclusion.
        case 6: // all
            result =
                DfUtil.substStringParams(selectClause + s_auditQueryAll,
                                     s_auditQueryDefaultClause, condStr,
									 null);
            break;

        // Replaces an empty clause with the login user name, as in the runtime query.
        case 7: // supervisor and performer
            if (queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
			result =
                 DfUtil.substStringParams(selectClause + s_auditQuerySupervisorAndPerformer,
                                     s_auditQueryDefaultClause, condStr,
									 queryClause);
				break;
        // Handles type 1 and unknown types; an empty clause becomes the login user name.
        default: // supervisor
            if(queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
            result = 
                DfUtil.substStringParams(selectClause + s_auditQuerySupervisor,
                                     s_auditQueryDefaultClause, condStr,
									 queryClause);
            break;
        }
        return result;
    }

    /**
     * Builds the base query from the filter. Only when document events are requested does it take
     * a second pass: it finds the workflows the base query covers and the documents added to them,
     * then unions in audit entries for objects sharing those documents' chronicle ids inside the
     * workflows' time window. Reads m_queryClause directly and may overwrite it, and the change
     * persists into later calls.
     */
    protected String getAuditTrailQuery()
            throws DfException {
		// running workflows are excluded unless the audit trail is used for them
        String clause = null;
        if(getUseAuditTrailForRunningWorkflow() == false) {
            clause = s_auditTrailExcludeRuntimeWFClause;
        }

        // Both server checks need a session, which is taken once and released before any query
        // text is built.
        IDfSession session = getSession();
		boolean isChronIdSupported = false;
		boolean hasViewAuditPrivilege = false;
        try {
            isChronIdSupported = WorkflowReportUtil.isServerSupportAuditTrailChronId(session);
			hasViewAuditPrivilege = WorkflowReportUtil.hasViewAuditPrivilege(session);
        } finally {
            releaseSession(session); session = null;      
        }

        String condTemplate = null;
		switch(getQueryType()) {
        case 0: // general clause
            condTemplate = s_auditTrailQueryGeneral;
			break;

        case 2: // template
            condTemplate = s_auditTrailQueryTemplate;
			break;

        case 3: // object name
            condTemplate = s_auditTrailQueryObjectName;
			break;

        case 4: // document
            condTemplate = s_auditTrailQueryDocument;
			break;

        case 5: // workflow id
            condTemplate = s_auditTrailQuerySpecificWF;
			break;

        // The %1-only template has nothing after the condition, so the exclusion clause is cut at
        // its last "and", leaving " (id_1 not in (...)) ". Clearing the clause field also leaves
        // it null for later calls.
        case 6: // all
            condTemplate = s_auditTrailQueryAll;
			if (clause != null) {
				clause = clause.substring(0, clause.lastIndexOf("and"));
			}
			m_queryClause = null;
			break;

        // Writes the login user name into the field rather than a local, so the name stays as the
        // clause for later calls.
        case 7: // supervisor and performer
            if (m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            condTemplate = s_auditTrailQuerySupervisorAndPerformer;
			break;

        default: // supervisor
            if (m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            condTemplate = s_auditTrailQuerySupervisor;
			break;
		}

        // Fills %1 with the optional exclusion and %2 with the clause. When the result is only
        // whitespace, the query gets no where clause.
        String cond = DfUtil.substStringParams(condTemplate,
                                     clause, m_queryClause, null);
        String whereClause = null;
		if (cond.trim().length()>0) {
			whereClause = " where " + cond;
		}

        String selectClause = null;
		if (hasViewAuditPrivilege) {
			selectClause = s_auditTrailSelect;
        } else {
			selectClause = s_auditTrailSelectNoViewConfig;
		}

        // Without document events this is the whole query, ordered by the first column.
        String result = selectClause + (whereClause != null ? whereClause : "") + s_auditTrailOrderBy;
        if(getIncludeDocumentEvents() == false) {
            return result;
        }
        
        IDfCollection col = null;
        try {
            // any workflow events included? which workflow ID(s)?
            IDfTime startTime = null;
            IDfTime endTime = null;
            // Serves as a set: key and value are both the workflow id, so several events of one
            // workflow collapse to one entry.
            Hashtable Ids = new Hashtable();
            IDfTypedObject obj;

            String q = null;
            // The conditional template needs the where clause placed before its "and event_name
            // in" part, so it is used only when a condition exists.
            if (whereClause == null) {
                q = s_auditTrailQueryStartEndWFEvents;
            } else {
                q = DfUtil.substStringParams(s_auditTrailQueryStartEndWFEventsWithCondition,
                                             whereClause, null, null);
            }

            String eventName;
            IDfTime timeStamp;

            int numStartWF = 0;
            int numEndWF = 0;
            col = runQuery(q);
            while(col.next()) {
                obj = (IDfTypedObject)col;
                String curWFid = obj.getString("id_1");
                Ids.put(curWFid, curWFid);

                eventName = obj.getString("event_name");
                timeStamp = obj.getTime("time_stamp");
                // Keeps the earliest start and the latest end over all matched workflows.
                // compareTo returning 1 means the stored start is later than this event, and -1
                // means the stored end is earlier. Any event other than dm_startworkflow counts as
                // an end. Example: starts at 10:00 and 09:00 with ends at 11:00 and 12:00 give a
                // window from 09:00 to 12:00.
                if (eventName.equals("dm_startworkflow")){
                    numStartWF += 1;
                    if (startTime == null) {
                        startTime = timeStamp;
                    } else if (startTime.compareTo(timeStamp) == 1) {
                        startTime = timeStamp;
                    }
                } else{
                    numEndWF += 1;
                    if (endTime == null) {
                        endTime = timeStamp;
                    } else if (endTime.compareTo(timeStamp) == -1) {
                        endTime = timeStamp;
                    }
                }
                
            }
            col.close(); col = null;

            // More starts than ends is taken to mean some matched workflow has not ended, so the
            // window stays open at the end. Example: three starts and two finishes drop the end
            // bound.
            if (numStartWF > numEndWF) {
                endTime = null;
            }
            
            // No workflow events matched, so there are no documents to add and the base query
            // stands.
            if(Ids.size() == 0) {
                return result;
            }

            // Joins the distinct workflow ids into one quoted list; their order follows the
            // Hashtable, not the query.
            String wfIds = toCommaSeparatedQuotedString(Ids);
            // all workflow events
            String sel = selectClause + " where id_1 in (" + wfIds + ")";

            // where add_package audit-event included?  which document id(s)?
            q = DfUtil.substStringParams(s_auditTrailQueryAddPackageEvents,
                                         wfIds, null, null);
            // collectAttrToCommaSeparatedQuotedStr closes this collection after reading all its
            // rows.
            col = runQuery(q);
            // Id(s) of the documents involved in the WF
            String docIds = collectAttrToCommaSeparatedQuotedStr(col, "id_5");
            // With no added documents, returns only the entries of the matched workflows, ordered.
            if (docIds == null || docIds.length() == 0) {
                return sel + s_auditTrailOrderBy;
            }

            // what are all associated chronicle id(s)?
            q = DfUtil.substStringParams(s_queryChronicleIdsFromObjectIds,
                                         docIds, null, null);
            col = runQuery(q);

            String chronIds = collectAttrToCommaSeparatedQuotedStr(col, "i_chronicle_id");
            if (chronIds == null || chronIds.length() == 0) {
                return sel + s_auditTrailOrderBy;
            }
          
            // Rebuilds result from here as the workflow entries in a union with the document
            // entries. The base filter's condition no longer applies to either part.
            result = sel + " union " + selectClause + " where ";

            if (isChronIdSupported == true && hasViewAuditPrivilege == true) {
                // the audit trail can be queried by chronicle id directly
                result += " chronicle_id in (" + chronIds + ")";
            } else {
                // otherwise get all sys objects associated with the chronicle Ids
                // and query the audit trail by their object ids.
                q =
                    "select distinct r_object_id, i_chronicle_id from dm_sysobject (ALL) "
                    + "where i_chronicle_id in (" + chronIds + ")";
         
                col = runQuery(q);

                // Id(s) of all relevant documents
                String objIds = collectAttrToCommaSeparatedQuotedStr(col, "r_object_id");
                result += " audited_obj_id in (" + objIds + ")";
            }

            // only need start/end dates.
            if (startTime != null) {
                // Both bounds are exclusive and attach only to the second select of the union, so
                // the workflow entries are not limited by them. A null bound adds nothing.
                result = result + " and time_stamp > DATE('" + startTime.asString("mm/dd/yyyy hh:mi:ss") + "')";
            }
            if (endTime != null) {
                result = result + " and time_stamp < DATE('" + endTime.asString("mm/dd/yyyy hh:mi:ss") + "')";
            }

            // Orders the whole union once, by its first column.
            result += s_auditTrailOrderBy;
        } finally {
            // Closes whichever collection is still open when a query or lookup throws.
            if(col != null) {
                col.close(); col = null;
            }
        }
        
        return result;
    }

    /**
     * Reads every row of col, quotes each value of attrName, joins them with commas, then closes
     * col. Returns null for a null collection or name and for a collection with no rows. Example:
     * two rows give two quoted values with one comma between them and none trailing.
     */
    protected String collectAttrToCommaSeparatedQuotedStr(IDfCollection col,
                                                          String attrName)
            throws DfException {
        if(col == null || attrName == null) {
            return null;
        }

        String result = null;
        // Seeds result with the first value so the loop can put a comma before each later value.
        if(col.next()) {
            result = DfUtil.toQuotedString(col.getString(attrName));
        }
        while(col.next()) {
            result += "," + DfUtil.toQuotedString(col.getString(attrName));
        }
        col.close();
        return result;
    }

    /**
     * Joins the table's values, not its keys, in the Hashtable's enumeration order. Returns null
     * for a null or empty table; the caller here checks the size first.
     */
    protected String toCommaSeparatedQuotedString(Hashtable table) {
        if(table == null || table.size() == 0) {
            return null;
        }

        Enumeration values = table.elements();
        String obj = (String)values.nextElement();
        String result = DfUtil.toQuotedString(obj);
        while(values.hasMoreElements()) {
            obj = (String)values.nextElement();
            result += "," + DfUtil.toQuotedString(obj);
        }
        return result;
    }

    /**
     * Holds the audit switch, true by default; setUseAuditTrailForRunningWorkflow describes its
     * effect on each query.
     */
    private boolean m_useAuditTrailForRunningWF = true;
    /**
     * Starts at 1, which falls to the default branch of each builder: the supervisor query.
     */
    private int m_queryType = 1;
    /**
     * When null or empty, the supervisor types use the login user name; getAuditTrailQuery can
     * overwrite this field.
     */
    private String m_queryClause = null;
    /**
     * 0 sorts runtime results by object id.
     */
    private int m_sortBy = 0;
    private boolean m_includeDocumentEvents = false;

    /**
     * Null until setFilter or a per-workflow method sets it, and getDocbase throws while it is
     * null.
     */
    private String m_docbase = null;

	/**
	 * Used only when the session has the view-audit privilege.
	 */
	private static final String s_auditTrailSelect = 
		"select * from dm_audittrail ";

	/**
	 * Gives an explicit column list for sessions without the view-audit privilege.
	 */
	private static final String s_auditTrailSelectNoViewConfig = 
		"select r_object_id, " +
        "audited_obj_id, " +
        "event_name, " +
        "event_description, " +
        "event_source, " +
        "policy_id, " +
        "current_state, " +
        "workflow_id, " +
        "id_1, " +
        "id_2, " +
        "id_3, " +
        "id_4, " +
        "id_5, " +
        "r_gen_source, " +
        "string_1, " +
        "string_2, " +
        "string_3, " +
        "string_4, " +
        "string_5, " +
        "time_stamp, " +
        "time_stamp_utc, " +
        "user_name, " +
        "user_id, " +
        "application_code, " +
        "audit_signature, " +
        "audit_version, " +
        "host_name, " +
        "i_audited_obj_class, " + 
        "registry_id " +
        "from dm_audittrail ";

    /**
     * Ends with "and " so the filled condition can follow it directly; type 6 trims that ending
     * off.
     */
    private static final String s_auditTrailExcludeRuntimeWFClause =
        " (id_1 not in (select r_object_id from dm_workflow where "
        + "r_runtime_state = 2 or r_runtime_state = 4)) and ";

    /**
     * Orders by the first selected column, which is r_object_id in the explicit list.
     */
    private static final String s_auditTrailOrderBy = " order by 1";

    // --------------- used by getAuditTrailQuery
    private static final String s_auditTrailQueryAll = "%1 ";

    /**
     * %1 takes the exclusion and %2 the clause as raw DQL.
     */
    private static final String s_auditTrailQueryGeneral = " %1 %2 ";

    // workflows whose dm_createworkflow event names the user as creator
    // or as supervisor
	private static final String s_auditTrailQuerySupervisor =
        " %1 id_1 in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_createworkflow' and ((user_name = '%2' "
        + "and string_4 = ' ') or string_4 = '%2')) ";

    /**
     * For type 2, matches the clause against audited_obj_id.
     */
    private static final String s_auditTrailQueryTemplate =
        " %1 audited_obj_id = '%2' ";

    /**
     * Substituting the clause into %%2% gives a like pattern with % on both sides, so the name
     * matches anywhere in string_5.
     */
    private static final String s_auditTrailQueryObjectName =
        " %1 id_1 in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_createworkflow' and string_5 like '%%2%') ";

    private static final String s_auditTrailQueryDocument =
        " %1 id_1 in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_addpackage' and id_5 = '%2') ";

    private static final String s_auditTrailQuerySpecificWF =
        " %1 id_1 = '%2' ";

	private static final String s_auditTrailQuerySupervisorAndPerformer =
        " %1 id_1 in (select id_1 from dm_audittrail where "
        + "(event_name = 'dm_createworkflow' and ((user_name = '%2' "
        + "and string_4 = ' ') or string_4 = '%2')) "
        + "or (user_name = '%2' and event_source = 'workflow')) ";

    /**
     * Used when the base query has no condition.
     */
    private static final String s_auditTrailQueryStartEndWFEvents =
        "select event_name, time_stamp, id_1 from dm_audittrail "
        + "where event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";

    /**
     * %1 receives " where <cond>", and the event filter is joined to it with "and".
     */
    private static final String s_auditTrailQueryStartEndWFEventsWithCondition =
        "select event_name, time_stamp, id_1 from dm_audittrail "
        + "%1 and event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";

    /**
     * Lists distinct document ids from dm_addpackage events of the given workflows; %1 is the
     * quoted id list.
     */
    private static final String s_auditTrailQueryAddPackageEvents =
        "select distinct id_5 from dm_audittrail where "
        + "event_name = 'dm_addpackage' and id_5 <> '0000000000000000' and id_1 in ( %1 )";

    // chronicle ids of the given document ids
    private static final String s_queryChronicleIdsFromObjectIds =
        "select distinct i_chronicle_id, r_object_id from dm_sysobject (ALL) where r_object_id in ( %1 )";

    // default condition: workflow and package audit events
    private static final String s_auditQueryDefaultClause =
        "(event_name like 'dm_%workflow' or event_name like 'dm_%package')";
    /**
     * Begins with "and" because it follows %1, the default event filter, in each audit template.
     */
    private static final String s_auditQueryExcludeRuntimeWFClause =
        "and (id_1 not in (select r_object_id from dm_workflow where "
        + "r_runtime_state = 2 or r_runtime_state = 4))";

    // -------------------------- used by getAuditQuery
     private static final String s_auditQueryAll =
        " where %1 %2 order by id_1, time_stamp";

    /**
     * %3 is raw DQL joined to the filter with "and".
     */
    private static final String s_auditQueryGeneral =
        " where %1 %2 and %3 order by id_1, time_stamp";

    // 1st sub-query find out all wf ids those are created by the supervisor
    // 2nd part find out all wf ids whose supervisor has been changed to
    //       this supervisor.
    private static final String s_auditQuerySupervisor =
        " where %1 %2 and id_1 in (select id_1 from dm_audittrail where "
        + "(event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) "
        + "or (event_name = 'dm_changesupervisorworkflow' and string_4 = '%3')) "
        + "order by id_1, time_stamp";

    private static final String s_auditQueryTemplate =
        " where %1 %2 and audited_obj_id = '%3' order by id_1, time_stamp";

    private static final String s_auditQueryObjectName =
        " where %1 %2 and id_1 in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_createworkflow' and string_5 like '%%3%') "
        + "order by id_1, time_stamp";

    private static final String s_auditQueryDocument =
        " where %1 %2 and id_1 in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_addpackage' and id_5 = '%3') "
        + "order by id_1, time_stamp";

    /**
     * Orders by time stamp alone because every row shares one id_1.
     */
    private static final String s_auditQuerySpecificWF =
        " where %1 %2 and id_1 = '%3' order by time_stamp";

	private static final String s_auditQuerySupervisorAndPerformer =
        " where %1 %2 and id_1 in (select id_1 from dm_audittrail where "
        + "(event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) "
        + "or (event_name = 'dm_changesupervisorworkflow' and string_4 = '%3') "
        + "or (user_name = '%3' and event_source = 'workflow')) "
        + "order by id_1, time_stamp";

    // ----------------------------- used by getRuntimeQuery
    private static final String s_runtimeQuerySelect =
        "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, "
        + "supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, "
        + "r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where ";

    /**
     * Appended after the filled runtime template.
     */
    private static final String s_runtimeQueryOrderByObjectId = " order by r_object_id";
    private static final String s_runtimeQueryOrderByObjectName = " order by object_name";
    private static final String s_runtimeQueryOrderByStartDate = " order by r_start_date";
    private static final String s_runtimeQueryOrderByRuntimeState = " order by r_runtime_state";

    /**
     * Ends with "and" and fills %1 of the runtime templates, leaving out workflows that have a
     * dm_createworkflow audit entry.
     */
    private static final String s_runtimeQueryExcludeAuditWFClause =
        "(r_object_id not in (select id_1 from dm_audittrail where "
        + "event_name = 'dm_createworkflow')) and";

    /**
     * Like every runtime template, keeps only workflows whose runtime state is neither 2 nor 4.
     */
    private static final String s_runtimeQueryAll =
        s_runtimeQuerySelect + "%1 r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    private static final String s_runtimeQueryGeneral =
        s_runtimeQuerySelect
        + "%1 %2 and r_runtime_state <> 2"
        + " and r_runtime_state <> 4";

    private static final String s_runtimeQuerySupervisor =
        s_runtimeQuerySelect
        + "%1 supervisor_name = '%2' and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    private static final String s_runtimeQueryTemplate =
        s_runtimeQuerySelect
        + "%1 process_id = '%2' and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    /**
     * Uses the same %%2% like pattern as the audit name templates.
     */
    private static final String s_runtimeQueryObjectName =
        s_runtimeQuerySelect
        + "%1 object_name like '%%2%' and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    /**
     * Matches workflows with a package whose repeating r_component_id holds the clause, through
     * any.
     */
    private static final String s_runtimeQueryDocument =
        s_runtimeQuerySelect
        + "%1 r_object_id in (select r_workflow_id from dmi_package "
        + "where any r_component_id = '%2') and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    private static final String s_runtimeQuerySpecificWF =
        s_runtimeQuerySelect
        + "%1 r_object_id = '%2' and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

	/**
	 * Covers supervisors and work-item performers; %2 appears twice and both places get the
	 * clause.
	 */
	private static final String s_runtimeQuerySupervisorAndPerformer =
        s_runtimeQuerySelect
        + "%1 (supervisor_name = '%2' or "
        + "r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) "
        + "and r_runtime_state <> "
        + "2 and r_runtime_state <> 4";

    /**
     * isCompatible compares against this value exactly.
     */
    private static final String s_version = "1.0";
    private static final String s_vendorString =
        "(c) Copyright Example Software, Inc. 2002.  All Rights reserved.";

}
