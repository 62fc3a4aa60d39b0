/*
 * Exercises the rich-text manager, note pages and the attachments manager as a host reaches them,
 * each test on a fresh docbase. setUp runs the collaboration type script, creates
 * /System/Richtext, /Projects and /Archive as dmadmin, and then creates alice's Plan.doc in
 * /Projects. The helpers share the alice session field: document creates and saves objects, object
 * refetches them so that saved state is seen, and richText and attachments build services on
 * alice's session manager. The tests check both the API results and the repository objects the
 * services leave behind.
 */
package com.seldevia.services.richtext.impl;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.Docbases;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The rich-text, note-page and attachments jobs, reached as the host reaches them:
 * newService(IRichTextManager), session.newObject("dmc_notepage") and
 * newModule(docbase, IAttachmentsManager2). Each test has its own docbase with the collaboration
 * types, /System/Richtext, the cabinets /Projects and /Archive, and alice's document Plan.doc.
 */
public class RichTextAndAttachmentsTest
{
    /**
     * Static counter that gives each test its own docbase, for example "richtext1" and then
     * "richtext2".
     */
    private static int docbases;

    private String docbase;
    private IDfSession alice;
    private IDfId plan;

    @Before
    public void setUp() throws DfException, IOException
    {
        docbase = "richtext" + (++docbases);
        IDfSession admin = manager("dmadmin").getSession(docbase);
        Docbases.runFile(admin, "/com/seldevia/services/collaboration/collaboration.dql");
        // /System/Richtext must exist because rich-text bodies are stored there, which
        // richTextBodiesOfAnObject checks.
        Docbases.run(admin, "CREATE dm_cabinet OBJECT SET object_name = 'System'",
            "CREATE dm_folder OBJECT SET object_name = 'Richtext', LINK '/System'",
            "CREATE dm_cabinet OBJECT SET object_name = 'Projects'", "CREATE dm_cabinet OBJECT SET object_name = 'Archive'");
        alice = manager("alice").getSession(docbase);
        // plan is alice's document that every test attaches rich text, attachments or a folder
        // clash to.
        plan = document("Plan.doc", "/Projects");
    }

    /**
     * Creates a dm_document as alice, links it to the given folder path and saves it before
     * returning its id.
     */
    private IDfId document(String name, String folder) throws DfException
    {
        IDfSysObject doc = (IDfSysObject) alice.newObject("dm_document");
        doc.setObjectName(name);
        doc.link(folder);
        doc.save();
        return doc.getObjectId();
    }

    /**
     * Builds a new service on each call, bound to alice's session manager.
     */
    private IRichTextManager richText() throws DfException
    {
        return (IRichTextManager) DfClient.getLocalClient().newService(IRichTextManager.class.getName(), manager("alice"));
    }

    /**
     * Unlike richText, this is a module bound to this test's docbase.
     */
    private IAttachmentsManager2 attachments() throws DfException
    {
        return (IAttachmentsManager2) DfClient.getLocalClient().newModule(docbase, IAttachmentsManager2.class.getName(),
            manager("alice"));
    }

    /**
     * Fetches through alice's session, so the tests read an object's state after the services have
     * saved it.
     */
    private IDfSysObject object(IDfId id) throws DfException
    {
        return (IDfSysObject) alice.getObject(id);
    }

    @Test
    public void richTextBodiesOfAnObject() throws DfException
    {
        IRichTextManager rt = richText();
        // The text holds < and &, so the escaped form read back below differs from the plain text.
        rt.createRichText("summary", plan).setContentAsText("Costs <10k & on time");
        assertTrue(rt.hasRichText("summary", plan));
        IRichText summary = rt.getRichText("summary", plan);
        assertEquals("Costs <10k & on time", summary.getContentAsText());
        // getContent(null) returns the markup form with the entities escaped, while
        // getContentAsText returns the plain text.
        assertEquals("Costs &lt;10k &amp; on time", summary.getContent(null));
        assertEquals("richtext", summary.getContentType().getName());
        assertEquals(1, rt.getRichTextObjects(plan).getCount());
        IDfSysObject body = object(rt.getRichTextObjects(plan).getId(0));
        assertEquals("dmc_richtext", body.getTypeName());
        // The body is linked under /System/Richtext, resolved through the path of its first
        // folder.
        assertEquals("/System/Richtext", object(body.getFolderId(0)).getString("r_folder_path"));
        // The aspect must sit at index 0 of the owner's r_aspect_name.
        assertEquals(0, object(plan).findString("r_aspect_name", "dmc_richtext_aspect"));

        IDfId copy = document("Plan copy.doc", "/Projects");
        // Copying makes a separate body object for the copy, which the next assertion checks
        // against the original body's id.
        rt.copyRichText("summary", plan, copy);
        assertEquals("Costs <10k & on time", rt.getRichText("summary", copy).getContentAsText());
        assertNotEquals(body.getObjectId(), rt.getRichTextObjects(copy).getId(0));

        // Deleting removes plan's body object from the repository but leaves the copy's rich text
        // in place.
        rt.deleteRichText("summary", plan);
        assertFalse(rt.hasRichText("summary", plan));
        assertTrue(alice.getIdByQualification("dmc_richtext where r_object_id = '" + body.getObjectId() + "'").isNull());
        assertTrue(rt.hasRichText("summary", copy));
    }

    @Test
    public void aBodyNamedAsAnAttributeIsThatAttribute() throws DfException
    {
        IRichTextManager rt = richText();
        // "title" is an attribute name, so this body is stored in the title attribute and no
        // dmc_richtext object is made.
        assertFalse(rt.hasRichText("title", plan));
        rt.createRichText("title", plan).setContentAsText("The plan");
        assertEquals("The plan", object(plan).getTitle());
        assertTrue(rt.hasRichText("title", plan));
        assertEquals(0, rt.getRichTextObjects(plan).getCount());
        IDfId copy = document("Plan copy.doc", "/Projects");
        rt.copyRichText("title", plan, copy);
        assertEquals("The plan", object(copy).getTitle());
        rt.deleteRichText("title", plan);
        // Deleting an attribute-backed rich text leaves the attribute empty.
        assertEquals("", object(plan).getTitle());
    }

    @Test
    public void aRichTextOfTheSameNameExistsOnce() throws DfException
    {
        IRichTextManager rt = richText();
        rt.createRichText("summary", plan).setContentAsText("one");
        // A second create under the same name and object throws, and the message starts with the
        // DMC_RICHTEXT_E_ALREADY_EXISTS code.
        try {
            rt.createRichText("summary", plan);
            fail("summary exists");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("DMC_RICHTEXT_E_ALREADY_EXISTS"));
        }
    }

    @Test
    public void theBodyOfANotePageIsItsContent() throws DfException
    {
        // The new object is cast to INotePage, so its body is reached through the note-page API.
        INotePage page = (INotePage) alice.newObject("dmc_notepage");
        ((IDfSysObject) page).setObjectName("Minutes");
        ((IDfSysObject) page).link("/Projects");
        // A page that has not been saved yet starts with empty body text.
        assertEquals("", page.getBody().getContentAsText());
        page.getBody().setContent("<p>Agreed</p>", null);
        ((IDfSysObject) page).save();
        // Reads back through a session from the manager, so the body and content type come from
        // the saved page.
        INotePage stored = (INotePage) manager("alice").getSession(docbase).getObject(((IDfSysObject) page).getObjectId());
        assertEquals("Agreed", stored.getBody().getContentAsText());
        assertEquals("richtext", ((IDfSysObject) stored).getContentType());
    }

    @Test
    public void theAttachmentsFolderOfAnObject() throws DfException
    {
        IAttachmentsManager2 am = attachments();
        IDfSysObject owner = object(plan);
        // Before createFolder, getFolder returns a null id.
        assertTrue(am.getFolder(owner).isNull());
        IDfId folderId = am.createFolder(owner, null);
        assertEquals(folderId, am.getFolder(object(plan)));
        // A second createFolder returns the existing folder's id instead of making another.
        assertEquals(folderId, am.createFolder(object(plan), null));
        IDfSysObject folder = object(folderId);
        // The folder's name is the owner's id followed by "_attachment_folder", and it sits in the
        // owner's first folder.
        assertEquals(plan.getId() + "_attachment_folder", folder.getObjectName());
        assertEquals(object(plan).getFolderId(0), folder.getFolderId(0));
        assertEquals(0, folder.findString("r_aspect_name", "dmc_attachmentfolder_aspect"));

        IDfSysObject attachment = (IDfSysObject) alice.newObject("dm_document");
        attachment.setObjectName("scan.pdf");
        attachment.link(folderId.getId());
        attachment.save();
        IDfSysObject ownerNow = object(plan);
        // Granting bob access and saving the owner gives both the attachments folder and the
        // attachment inside it the owner's ACL name.
        ownerNow.grant("bob", 3, null);
        ownerNow.setString("syncAcl", "unchanged");
        ownerNow.save();
        assertEquals(object(plan).getACLName(), object(folderId).getACLName());
        assertEquals(object(plan).getACLName(), object(attachment.getObjectId()).getACLName());

        IDfId other = document("Budget.xls", "/Projects");
        // Copies plan's attachments folder to Budget.xls, passing false as the third argument.
        am.copyFolder(plan, other, false);
        IDfId copied = am.getFolder(object(other));
        // The copied folder must hold exactly one document, scan.pdf.
        IDfCollection copies = new DfQuery("select object_name from dm_document where folder(id('" + copied + "'))")
            .execute(alice, DfQuery.DF_READ_QUERY);
        assertTrue(copies.next());
        assertEquals("scan.pdf", copies.getString("object_name"));
        assertFalse(copies.next());
        copies.close();
        // query takes a DQL qualification and finds Budget.xls, which now has an attachments
        // folder.
        assertTrue(am.query("object_name = 'Budget.xls'").next());

        // After deleteFolder, getFolder returns a null id and the folder object is gone from the
        // repository.
        am.deleteFolder(object(other), false);
        assertTrue(am.getFolder(object(other)).isNull());
        assertTrue(alice.getIdByQualification("dm_folder where r_object_id = '" + copied + "'").isNull());
    }

    @Test
    public void deletingTheOwnerTakesItsAttachmentsFolderAlong() throws DfException
    {
        IAttachmentsManager2 am = attachments();
        IDfId folderId = am.createFolder(object(plan), null);
        IDfSysObject attachment = (IDfSysObject) alice.newObject("dm_document");
        attachment.setObjectName("scan.pdf");
        attachment.link(folderId.getId());
        attachment.save();

        // A plain delete operation on the owner alone must also remove its attachments folder and
        // the attachment inside it.
        IDfDeleteOperation delete = new DfClientX().getDeleteOperation();
        delete.add(object(plan));
        assertTrue(delete.execute());
        assertTrue(alice.getIdByQualification("dm_sysobject where r_object_id in ('" + plan + "', '" + folderId
            + "', '" + attachment.getObjectId() + "')").isNull());
    }

    @Test
    public void theFolderNameOnAClash() throws DfException
    {
        // The name createFolder would give plan's attachments folder.
        String name = plan.getId() + "_attachment_folder";
        // One folder of that name is put in /Archive and another in /Projects, where plan lives.
        // createFolder then names the new folder name + "(2)".
        IDfSysObject elsewhere = (IDfSysObject) alice.newObject("dm_folder");
        elsewhere.setObjectName(name);
        elsewhere.link("/Archive");
        elsewhere.save();
        IDfSysObject clash = (IDfSysObject) alice.newObject("dm_folder");
        clash.setObjectName(name);
        clash.link("/Projects");
        clash.save();
        IDfId folderId = attachments().createFolder(object(plan), "dm_folder");
        assertEquals(name + "(2)", object(folderId).getObjectName());
    }
}
