/*
 * Builds DQL query strings over dm_workflow and dm_audittrail, runs them through
 * WorkflowReportUtil, and wraps the resulting collections as runtime reports, audit reports or
 * audit-trail event lists. A caller first sets a docbase, a numeric query type and a filter
 * clause, either through setFilter or implicitly through the per-workflow methods. It then calls
 * one of the get methods, which stores include flags and sort order in fields and asks
 * getRuntimeQuery, getAuditQuery or getAuditTrailQuery to assemble the text from that state. Each
 * builder picks a template by query type and fills its %1, %2 and %3 placeholders, sometimes after
 * lookup queries that expand a document id into all its versions. The filter lives in instance
 * fields that every call overwrites, so a result depends on the most recent setter calls on the
 * same instance.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.DfcUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Service object whose fields hold the current docbase, query type, filter clause, sort order and
 * include flags; the query builders read only these fields, so setFilter (or setDocbase) must run
 * before any get method, or getDocbase throws.
 */
public class WorkflowReportBuilder extends DfService implements IWorkflowReportBuilder
{
    /**
     * Full-row select, used only when the session has the view-audit privilege; otherwise the
     * explicit column list below is used in its place.
     */
    private static final String s_auditTrailSelect = "select * from dm_audittrail ";
    /**
     * Column list used when hasViewAuditPrivilege is false; a union built in getAuditTrailQuery
     * uses this same list in both halves so the two selects stay compatible.
     */
    private static final String s_auditTrailSelectNoViewConfig = "select r_object_id, audited_obj_id, event_name, event_description, event_source, policy_id, current_state, workflow_id, id_1, id_2, id_3, id_4, id_5, r_gen_source, string_1, string_2, string_3, string_4, string_5, time_stamp, time_stamp_utc, user_name, user_id, application_code, audit_signature, audit_version, host_name, i_audited_obj_class, registry_id from dm_audittrail ";
    /**
     * Templates in this family fill %1 with an exclusion clause and %2 with the filter value; the
     * exclusion tests r_runtime_state against 2 and 4 on dm_workflow.
     */
    private static final String s_auditTrailExcludeRuntimeWFClause = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4)) ";
    private static final String s_auditTrailExcludeRuntimeWFClauseAnd = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))  and ";
    /**
     * Ordering for the plain audit-trail query; it is dropped when document events turn the query
     * into a union.
     */
    private static final String s_auditTrailOrderBy = " order by time_stamp";
    /**
     * Union results are ordered by column position instead, so the sort key is whatever column is
     * sixth in the select list.
     */
    private static final String s_auditTrailUnionOrderBy = " order by 6";
    private static final String s_auditTrailQueryAll = "%1 ";
    private static final String s_auditTrailQueryGeneral = " %1 %2 ";
    private static final String s_auditTrailQuerySupervisor = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) ";
    private static final String s_auditTrailQueryTemplate = " %1 audited_obj_id = '%2' ";
    private static final String s_auditTrailQueryTemplateAllVersion = " %1 chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2') ";
    private static final String s_auditTrailQueryObjectName = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%2%') ";
    private static final String s_auditTrailQueryDocument = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in(select r_object_id from dm_document(all) where i_chronicle_id in (select i_chronicle_id from dm_document where r_object_id='%2')))";
    private static final String s_auditTrailQuerySpecificWF = " %1 id_1 = '%2' ";
    private static final String s_auditTrailQuerySupervisorAndPerformer = " %1 id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) or (user_name = '%2' and event_source = 'workflow')) ";
    private static final String s_auditTrailQueryInitiator = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%2') ";
    private static final String s_auditTrailQueryStartEndWFEvents = "select event_name, time_stamp, id_1 from dm_audittrail where event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";
    private static final String s_auditTrailQueryStartEndWFEventsWithCondition = "select event_name, time_stamp, id_1 from dm_audittrail %1 and event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";
    private static final String s_auditTrailQueryAddPackageEvents = "select distinct id_5 from dm_audittrail where event_name = 'dm_addpackage' and id_5 <> '0000000000000000' and id_1 in ( %1 )";
    private static final String s_queryChronicleIdsFromObjectIds = "select distinct i_chronicle_id, r_object_id from dm_sysobject (ALL) where r_object_id in ( %1 )";
    private static final String s_auditQueryDefaultClause = "event_name in ('dm_abortworkflow','dm_changestateworkflow','dm_createworkflow','dm_finishworkflow','dm_startworkflow','dm_addpackage','dm_removepackage')";
    private static final String s_auditQueryExcludeRuntimeWFClause = "and (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))";
    private static final String s_auditQueryAll = " where %1 %2 order by id_1, r_object_id";
    private static final String s_auditQueryGeneral = " where %1 %2 and %3 order by id_1, r_object_id";
    private static final String s_auditQuerySupervisor = " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3')) order by id_1, r_object_id";
    private static final String s_auditQueryTemplate = " where %1 %2 and audited_obj_id = '%3' order by id_1, r_object_id";
    private static final String s_auditQueryTemplateAllVersion = " where %1 %2 and chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%3') order by id_1, r_object_id";
    private static final String s_auditQueryObjectName = " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%3%') order by id_1, r_object_id";
    private static final String s_auditQueryDocument = " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in (%3)) order by id_1, r_object_id";
    private static final String s_auditQuerySpecificWF = " where %1 %2 and id_1 = '%3' order by time_stamp";
    private static final String s_auditQuerySupervisorAndPerformer = " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3') or (user_name = '%3' and event_source = 'workflow')) order by id_1, r_object_id";
    private static final String s_auditQueryInitiator = " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%3') order by id_1, r_object_id";
    private static final String s_runtimeQuerySelect = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where ";
    private static final String s_runtimeQueryOrderByObjectId = " order by r_object_id";
    private static final String s_runtimeQueryOrderByObjectName = " order by object_name";
    private static final String s_runtimeQueryOrderByStartDate = " order by r_start_date";
    private static final String s_runtimeQueryOrderByRuntimeState = " order by r_runtime_state";
    private static final String s_runtimeQueryExcludeAuditWFClause = "(r_object_id not in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow')) and";
    /**
     * Every runtime template selects the same fourteen dm_workflow columns and ends by excluding
     * r_runtime_state 2 and 4; %1 is the optional audited-workflow exclusion, which ends in "and"
     * so it chains into the filter.
     */
    private static final String s_runtimeQueryAll = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryGeneral = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 %2 and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQuerySupervisor = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 supervisor_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryTemplate = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryTemplateAllVersion = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id in (select r_object_id from dm_process (ALL) where i_chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryObjectName = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 object_name like '%%2%' and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryDocument = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id in (select distinct r_workflow_id from dmi_package where any r_component_id in (%2) or any r_component_chron_id in ( select i_chronicle_id from dm_sysobject(all) where r_object_id='%3')) and r_runtime_state <> 2 and r_runtime_state <> 4 ";
    private static final String s_runtimeQuerySpecificWF = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQuerySupervisorAndPerformer = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or supervisor_name in(select group_name from dm_group where any i_all_users_names='%2') or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQuerySupervisorAndPerformerWithoutGroupSupervisor = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String s_runtimeQueryInitiator = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_creator_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
    private static final String SBO_VERSION = "SBO_VERSION";
    /**
     * Loaded once in the static initializer at the end of the class; getVersion and
     * isShowWorkflowWithGroupSupervisor read keys from it.
     */
    private static ResourceBundle s_resourceBundle;
    /**
     * One flag with two readings: getRuntimeQuery treats true as "exclude workflows that have a
     * dm_createworkflow audit entry", while getAuditQuery and getAuditTrailQuery treat false as
     * "exclude workflows in runtime state 2 or 4".
     */
    private boolean m_useAuditTrailForRunningWF;
    /**
     * Selects the template in each builder; 1 and any value without its own case fall to the
     * default branch, which filters by supervisor.
     */
    private int m_queryType;
    /**
     * Filter value whose meaning depends on m_queryType: a user name, a process or workflow id, a
     * name fragment, a document id, or a caller-written condition for type 0.
     */
    private String m_queryClause;
    /**
     * Valid range 0 to 3, enforced by setQuerySortBy; read only by getRuntimeQuery.
     */
    private int m_sortBy;
    private boolean m_includeDocumentEvents;
    private String m_docbase;

    /**
     * Defaults give a supervisor query (type 1) sorted by object id, with no docbase, so
     * getDocbase throws until a docbase is set.
     */
    public WorkflowReportBuilder()
    {
        m_useAuditTrailForRunningWF = true;
        m_queryType = 1;
        m_queryClause = null;
        m_sortBy = 0;
        m_includeDocumentEvents = false;
        m_docbase = null;
    }

    public final String getVersion()
    {
        // Reads the key that SBO_VERSION names; ResourceBundle.getString throws
        // MissingResourceException if the bundle lacks it.
        return s_resourceBundle.getString("SBO_VERSION");
    }

    public final String getVendorString()
    {
        return "Copyright © 2002-2007. Example Vendor Ltd.  All Rights Reserved.";
    }

    public final boolean isCompatible(String version)
    {
        // Compatibility means an exact string match with the bundle's version; a null argument
        // yields false without touching the bundle.
        return version != null && version.equals(getVersion());
    }

    /**
     * The docbase is validated first, so a null or empty docbase throws before the type and clause
     * are changed.
     */
    public void setFilter(String docbase, int queryType, String queryClause)
        throws DfException
    {
        setDocbase(docbase);
        setQueryType(queryType);
        setQueryClause(queryClause);
    }

    /**
     * The flag is inverted before storing: asking to include audited workflows turns off the
     * clause that excludes workflows with a dm_createworkflow audit entry. An out-of-range sortBy
     * throws before any query runs.
     */
    public IWorkflowReportCollection getWFRuntimeReports(boolean includeAuditedWorkflows, int sortBy)
        throws DfException
    {
        boolean useAuditTrail = !includeAuditedWorkflows;
        setUseAuditTrailForRunningWorkflow(useAuditTrail);
        setQuerySortBy(sortBy);
        String query = getRuntimeQuery();
        IDfCollection collection = runQuery(query);
        // The collection is handed over open; the returned wrapper receives it together with the
        // session manager and docbase.
        return new WorkflowRuntimeReportCollection(collection, getSessionManager(), getDocbase());
    }

    public IWorkflowReportCollection getWFAuditReports(boolean includeRunningWorkflows)
        throws DfException
    {
        // Stored as-is: in getAuditQuery a false value adds the clause that drops workflows in
        // runtime state 2 or 4, so true keeps them.
        setUseAuditTrailForRunningWorkflow(includeRunningWorkflows);
        String query = getAuditQuery();
        IDfCollection collection = runQuery(query);
        return new WorkflowAuditReportCollection(collection, getSessionManager(), getDocbase());
    }

    public IWorkflowAuditTrailCollection getWFAuditTrails(boolean includeRunningWorkflows, boolean includeDocumentEvents)
        throws DfException
    {
        // Both flags are stored in fields before getAuditTrailQuery reads them;
        // includeDocumentEvents makes that builder run extra lookup queries before returning the
        // text.
        setUseAuditTrailForRunningWorkflow(includeRunningWorkflows);
        setIncludeDocumentEvents(includeDocumentEvents);
        String query = getAuditTrailQuery();
        IDfCollection collection = runQuery(query);
        return new WorkflowAuditTrailCollection(collection, getSessionManager(), getDocbase());
    }

    public IWorkflowReport getWFReport(IDfId workflowId)
        throws DfException
    {
        // The docbase comes from the id itself and replaces any docbase set earlier on this
        // instance.
        String docbase = getDocbaseNameFromId(workflowId);
        setDocbase(docbase);
        IDfSession session = getSession();
        IDfCollection collection = null;
        boolean finished = false;
        try
        {
            // A workflow counts as finished when at least one finish, terminate or abort event
            // exists for it in the audit trail; only the presence of a first row matters.
            String query = "select r_object_id from dm_audittrail where (event_name = 'dm_finishworkflow' or event_name = 'dm_terminateworkflow' or event_name = 'dm_abortworkflow') and id_1 = '" + workflowId.toString() + "'";
            collection = runQuery(query);
            finished = collection.next();
        }
        catch(DfException ignored) { }
        finally
        {
            if(collection != null)
                collection.close();
            // The session is released whether or not the lookup succeeded; the report calls below
            // obtain their own.
            releaseSession(session);
            session = null;
        }
        IWorkflowReport report = null;
        // Finished workflows are read from the audit trail, all others from dm_workflow; the call
        // chosen may return null if its query finds no row.
        if(finished)
            report = getWFAuditReport(workflowId);
        else
            report = getWFRuntimeReport(workflowId);
        return report;
    }

    public IWorkflowReport getWFAuditReport(IDfId workflowId)
        throws DfException
    {
        IWorkflowReport report = null;
        String docbase = getDocbaseNameFromId(workflowId);
        // Type 5 matches one workflow id; this replaces the instance's filter, so a caller's
        // earlier setFilter values are lost after this call.
        setFilter(docbase, 5, workflowId.toString());
        // Passing true keeps workflows in runtime state 2 or 4 in the result, so a report is found
        // whatever the workflow's state.
        IWorkflowReportCollection reports = getWFAuditReports(true);
        if(reports != null)
        {
            if(reports.next())
                report = reports.getTypedObject();
            reports.close();
        }
        return report;
    }

    public IWorkflowReport getWFRuntimeReport(IDfId workflowId)
        throws DfException
    {
        IWorkflowReport report = null;
        String docbase = getDocbaseNameFromId(workflowId);
        setFilter(docbase, 5, workflowId.toString());
        // Passing true drops the audited-workflow exclusion, and sortBy 0 orders by r_object_id;
        // with a type 5 filter at most the one workflow matches.
        IWorkflowReportCollection reports = getWFRuntimeReports(true, 0);
        if(reports != null)
        {
            if(reports.next())
                report = reports.getTypedObject();
            reports.close();
        }
        return report;
    }

    public IWorkflowAuditTrailCollection getWFAuditTrail(IDfId workflowId, boolean includeDocumentEvents)
        throws DfException
    {
        String docbase = getDocbaseNameFromId(workflowId);
        setFilter(docbase, 5, workflowId.toString());
        // The returned collection stays open; the caller must close it.
        return getWFAuditTrails(true, includeDocumentEvents);
    }

    protected void setDocbase(String docbase)
        throws DfException
    {
        if(docbase == null || docbase.length() == 0)
        {
            throw new DfException("DM_DFC_E_BAD_VALUE");
        } else
        {
            m_docbase = docbase;
            return;
        }
    }

    protected String getDocbase()
        throws DfException
    {
        if(m_docbase == null || m_docbase.length() == 0)
            throw new DfException("DM_DFC_E_BAD_VALUE");
        else
            return m_docbase;
    }

    /**
     * Resolves the docbase through the client that DfcUtil returns, without opening a session
     * here.
     */
    protected String getDocbaseNameFromId(IDfId objectId)
        throws DfException
    {
        return DfcUtil.getClient().getDocbaseNameFromId(objectId);
    }

    protected IDfSession getSession()
        throws DfException
    {
        // Uses the inherited session lookup for the current docbase, so getDocbase throws first if
        // no docbase has been set.
        IDfSession session = super.getSession(getDocbase());
        if(session == null)
            throw new DfException("DM_DFC_E_BAD_VALUE");
        else
            return session;
    }

    protected String getLoginUserName()
        throws DfException
    {
        // Opens a session just to read the login name and releases it in finally, even if reading
        // the name throws.
        IDfSession session = getSession();
        String userName;
        try
        {
            userName = session.getLoginUserName();
        }
        finally
        {
            releaseSession(session);
            session = null;
        }
        return userName;
    }

    protected IDfCollection runQuery(String query)
        throws DfException
    {
        // Every query runs against the current docbase through the inherited session manager; the
        // caller owns the returned collection and must close it.
        return WorkflowReportUtil.runQuery(getSessionManager(), getDocbase(), query, null);
    }

    protected void setUseAuditTrailForRunningWorkflow(boolean useAuditTrail)
    {
        m_useAuditTrailForRunningWF = useAuditTrail;
    }

    protected boolean getUseAuditTrailForRunningWorkflow()
    {
        return m_useAuditTrailForRunningWF;
    }

    protected void setIncludeDocumentEvents(boolean includeDocumentEvents)
    {
        m_includeDocumentEvents = includeDocumentEvents;
    }

    protected boolean getIncludeDocumentEvents()
    {
        return m_includeDocumentEvents;
    }

    protected void setQueryType(int queryType)
        throws DfException
    {
        m_queryType = queryType;
    }

    protected int getQueryType()
        throws DfException
    {
        return m_queryType;
    }

    protected void setQueryClause(String queryClause)
        throws DfException
    {
        m_queryClause = queryClause;
    }

    protected String getQueryClause()
        throws DfException
    {
        return m_queryClause;
    }

    protected void setQuerySortBy(int sortBy)
        throws DfException
    {
        // Only 0 to 3 are accepted; for example 4 throws with "4" as the message argument and
        // leaves the previous sort order in place.
        if(sortBy < 0 || sortBy > 3)
        {
            String sortByText = String.valueOf(sortBy);
            String args[] = {
                sortByText
            };
            throw new DfException("DM_DFC_E_BAD_VALUE", args);
        } else
        {
            m_sortBy = sortBy;
            return;
        }
    }

    protected int getQuerySortBy()
    {
        return m_sortBy;
    }

    private boolean isShowWorkflowWithGroupSupervisor()
    {
        boolean showGroupSupervisor = true;
        // ResourceBundle.getString throws MissingResourceException when the key is absent, so the
        // key must exist in the bundle.
        String setting = s_resourceBundle.getString("SHOW_WORKFLOW_WITH_GROUP_SUPERVISOR");
        // A non-empty value is true only when it starts with "t" in any case: "True" gives true,
        // "false" or "yes" give false; an empty value keeps the default true.
        if(setting != null && setting.length() > 0)
            showGroupSupervisor = setting.toLowerCase().startsWith("t");
        return showGroupSupervisor;
    }

    protected String getRuntimeQuery()
        throws DfException
    {
        String orderBy = "";
        String queryClause = getQueryClause();
        String queryFormat = null;
        String filterValue = null;
        String excludeAuditedClause = null;
        // When set, runtime reports skip workflows that have a dm_createworkflow audit entry,
        // leaving those to the audit reports.
        if(getUseAuditTrailForRunningWorkflow())
            excludeAuditedClause = "(r_object_id not in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow')) and";
        // Sort 0 and any other value fall to r_object_id; setQuerySortBy already limits the stored
        // value to 0 to 3.
        switch(getQuerySortBy())
        {
        case 1: // '\001'
            orderBy = " order by object_name";
            break;

        case 2: // '\002'
            orderBy = " order by r_start_date";
            break;

        case 3: // '\003'
            orderBy = " order by r_runtime_state";
            break;

        default:
            orderBy = " order by r_object_id";
            break;
        }
        switch(getQueryType())
        {
        // Covers type 1 and any unmatched type: filter on supervisor_name, using the caller's
        // clause or, when it is null or empty, the login user's name.
        default:
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 supervisor_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(queryClause != null && queryClause.length() != 0)
                filterValue = queryClause;
            else
                filterValue = getLoginUserName();
            break;

        // Type 0 inserts the caller's condition as %2 after the optional exclusion.
        case 0: // '\0'
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 %2 and r_runtime_state <> 2 and r_runtime_state <> 4";
            filterValue = queryClause;
            break;

        case 2: // '\002'
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            filterValue = queryClause;
            break;

        case 3: // '\003'
            // The % on each side of the %2 placeholder become LIKE wildcards, so a clause of
            // Review matches any object_name containing Review.
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 object_name like '%%2%' and r_runtime_state <> 2 and r_runtime_state <> 4";
            filterValue = queryClause;
            break;

        case 4: // '\004'
            // %2 takes the quoted id list of every version sharing the document's chronicle, and
            // %3 the document id itself for the chronicle subquery on package components.
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id in (select distinct r_workflow_id from dmi_package where any r_component_id in (%2) or any r_component_chron_id in ( select i_chronicle_id from dm_sysobject(all) where r_object_id='%3')) and r_runtime_state <> 2 and r_runtime_state <> 4 ";
            // Runs a lookup query now; for a document whose chronicle holds versions A and B,
            // filterValue becomes 'A','B' and is already quoted.
            filterValue = getSubQueryResult(queryClause);
            break;

        case 5: // '\005'
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            filterValue = queryClause;
            break;

        case 6: // '\006'
            // Type 6 sets no filter value, so only the exclusion clause and the runtime-state test
            // remain.
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_runtime_state <> 2 and r_runtime_state <> 4";
            break;

        case 7: // '\007'
            // The group-supervisor form also matches workflows whose supervisor is a group
            // containing the user; the bundle setting chooses between the two forms.
            if(isShowWorkflowWithGroupSupervisor())
                queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or supervisor_name in(select group_name from dm_group where any i_all_users_names='%2') or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            else
                queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(queryClause != null && queryClause.length() != 0)
                filterValue = queryClause;
            else
                filterValue = getLoginUserName();
            break;

        case 8: // '\b'
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_creator_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(queryClause != null && queryClause.length() != 0)
                filterValue = queryClause;
            else
                filterValue = getLoginUserName();
            break;

        case 9: // '\t'
            // Matches workflows started from any version of the given process by going through its
            // i_chronicle_id.
            queryFormat = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id in (select r_object_id from dm_process (ALL) where i_chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            filterValue = queryClause;
            break;
        }
        // The type 4 list is built from quoted ids and is left unescaped; every other filter value
        // is escaped before it is placed inside quotes.
        if(getQueryType() != 4)
            filterValue = DfUtil.escapeQuotedString(filterValue);
        String args[] = null;
        if(getQueryType() == 4)
        {
            // Only type 4 has a third placeholder; it gets the original document id, escaped
            // separately because filterValue is the id list.
            args = new String[] {
                excludeAuditedClause, filterValue, DfUtil.escapeQuotedString(queryClause)
            };
        } else
        {
            args = new String[] {
                excludeAuditedClause, filterValue
            };
        }
        // The sort clause is appended after formatting because no template carries an order-by
        // placeholder.
        return DfUtil.formatString(queryFormat, args) + orderBy;
    }

    protected String getAuditQuery()
        throws DfException
    {
        String queryClause = getQueryClause();
        String excludeRunningClause = null;
        // Here the flag reads the other way: a false value excludes workflows whose runtime state
        // is 2 or 4, keeping only those outside that state.
        if(!getUseAuditTrailForRunningWorkflow())
            excludeRunningClause = "and (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))";
        String queryFormat = "";
        int queryType = getQueryType();
        boolean canViewAudit = true;
        // One session serves both checks and is released in finally before the templates are
        // chosen.
        IDfSession session = getSession();
        try
        {
            canViewAudit = WorkflowReportUtil.hasViewAuditPrivilege(session);
            // Type 9 is downgraded to type 2 for this call only when the server lacks audit-trail
            // chronicle support, so only the given process version matches; m_queryType itself is
            // unchanged.
            if(queryType == 9 && !WorkflowReportUtil.isServerSupportAuditTrailChronId(session))
                queryType = 2;
        }
        finally
        {
            releaseSession(session);
            session = null;
        }
        // Each case picks the full-row or column-list form of the same template depending on
        // canViewAudit; %1 is the fixed event list and %2 the optional exclusion, which begins
        // with "and".
        switch(queryType)
        {
        // Type 1 and unmatched types: workflows created by or supervised by the user, including
        // supervisor changes; an empty clause falls back to the login user.
        default:
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3')) order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3')) order by id_1, r_object_id";
            if(queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
            break;

        case 0: // '\0'
            queryFormat = s_auditTrailSelect + " where %1 %2 and %3 order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and %3 order by id_1, r_object_id";
            break;

        case 2: // '\002'
            queryFormat = s_auditTrailSelect + " where %1 %2 and audited_obj_id = '%3' order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and audited_obj_id = '%3' order by id_1, r_object_id";
            break;

        case 3: // '\003'
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%3%') order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%3%') order by id_1, r_object_id";
            break;

        case 4: // '\004'
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in (%3)) order by id_1, r_object_id";
            // The document id is replaced by the quoted ids of all its versions, which then fill
            // the IN list of %3.
            queryClause = getSubQueryResult(queryClause);
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in (%3)) order by id_1, r_object_id";
            break;

        case 5: // '\005'
            // A single workflow's events are ordered by time_stamp rather than by id_1 and
            // r_object_id like the other types.
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 = '%3' order by time_stamp";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 = '%3' order by time_stamp";
            break;

        case 6: // '\006'
            queryFormat = s_auditTrailSelect + " where %1 %2 order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 order by id_1, r_object_id";
            // Clears the clause so %3, absent from this template, has nothing to fill.
            queryClause = null;
            break;

        case 7: // '\007'
            // Adds events where the user acted inside a workflow (event_source 'workflow') to the
            // supervisor matches of the default case.
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3') or (user_name = '%3' and event_source = 'workflow')) order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3') or (user_name = '%3' and event_source = 'workflow')) order by id_1, r_object_id";
            if(queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
            break;

        case 8: // '\b'
            queryFormat = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%3') order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%3') order by id_1, r_object_id";
            if(queryClause == null || queryClause.length() == 0)
                queryClause = getLoginUserName();
            break;

        case 9: // '\t'
            queryFormat = s_auditTrailSelect + " where %1 %2 and chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%3') order by id_1, r_object_id";
            if(!canViewAudit)
                queryFormat = s_auditTrailSelectNoViewConfig + " where %1 %2 and chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%3') order by id_1, r_object_id";
            break;
        }
        // The type 4 list already carries its own quotes, so only other clauses are escaped.
        if(queryType != 4)
            queryClause = DfUtil.escapeQuotedString(queryClause);
        // The first argument limits rows to the workflow event names in this list for every query
        // type.
        String args[] = {
            "event_name in ('dm_abortworkflow','dm_changestateworkflow','dm_createworkflow','dm_finishworkflow','dm_startworkflow','dm_addpackage','dm_removepackage')", excludeRunningClause, queryClause
        };
        return DfUtil.formatString(queryFormat, args);
    }

    protected String getAuditTrailQuery()
        throws DfException
    {
        String whereClause = "";
        String excludeRunningClause = null;
        // The same reading as getAuditQuery: false adds a clause dropping workflows in runtime
        // state 2 or 4; this form ends in "and" so the filter follows it.
        if(!getUseAuditTrailForRunningWorkflow())
            excludeRunningClause = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))  and ";
        String conditionFormat = "";
        IDfCollection collection = null;
        boolean supportsChronicleId = true;
        // Starts false, so if the privilege check throws, the finally still runs and the exception
        // propagates before the value is used.
        boolean canViewAudit = false;
        int queryType = getQueryType();
        IDfSession session = getSession();
        try
        {
            supportsChronicleId = WorkflowReportUtil.isServerSupportAuditTrailChronId(session);
            canViewAudit = WorkflowReportUtil.hasViewAuditPrivilege(session);
            // Downgrades type 9 to type 2 for this call when the server lacks audit-trail
            // chronicle support, as in getAuditQuery.
            if(queryType == 9 && !supportsChronicleId)
                queryType = 2;
        }
        finally
        {
            releaseSession(session);
            session = null;
        }
        switch(queryType)
        {
        default:
            conditionFormat = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) ";
            // Unlike the other builders, this writes the login-user fallback into m_queryClause,
            // so the value remains after the call.
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 0: // '\0'
            conditionFormat = " %1 %2 ";
            break;

        case 2: // '\002'
            conditionFormat = " %1 audited_obj_id = '%2' ";
            break;

        case 3: // '\003'
            conditionFormat = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%2%') ";
            break;

        case 4: // '\004'
            // Matches workflows that had any version of the given document added as a package,
            // found through dm_document(all) by chronicle.
            conditionFormat = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in(select r_object_id from dm_document(all) where i_chronicle_id in (select i_chronicle_id from dm_document where r_object_id='%2')))";
            break;

        case 5: // '\005'
            conditionFormat = " %1 id_1 = '%2' ";
            break;

        case 8: // '\b'
            conditionFormat = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%2') ";
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 7: // '\007'
            conditionFormat = " %1 id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) or (user_name = '%2' and event_source = 'workflow')) ";
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 9: // '\t'
            conditionFormat = " %1 chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2') ";
            break;

        case 6: // '\006'
            // With no filter, the exclusion form without a trailing "and" is used; when the flag
            // is true the exclusion is null and the condition can end up blank.
            conditionFormat = "%1 ";
            if(!getUseAuditTrailForRunningWorkflow())
                excludeRunningClause = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4)) ";
            m_queryClause = null;
            break;
        }
        // The escaped value is written back into m_queryClause, so it persists on the instance
        // after this call.
        m_queryClause = DfUtil.escapeQuotedString(m_queryClause);
        String args[] = {
            excludeRunningClause, m_queryClause
        };
        // The condition has no where keyword of its own; it is prefixed below only when it has
        // text.
        String condition = DfUtil.formatString(conditionFormat, args);
        IDfTime earliestStart = null;
        IDfTime latestEnd = null;
        String whereKeyword = " where ";
        // A blank condition, as with type 6 and no exclusion, yields a query with no where clause
        // at all.
        if(condition.trim().length() > 0)
            whereClause = whereClause + whereKeyword + condition;
        else
            whereKeyword = "";
        String baseQuery;
        if(canViewAudit)
            baseQuery = s_auditTrailSelect + whereClause + s_auditTrailOrderBy;
        else
            baseQuery = s_auditTrailSelectNoViewConfig + whereClause + s_auditTrailOrderBy;
        String resultQuery = baseQuery;
        // When document events are requested, the plain query is replaced by a union of the
        // workflows' own events and events on their package documents, limited to the workflows'
        // time span.
        if(getIncludeDocumentEvents())
            try
            {
                String documentIds = "";
                // Keys and values are both the workflow id, so duplicate events for one workflow
                // collapse to a single entry.
                Hashtable workflowIds = new Hashtable();
                int startCount = 0;
                int endCount = 0;
                String eventsQuery = null;
                // With no where clause the event-name test starts its own; otherwise it is
                // appended with "and" after the existing clause.
                if(whereClause.length() == 0)
                    eventsQuery = "select event_name, time_stamp, id_1 from dm_audittrail where event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";
                else
                    eventsQuery = DfUtil.formatString("select event_name, time_stamp, id_1 from dm_audittrail %1 and event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')", new String[] {
                        whereClause
                    });
                collection = runQuery(eventsQuery);
                // Counts start and end events separately and tracks the earliest start and the
                // latest end across all matched workflows.
                while(collection.next()) 
                {
                    String workflowId = collection.getString("id_1");
                    workflowIds.put(workflowId, workflowId);
                    String eventName = collection.getString("event_name");
                    IDfTime timeStamp = collection.getTime("time_stamp");
                    if(eventName.equals("dm_startworkflow"))
                    {
                        startCount++;
                        // compareTo returning 1 means the held time is later, so the earlier stamp
                        // replaces it; for starts at 10:00 and 09:00, 09:00 is kept.
                        if(earliestStart == null)
                            earliestStart = timeStamp;
                        else
                        if(earliestStart.compareTo(timeStamp) == 1)
                            earliestStart = timeStamp;
                    } else
                    {
                        endCount++;
                        // Terminate, finish and abort events all count as ends; compareTo
                        // returning -1 means the held time is earlier, so the later stamp replaces
                        // it.
                        if(latestEnd == null)
                            latestEnd = timeStamp;
                        else
                        if(latestEnd.compareTo(timeStamp) == -1)
                            latestEnd = timeStamp;
                    }
                }
                collection.close();
                collection = null;
                // more started than ended workflows: leave the upper time bound open
                if(startCount > endCount)
                    latestEnd = null;
                // With no matching start or end events, the plain query from above is returned
                // unchanged.
                if(workflowIds.size() == 0)
                    baseQuery = resultQuery;
                else
                {
                    // Order follows Hashtable enumeration, which need not match the order the
                    // events arrived in.
                    String workflowIdList = toCommaSeparatedQuotedString(workflowIds);
                    String addPackageQueryFormat = "select distinct id_5 from dm_audittrail where event_name = 'dm_addpackage' and id_5 <> '0000000000000000' and id_1 in ( %1 )";
                    String selectClause = canViewAudit ? s_auditTrailSelect : s_auditTrailSelectNoViewConfig;
                    String unionQuery = selectClause;
                    // The first half of the union returns every audit event of the matched
                    // workflows, unfiltered by event name or the original condition.
                    String workflowCondition = " where id_1 in (" + workflowIdList + ")";
                    unionQuery = unionQuery + workflowCondition;
                    String addPackageArgs[] = {
                        workflowIdList
                    };
                    // Collects the distinct documents added as packages to those workflows,
                    // skipping rows whose id_5 equals the literal in the query.
                    String addPackageQuery = DfUtil.formatString(addPackageQueryFormat, addPackageArgs);
                    documentIds = "";
                    resultQuery = "";
                    collection = runQuery(addPackageQuery);
                    // Returns null when no package was added; the union is then skipped and the
                    // result is just the workflow-id query.
                    documentIds = collectAttrToCommaSeparatedQuotedStr(collection, "id_5");
                    if(documentIds != null && documentIds.length() > 0)
                    {
                        String chronicleArgs[] = {
                            documentIds
                        };
                        // Maps each package document to its chronicle so events on any version of
                        // it can be found.
                        String chronicleQuery = DfUtil.formatString("select distinct i_chronicle_id, r_object_id from dm_sysobject (ALL) where r_object_id in ( %1 )", chronicleArgs);
                        collection = runQuery(chronicleQuery);
                        String chronicleIds = collectAttrToCommaSeparatedQuotedStr(collection, "i_chronicle_id");
                        if(chronicleIds != null && chronicleIds.length() > 0)
                        {
                            String unionKeyword = " union ";
                            String unionPrefix = unionQuery + unionKeyword + selectClause + " where ";
                            // Filtering on chronicle_id needs both server support and the full-row
                            // select; otherwise the chronicles are expanded to every object id and
                            // matched on audited_obj_id.
                            if(supportsChronicleId && canViewAudit)
                            {
                                unionQuery = unionPrefix + " chronicle_id in (" + chronicleIds + ")";
                            } else
                            {
                                // Every version of each chronicle is listed here, so the IN list
                                // can grow with the version count of each package document.
                                String objectIdsQuery = "select distinct r_object_id, i_chronicle_id from dm_sysobject (ALL) where i_chronicle_id in (" + chronicleIds + ")";
                                collection = runQuery(objectIdsQuery);
                                String objectIds = collectAttrToCommaSeparatedQuotedStr(collection, "r_object_id");
                                unionQuery = unionPrefix + " audited_obj_id in (" + objectIds + ")";
                            }
                            // Bounds apply only to the document half of the union; for starts at
                            // 09:00 and 10:00 with one end at 12:00, two starts exceed one end, so
                            // only "after 09:00" is kept.
                            if(earliestStart != null)
                            {
                                unionQuery = unionQuery + " and time_stamp > DATE('" + earliestStart.asString("mm/dd/yyyy hh:mi:ss") + "','" + "mm/dd/yyyy hh:mi:ss" + "')";
                            }
                            if(latestEnd != null)
                            {
                                unionQuery = unionQuery + " and time_stamp < DATE('" + latestEnd.asString("mm/dd/yyyy hh:mi:ss") + "','" + "mm/dd/yyyy hh:mi:ss" + "')";
                            }
                        }
                    }
                    // Also applied when there were no package documents, in which case the result
                    // is the workflow-id query sorted by column position.
                    resultQuery = unionQuery + s_auditTrailUnionOrderBy;
                }
            }
            finally
            {
                // Helper calls close their collections themselves, so the state check avoids
                // closing one twice while still closing a collection left open by a thrown
                // exception.
                if(collection != null && collection.getState() != IDfCollection.DF_CLOSED_STATE)
                    collection.close();
            }
        return resultQuery;
    }

    protected String collectAttrToCommaSeparatedQuotedStr(IDfCollection collection, String attrName)
        throws DfException
    {
        String result = null;
        // Returns null for a null collection or attribute name and for an empty collection; for
        // rows A, B and C the result is 'A','B','C', and the collection is always closed when
        // given.
        if(collection != null && attrName != null)
        {
            if(collection.next())
                result = DfUtil.toQuotedString(collection.getString(attrName));
            // The loop condition advances the cursor and the update appends, so the first row
            // handled before it is not added twice.
            for(; collection.next(); result = result + "," + DfUtil.toQuotedString(collection.getString(attrName)));
            collection.close();
            collection = null;
        }
        return result;
    }

    protected String toCommaSeparatedQuotedString(Hashtable values)
    {
        String result = null;
        // Returns null for a null or empty table; otherwise each value is quoted and joined by
        // commas in enumeration order.
        if(values != null && values.size() != 0)
        {
            for(Enumeration elements = values.elements(); elements.hasMoreElements();)
            {
                String value = (String)elements.nextElement();
                String quotedValue = DfUtil.toQuotedString(value);
                if(result == null)
                    result = quotedValue;
                else
                    result = result + "," + quotedValue;
            }

        }
        return result;
    }

    protected String getSubQueryResult(String objectId)
        throws DfException
    {
        // Finds every version, including non-current ones, that shares the chronicle of the given
        // object.
        String query = "select r_object_id from dm_sysobject(all) where i_chronicle_id in (select i_chronicle_id from dm_sysobject(all) where r_object_id='" + DfUtil.escapeQuotedString(objectId) + "')";
        IDfCollection collection = runQuery(query);
        StringBuffer objectIds = new StringBuffer();
        try
        {
            while(collection.next()) 
            {
                String quotedId = DfUtil.toQuotedString(collection.getString("r_object_id"));
                objectIds.append(quotedId);
                objectIds.append(",");
            }
            String result = objectIds.toString();
            // Strips the trailing comma, so rows A and B give 'A','B'; with no rows the quoted
            // input id alone is used, so the IN list is never empty.
            if(result.length() > 0)
                result = result.substring(0, result.length() - 1);
            else
                result = DfUtil.toQuotedString(objectId);
            objectId = result;
        }
        finally
        {
            // The collection is closed even if reading a row throws.
            collection.close();
            collection = null;
        }
        return objectId;
    }

    static 
    {
        // The bundle is named by the fully qualified class name; if it cannot be found,
        // ResourceBundle throws MissingResourceException and class initialisation fails.
        s_resourceBundle = ResourceBundle.getBundle(com.seldevia.services.workflow.report.WorkflowReportBuilder.class.getName());
    }
}
