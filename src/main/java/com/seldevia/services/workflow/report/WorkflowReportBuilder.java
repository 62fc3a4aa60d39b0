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

public class WorkflowReportBuilder extends DfService implements IWorkflowReportBuilder
{
    private static final String s_auditTrailSelect = "select * from dm_audittrail ";
    private static final String s_auditTrailSelectNoViewConfig = "select r_object_id, audited_obj_id, event_name, event_description, event_source, policy_id, current_state, workflow_id, id_1, id_2, id_3, id_4, id_5, r_gen_source, string_1, string_2, string_3, string_4, string_5, time_stamp, time_stamp_utc, user_name, user_id, application_code, audit_signature, audit_version, host_name, i_audited_obj_class, registry_id from dm_audittrail ";
    private static final String s_auditTrailExcludeRuntimeWFClause = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4)) ";
    private static final String s_auditTrailExcludeRuntimeWFClauseAnd = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))  and ";
    private static final String s_auditTrailOrderBy = " order by time_stamp";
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
    private static ResourceBundle s_resourceBundle;
    private boolean m_useAuditTrailForRunningWF;
    private int m_queryType;
    private String m_queryClause;
    private int m_sortBy;
    private boolean m_includeDocumentEvents;
    private String m_docbase;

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
        return s_resourceBundle.getString("SBO_VERSION");
    }

    public final String getVendorString()
    {
        return "Copyright © 2002-2007. Example Vendor Ltd.  All Rights Reserved.";
    }

    public final boolean isCompatible(String s)
    {
        return s != null && s.equals(getVersion());
    }

    public void setFilter(String s, int i, String s1)
        throws DfException
    {
        setDocbase(s);
        setQueryType(i);
        setQueryClause(s1);
    }

    public IWorkflowReportCollection getWFRuntimeReports(boolean flag, int i)
        throws DfException
    {
        IDfCollection idfcollection = null;
        boolean flag1 = !flag;
        setUseAuditTrailForRunningWorkflow(flag1);
        setQuerySortBy(i);
        String s = getRuntimeQuery();
        idfcollection = runQuery(s);
        return new WorkflowRuntimeReportCollection(idfcollection, getSessionManager(), getDocbase());
    }

    public IWorkflowReportCollection getWFAuditReports(boolean flag)
        throws DfException
    {
        IDfCollection idfcollection = null;
        boolean flag1 = flag;
        setUseAuditTrailForRunningWorkflow(flag1);
        String s = getAuditQuery();
        idfcollection = runQuery(s);
        return new WorkflowAuditReportCollection(idfcollection, getSessionManager(), getDocbase());
    }

    public IWorkflowAuditTrailCollection getWFAuditTrails(boolean flag, boolean flag1)
        throws DfException
    {
        IDfCollection idfcollection = null;
        boolean flag2 = flag;
        setUseAuditTrailForRunningWorkflow(flag2);
        boolean flag3 = flag1;
        setIncludeDocumentEvents(flag3);
        String s = getAuditTrailQuery();
        idfcollection = runQuery(s);
        return new WorkflowAuditTrailCollection(idfcollection, getSessionManager(), getDocbase());
    }

    public IWorkflowReport getWFReport(IDfId idfid)
        throws DfException
    {
        IDfSession idfsession = null;
        boolean flag = false;
        String s = getDocbaseNameFromId(idfid);
        setDocbase(s);
        idfsession = getSession();
        IDfCollection idfcollection = null;
        boolean flag1 = false;
        try
        {
            String s1 = "select r_object_id from dm_audittrail where (event_name = 'dm_finishworkflow' or event_name = 'dm_terminateworkflow' or event_name = 'dm_abortworkflow') and id_1 = '" + idfid.toString() + "'";
            idfcollection = runQuery(s1);
            flag1 = idfcollection.next();
        }
        catch(DfException dfexception) { }
        finally
        {
            if(idfcollection != null)
                idfcollection.close();
            releaseSession(idfsession);
            idfsession = null;
        }
        IWorkflowReport iworkflowreport = null;
        if(flag1)
            iworkflowreport = getWFAuditReport(idfid);
        else
            iworkflowreport = getWFRuntimeReport(idfid);
        return iworkflowreport;
    }

    public IWorkflowReport getWFAuditReport(IDfId idfid)
        throws DfException
    {
        IWorkflowReport iworkflowreport = null;
        String s = getDocbaseNameFromId(idfid);
        setFilter(s, 5, idfid.toString());
        IWorkflowReportCollection iworkflowreportcollection = getWFAuditReports(true);
        if(iworkflowreportcollection != null)
        {
            if(iworkflowreportcollection.next())
                iworkflowreport = iworkflowreportcollection.getTypedObject();
            iworkflowreportcollection.close();
        }
        return iworkflowreport;
    }

    public IWorkflowReport getWFRuntimeReport(IDfId idfid)
        throws DfException
    {
        IWorkflowReport iworkflowreport = null;
        String s = getDocbaseNameFromId(idfid);
        setFilter(s, 5, idfid.toString());
        IWorkflowReportCollection iworkflowreportcollection = getWFRuntimeReports(true, 0);
        if(iworkflowreportcollection != null)
        {
            if(iworkflowreportcollection.next())
                iworkflowreport = iworkflowreportcollection.getTypedObject();
            iworkflowreportcollection.close();
        }
        return iworkflowreport;
    }

    public IWorkflowAuditTrailCollection getWFAuditTrail(IDfId idfid, boolean flag)
        throws DfException
    {
        IDfSession idfsession = null;
        String s = getDocbaseNameFromId(idfid);
        setFilter(s, 5, idfid.toString());
        return getWFAuditTrails(true, flag);
    }

    protected void setDocbase(String s)
        throws DfException
    {
        if(s == null || s.length() == 0)
        {
            throw new DfException("DM_DFC_E_BAD_VALUE");
        } else
        {
            m_docbase = s;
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

    protected String getDocbaseNameFromId(IDfId idfid)
        throws DfException
    {
        return DfcUtil.getClient().getDocbaseNameFromId(idfid);
    }

    protected IDfSession getSession()
        throws DfException
    {
        IDfSession idfsession = super.getSession(getDocbase());
        if(idfsession == null)
            throw new DfException("DM_DFC_E_BAD_VALUE");
        else
            return idfsession;
    }

    protected String getLoginUserName()
        throws DfException
    {
        IDfSession idfsession = null;
        idfsession = getSession();
        String s;
        try
        {
            s = idfsession.getLoginUserName();
        }
        finally
        {
            releaseSession(idfsession);
            idfsession = null;
        }
        return s;
    }

    protected IDfCollection runQuery(String s)
        throws DfException
    {
        return WorkflowReportUtil.runQuery(getSessionManager(), getDocbase(), s, null);
    }

    protected void setUseAuditTrailForRunningWorkflow(boolean flag)
    {
        m_useAuditTrailForRunningWF = flag;
    }

    protected boolean getUseAuditTrailForRunningWorkflow()
    {
        return m_useAuditTrailForRunningWF;
    }

    protected void setIncludeDocumentEvents(boolean flag)
    {
        m_includeDocumentEvents = flag;
    }

    protected boolean getIncludeDocumentEvents()
    {
        return m_includeDocumentEvents;
    }

    protected void setQueryType(int i)
        throws DfException
    {
        m_queryType = i;
    }

    protected int getQueryType()
        throws DfException
    {
        return m_queryType;
    }

    protected void setQueryClause(String s)
        throws DfException
    {
        m_queryClause = s;
    }

    protected String getQueryClause()
        throws DfException
    {
        return m_queryClause;
    }

    protected void setQuerySortBy(int i)
        throws DfException
    {
        if(i < 0 || i > 3)
        {
            String s = String.valueOf(i);
            String as[] = {
                s
            };
            throw new DfException("DM_DFC_E_BAD_VALUE", as);
        } else
        {
            m_sortBy = i;
            return;
        }
    }

    protected int getQuerySortBy()
    {
        return m_sortBy;
    }

    private boolean isShowWorkflowWithGroupSupervisor()
    {
        boolean flag = true;
        String s = s_resourceBundle.getString("SHOW_WORKFLOW_WITH_GROUP_SUPERVISOR");
        if(s != null && s.length() > 0)
            flag = s.toLowerCase().startsWith("t");
        return flag;
    }

    protected String getRuntimeQuery()
        throws DfException
    {
        IDfSession idfsession = null;
        String s = "";
        String s3 = getQueryClause();
        String s4 = null;
        boolean flag = false;
        String s5 = null;
        String s6 = null;
        String s1 = null;
        if(getUseAuditTrailForRunningWorkflow())
            s1 = "(r_object_id not in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow')) and";
        switch(getQuerySortBy())
        {
        case 1: // '\001'
            s = " order by object_name";
            break;

        case 2: // '\002'
            s = " order by r_start_date";
            break;

        case 3: // '\003'
            s = " order by r_runtime_state";
            break;

        default:
            s = " order by r_object_id";
            break;
        }
        switch(getQueryType())
        {
        default:
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 supervisor_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(s3 != null && s3.length() != 0)
                s5 = s3;
            else
                s5 = getLoginUserName();
            break;

        case 0: // '\0'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 %2 and r_runtime_state <> 2 and r_runtime_state <> 4";
            s5 = s3;
            break;

        case 2: // '\002'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            s5 = s3;
            break;

        case 3: // '\003'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 object_name like '%%2%' and r_runtime_state <> 2 and r_runtime_state <> 4";
            s5 = s3;
            break;

        case 4: // '\004'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id in (select distinct r_workflow_id from dmi_package where any r_component_id in (%2) or any r_component_chron_id in ( select i_chronicle_id from dm_sysobject(all) where r_object_id='%3')) and r_runtime_state <> 2 and r_runtime_state <> 4 ";
            s5 = getSubQueryResult(s3);
            break;

        case 5: // '\005'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_object_id = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            s5 = s3;
            break;

        case 6: // '\006'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_runtime_state <> 2 and r_runtime_state <> 4";
            break;

        case 7: // '\007'
            if(isShowWorkflowWithGroupSupervisor())
                s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or supervisor_name in(select group_name from dm_group where any i_all_users_names='%2') or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            else
                s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 (supervisor_name = '%2' or r_object_id in (select r_workflow_id from dmi_workitem where r_performer_name = '%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(s3 != null && s3.length() != 0)
                s5 = s3;
            else
                s5 = getLoginUserName();
            break;

        case 8: // '\b'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 r_creator_name = '%2' and r_runtime_state <> 2 and r_runtime_state <> 4";
            if(s3 != null && s3.length() != 0)
                s5 = s3;
            else
                s5 = getLoginUserName();
            break;

        case 9: // '\t'
            s4 = "select r_object_id, r_creator_name, object_name, r_runtime_state, r_start_date, supervisor_name, process_id, r_pre_timer, r_post_timer, r_act_def_id, r_act_name, r_act_state, r_act_seqno, r_alias_set_id from dm_workflow where %1 process_id in (select r_object_id from dm_process (ALL) where i_chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2')) and r_runtime_state <> 2 and r_runtime_state <> 4";
            s5 = s3;
            break;
        }
        if(getQueryType() != 4)
            s5 = DfUtil.escapeQuotedString(s5);
        idfsession = null;
        String as[] = null;
        if(getQueryType() == 4)
        {
            String as1[] = {
                s1, s5, DfUtil.escapeQuotedString(s3)
            };
            as = as1;
        } else
        {
            String as2[] = {
                s1, s5
            };
            as = as2;
        }
        return DfUtil.formatString(s4, as) + s;
    }

    protected String getAuditQuery()
        throws DfException
    {
        String s = "";
        String s7 = getQueryClause();
        Object obj = null;
        String s8 = null;
        if(!getUseAuditTrailForRunningWorkflow())
            s8 = "and (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))";
        IDfSession idfsession = null;
        String s11 = "";
        IDfCollection idfcollection = null;
        int i = getQueryType();
        boolean flag = true;
        idfsession = getSession();
        try
        {
            flag = WorkflowReportUtil.hasViewAuditPrivilege(idfsession);
            if(i == 9 && !WorkflowReportUtil.isServerSupportAuditTrailChronId(idfsession))
                i = 2;
        }
        finally
        {
            releaseSession(idfsession);
            idfsession = null;
        }
        switch(i)
        {
        default:
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3')) order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3')) order by id_1, r_object_id";
            if(s7 == null || s7.length() == 0)
                s7 = getLoginUserName();
            break;

        case 0: // '\0'
            s11 = s_auditTrailSelect + " where %1 %2 and %3 order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and %3 order by id_1, r_object_id";
            break;

        case 2: // '\002'
            s11 = s_auditTrailSelect + " where %1 %2 and audited_obj_id = '%3' order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and audited_obj_id = '%3' order by id_1, r_object_id";
            break;

        case 3: // '\003'
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%3%') order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%3%') order by id_1, r_object_id";
            break;

        case 4: // '\004'
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in (%3)) order by id_1, r_object_id";
            s7 = getSubQueryResult(s7);
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in (%3)) order by id_1, r_object_id";
            break;

        case 5: // '\005'
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 = '%3' order by time_stamp";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 = '%3' order by time_stamp";
            break;

        case 6: // '\006'
            s11 = s_auditTrailSelect + " where %1 %2 order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 order by id_1, r_object_id";
            s7 = null;
            break;

        case 7: // '\007'
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3') or (user_name = '%3' and event_source = 'workflow')) order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and (string_4 = '%3' or user_name = '%3')) or (event_name = 'dm_changeworkflowsupervisor' and string_4 = '%3') or (user_name = '%3' and event_source = 'workflow')) order by id_1, r_object_id";
            if(s7 == null || s7.length() == 0)
                s7 = getLoginUserName();
            break;

        case 8: // '\b'
            s11 = s_auditTrailSelect + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%3') order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%3') order by id_1, r_object_id";
            if(s7 == null || s7.length() == 0)
                s7 = getLoginUserName();
            break;

        case 9: // '\t'
            s11 = s_auditTrailSelect + " where %1 %2 and chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%3') order by id_1, r_object_id";
            if(!flag)
                s11 = s_auditTrailSelectNoViewConfig + " where %1 %2 and chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%3') order by id_1, r_object_id";
            break;
        }
        if(i != 4)
            s7 = DfUtil.escapeQuotedString(s7);
        String as[] = {
            "event_name in ('dm_abortworkflow','dm_changestateworkflow','dm_createworkflow','dm_finishworkflow','dm_startworkflow','dm_addpackage','dm_removepackage')", s8, s7
        };
        return DfUtil.formatString(s11, as);
    }

    protected String getAuditTrailQuery()
        throws DfException
    {
        IDfSession idfsession = null;
        String s = "";
        String s13 = null;
        if(!getUseAuditTrailForRunningWorkflow())
            s13 = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4))  and ";
        String s14 = "";
        IDfCollection idfcollection = null;
        boolean flag = true;
        boolean flag1 = false;
        int i = getQueryType();
        idfsession = getSession();
        try
        {
            flag = WorkflowReportUtil.isServerSupportAuditTrailChronId(idfsession);
            flag1 = WorkflowReportUtil.hasViewAuditPrivilege(idfsession);
            if(i == 9 && !flag)
                i = 2;
        }
        finally
        {
            releaseSession(idfsession);
            idfsession = null;
        }
        switch(i)
        {
        default:
            s14 = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) ";
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 0: // '\0'
            s14 = " %1 %2 ";
            break;

        case 2: // '\002'
            s14 = " %1 audited_obj_id = '%2' ";
            break;

        case 3: // '\003'
            s14 = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and string_5 like '%%2%') ";
            break;

        case 4: // '\004'
            s14 = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_addpackage' and id_5 in(select r_object_id from dm_document(all) where i_chronicle_id in (select i_chronicle_id from dm_document where r_object_id='%2')))";
            break;

        case 5: // '\005'
            s14 = " %1 id_1 = '%2' ";
            break;

        case 8: // '\b'
            s14 = " %1 id_1 in (select id_1 from dm_audittrail where event_name = 'dm_createworkflow' and user_name = '%2') ";
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 7: // '\007'
            s14 = " %1 id_1 in (select id_1 from dm_audittrail where (event_name = 'dm_createworkflow' and ((user_name = '%2' and string_4 = ' ') or string_4 = '%2')) or (user_name = '%2' and event_source = 'workflow')) ";
            if(m_queryClause == null || m_queryClause.length() == 0)
                m_queryClause = getLoginUserName();
            break;

        case 9: // '\t'
            s14 = " %1 chronicle_id in (select i_chronicle_id from dm_process (ALL) where r_object_id='%2') ";
            break;

        case 6: // '\006'
            s14 = "%1 ";
            if(!getUseAuditTrailForRunningWorkflow())
                s13 = " (id_1 not in (select r_object_id from dm_workflow where r_runtime_state = 2 or r_runtime_state = 4)) ";
            m_queryClause = null;
            break;
        }
        m_queryClause = DfUtil.escapeQuotedString(m_queryClause);
        String as[] = {
            s13, m_queryClause
        };
        String s3 = DfUtil.formatString(s14, as);
        IDfTime idftime = null;
        IDfTime idftime1 = null;
        String s1 = " where ";
        if(s3.trim().length() > 0)
            s = s + s1 + s3;
        else
            s1 = "";
        String s11;
        if(flag1)
            s11 = s_auditTrailSelect + s + s_auditTrailOrderBy;
        else
            s11 = s_auditTrailSelectNoViewConfig + s + s_auditTrailOrderBy;
        String s5 = s11;
        if(getIncludeDocumentEvents())
            try
            {
                String s7 = "";
                String s8 = "";
                Hashtable hashtable = null;
                hashtable = new Hashtable();
                int j = 0;
                int k = 0;
                String s9 = null;
                if(s.length() == 0)
                    s9 = "select event_name, time_stamp, id_1 from dm_audittrail where event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')";
                else
                    s9 = DfUtil.formatString("select event_name, time_stamp, id_1 from dm_audittrail %1 and event_name in ('dm_startworkflow', 'dm_terminateworkflow', 'dm_finishworkflow', 'dm_abortworkflow')", new String[] {
                        s
                    });
                idfcollection = runQuery(s9);
                while(idfcollection.next()) 
                {
                    String s2 = idfcollection.getString("id_1");
                    hashtable.put(s2, s2);
                    String s4 = idfcollection.getString("event_name");
                    IDfTime idftime2 = idfcollection.getTime("time_stamp");
                    if(s4.equals("dm_startworkflow"))
                    {
                        j++;
                        if(idftime == null)
                            idftime = idftime2;
                        else
                        if(idftime.compareTo(idftime2) == 1)
                            idftime = idftime2;
                    } else
                    {
                        k++;
                        if(idftime1 == null)
                            idftime1 = idftime2;
                        else
                        if(idftime1.compareTo(idftime2) == -1)
                            idftime1 = idftime2;
                    }
                }
                idfcollection.close();
                idfcollection = null;
                // more started than ended workflows: leave the upper time bound open
                if(j > k)
                    idftime1 = null;
                if(hashtable.size() == 0)
                    s11 = s5;
                else
                {
                    String s10 = toCommaSeparatedQuotedString(hashtable);
                    String s12 = "select distinct id_5 from dm_audittrail where event_name = 'dm_addpackage' and id_5 <> '0000000000000000' and id_1 in ( %1 )";
                    String s19 = flag1 ? s_auditTrailSelect : s_auditTrailSelectNoViewConfig;
                    String s15 = s19;
                    String s16 = " where id_1 in (" + s10 + ")";
                    s15 = s15 + s16;
                    String as3[] = {
                        s10
                    };
                    String s6 = DfUtil.formatString(s12, as3);
                    s7 = "";
                    s5 = "";
                    String s17 = "";
                    idfcollection = runQuery(s6);
                    s7 = collectAttrToCommaSeparatedQuotedStr(idfcollection, "id_5");
                    if(s7 != null && s7.length() > 0)
                    {
                        String as4[] = {
                            s7
                        };
                        String s18 = DfUtil.formatString("select distinct i_chronicle_id, r_object_id from dm_sysobject (ALL) where r_object_id in ( %1 )", as4);
                        idfcollection = runQuery(s18);
                        String s20 = collectAttrToCommaSeparatedQuotedStr(idfcollection, "i_chronicle_id");
                        if(s20 != null && s20.length() > 0)
                        {
                            String s21 = "";
                            String s22 = "";
                            String s23 = " union ";
                            String s24 = s15 + s23 + s19 + " where ";
                            if(flag && flag1)
                            {
                                String s25 = s24 + " chronicle_id in (" + s20 + ")";
                                s15 = s25;
                            } else
                            {
                                String s26 = "select distinct r_object_id, i_chronicle_id from dm_sysobject (ALL) where i_chronicle_id in (" + s20 + ")";
                                idfcollection = runQuery(s26);
                                String s27 = collectAttrToCommaSeparatedQuotedStr(idfcollection, "r_object_id");
                                String s28 = s24 + " audited_obj_id in (" + s27 + ")";
                                s15 = s28;
                            }
                            if(idftime != null)
                            {
                                String s29 = s15 + " and time_stamp > DATE('" + idftime.asString("mm/dd/yyyy hh:mi:ss") + "','" + "mm/dd/yyyy hh:mi:ss" + "')";
                                s15 = s29;
                            }
                            if(idftime1 != null)
                            {
                                String s30 = s15 + " and time_stamp < DATE('" + idftime1.asString("mm/dd/yyyy hh:mi:ss") + "','" + "mm/dd/yyyy hh:mi:ss" + "')";
                                s15 = s30;
                            }
                        }
                    }
                    s5 = s15 + s_auditTrailUnionOrderBy;
                }
            }
            finally
            {
                if(idfcollection != null && idfcollection.getState() != IDfCollection.DF_CLOSED_STATE)
                    idfcollection.close();
            }
        return s5;
    }

    protected String collectAttrToCommaSeparatedQuotedStr(IDfCollection idfcollection, String s)
        throws DfException
    {
        String s1 = null;
        if(idfcollection != null && s != null)
        {
            if(idfcollection.next())
                s1 = DfUtil.toQuotedString(idfcollection.getString(s));
            for(; idfcollection.next(); s1 = s1 + "," + DfUtil.toQuotedString(idfcollection.getString(s)));
            idfcollection.close();
            idfcollection = null;
        }
        return s1;
    }

    protected String toCommaSeparatedQuotedString(Hashtable hashtable)
    {
        String s = null;
        if(hashtable != null && hashtable.size() != 0)
        {
            for(Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements();)
            {
                String s1 = (String)enumeration.nextElement();
                String s2 = DfUtil.toQuotedString(s1);
                if(s == null)
                    s = s2;
                else
                    s = s + "," + s2;
            }

        }
        return s;
    }

    protected String getSubQueryResult(String s)
        throws DfException
    {
        String s1 = "select r_object_id from dm_sysobject(all) where i_chronicle_id in (select i_chronicle_id from dm_sysobject(all) where r_object_id='" + DfUtil.escapeQuotedString(s) + "')";
        IDfCollection idfcollection = runQuery(s1);
        StringBuffer stringbuffer = new StringBuffer();
        try
        {
            while(idfcollection.next()) 
            {
                String s2 = DfUtil.toQuotedString(idfcollection.getString("r_object_id"));
                stringbuffer.append(s2);
                stringbuffer.append(",");
            }
            String s3 = stringbuffer.toString();
            if(s3.length() > 0)
                s3 = s3.substring(0, s3.length() - 1);
            else
                s3 = DfUtil.toQuotedString(s);
            s = s3;
        }
        finally
        {
            idfcollection.close();
            idfcollection = null;
        }
        return s;
    }

    static 
    {
        s_resourceBundle = ResourceBundle.getBundle(com.seldevia.services.workflow.report.WorkflowReportBuilder.class.getName());
    }
}
