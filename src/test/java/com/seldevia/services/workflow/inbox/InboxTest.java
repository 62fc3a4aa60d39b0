/*
 * Exercises the inbox service against the WorkflowTestBase docbase: each test makes work by
 * starting workflows, saving queue items or a router with the admin session, then reads it through
 * per-user inbox services and acts on the tasks they open. Listing goes through getItems and an
 * IInboxCollection that is closed after use; opening goes through getTask or getWorkflowTask with
 * an item's stamp or queue item id. The helpers chain: first sets a filter and opens the first
 * item, acquired builds on first to get an acquired workflow task, and queueItem writes
 * notifications and queued items straight into dmi_queue_item. Filter and sort settings stay on an
 * inbox object between calls, so a reused inbox keeps the last ones.
 */
package com.seldevia.services.workflow.inbox;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.WorkflowTestBase;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The inbox jobs, reached as the host reaches them: newService(IInbox) and setDocbase, on the docbase
 * of WorkflowTestBase.
 */
public class InboxTest extends WorkflowTestBase
{
    private IInbox inbox(String user) throws DfException
    {
        // Each call builds a new service, bound to the user's session manager, so tests take a
        // fresh inbox whenever they want default filter and sort.
        IInbox inbox = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), manager(user));
        inbox.setDocbase(docbase);
        return inbox;
    }

    /** The task names of the items the inbox lists. */
    private static List<String> names(IInbox inbox) throws DfException
    {
        // Uses whatever filter and sort the inbox holds at the moment; the collection is closed
        // after the loop, not in a finally block.
        List<String> names = new ArrayList<>();
        IInboxCollection items = inbox.getItems();
        while (items.next())
            names.add(((IInboxItem) items.getTypedObject()).getTaskName());
        items.close();
        return names;
    }

    /** The first item of the inbox under the filter, opened with getTask; null when it is empty. */
    private static ITask first(IInbox inbox, int filter) throws DfException
    {
        // The filter stays set on the inbox afterwards, so a later names or first call on the same
        // object sees it too.
        inbox.setFilter(filter);
        IInboxCollection items = inbox.getItems();
        try {
            // Only the first row is read; the finally block closes the collection even when
            // getTask throws.
            return items.next() ? inbox.getTask(((IInboxItem) items.getTypedObject()).getStamp(), true) : null;
        } finally {
            items.close();
        }
    }

    private static IWorkflowTask acquired(IInbox inbox) throws DfException
    {
        // When the inbox holds no workflow task, first returns null and acquire throws
        // NullPointerException, which errorPaths expects.
        IWorkflowTask task = (IWorkflowTask) first(inbox, IInbox.DF_WORKFLOWTASK);
        task.acquire();
        return task;
    }

    /** A notification (item_type dm_sysobject) or a queued item (a_operations queue) for the user; its
     *  task name is the event. */
    private IDfId queueItem(String user, String itemName, boolean queued) throws DfException
    {
        // item_id always refers to contract.txt, and both event and item_name carry the given
        // name; the message "about <name>" is what a notification task later reports through
        // getMessage.
        return object("dmi_queue_item", "name", user, "event", itemName,
            "item_id", docId.getId(), "item_type", queued ? "dm_document" : "dm_sysobject", "item_name", itemName,
            "message", "about " + itemName, "a_operations", queued ? "queue" : "");
    }

    @Test
    public void listsTheInboxOfAUserAndOfTheGroupsTheyBelongTo() throws DfException
    {
        // Starting the workflow queues Start to bob as its performer; with the notification he has
        // two items, listed Start first under the default sort.
        startWorkflow("Contract 42", processId, "Start");
        queueItem("bob", "checked in", false);
        IInbox bob = inbox("bob");
        assertEquals("bob", bob.getUserName());
        bob.setQueryDocInfo(true);
        assertEquals(List.of("Start", "checked in"), names(bob));
        // The first row is the Start task, whose item counts the single document of Package0 and
        // names bob as performer.
        IInboxCollection items = bob.getItems();
        assertTrue(items.next());
        assertEquals(1, ((IInboxItem) items.getTypedObject()).getDocumentCount());
        assertEquals("bob", items.getPerformerName());
        items.close();

        // Completing Start moves the work to Review, performed by the group reviewers, so carol
        // and dave each list it while bob keeps only his notification.
        acquired(bob).completeTask();
        assertEquals(List.of("Review"), names(inbox("carol")));
        assertEquals(List.of("Review"), names(inbox("dave")));
        assertEquals(List.of("checked in"), names(inbox("bob")));
        assertEquals(0, inbox("carol").getTaskType("reviewers", "Contract approval", "Review"));
        assertEquals(-1, inbox("carol").getTaskType("reviewers", "Contract approval", "Review", "acquired"));
        assertEquals("Review", bob.getTaskName("Contract approval", "Review", "dmadmin", "", "0"));
    }

    @Test
    public void aTaskIsListedUnderItsSubjectAndANotificationHasNoTaskType() throws DfException
    {
        // task_subject is set on the saved Start activity before the workflow starts; the inbox
        // then lists the task under that subject instead of its activity name.
        IDfPersistentObject start = admin.getObjectByQualification("dm_activity where object_name = 'Start'");
        start.setString("task_subject", "Sign the contract");
        start.save();
        startWorkflow("Contract 42", processId, "Start");
        queueItem("bob", "checked in", false);
        IInbox bob = inbox("bob");
        assertEquals(List.of("Sign the contract", "checked in"), names(bob));
        // The notification filter opens checked in, whose workflow task type is -1; acquired then
        // switches the same inbox to the workflow task filter.
        assertEquals(-1, first(bob, IInbox.DF_NOTIFICATION).getWorkflowTaskType());
        assertFalse(acquired(bob).getAttachment("Package0").isFormTemplateDefined());
    }

    @Test
    public void filtersSelectNotificationsQueuedItemsAndTasks() throws DfException
    {
        startWorkflow("Contract 42", processId, "Start");
        queueItem("bob", "note", false);
        queueItem("bob", "queued", true);
        IInbox bob = inbox("bob");
        // Filters are bit flags joined with |; each expected row gives task names in the default
        // order, and DF_ROUTERTASK finds nothing because this test makes no router.
        int[] filters = {IInbox.DF_NOTIFICATION, IInbox.DF_QUEUED, IInbox.DF_WORKFLOWTASK, IInbox.DF_ROUTERTASK,
            IInbox.DF_NOTIFICATION | IInbox.DF_WORKFLOWTASK, IInbox.DF_NOTIFICATION | IInbox.DF_QUEUED};
        String[][] expected = {{"note"}, {"queued"}, {"Start"}, {}, {"Start", "note"}, {"note", "queued"}};
        for (int i = 0; i < filters.length; i++) {
            bob.setFilter(filters[i]);
            assertEquals("filter " + filters[i], List.of(expected[i]), names(bob));
        }
        // After workflow_disabled is set on bob, the workflow task filter lists nothing even
        // though the Start task still exists.
        IDfPersistentObject user = admin.getObjectByQualification("dm_user where user_name = 'bob'");
        user.setBoolean("workflow_disabled", true);
        user.save();
        bob.setFilter(IInbox.DF_WORKFLOWTASK);
        assertEquals(List.of(), names(bob));
    }

    @Test
    public void sortsCaseSensitivelyOrNotWithOrWithoutExtraAttributes() throws DfException
    {
        for (String name : new String[] {"Beta", "alpha", "Charlie"})
            queueItem("bob", name, false);
        IInbox bob = inbox("bob");
        // The assertions show the flag: true sorts case-sensitively, uppercase first (Beta,
        // Charlie, alpha), false ignores case; a desc suffix reverses, so item_name desc without
        // case gives Charlie, Beta, alpha.
        bob.setSortBy("item_name", true);
        assertEquals(List.of("Beta", "Charlie", "alpha"), names(bob));
        bob.setSortBy("item_name desc", false);
        assertEquals(List.of("Charlie", "Beta", "alpha"), names(bob));
        // message must be added as an extra attribute before it can be a sort key; case-sensitive
        // descending on "about alpha", "about Beta", "about Charlie" puts lowercase alpha first,
        // then Charlie, then Beta.
        bob.setAdditionalAttributes("message");
        bob.setSortBy("item_name", false);
        assertEquals(List.of("alpha", "Beta", "Charlie"), names(bob));
        bob.setSortBy("message desc", true);
        assertEquals(List.of("alpha", "Charlie", "Beta"), names(bob));
    }

    @Test
    public void theInboxQueryFindsTheUsersOwnAndTheirGroupsItems() throws DfException
    {
        queueItem("carol", "own", false);
        queueItem("reviewers", "group", false);
        queueItem("bob", "other", false);
        IInbox carol = inbox("carol");
        carol.setSortBy("item_name", true);
        String dql = carol.getInboxQuery();
        // The DQL runs under admin, so only its own conditions pick rows: carol's item and the one
        // for her group reviewers, not bob's, ordered by item_name.
        IDfCollection rows = new DfQuery(dql).execute(admin, DfQuery.DF_READ_QUERY);
        List<String> found = new ArrayList<>();
        while (rows.next())
            found.add(rows.getString("item_name"));
        rows.close();
        assertEquals(List.of("group", "own"), found);
    }

    @Test
    public void aWorkflowTaskIsAcquiredForwardedRejectedAndFinished() throws DfException
    {
        IDfWorkflow wf = startWorkflow("Contract 42", processId, "Start");
        IInbox bob = inbox("bob");
        // DF_ALL still yields Start first; it is dormant until acquire, and its task info shows
        // the next activity and its group performer from the process link.
        IWorkflowTask start = (IWorkflowTask) first(bob, IInbox.DF_ALL);
        assertEquals("Start", start.getActivityName());
        assertEquals(ITask.DF_WF_TASK_STATE_DORMANT, start.getTaskState());
        start.acquire();
        assertEquals(ITask.DF_WF_TASK_STATE_ACQUIRED, start.getTaskState());
        assertEquals("Please start", start.getFullInstructions());
        IWorkflowTaskInfo info = start.getTaskInfo();
        assertEquals(1, info.getNextActivitiesCount());
        assertEquals("Review", info.getNextActivityName(0));
        assertEquals("reviewers", info.getNextActivityPerformers(0).getString(0));
        IWorkflowTaskAttachment pkg = start.getAttachment("Package0");
        assertEquals(1, pkg.getDocumentCount());
        // Package0 already holds one note from startWorkflow; adding one here makes the two notes
        // Review sees later.
        assertEquals(1, pkg.getNoteCount());
        pkg.addNote("looks fine", false);
        start.completeTask();
        assertEquals(IWorkflowTask.DF_WF_COMPLETE_SUCCESS, start.getCompleteErrStatus());

        // The Review item is opened by stamp from a fresh carol inbox; group ownership shows it
        // was queued to reviewers, not to carol alone.
        IWorkflowTask review = (IWorkflowTask) inbox("carol").getWorkflowTask(
            ((IInboxItem) itemOf(inbox("carol"))).getStamp(), true);
        assertTrue(review.isGroupOwned());
        review.acquire();
        assertEquals("Start", review.getTaskInfo().getPreviousActivityName(0));
        assertEquals(2, review.getAttachment("Package0").getNoteCount());
        // Choosing the reject ports sends the work along the Review-Start link, so Review leaves
        // dave's inbox too and Start returns to bob as a revert task.
        review.setNextActivitiesByPortNames(review.getNextRejectPortNames());
        review.completeTask();
        assertTrue(names(inbox("dave")).isEmpty());

        IWorkflowTask again = acquired(bob);
        assertEquals(ITask.DF_WF_TASK_TYPE_REVERT, again.getWorkflowTaskType());
        again.completeTask();
        // Second round: dave takes Review and picks the forward ports, and the End task lands with
        // alice, who started the workflow.
        IWorkflowTask second = acquired(inbox("dave"));
        second.setNextActivitiesByPortNames(second.getNextForwardPortNames());
        second.completeTask();
        IWorkflowTask end = acquired(inbox("alice"));
        assertTrue(end.isEndActivity());
        end.completeTask();
        // fetch reloads the local workflow object before its runtime state is read.
        wf.fetch(null);
        assertEquals(2, wf.getInt("r_runtime_state"));
    }

    private static IInboxItem itemOf(IInbox inbox) throws DfException
    {
        // Fails the test when the inbox is empty; the item is still read after its collection is
        // closed.
        IInboxCollection items = inbox.getItems();
        assertTrue(items.next());
        IInboxItem item = (IInboxItem) items.getTypedObject();
        items.close();
        return item;
    }

    @Test
    public void aTaskIsDelegatedRepeatedSignedOffAndItsPackagesEdited() throws DfException
    {
        IDfId doc2 = object("dm_document", "object_name", "annex.txt");
        // Draft has two ports named Output:0, one for Package0 and one for Extra, and Approve two
        // Input:0 ports to match, so one link carries both packages.
        IDfId draft = activity("Draft", 3, "bob", 0, new String[][] {
            {"Input:0", "INPUT"}, {"Output:0", "OUTPUT"}, {"Output:0", "OUTPUT", "Extra"}});
        // These settings are saved on Draft before the process is built; the first task then
        // reports itself delegable, repeatable and sign-off required.
        IDfPersistentObject d = admin.getObject(draft);
        d.setInt("performer_flag", 1);
        d.setBoolean("repeatable_invoke", true);
        d.setBoolean("sign_off_required", true);
        d.save();
        IDfId approve = activity("Approve", 8, "alice", 0, new String[][] {{"Input:0", "INPUT"}, {"Input:0", "INPUT", "Extra"}});
        IDfId process = process("Drafting", new Object[][] {{"Draft", draft, 1}, {"Approve", approve, 2}},
            new String[][] {{"Draft", "Output:0", "Approve", "Input:0"}});
        IDfPersistentObject p = admin.getObject(process);
        // act_choose_by and act_choose_for name Draft as the chooser for Approve's performers, so
        // the Draft task requires an assignment and carol is assigned below.
        p.appendString("act_choose_by", "Draft");
        p.appendString("act_choose_for", "Approve");
        p.save();
        IDfWorkflow wf = startWorkflow("Draft 7", process, "Draft");

        IWorkflowTask task = acquired(inbox("bob"));
        assertTrue(task.isDelegable() && task.isRepeatable() && task.isSignOffRequired());
        assertTrue(task.isPerformerAssignmentRequired());
        IWorkflowTaskAttachment extra = task.getAttachment("Extra");
        IDfList ids = new DfList();
        ids.append(doc2);
        extra.addDocuments(ids);
        assertEquals("annex.txt", extra.getDocument(manager("bob"), "title", 0).getString("object_name"));
        // Right after removeDocuments the status reads 4; the document is added again so that
        // Approve receives annex.txt.
        extra.removeDocuments();
        assertEquals(4, extra.getStatus());
        extra.addDocuments(ids);
        extra.setSkillLevel(3);
        assertEquals(1, extra.getDocumentCount());
        assertEquals(3, extra.getSkillLevel());
        // A workflow attachment is added and removed, and the count goes from 1 back to 0.
        IDfId attachment = task.addWorkflowAttachment("dm_document", doc2);
        assertEquals(1, task.getWorkflowAttachments().getCount());
        task.removeWorkflowAttachment(attachment);
        assertEquals(0, task.getWorkflowAttachments().getCount());
        IPerformerAssignment approvers = task.getPerformerAssignmentByActivityName("Approve");
        IDfList who = new DfList();
        who.appendString("carol");
        approvers.assignPerformers(who);
        // Sign-off password, user time, cost and repeaters are all set before completeTask; time
        // and cost later appear on a dmi_workitem row, and the sign-off on a queue item naming
        // bob.
        task.setSignoffPassword("secret");
        task.setUserTime(5);
        task.setUserCost(2.5);
        IDfList repeaters = new DfList();
        repeaters.appendString("dave");
        task.setTaskRepeaters(repeaters);
        task.completeTask();
        assertEquals(IWorkflowTask.DF_WF_COMPLETE_SUCCESS, task.getCompleteErrStatus());

        // dave gets Draft again as a repeat, delegates it to alice, and she completes the
        // delegated copy; only then does Approve reach carol, the performer chosen earlier.
        IWorkflowTask repeat = acquired(inbox("dave"));
        assertEquals(ITask.DF_WF_TASK_TYPE_REPEAT, repeat.getWorkflowTaskType());
        repeat.setDelegateUser("alice");
        repeat.completeTask();
        IWorkflowTask delegated = acquired(inbox("alice"));
        assertEquals(ITask.DF_WF_TASK_TYPE_DELEGATE, delegated.getWorkflowTaskType());
        delegated.completeTask();

        IWorkflowTask approval = acquired(inbox("carol"));
        assertEquals("Approve", approval.getActivityName());
        assertEquals(1, approval.getAttachment("Extra").getDocumentCount());
        // Only work items of this workflow with a positive user time are selected, and the first
        // one must hold the 5 and 2.5 set on Draft.
        IDfCollection rows = new DfQuery("SELECT r_user_time, r_user_cost FROM dmi_workitem WHERE r_workflow_id = '"
            + wf.getObjectId() + "' AND r_user_time > 0").execute(admin, 0);
        assertTrue(rows.next());
        assertEquals(5, rows.getInt("r_user_time"));
        assertEquals(2.5, rows.getDouble("r_user_cost"), 0);
        rows.close();
        // A queue item with sign_off_user bob exists after his sign-off; its id is checked only by
        // prefix.
        assertTrue(admin.getIdByQualification("dmi_queue_item where sign_off_user = 'bob'").getId().startsWith("1b"));
    }

    @Test
    public void routerTasksNotificationsAndQueuedItems() throws DfException
    {
        // A router's tasks live in parallel repeating lists, one value per task: Check (1, bob)
        // leads to task 2, and Approve (2, carol) depends on task 1.
        IDfPersistentObject router = admin.newObject("dm_router");
        router.setString("object_name", "Route");
        router.setString("r_router_state", "active");
        router.setId("package_id", docId);
        String[][] tasks = {{"1", "Check", "bob", "all", "2", "", "none"}, {"2", "Approve", "carol", "none", "", "1", "and"}};
        for (String[] t : tasks) {
            for (String[] attr : new String[][] {{"task_number", t[0]}, {"task_name", t[1]}, {"task_performer", t[2]},
                {"next_tasks_type", t[3]}, {"next_tasks_list", t[4]}, {"dependency_list", t[5]},
                {"dependency_type", t[6]}, {"r_task_state", ""}, {"task_type", ""}})
                router.appendString(attr[0], attr[1]);
            // instruction_page and sign_off_required are appended in the same loop as the other
            // attributes, so index i stays aligned across all the lists.
            router.appendInt("instruction_page", -1);
            router.appendString("sign_off_required", "false");
        }
        router.save();
        IRouterTask check = (IRouterTask) first(inbox("bob"), IInbox.DF_ROUTERTASK);
        check.acquire();
        // Forwarding Check hands the work to Approve, whose previous-task list holds one entry;
        // rejecting Approve sends it back to bob, and the second pass forwards through until the
        // router reads finished.
        check.forwardTask();
        IRouterTask approve = (IRouterTask) first(inbox("carol"), IInbox.DF_ROUTERTASK);
        assertEquals(1, approve.getPreviousTasksList().getCount());
        approve.acquire();
        approve.rejectTask();
        check = (IRouterTask) first(inbox("bob"), IInbox.DF_ROUTERTASK);
        check.acquire();
        check.forwardTask();
        approve = (IRouterTask) first(inbox("carol"), IInbox.DF_ROUTERTASK);
        approve.acquire();
        approve.forwardTask();
        router.fetch(null);
        assertEquals("finished", router.getString("r_router_state"));

        // bob gets one notification and one queued item; deleting the notification leaves the
        // notification filter empty, while the queued item still opens contract.txt.
        queueItem("bob", "checked in", false);
        queueItem("bob", "to review", true);
        INotificationTask note = (INotificationTask) first(inbox("bob"), IInbox.DF_NOTIFICATION);
        assertEquals("about checked in", note.getMessage());
        note.deleteTask();
        assertNull(first(inbox("bob"), IInbox.DF_NOTIFICATION));
        IQueuedTask queued = (IQueuedTask) first(inbox("bob"), IInbox.DF_QUEUED);
        assertEquals("contract.txt", queued.getQueuedObject("object_name").getString("object_name"));
    }

    @Test
    public void errorPaths() throws DfException
    {
        startWorkflow("Contract 42", processId, "Start");
        // The notification's own id goes to getWorkflowTask, which refuses it with a TYPE_MISMATCH
        // message.
        IDfId note = queueItem("bob", "checked in", false);
        try {
            inbox("bob").getWorkflowTask(note, true);
            fail("a notification is no workflow task");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("TYPE_MISMATCH"));
        }
        IWorkflowTask start = (IWorkflowTask) first(inbox("bob"), IInbox.DF_WORKFLOWTASK);
        try {
            // Completing a task before acquiring it throws, and the task's error status records
            // DF_WF_ERR_COMPLETE.
            start.completeTask();
            fail("a dormant task cannot be completed");
        } catch (DfException e) {
            assertEquals(IWorkflowTask.DF_WF_ERR_COMPLETE, start.getCompleteErrStatus());
        }
        start.acquire();
        start.completeTask();
        IWorkflowTask review = (IWorkflowTask) first(inbox("carol"), IInbox.DF_WORKFLOWTASK);
        // bob can open carol's group item by its queue item id but cannot acquire it, since he is
        // not in reviewers.
        try {
            ((IWorkflowTask) inbox("bob").getWorkflowTask(review.getQueueItemId(), true)).acquire();
            fail("bob is not a reviewer");
        } catch (DfException e) {
            assertNotNull(e.getMessage());
        }
        try {
            // With Start completed bob has no workflow task, so first returns null and acquired
            // throws NullPointerException.
            start = acquired(inbox("bob"));
            fail("bob has no task left");
        } catch (NullPointerException e) {
            // the inbox is empty
        }
        review.acquire();
        review.setNextActivitiesByPortNames(review.getNextRejectPortNames());
        review.completeTask();
        // The reject brings Start back to bob; asking it for chosen next activities is refused, as
        // its transition is not manual.
        start = acquired(inbox("bob"));
        try {
            start.setNextActivities(new DfList());
            fail("Start's transition is automatic");
        } catch (DfException e) {
            assertFalse(start.isManualTransition());
        }
    }
}
