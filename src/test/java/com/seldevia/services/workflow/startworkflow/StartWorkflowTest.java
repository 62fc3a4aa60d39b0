/*
 * Tests for StartWorkflowImpl against a live docbase. A @Before method builds a two-step process
 * with an alias set and a start-time choice of performers. Each test then reads the start
 * configuration, fills it, runs the workflow and follows its tasks through users' inboxes. The
 * tests also pin how runWorkflow handles transactions: it leaves none open when it opened its own,
 * and it joins one the caller already began.
 */
package com.seldevia.services.workflow.startworkflow;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.WorkflowTestBase;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.IInboxItem;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Starting a workflow as callers do: new StartWorkflowImpl(processId, session, sm). The process
 * "Contract drafting": Draft (the alias %Author, to be filled at start) -> Review (users chosen at
 * start among bob and carol), with the package Contract; its alias set "Contract roles".
 */
public class StartWorkflowTest extends WorkflowTestBase
{
    /**
     * Id of the process saved in defineProcess. Every starter() reads it, so each test starts the
     * same freshly defined process.
     */
    private IDfId drafting;
    /**
     * Session of the user who starts every workflow. Tests check its transaction state before and
     * after runWorkflow.
     */
    private IDfSession alice;

    @Before
    public void defineProcess() throws DfException
    {
        // The performer is the alias reference %Author, so who drafts stays open until start. Both
        // ports carry the package Contract.
        IDfId draft = activity("Draft", 3, "%Author", 0, new String[][] {
            {"Output:0", "OUTPUT", "Contract"}, {"Input:0", "INPUT", "Contract"}});
        IDfPersistentObject d = admin.getObject(draft);
        d.setString("resolve_type", "0");
        // Sets the operation at position 1, the second of the two package rows above. The config
        // test expects "edit" for the Contract attachment.
        d.setRepeatingString("r_package_oprtn", 1, "edit");
        d.save();
        // Review lists bob and carol. Since its performers are chosen at start, the config reports
        // a multi-performer assignment, and only the chosen users later get the task.
        IDfId review = activity("Review", 8, "bob", 0, new String[][] {{"Input:0", "INPUT", "Contract"}});
        IDfPersistentObject r = admin.getObject(review);
        r.appendString("performer_name", "carol");
        r.save();
        IDfPersistentObject aliases = admin.newObject("dm_alias_set");
        aliases.setString("object_name", "Contract roles");
        aliases.appendString("alias_name", "Author");
        // The value is left empty here. filledConfig supplies it at start, and the failure test
        // checks that a missing value stops the start.
        aliases.appendString("alias_value", "");
        aliases.appendInt("alias_category", 1);
        aliases.appendString("alias_description", "Who writes the contract");
        aliases.save();
        // Links Draft's Output:0 to Review's Input:0, so completing Draft hands the Contract
        // package on to Review.
        drafting = process("Contract drafting", new Object[][] {{"Draft", draft, 1}, {"Review", review, 2}},
            new String[][] {{"Draft", "Output:0", "Review", "Input:0"}});
        IDfPersistentObject p = admin.getObject(drafting);
        p.setString("title", "Draft the contract, then review it");
        // Points the process at the alias set, so %Author is looked up there. That makes the
        // config report a required alias assignment.
        p.setId("perf_alias_set_id", aliases.getObjectId());
        // The pair dm_wf_start / Review marks Review's performers as picked by whoever starts the
        // workflow, which is why isPerformerAssignmentRequired is true.
        p.appendString("act_choose_by", "dm_wf_start");
        p.appendString("act_choose_for", "Review");
        p.save();
        alice = manager("alice").getSession(docbase);
    }

    /**
     * A new instance on each call, so the config read from one starter is run by another. The
     * tests thus show a config carries everything runWorkflow needs.
     */
    private StartWorkflowImpl starter() throws DfException
    {
        return new StartWorkflowImpl(drafting, alice, alice.getSessionManager());
    }

    /** The configuration filled in: the author dave, the reviewer bob and the contract document. */
    private IStartWorkflowConfig filledConfig() throws DfException
    {
        // The name "Contract 7" is what the failure test queries to prove no workflow was left
        // behind.
        IStartWorkflowConfig config = starter().getConfig();
        config.setWorkflowName("Contract 7");
        ((IAliasAssignment) config.getRequiredAliasAssignments().nextElement()).setAliasValue("dave");
        IDfList reviewers = new DfList();
        reviewers.appendString("bob");
        config.getPerformerAssignmentByActivityName("Review").assignPerformers(reviewers);
        IDfList docs = new DfList();
        docs.append(docId);
        config.getAttachment("Contract").addDocuments(docs);
        return config;
    }

    /**
     * Opens the inbox service as the given user and returns the first item as a task, or null when
     * the inbox is empty. The collection is closed in finally even if reading the item throws.
     */
    private IWorkflowTask firstTask(String user) throws DfException
    {
        IInbox inbox = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), manager(user));
        inbox.setDocbase(docbase);
        IInboxCollection items = inbox.getItems();
        try {
            return items.next() ? inbox.getWorkflowTask(((IInboxItem) items.getTypedObject()).getStamp(), true) : null;
        } finally {
            items.close();
        }
    }

    @Test
    public void theConfigDescribesWhatStartingTheProcessNeeds() throws DfException
    {
        IStartWorkflowConfig config = starter().getConfig();
        assertEquals(drafting, config.getProcessId());
        assertEquals("Draft", config.getStartActivityNames().getString(0));
        assertTrue(config.isAliasAssignmentRequired());
        IAliasAssignment author = config.getAliasAssignmentByAliasName("Author");
        assertEquals("Who writes the contract", author.getAliasDescription());
        assertEquals(1, author.getAliasCategory());
        assertEquals("Draft", author.getWhereUsedActivityNames().getString(0));
        assertTrue(config.isPerformerAssignmentRequired());
        IPerformerAssignment reviewers = (IPerformerAssignment) config.getRequiredPerformerAssignments().nextElement();
        assertEquals("Review", reviewers.getTargetActivityName());
        assertTrue(reviewers.canAssignMultiplePerformers());
        IWorkflowTaskAttachment contract = config.getAttachment("Contract");
        assertEquals("dm_document", contract.getRequiredType());
        assertEquals("CURRENT", contract.getRequiredLabel().getString(0));
        assertEquals("edit", contract.getOperation());
        assertTrue(contract.isVisible());
        assertFalse(contract.isOptional());
    }

    @Test
    public void runWorkflowStartsItAndTheFirstTaskReachesTheInbox() throws Exception
    {
        IStartWorkflowConfig config = filledConfig();
        // Reads back the document added in filledConfig before starting, to show the attachment
        // holds exactly docId.
        IDfCollection contract = config.getAttachment("Contract").getDocuments(manager("alice"), null);
        assertTrue(contract.next());
        assertEquals(docId, contract.getId("r_object_id"));
        contract.close();
        config.setSupervisor("carol");
        IDfPersistentObject annex = admin.newObject("dm_document");
        annex.setString("object_name", "annex.txt");
        annex.save();
        // A workflow-level attachment, apart from the Contract package; the Draft task later
        // counts exactly one.
        config.addWorkflowAttachment("dm_document", annex.getObjectId());
        Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The stored process data must equal "<contract>42</contract>" with no XML declaration.
        data.appendChild(data.createElement("contract")).setTextContent("42");
        config.setProcessXMLdata(data);

        IDfId id = starter().runWorkflow(config);
        IDfWorkflow wf = (IDfWorkflow) alice.getObject(id);
        assertEquals("Contract 7", wf.getObjectName());
        assertEquals("carol", wf.getSupervisorName());
        assertEquals(1, wf.getInt("r_runtime_state"));
        assertEquals("Draft the contract, then review it", wf.getString("instructions"));
        assertEquals("<contract>42</contract>", wf.getString("process_data"));
        // runWorkflow opened and ended its own transaction, so none is left active on alice.
        assertFalse(alice.isTransactionActive());

        // dave receives Draft because he was given as the value of Author.
        IWorkflowTask draft = firstTask("dave");
        assertEquals("Draft", draft.getActivityName());
        assertEquals(1, draft.getAttachment("Contract").getDocumentCount());
        assertEquals(1, draft.getWorkflowAttachments().getCount());
        draft.acquire();
        draft.completeTask();
        // After Draft completes, Review goes only to bob, the single reviewer chosen at start;
        // carol's inbox stays empty.
        assertEquals("Review", firstTask("bob").getActivityName());
        assertEquals(null, firstTask("carol"));
    }

    @Test
    public void aMissingAliasValueStopsTheStartAndLeavesNoWorkflow() throws DfException
    {
        IStartWorkflowConfig config = filledConfig();
        ((IAliasAssignment) config.getRequiredAliasAssignments().nextElement()).setAliasValue(null);
        try {
            starter().runWorkflow(config);
            fail("the alias Author has no value");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Author"));
        }
        // The failed start must roll back completely: no workflow with that name exists and no
        // transaction stays open.
        assertTrue(alice.getIdByQualification("dm_workflow where object_name = 'Contract 7'").isNull());
        assertFalse(alice.isTransactionActive());

        // Inside a transaction the caller began, runWorkflow leaves it active, so aborting it
        // removes the new workflow too.
        alice.beginTrans();
        config = filledConfig();
        IDfId id = starter().runWorkflow(config);
        assertTrue(alice.isTransactionActive());
        alice.abortTrans();
        assertTrue(alice.getIdByQualification("dm_workflow where r_object_id = '" + id + "'").isNull());
    }
}
