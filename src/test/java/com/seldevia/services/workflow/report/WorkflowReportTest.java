/*
 * Tests the workflow report builder service, fetched from the local client for a given user,
 * against three workflows that setup starts before each test. Setup drives one workflow to its end
 * by completing each dormant task in turn, completes only the first task of a second, and leaves
 * the third untouched. Reports, nested task and package reports, and audit trail events come back
 * as cursor collections that are advanced with next() and then closed. setFilter is called on a
 * builder before that builder's report calls. Helpers reduce a collection to an ordered list of
 * workflow names or "task:performer:state" strings, so assertions compare whole lists.
 */
package com.seldevia.services.workflow.report;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.WorkflowTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The workflow report jobs, reached as the host reaches them: newService(IWorkflowReportBuilder).
 * alice started three workflows of "Contract approval": "Contract 1" has finished, "Contract 2" waits
 * at Review (bob did Start) and "Appendix 3" waits at Start.
 */
public class WorkflowReportTest extends WorkflowTestBase
{
    /**
     * Ids of the three workflows, set again before each test: finished has passed every task,
     * running has completed Start only, and appendix has completed none.
     */
    private IDfId finished;
    private IDfId running;
    private IDfId appendix;

    @Before
    public void startWorkflows() throws DfException
    {
        // Contract 1 has three tasks completed in turn: Start by bob, Review by carol and End by
        // alice, which ends the workflow.
        finished = startWorkflow("Contract 1", processId, "Start").getObjectId();
        complete("bob", finished);
        complete("carol", finished);
        complete("alice", finished);
        running = startWorkflow("Contract 2", processId, "Start").getObjectId();
        complete("bob", running);
        appendix = startWorkflow("Appendix 3", processId, "Start").getObjectId();
    }

    /** The user acquires and completes the workflow's dormant task (Review goes on to End). */
    private void complete(String user, IDfId workflowId) throws DfException
    {
        // The session belongs to the given user, so acquire and complete act as that user; the
        // qualification picks the workflow's work item in runtime state 0.
        IDfWorkitem task = (IDfWorkitem) manager(user).getSession(docbase).getObjectByQualification(
            "dmi_workitem where r_workflow_id = '" + workflowId + "' and r_runtime_state = 0");
        task.acquire();
        task.complete();
    }

    private IWorkflowReportBuilder builder(String user) throws DfException
    {
        // Each call creates a new service bound to the user's session manager, so a test that
        // needs another user or filter asks for a new builder.
        return (IWorkflowReportBuilder) DfClient.getLocalClient().newService(IWorkflowReportBuilder.class.getName(),
            manager(user));
    }

    /**
     * Drains the collection in the service's order and closes it; an empty collection gives an
     * empty list.
     */
    private static List<String> names(IWorkflowReportCollection reports) throws DfException
    {
        List<String> names = new ArrayList<>();
        while (reports.next())
            names.add(reports.getWorkflowName());
        reports.close();
        return names;
    }

    /**
     * Same as names, but each row becomes task, performer and runtime state joined by colons, e.g.
     * "Review:reviewers:0".
     */
    private static List<String> taskNames(ITaskReportCollection tasks) throws DfException
    {
        List<String> names = new ArrayList<>();
        while (tasks.next())
            names.add(tasks.getTaskName() + ":" + tasks.getPerformerName() + ":" + tasks.getRuntimeState());
        tasks.close();
        return names;
    }

    /**
     * Runtime report names for one filter and sort order; the first argument is true here, and
     * false gives an empty list in the running-workflows test.
     */
    private List<String> runtime(String user, int filterType, String filterValue, int sortBy) throws DfException
    {
        IWorkflowReportBuilder builder = builder(user);
        builder.setFilter(docbase, filterType, filterValue);
        return names(builder.getWFRuntimeReports(true, sortBy));
    }

    /**
     * Audit report names for one filter, in the service's order; unlike runtime reports these
     * include the finished workflow.
     */
    private List<String> audit(String user, int filterType, String filterValue) throws DfException
    {
        IWorkflowReportBuilder builder = builder(user);
        builder.setFilter(docbase, filterType, filterValue);
        return names(builder.getWFAuditReports(true));
    }

    @Test
    public void runningWorkflowsWithTheirTasksAndPackages() throws DfException
    {
        IWorkflowReportBuilder builder = builder("alice");
        // Filter type 5 takes a workflow id, so exactly one report, Contract 2, is expected.
        builder.setFilter(docbase, 5, running.getId());
        IWorkflowReportCollection reports = builder.getWFRuntimeReports(true, 0);
        assertTrue(reports.next());
        assertEquals("Contract 2", reports.getWorkflowName());
        assertEquals("alice", reports.getCreatorName());
        assertEquals("alice", reports.getSupervisorName());
        // A running workflow has runtime state 1 and no end date; the finished one reports 2 in
        // the audit test.
        assertEquals(1, reports.getRuntimeState());
        assertNull(reports.getEndDate());
        assertEquals(3, reports.getCurrentActCount());
        assertEquals("Review", reports.getCurrentActName(1));
        assertEquals(1, reports.getDocumentCount());
        assertEquals("contract.txt", reports.getDocumentObjectName(0));
        // Task rows hang off the current report row: Start done by bob with its package and note,
        // then the Review item still in state 0 with the group as performer.
        ITaskReportCollection tasks = reports.getTaskReports();
        assertTrue(tasks.next());
        assertEquals("Start", tasks.getTaskName());
        assertEquals("bob", tasks.getPerformerName());
        IPackageReportCollection packages = tasks.getPackageReports();
        assertTrue(packages.next());
        assertEquals("Package0", packages.getPackageName());
        assertEquals("contract.txt", packages.getDocumentObjectName(0));
        assertEquals("please review", packages.getNoteMessage(0));
        // The package collection is closed before the task cursor moves on.
        packages.close();
        assertTrue(tasks.next());
        assertEquals("Review:reviewers:0", tasks.getTaskName() + ":" + tasks.getPerformerName() + ":"
            + tasks.getRuntimeState());
        tasks.close();
        assertTrue(!reports.next());
        reports.close();

        // Filter type 6 with no value lists both running workflows and leaves out the finished
        // one; the same filter with false as the first argument gives nothing.
        builder.setFilter(docbase, 6, null);
        assertEquals(List.of("Contract 2", "Appendix 3"), names(builder.getWFRuntimeReports(true, 0)));
        assertEquals(List.of(), names(builder.getWFRuntimeReports(false, 0)));
    }

    @Test
    public void finishedWorkflowsFromTheAuditTrail() throws DfException
    {
        IWorkflowReportBuilder builder = builder("alice");
        // The audit report is read for the finished workflow, picked by its id.
        builder.setFilter(docbase, 5, finished.getId());
        IWorkflowReportCollection reports = builder.getWFAuditReports(true);
        assertTrue(reports.next());
        // getTypedObject returns the current row as an IWorkflowReport, read through the same
        // getters.
        IWorkflowReport report = reports.getTypedObject();
        assertEquals("Contract 1", report.getWorkflowName());
        assertEquals(processId, report.getProcessId());
        assertEquals(2, report.getRuntimeState());
        assertNotNull(report.getStartDate());
        // The end date may equal the start date but never precede it.
        assertTrue(report.getEndDate().compareTo(report.getStartDate()) >= 0);
        assertEquals("contract.txt", report.getDocumentObjectName(0));
        ITaskReportCollection tasks = report.getTaskReports();
        List<String> names = new ArrayList<>();
        // Every audited task, the group's Review item included, carries Package0 holding
        // contract.txt.
        while (tasks.next()) {
            names.add(tasks.getTaskName() + ":" + tasks.getPerformerName() + ":" + tasks.getRuntimeState());
            IPackageReportCollection packages = tasks.getPackageReports();
            assertTrue(packages.next());
            assertEquals("Package0", packages.getPackageName());
            assertEquals("contract.txt", packages.getDocumentObjectName(0));
            packages.close();
        }
        tasks.close();
        // the group's task, then the member who acquired it
        assertEquals(List.of("Start:bob:2", "Review:reviewers:0", "Review:carol:2", "End:alice:2"), names);
        assertTrue(!reports.next());
        reports.close();
    }

    @Test
    public void auditTrailEventsOfAllWorkflowsAndOfOne() throws DfException
    {
        IWorkflowReportBuilder builder = builder("alice");
        // All workflows' events: each of the three starts logs one creation event, and only
        // Contract 1 logs a finish event.
        builder.setFilter(docbase, 6, null);
        IWorkflowAuditTrailCollection events = builder.getWFAuditTrails(true, true);
        int created = 0;
        int finishedEvents = 0;
        while (events.next()) {
            created += "dm_createworkflow".equals(events.getEventName()) ? 1 : 0;
            finishedEvents += "dm_finishworkflow".equals(events.getEventName()) ? 1 : 0;
        }
        events.close();
        assertEquals(3, created);
        assertEquals(1, finishedEvents);

        // A trail for a single workflow starts with its creation event, and every event carries
        // that workflow's id.
        events = builder("alice").getWFAuditTrail(running, true);
        assertTrue(events.next());
        assertEquals("dm_createworkflow", events.getEventName());
        assertEquals("Contract 2", events.getWorkflowName());
        List<String> started = new ArrayList<>();
        // A do-while loop, so the row already reached by the earlier next() is checked as well.
        do {
            assertEquals(running, events.getWorkflowId());
            if ("dm_startedworkitem".equals(events.getEventName()))
                started.add(events.getTaskName());
        } while (events.next());
        events.close();
        assertEquals(List.of("Start", "Review"), started);
    }

    @Test
    public void aWorkflowListsEveryDocumentOfItsPackageAndAnEventWithoutOneNamesNone() throws DfException
    {
        // The workflow is built by hand so that one package holds two documents: the shared test
        // document and budget.xls.
        IDfWorkflow wf = (IDfWorkflow) manager("alice").getSession(docbase).newObject("dm_workflow");
        wf.setObjectName("Budget 4");
        wf.setProcessId(processId);
        IDfList ids = new DfList();
        ids.append(docId);
        ids.append(object("dm_document", "object_name", "budget.xls"));
        wf.addPackage("Start", "Input:0", "Package0", "dm_document", null, true, ids);
        wf.execute();
        // Index 1 is the second document, so the runtime report lists every document of the
        // package, not just the first.
        assertEquals("budget.xls", builder("alice").getWFRuntimeReport(wf.getObjectId()).getDocumentObjectName(1));
        IWorkflowAuditTrailCollection events = builder("alice").getWFAuditTrail(wf.getObjectId(), true);
        assertTrue(events.next());
        assertEquals("dm_createworkflow", events.getEventName());
        // The creation event concerns no document, so its document name is null.
        assertNull(events.getDocumentObjectName());
        events.close();
    }

    @Test
    public void oneWorkflowsReportIsTheAuditReportOnceItHasFinished() throws DfException
    {
        // For a finished workflow getWFReport returns audit data, with an end date and no current
        // activities; for a running one it returns runtime data with three.
        IWorkflowReport report = builder("alice").getWFReport(finished);
        assertEquals("Contract 1", report.getWorkflowName());
        assertNotNull(report.getEndDate());
        assertEquals(0, report.getCurrentActCount());
        report = builder("alice").getWFReport(running);
        assertEquals("Contract 2", report.getWorkflowName());
        assertNull(report.getEndDate());
        assertEquals(3, report.getCurrentActCount());
        // An audit report exists for a running workflow too, while a finished workflow has no
        // runtime report.
        assertEquals("Contract 2", builder("alice").getWFAuditReport(running).getWorkflowName());
        assertNull(builder("alice").getWFRuntimeReport(finished));
    }

    @Test
    public void filterTypesAndSortOrdersNarrowTheReports() throws DfException
    {
        // Each filter type takes its own kind of value: a where clause, a user name, a process,
        // document or workflow id, part of a name, or none. Type 1 matches the supervisor, as the
        // supervisor test shows. Filter 7 depends on the session's user: bob sees both running
        // workflows, dave sees none.
        List<String> both = List.of("Contract 2", "Appendix 3");
        assertEquals(both, runtime("alice", 0, "r_runtime_state = 1", 0));
        assertEquals(both, runtime("alice", 1, null, 0));
        assertEquals(List.of(), runtime("alice", 1, "bob", 0));
        assertEquals(both, runtime("alice", 2, processId.getId(), 0));
        assertEquals(List.of("Appendix 3"), runtime("alice", 3, "Appendix", 0));
        assertEquals(both, runtime("alice", 4, docId.getId(), 0));
        assertEquals(List.of("Appendix 3"), runtime("alice", 5, appendix.getId(), 0));
        assertEquals(both, runtime("bob", 7, null, 0));
        assertEquals(List.of(), runtime("dave", 7, null, 0));
        assertEquals(List.of(), runtime("alice", 8, "bob", 0));
        assertEquals(both, runtime("alice", 9, processId.getId(), 0));
        // Sort order 1 puts Appendix 3 before Contract 2, the reverse of order 0.
        assertEquals(List.of("Appendix 3", "Contract 2"), runtime("alice", 6, null, 1));
        // Sort order 4 is rejected with DM_DFC_E_BAD_VALUE, so the orders run from 0 to 3.
        try {
            runtime("alice", 6, null, 4);
            fail("there are four sort orders");
        } catch (DfException e) {
            assertTrue(e.getMessage().contains("DM_DFC_E_BAD_VALUE"));
        }

        // The audit reports add Contract 1. Here filter 7 gives bob the two contracts in which he
        // completed Start, and "Contract" matches only the two names that contain it.
        List<String> all = List.of("Contract 1", "Contract 2", "Appendix 3");
        assertEquals(all, audit("alice", 6, null));
        assertEquals(all, audit("alice", 8, null));
        assertEquals(List.of("Contract 1", "Contract 2"), audit("alice", 3, "Contract"));
        assertEquals(List.of("Contract 1", "Contract 2"), audit("bob", 7, null));
        assertEquals(all, audit("alice", 4, docId.getId()));
        // Before the supervisor test runs, no workflow has carol as supervisor.
        assertEquals(List.of(), audit("alice", 1, "carol"));
    }

    @Test
    public void aNewSupervisorSelectsTheWorkflowInTheAuditTrail() throws DfException
    {
        // Changing and saving the supervisor both makes the audit filter on carol select Contract
        // 2 and writes a change event holding the old and new names.
        IDfWorkflow wf = (IDfWorkflow) manager("alice").getSession(docbase).getObject(running);
        wf.setSupervisorName("carol");
        wf.save();
        assertEquals(List.of("Contract 2"), audit("alice", 1, "carol"));
        IWorkflowAuditTrailCollection events = builder("alice").getWFAuditTrail(running, false);
        String change = null;
        // Keeps the names from the last supervisor-change event in the trail.
        while (events.next())
            if ("dm_changeworkflowsupervisor".equals(events.getEventName()))
                change = events.getPreviousSupervisorName() + "->" + events.getNewSupervisorName();
        events.close();
        assertEquals("alice->carol", change);
    }

    @Test
    public void anUnknownWorkflowHasNoReport() throws DfException
    {
        // An id sharing the first eight characters of a real workflow id yields a null report,
        // while an id that the fail message says no docbase has raises DM_API_E_NO_DOCBASE.
        assertNull(builder("alice").getWFReport(new DfId(running.getId().substring(0, 8) + "7fffffff")));
        try {
            builder("alice").getWFReport(new DfId("4dfffffe00000001"));
            fail("no docbase has that id");
        } catch (DfException e) {
            assertTrue(e.getMessage().contains("DM_API_E_NO_DOCBASE"));
        }
    }
}
