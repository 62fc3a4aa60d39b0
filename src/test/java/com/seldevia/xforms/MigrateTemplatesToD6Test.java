/*
 * Tests the forms D6 migration both as a command-line program, whose console output is captured,
 * and as a module that migrates one form at a time. Each test gets a new docbase name from a
 * static counter, loads a DQL script and creates the Templates cabinet, so migration state does
 * not carry from one test to the next. Templates are built as folder trees holding a form, its
 * schema, the relation between them and an adaptor in an Adaptors subfolder. Relation counts are
 * then read back with a count query.
 */
package com.seldevia.xforms;

import static com.seldevia.services.Docbases.manager;
import static com.seldevia.services.Docbases.runFile;
import static com.seldevia.services.Docbases.sysObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.xforms.docbase.IDctmFormsD6Migration;
import com.seldevia.xforms.utils.MigrateTemplatesToD6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The forms D6 migration: the command as a user runs it, and the module's rules for one form. */
public class MigrateTemplatesToD6Test
{
    /**
     * Static so it survives JUnit creating a new instance per test; the first test gets
     * formsmigration1, the next formsmigration2.
     */
    private static int docbases;

    private String docbase;
    private IDfSession session;

    @Before
    public void setUp() throws DfException, IOException
    {
        docbase = "formsmigration" + (++docbases);
        session = manager("dmadmin").getSession(docbase);
        runFile(session, "/com/seldevia/xforms/forms.dql");
        sysObject(session, "dm_cabinet", "Templates", null);
    }

    /** A form template in its own folder with its schema; an adaptor in the folder's Adaptors folder. */
    private String[] template(String name) throws DfException
    {
        // Returns the ids of form, schema and adaptor in that order; tests index them 0, 1 and 2.
        String folder = "/Templates/" + name;
        sysObject(session, "dm_folder", name, "/Templates");
        sysObject(session, "dm_folder", "Adaptors", folder);
        String form = sysObject(session, "dm_xfm_form", name, folder);
        String schema = sysObject(session, "dm_xfm_schema", name, folder);
        relation("dm_xfm_form_schema", form, schema);
        String adaptor = sysObject(session, "dmc_xfm_adaptor_config", "costCenters", folder + "/Adaptors");
        return new String[] {form, schema, adaptor};
    }

    private void relation(String name, String parent, String child) throws DfException
    {
        IDfRelation relation = (IDfRelation) session.newObject("dm_relation");
        relation.setRelationName(name);
        relation.setParentId(new DfId(parent));
        relation.setChildId(new DfId(child));
        relation.save();
    }

    private int relations(String name, String parent, String child) throws DfException
    {
        // Name and ids are put straight into the DQL; the count comes back in one row under the
        // alias n.
        IDfCollection rows = new DfQuery("select count(*) as n from dm_relation where relation_name='" + name
                                         + "' and parent_id='" + parent + "' and child_id='" + child + "'")
            .execute(session, DfQuery.DF_READ_QUERY);
        rows.next();
        int count = rows.getInt("n");
        rows.close();
        return count;
    }

    private String run(String... args)
    {
        // System.out is swapped for a buffer while main runs and restored in finally even if main
        // throws; carriage returns are stripped so expected text uses \n alone.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            MigrateTemplatesToD6.main(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString().replace("\r", "");
    }

    @Test
    public void commandMigratesOnceThenNeedsNoAction() throws DfException
    {
        String[] expense = template("Expense");
        String[] args = {"-docbase", docbase, "-username", "dmadmin", "-password", "x"};

        // The first run prints the connection line and Done!, relates Expense's adaptor to its
        // form exactly once, and creates both relation types.
        assertEquals("Connected to " + docbase + "\nDone!\n", run(args));
        assertEquals(1, relations("dmc_xfm_adaptor_form", expense[2], expense[0]));
        assertNotNull(session.getRelationType("dmc_xfm_adaptor_form"));
        assertNotNull(session.getRelationType("dmc_xfm_adaptor_schema"));

        // A second run reports that the docbase is already migrated; leaving out the password
        // prints the missing-parameter message first.
        assertEquals("Connected to " + docbase + "\nThis docbase has been migrated.  No action is needed\n", run(args));
        assertTrue(run("-docbase", docbase, "-username", "dmadmin").startsWith("Some required parameter is missing."));
    }

    @Test
    public void migrateFormRelatesTheAdaptorsOfTheFolderLayoutOnly() throws DfException
    {
        // The module is fetched for this docbase through the local client with dmadmin's session
        // manager.
        IDctmFormsD6Migration migration = (IDctmFormsD6Migration) DfClient.getLocalClient()
            .newModule(docbase, IDctmFormsD6Migration.class.getName(), manager("dmadmin"));
        String[] expense = template("Expense");
        String[] travel = template("Travel");
        // Travel's adaptor is already related to its schema, the layout that the form migration
        // leaves alone.
        relation("dmc_xfm_adaptor_schema", travel[2], travel[1]);
        // Blank sits directly in Templates, with no schema, relation or Adaptors folder.
        String blank = sysObject(session, "dm_xfm_form", "Blank", "/Templates");

        // older layout: the adaptor of the Adaptors folder is related to the form; once only
        List<IDfId> touched = migration.migrateForm(new DfId(expense[0]));
        // migrateForm returns the ids of the adaptors it related; a second call finds the relation
        // already there and returns an empty list.
        assertEquals(List.of(new DfId(expense[2])), touched);
        assertEquals(1, relations("dmc_xfm_adaptor_form", expense[2], expense[0]));
        assertTrue(migration.migrateForm(new DfId(expense[0])).isEmpty());

        // already in the relation layout (by its schema), and a form with no schema: untouched
        assertTrue(migration.migrateForm(new DfId(travel[0])).isEmpty());
        assertEquals(0, relations("dmc_xfm_adaptor_form", travel[2], travel[0]));
        assertTrue(migration.migrateForm(new DfId(blank)).isEmpty());
        // Per-form migration does not mark the docbase as migrated.
        assertFalse(migration.hasMigrated());
    }
}
