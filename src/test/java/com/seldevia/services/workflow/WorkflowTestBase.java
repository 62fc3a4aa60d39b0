/*
 * Builds, before each test, a docbase under a new name with user sessions, a group, a document and
 * a three-activity process, all created through the admin session; subclasses then call
 * startWorkflow to run a process on it. The helpers object, activity and process each create a
 * persistent object with admin, save it and return its id, so admin must be set before any of them
 * runs. activity writes one entry per port into seven parallel repeating attributes. process
 * writes parallel activity and link lists, whose names must match the activity names and port
 * names given to activity.
 */
package com.seldevia.services.workflow;

import static com.seldevia.services.Docbases.manager;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import org.junit.Before;

/**
 * The docbase of a workflow test, new for each test: the users alice, bob, carol and dave, the group
 * reviewers (carol, dave), the document contract.txt and the process "Contract approval": Start (bob)
 * -> Review (reviewers, manual transition) -> End (the supervisor), with a reject link from Review
 * back to Start.
 */
public abstract class WorkflowTestBase
{
    /**
     * Static, so one counter serves every subclass and every test in the JVM; it is incremented
     * before use, so the first name ends in 1.
     */
    private static int docbases;

    protected String docbase;
    protected IDfSession admin;
    protected IDfId docId;
    protected IDfId processId;

    @Before
    public void setUp() throws DfException
    {
        // getClass() is the running subclass, so InboxTest runs get InboxTest1, InboxTest2 and so
        // on, and no two tests in one JVM share a docbase name.
        docbase = getClass().getSimpleName() + (++docbases);
        admin = manager("dmadmin").getSession(docbase);
        // Opens a session for each user on the docbase before any object names them; the returned
        // sessions are not kept.
        for (String user : new String[] {"alice", "bob", "carol", "dave"})
            manager(user).getSession(docbase);
        IDfPersistentObject group = admin.newObject("dm_group");
        group.setString("group_name", "reviewers");
        group.appendString("users_names", "carol");
        group.appendString("users_names", "dave");
        group.save();
        // attrValues are name/value pairs, here object_name set to contract.txt.
        docId = object("dm_document", "object_name", "contract.txt");
        // Start carries a Revert port only so that the reject link from Review has a destination
        // port on it.
        IDfId start = activity("Start", 3, "bob", 0, new String[][] {
            {"Input:0", "INPUT"}, {"Output:0", "OUTPUT"}, {"Revert:0", "REVERT"}});
        // Review's Reject port is the source of the link back to Start, and its transition type
        // differs from Start's, which errorPaths relies on.
        IDfId review = activity("Review", 5, "reviewers", 1, new String[][] {
            {"Input:0", "INPUT"}, {"Output:0", "OUTPUT"}, {"Reject:0", "REJECT"}});
        // End is given no performer, so the null check in activity skips performer_name, and it
        // has only an input port.
        IDfId end = activity("End", 0, null, 0, new String[][] {{"Input:0", "INPUT"}});
        // Act rows are {name, activity id, act type} and link rows {source act, source port,
        // destination act, destination port}; the names must equal the activity names and port
        // names used above.
        processId = process("Contract approval", new Object[][] {{"Start", start, 1}, {"Review", review, 0}, {"End", end, 2}},
            new String[][] {{"Start", "Output:0", "Review", "Input:0"}, {"Review", "Output:0", "End", "Input:0"},
                            {"Review", "Reject:0", "Start", "Revert:0"}});
    }

    protected IDfId object(String type, String... attrValues) throws DfException
    {
        IDfPersistentObject o = admin.newObject(type);
        // Reads attrValues two at a time as name then value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and no pairs saves an object with no
        // attributes set.
        for (int i = 0; i < attrValues.length; i += 2)
            o.setString(attrValues[i], attrValues[i + 1]);
        o.save();
        return o.getObjectId();
    }

    /** An activity with port rows {name, type[, package]}; a row's package is Package0 unless named. */
    protected IDfId activity(String name, int performerType, String performer, int transitionType, String[][] ports)
        throws DfException
    {
        IDfPersistentObject a = admin.newObject("dm_activity");
        a.setString("object_name", name);
        a.setInt("transition_type", transitionType);
        // The title is derived from the name, e.g. Review gives "Please review"; InboxTest reads
        // this back through getFullInstructions.
        a.setString("title", "Please " + name.toLowerCase());
        a.setInt("performer_type", performerType);
        if (performer != null)
            a.appendString("performer_name", performer);
        // Each port appends exactly one value to every r_port and r_package list, so index i in
        // all seven lists describes the same port; package type, label, operation and flag are the
        // same for every port.
        for (String[] port : ports) {
            a.appendString("r_port_name", port[0]);
            a.appendString("r_port_type", port[1]);
            a.appendString("r_package_name", port.length > 2 ? port[2] : "Package0");
            a.appendString("r_package_type", "dm_document");
            a.appendString("r_package_label", "CURRENT");
            a.appendString("r_package_oprtn", "");
            a.appendInt("r_package_flag", 1);
        }
        a.save();
        return a.getObjectId();
    }

    protected IDfId process(String name, Object[][] acts, String[][] links) throws DfException
    {
        IDfPersistentObject p = admin.newObject("dm_process");
        p.setString("object_name", name);
        for (Object[] act : acts) {
            p.appendString("r_act_name", (String) act[0]);
            p.appendString("r_act_def_id", ((IDfId) act[1]).getId());
            // act[2] must be an Integer; the int literals in the callers' Object rows are
            // autoboxed, so the cast holds.
            p.appendInt("r_act_type", (Integer) act[2]);
        }
        for (String[] link : links) {
            // The link name joins source and destination activity names, e.g. Review-Start for the
            // reject link.
            p.appendString("r_link_name", link[0] + "-" + link[2]);
            p.appendString("r_link_src_act", link[0]);
            p.appendString("r_link_src_port", link[1]);
            p.appendString("r_link_dest_act", link[2]);
            p.appendString("r_link_dest_port", link[3]);
        }
        p.save();
        return p.getObjectId();
    }

    /** alice starts a workflow of the process with the document in Package0 at the start activity. */
    protected IDfWorkflow startWorkflow(String name, IDfId process, String startActivity) throws DfException
    {
        // The workflow is created in alice's session rather than admin's, so alice is the one who
        // starts it.
        IDfWorkflow wf = (IDfWorkflow) manager("alice").getSession(docbase).newObject("dm_workflow");
        wf.setObjectName(name);
        wf.setProcessId(process);
        IDfList ids = new DfList();
        ids.append(docId);
        // The package enters the start activity at its Input:0 port as Package0, holding only the
        // base document, with the note text please review.
        wf.addPackage(startActivity, "Input:0", "Package0", "dm_document", "please review", true, ids);
        wf.execute();
        return wf;
    }
}
