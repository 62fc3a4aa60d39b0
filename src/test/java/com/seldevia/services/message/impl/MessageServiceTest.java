/*
 * Exercises the message-archive module as newModule loads it for one user. setUp creates a
 * numbered docbase, runs the message schema, adds the text and pdf formats and the /Mail and
 * /Archive cabinets, then holds the module and its factory. Tests build mail bytes with
 * MessageFiles and import them into /Mail through importMessage. They then check stored attributes
 * and the route, address, attachment and containment rows with DQL through column. Export,
 * deletion, user data, the migrated-message aspect, address parsing and error cases are covered
 * too.
 */
package com.seldevia.services.message.impl;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfPersistentObjectInternal;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.message.MessageFiles;
import com.seldevia.services.Docbases;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.IMessageServiceForCOM;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.IUserData;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.migrated.internal.IMigratedMsgArchiveInternal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The message-archive jobs, reached as the host reaches them: newModule(docbase, IMessageService).
 * Each test has its own docbase with the message archive's format and aspect (message.dql), the
 * formats text and pdf, and the cabinets /Mail and /Archive.
 */
public class MessageServiceTest
{
    /**
     * Static because JUnit makes a new instance per test; incrementing before use gives message1,
     * message2 and so on, a distinct docbase per setUp within one run.
     */
    private static int docbases;

    private String docbase;
    /**
     * Session of the importing user, used for object reads and DQL checks.
     */
    private IDfSession alice;
    private IMessageService service;
    private IMessagingFactory factory;

    @Before
    public void setUp() throws DfException, IOException
    {
        docbase = "message" + (++docbases);
        IDfSession admin = manager("dmadmin").getSession(docbase);
        // The schema runs first, as admin, before any user session is opened on the docbase.
        Docbases.runFile(admin, "/com/seldevia/services/message/message.dql");
        Docbases.run(admin,
            "CREATE dm_format OBJECT SET name = 'text', SET dos_extension = 'txt', SET mime_type = 'text/plain'",
            "CREATE dm_format OBJECT SET name = 'pdf', SET dos_extension = 'pdf', SET mime_type = 'application/pdf'",
            "CREATE dm_cabinet OBJECT SET object_name = 'Mail'", "CREATE dm_cabinet OBJECT SET object_name = 'Archive'");
        alice = manager("alice").getSession(docbase);
        // newModule binds the service to this docbase and the user's session manager; its factory
        // makes every config, identity and data object the tests pass back.
        service = (IMessageService) DfClient.getLocalClient().newModule(docbase, IMessageService.class.getName(),
            manager("alice"));
        factory = service.getMessagingFactory();
    }

    private IMessageImportConfig importConfig()
    {
        // Every import lands in /Mail; the folder path is the only setting given.
        IMessageImportConfig config = factory.createMessageImportConfig();
        config.setFolderPath("/Mail");
        return config;
    }

    private IMessageIdentities importMessage(byte[] file) throws DfException
    {
        return service.importMessageStream(new ByteArrayInputStream(file), importConfig());
    }

    /**
     * Fetches the stored archive object by the id the import returned.
     */
    private IDfSysObject archived(IMessageIdentities identities) throws DfException
    {
        return (IDfSysObject) alice.getObject(identities.getObjectId());
    }

    /**
     * Reads the named column from every row, in the query's order.
     */
    private List<String> column(String dql, String name) throws DfException
    {
        List<String> values = new ArrayList<>();
        IDfCollection rows = new DfQuery(dql).execute(alice, DfQuery.DF_READ_QUERY);
        while (rows.next())
            values.add(rows.getString(name));
        rows.close();
        return values;
    }

    /**
     * A parent with from, to and cc addresses, one small text attachment and the child message
     * embedded as a second attachment; the child has its own received time so its retention date
     * can be checked apart from the parent's.
     */
    private static byte[] withEmbedded() throws DfException
    {
        byte[] child = MessageFiles.message("<child-1@acme.example>").subject("Old thread").from("carol@acme.example")
            .received("2024-02-27T23:30:00Z").textBody("earlier").build();
        return MessageFiles.message("<parent-1@acme.example>").subject("Re: thread").from("alice@acme.example")
            .to("bob@acme.example").cc("carol@acme.example").textBody("see below")
            .smallAttachment("notes", "txt", "a note".getBytes()).embedded("Old thread", child).build();
    }

    /**
     * One import yields the archive object, its address routes, its attachment rows, an archive
     * object for the embedded child and a containment link to that child.
     */
    @Test
    public void importingAMessageMakesItsArchiveObject() throws Exception
    {
        byte[] file = withEmbedded();
        IMessageIdentities ids = importMessage(file);
        IDfSysObject message = archived(ids);
        assertEquals("<parent-1@acme.example>", message.getString("message_id"));
        assertEquals("Re: thread", message.getObjectName());
        assertEquals("/Mail", ((IDfSysObject) alice.getObject(message.getFolderId(0))).getString("r_folder_path"));
        assertEquals("1", message.getString("is_archive_message"));
        // Retention start is compared as a date at 00:00:00, so only its day is checked.
        assertEquals("2024-03-01 00:00:00", message.getTime("retention_start_date").asString("yyyy-mm-dd hh:mi:ss"));
        // Addresses are reached through route rows joined to address rows and sorted, so the from,
        // to and cc addresses appear once each in alphabetical order.
        assertEquals(List.of("alice@acme.example", "bob@acme.example", "carol@acme.example"),
            column("select a.address from dm_message_route r, dm_message_address a where r.message_object_id = '"
                + ids.getObjectId() + "' and a.r_object_id = r.address_id order by a.address", "address"));
        // Attachments come in position order: the file first, named name.extension, then the
        // embedded message under the name given to embedded().
        assertEquals(List.of("notes.txt", "Old thread"), column("select attachment_name from dm_message_attachment"
            + " where message_object_id = '" + ids.getObjectId() + "' order by attachment_position", "attachment_name"));
        List<String> children = column("select r_object_id from dm_message_archive where parent_message_id = '"
            + ids.getObjectId() + "'", "r_object_id");
        assertEquals(1, children.size());
        // The child was received 23:30 on 2024-02-27 and its retention start is that day at
        // midnight, so only the date is kept.
        assertEquals("2024-02-27 00:00:00", ((IDfSysObject) alice.getObject(new DfId(children.get(0))))
            .getTime("retention_start_date").asString("yyyy-mm-dd hh:mi:ss"));
        // Index 1 reads the first attachment in position order, the text file.
        assertEquals("a note", new String(((IMessageArchive) message).getAttachmentStream(1).readAllBytes()));
        // The parent's only containment row points to the child's archive object.
        assertEquals(List.of(children.get(0)), column("select component_id from dmr_containment where parent_id = '"
            + ids.getObjectId() + "'", "component_id"));
        // Presence is checked by message id alone, with a null object id.
        assertTrue(service.isMessagePresent(factory.createMessageIdentities(null, "<parent-1@acme.example>")));
    }

    /**
     * Export returns the imported bytes unchanged, as bytes and as a file; the embedded child is
     * written beside it as its own file, and importing the exported file again is refused.
     */
    @Test
    public void exportingAMessageWritesWhatWasImported() throws Exception
    {
        byte[] file = withEmbedded();
        IMessageIdentities ids = importMessage(file);
        assertArrayEquals(file, ((IMessageServiceForCOM) service).exportMessageBytes(ids, factory.createMessageExportConfig()));
        File out = Files.createTempDirectory("export").toFile();
        com.seldevia.services.message.IMessageExportConfig config = factory.createMessageExportConfig();
        config.setOutputDirectory(out.getPath());
        String path = ((IMessageServiceForCOM) service).exportMessageFile(ids, config);
        assertArrayEquals(file, Files.readAllBytes(new File(path).toPath()));
        // The child's file name is its message id, angle brackets included, plus .emcmf.
        assertTrue(new File(out, "<child-1@acme.example>.emcmf").isFile());

        // A second import fails with EX_MESSAGE_EXISTS in the message, and the count below shows
        // no second row was made.
        try {
            ((IMessageServiceForCOM) service).importMessageFile(path, importConfig());
            fail("imported twice");
        } catch (MessageArchiveException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("[EX_MESSAGE_EXISTS]"));
        }
        assertEquals(1, column("select r_object_id from dm_message_archive where message_id = '<parent-1@acme.example>'",
            "r_object_id").size());
    }

    /**
     * Deleting the parent also removes the embedded child; the route, attachment and containment
     * tables are queried with no filter, so they must be empty across the whole docbase.
     */
    @Test
    public void deletingAMessageRemovesWhatBelongsToIt() throws DfException
    {
        IMessageIdentities ids = importMessage(withEmbedded());
        service.deleteMessage(ids);
        assertFalse(service.isMessagePresent(factory.createMessageIdentities(null, "<child-1@acme.example>")));
        for (String table : new String[] {"dm_message_route", "dm_message_attachment", "dmr_containment"})
            assertEquals(table, List.of(), column("select r_object_id from " + table, "r_object_id"));
    }

    /**
     * On one sample message addressed by message id alone: folder links, user data add, update and
     * remove, an extra BCC route, an address added twice, and deletion.
     */
    @Test
    public void findDeleteLinkAndUserAndRouteData() throws DfException
    {
        IMessageIdentities ids = importMessage(MessageFiles.sample().build());
        IMessageIdentities byId = factory.createMessageIdentities(null, "<sample-1@acme.example>");
        assertTrue(service.isMessagePresent(byId));

        // Linking to /Archive gives a second folder; unlinking returns to the /Mail folder alone.
        service.addMessageFolderLink(byId, "/Archive");
        assertEquals(2, archived(ids).getFolderIdCount());
        service.removeMessageFolderLink(byId, "/Archive");
        assertEquals(1, archived(ids).getFolderIdCount());

        IUserData tag = factory.createUserData();
        tag.setUserTag("project");
        tag.setUserValue("alpha");
        IDfList tags = new DfList();
        tags.append(tag);
        service.addMessageUserData(byId, tags);
        assertEquals("alpha", ((IUserData) ((IMessageArchive) archived(ids)).getUserData("project").get(0)).getUserValue());
        // The same item now carries the old value alpha and the new value beta, and after the
        // update the stored value reads beta.
        tag.setUserNewValue("beta");
        service.updateMessageUserData(byId, tags);
        assertEquals("beta", ((IUserData) ((IMessageArchive) archived(ids)).getUserData("project").get(0)).getUserValue());
        // Before removal the item's value is set to the stored beta, since it still held alpha;
        // afterwards no tags remain.
        tag.setUserValue("beta");
        service.removeMessageUserData(byId, tags);
        assertEquals(0, ((IMessageArchive) archived(ids)).getUserTags().getCount());

        IRouteData route = factory.createRouteData();
        route.setRouteType(IRouteData.ROUTE_TYPE_BCC);
        route.setMessageAddress("dave@acme.example");
        IDfList routes = new DfList();
        routes.append(route);
        service.addMessageRouteData(byId, routes);
        List<String> addresses = new ArrayList<>();
        IDfList stored = ((IMessageArchive) archived(ids)).getRouteData();
        for (int i = 0; i < stored.getCount(); i++)
            addresses.add(((IRouteData) stored.get(i)).getRouteType() + " " + ((IRouteData) stored.get(i)).getMessageAddress());
        // Routes come back as type and address; the added BCC route reads as type 4, after the
        // sample's two routes.
        assertEquals(List.of("2 alice@acme.example", "1 bob@acme.example", "4 dave@acme.example"), addresses);

        IMessageAddressData address = factory.createMessageAddressData();
        address.setAddress("erin@acme.example");
        IDfList list = new DfList();
        list.append(address);
        // Adding the same address twice leaves one row, so an address already stored is not added
        // again.
        service.addMessageAddress(list);
        service.addMessageAddress(list);
        assertEquals(1, column("select r_object_id from dm_message_address where address = 'erin@acme.example'",
            "r_object_id").size());

        service.deleteMessage(byId);
        assertFalse(service.isMessagePresent(byId));
    }

    /**
     * Attaches dmc_migrated_msg_archive to an imported message and fills it from a metadata map; a
     * fresh read shows subject and id from the message, message class from the map, and the
     * subject in the email property map.
     */
    @Test
    public void theMigratedMessageAspect() throws DfException
    {
        IMessageIdentities ids = importMessage(MessageFiles.sample().build());
        // The object returned by attachAspect is saved, then cast to the aspect's internal
        // interface to populate it.
        IDfPersistentObject archive = ((IDfPersistentObjectInternal) alice.getObject(ids.getObjectId()))
            .attachAspect("dmc_migrated_msg_archive");
        archive.save();
        IMigratedMsgArchiveInternal migrated = (IMigratedMsgArchiveInternal) archive;
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("to_addr", "\"Bob\" <bob@acme.example>");
        metadata.put("message_class", "IPM.Note");
        migrated.populateEmailMetadata(metadata);
        ((IDfPersistentObject) migrated).save();
        // The object is fetched again by id, so the assertions read the saved state.
        IMigratedMsgArchiveInternal stored = (IMigratedMsgArchiveInternal) manager("alice").getSession(docbase)
            .getObject(ids.getObjectId());
        assertEquals("Quarterly plan", stored.getMessageSubject());
        assertEquals("<sample-1@acme.example>", stored.getMessageId());
        assertEquals("IPM.Note", stored.getMessageClass());
        assertEquals("Quarterly plan", stored.getEmailProperties().get("message_subject"));
    }

    /**
     * Each case holds an address, then its expected friendly name, mail user, sub-domain and
     * primary domain; all are added in one call and each row is then found by its address.
     */
    @Test
    public void addressesAreParsedByTheFormatOfTheirType() throws DfException
    {
        String[][] cases = {
            {"\"Bob Smith\"bob@mail.acme.example", "Bob Smith", "bob", "mail", "acme.example"},
            {"\"Pat O'Brien\"pat@mail.acme.example", "Pat O'Brien", "pat", "mail", "acme.example"},
            {"EX:\"Carol Jones\"</o=Acme/ou=Sales/cn=recipients/cn=carol>", "Carol Jones", "carol", "Sales", "Acme"},
            // one parser a thread: the second X400 address keeps no flag of the first
            {"X400:\"Dan Brown\"<g=Dan/s=Brown/o=Acme>", "Dan Brown", "Dan Brown", "", "Acme"},
            {"X400:\"g=Eve/s=Stone/o=Beta\"<g=Eve/s=Stone/o=Beta>", "Eve/", "Eve/", "", "Beta"}};
        IDfList list = new DfList();
        for (String[] c : cases) {
            IMessageAddressData address = factory.createMessageAddressData();
            address.setAddress(c[0]);
            list.append(address);
        }
        service.addMessageAddress(list);
        for (String[] c : cases) {
            IDfPersistentObject row = alice.getObjectByQualification("dm_message_address where address = '"
                + c[0].replace("'", "''") + "'");
            // The address serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] + "|" + c[2] + "|" + c[3] + "|" + c[4], row.getString("friendly_name") + "|"
                + row.getString("mail_user") + "|" + row.getString("sub_domain") + "|" + row.getString("primary_domain"));
        }
    }

    /**
     * A malformed file throws MessageArchiveException and leaves no archive object; user data for
     * an unknown message id throws with "not found" in the message.
     */
    @Test
    public void errorPaths() throws DfException
    {
        try {
            importMessage("not a message".getBytes());
            fail("a malformed file");
        } catch (MessageArchiveException e) {
            // A null id means no dm_message_archive object exists at all after the failed import.
            assertTrue(alice.getIdByQualification("dm_message_archive").isNull());
        }
        IMessageIdentities unknown = factory.createMessageIdentities(null, "<nowhere@acme.example>");
        assertFalse(service.isMessagePresent(unknown));
        try {
            service.addMessageUserData(unknown, new DfList());
            fail("no such message");
        } catch (MessageArchiveException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not found"));
        }
    }
}
