/*
 * JUnit tests that drive the CTS service and the profile service against a docbase made fresh for
 * each test, and check results by DQL reads of that same docbase. setUp makes the docbase and
 * opens the session and service that every test shares. The helpers do three things: build the
 * profile service on demand, read one column of a query, and build sibling docbases loaded with
 * only part of cts.dql. Those partial docbases show how the services behave when the transform
 * request type or the CTS instance data is absent. Request tests submit through the service, then
 * poll the docbase until the rendition appears and the request object is gone.
 */
package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.Docbases;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.services.dam.df.transform.ITransformRequest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The CTS service of the media layer (ICTSService) and its profile service (IProfileService), reached as the host
 * reaches them, for alice on a docbase of its own holding the CTS data (cts.dql). Submitted requests are worked
 * off by the stand-in transformation server; queue items made through IDfSysObject.queue stay, as no server is
 * woken for them.
 */
public class CTSServiceTest
{
    /**
     * Name made by CtsDocbases.create in setUp; its counter gives each test a new name, so objects
     * and queue items of one test do not show up in another.
     */
    private String docbase;
    private IDfSession session;
    /**
     * The service takes the session as an argument on every call, so tests also pass it sessions
     * of other docbases.
     */
    private ICTSService service;

    @Before
    public void setUp() throws DfException, IOException
    {
        docbase = CtsDocbases.create();
        session = manager("alice").getSession(docbase);
        service = cts("alice");
    }

    /**
     * Builds a CTS service by interface name through the local client, bound to the given user's
     * session manager.
     */
    private ICTSService cts(String user) throws DfException
    {
        return (ICTSService) DfClient.getLocalClient().newService(ICTSService.class.getName(), manager(user));
    }

    private IMediaProfile[] profiles(String format, String objectId, String... categories) throws DfException
    {
        return profiles(session, format, objectId, categories);
    }

    /**
     * A new profile service is made on each call for the same user, while the session argument
     * picks the docbase searched; the categories are passed through unchanged, including an empty
     * array.
     */
    private IMediaProfile[] profiles(IDfSession on, String format, String objectId, String... categories)
        throws DfException
    {
        return ((IProfileService) DfClient.getLocalClient().newService(IProfileService.class.getName(),
            manager("alice"))).getProfiles(on, format, objectId, categories);
    }

    /** Alice's session on a docbase of the CTS data without the statements naming that word. */
    private IDfSession without(String word) throws DfException, IOException
    {
        // The session is opened before any data is loaded, on a docbase named from the test's one
        // plus the word, e.g. cts1withoutcts_instance_info.
        IDfSession older = manager("alice").getSession(docbase + "without" + word);
        try (InputStream in = getClass().getResourceAsStream("/com/seldevia/services/cts/cts.dql")) {
            // The file is split on newlines and each line containing the word is dropped, so the
            // filter works line by line; the remaining lines run as dmadmin on the same docbase.
            Docbases.run(manager("dmadmin").getSession(older.getDocbaseName()), Arrays.stream(new String(
                in.readAllBytes(), StandardCharsets.UTF_8).split("\n")).filter(dql -> !dql.contains(word))
                .toArray(String[]::new));
        }
        return older;
    }

    /**
     * Collects one string column from every row of a read query on the test's session, in result
     * order; no rows gives an empty list.
     */
    private List<String> column(String dql, String name) throws DfException
    {
        List<String> values = new ArrayList<>();
        IDfCollection c = new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY);
        while (c.next())
            values.add(c.getString(name));
        c.close();
        return values;
    }

    private boolean exists(String id) throws DfException
    {
        // True only when exactly one sysobject has the id; the id is pasted into the DQL literal
        // as given.
        return column("select r_object_id from dm_sysobject where r_object_id = '" + id + "'", "r_object_id")
            .size() == 1;
    }

    @Test
    public void aCtsDocbaseHasTheMediaServerAndCts()
    {
        // A docbase loaded with all of cts.dql reports both the media server and CTS.
        assertTrue(service.isMTSServiceAvailable(session));
        assertTrue(service.isCTSServiceAvailable(session));
    }

    @Test
    public void availabilityAndTheProfilesFollowRichMediaAndTheCtsInstanceType() throws DfException, IOException
    {
        // A second fully loaded docbase, so turning rich media off leaves the test's own docbase
        // as it was.
        IDfSession off = manager("alice").getSession(CtsDocbases.create());
        Docbases.run(manager("dmadmin").getSession(off.getDocbaseName()),
            "UPDATE dm_docbase_config OBJECTS SET richmedia_enabled = false");
        assertFalse(service.isMTSServiceAvailable(off));
        assertFalse(service.isCTSServiceAvailable(off));
        // With rich media off the profile service answers null, not an empty array.
        assertNull(profiles(off, "crtext", CtsDocbases.document(off, "notes", "hi").getObjectId().getId()));
        // Dropping the statements that name cts_instance_info keeps the media server available but
        // not CTS.
        IDfSession mts = without("cts_instance_info");
        assertTrue(service.isMTSServiceAvailable(mts));
        assertFalse(service.isCTSServiceAvailable(mts));
        String text = CtsDocbases.document(mts, "notes", "hi").getObjectId().getId();
        // Here the Hidden category still yields textToPdf, whereas on the full docbase the same
        // category finds nothing.
        assertEquals("textToPdf", profiles(mts, "crtext", text, "Hidden")[0].getObjectName());
        assertEquals(0, profiles(mts, "pdf", text).length);
    }

    @Test
    public void theUserFolderIsMadeOnceUnderResources() throws DfException
    {
        // The first call makes the folder and the second must return the same object; the path
        // ends in the user's object id, not the user name.
        IDfFolder folder = service.getUserFolder(session);
        assertEquals("/Resources/" + session.getUser("alice").getObjectId().getId(), folder.getFolderPath(0));
        assertEquals(folder.getObjectId(), service.getUserFolder(session).getObjectId());
    }

    @Test
    public void aSubmittedRequestLeavesARenditionThatResetRemoves() throws Exception
    {
        String source = CtsDocbases.document(session, "notes", "hello").getObjectId().getId();
        ITransformRequest request = CtsDocbases.textToPdf(service.getNewTransformRequest(session), session, source);
        assertTrue(request instanceof ICTSRequest);
        // This page modifier is the one the rendition checks below must name.
        request.setTargetPageModifier("big");
        service.submitRequest(session, request, false, false, true);

        String requestId = request.getObjectId().getId();
        assertTrue(exists(requestId));
        assertEquals(service.getUserFolder(session).getObjectId(), ((IDfSysObject) session.getObject(
            request.getObjectId())).getFolderId(0));
        // The source's queue item records the request id in its message argument; the same query
        // must find nothing once the request is done.
        String query = "select message from dmi_queue_item where item_id = '" + source + "' and content_type = "
            + "'crtext' and item_type = 'pdf'";
        assertTrue(column(query, "message").get(0).contains("-arg_object_id=\"" + requestId + "\""));
        // Polls every 200 ms for at most 100 rounds, about 20 seconds, because the rendition is
        // produced outside this thread.
        for (int i = 0; i < 100 && !service.doesRenditionExists(session, source, "pdf", 0, "big"); i++)
            Thread.sleep(200);
        assertTrue(service.doesRenditionExists(session, source, "pdf", 0, "big"));
        // A rendition matches only on page 0 with modifier big; page 1 or an empty modifier finds
        // nothing.
        assertFalse(service.doesRenditionExists(session, source, "pdf", 1, "big"));
        assertFalse(service.doesRenditionExists(session, source, "pdf", 0, ""));
        // Then waits up to 50 rounds of 100 ms, 5 seconds, for the request object to be removed
        // after processing.
        for (int i = 0; i < 50 && exists(requestId); i++)
            Thread.sleep(100);
        assertFalse(exists(requestId));
        assertTrue(column(query, "message").isEmpty());

        // Reset removes the pdf rendition but keeps the source's own crtext content, which sits at
        // page 0 with an empty modifier.
        service.resetRenditions(session, source);
        assertFalse(service.doesRenditionExists(session, source, "pdf", 0, "big"));
        assertTrue(service.doesRenditionExists(session, source, "crtext", 0, ""));
    }

    @Test
    public void withoutTheRequestTypeARequestIsQueuedAsAText() throws DfException, IOException
    {
        IDfSession plain = without("dm_transform_request");
        String source = CtsDocbases.document(plain, "notes", "hello").getObjectId().getId();
        ITransformRequest request = CtsDocbases.textToPdf(service.getNewTransformRequest(plain), plain, source);
        // Without that type in the docbase the service hands out a request that is not an
        // ICTSRequest.
        assertFalse(request instanceof ICTSRequest);
        service.submitRequest(plain, request, false, false, false);
        IDfCollection c = new DfQuery("select message from dmi_queue_item where item_id = '" + source + "'")
            .execute(plain, DfQuery.DF_READ_QUERY);
        assertTrue(c.next());
        // Cuts the request id out of the -arg_object_id argument of the queue message.
        String text = c.getString("message").replaceAll(".*-arg_object_id=\"(\\w+)\".*", "$1");
        c.close();
        IDfSysObject textRequest = (IDfSysObject) plain.getObject(new DfId(text));
        // The request is stored as a document of this name in the user's CTS folder.
        assertEquals("messageTextDocument.txt", textRequest.getObjectName());
        assertEquals(service.getUserFolder(plain).getObjectId(), textRequest.getFolderId(0));
    }

    @Test
    public void queuedRequestsAreRankedReprioritisedAndDeleted() throws DfException, IOException
    {
        IDfSysObject doc = CtsDocbases.document(session, "notes", "hello");
        String low = doc.queue("dm_mediaserver", "dm_transcode_content", 5, false, null, "-render=\"true\"").getId();
        String high = doc.queue("dm_mediaserver", "dm_transcode_content", 7, false, null, "-render=\"true\"").getId();
        // Higher priority ranks first: 7 gets position 1 and 5 position 2; an id that is not a
        // queue item, such as the document's own, gives 0.
        assertEquals(1, service.getQueueItemPosition(high));
        assertEquals(2, service.getQueueItemPosition(low));
        assertEquals(0, service.getQueueItemPosition(doc.getObjectId().getId()));
        // Raising the lower item to 9 puts it ahead of the one at 7.
        service.changeRequestPriority(low, 9);
        assertEquals(1, service.getQueueItemPosition(low));

        assertFalse(service.isRequestProcessing(low));
        IDfPersistentObject item = session.getObject(new DfId(low));
        // Signing the item off as dm_mediaserver is what makes it count as processing.
        item.setString("sign_off_user", "dm_mediaserver");
        item.save();
        assertTrue(service.isRequestProcessing(low));
        // Deleting an item in processing leaves it in the queue at position 1, while deleting the
        // waiting item takes it out, position 0.
        service.deleteRequest(low);
        assertEquals(1, service.getQueueItemPosition(low));
        service.deleteRequest(high);
        assertEquals(0, service.getQueueItemPosition(high));
    }

    @Test
    public void theQueueQueryListsTheMediaItemsOfTheUserOrOfAll() throws DfException, IOException
    {
        IDfSysObject doc = CtsDocbases.document(session, "notes", "hello");
        // A media-server transcode item; the next two, a delete_queue_item naming it and a checkin
        // item, must not be listed by the query.
        String own = doc.queue("dm_mediaserver", "dm_transcode_content", 5, false, null, "").getId();
        doc.queue("dm_mediaserver", "delete_queue_item", 5, false, null, own);
        doc.queue("alice", "dm_checkin", 5, false, null, "");
        // A second user's document, queued for a different render server.
        IDfSysObject other = CtsDocbases.document(manager("bob").getSession(docbase), "memo", "hi");
        String bobs = other.queue("dm_autorender_win31", "dm_transcode_content", 5, false, null, "").getId();
        // FILTER_OWN with the user returns only that user's media item, and item_name carries the
        // document name.
        String mine = service.getCTSQueueQuery(ICTSService.FILTER_OWN, "alice");
        assertEquals(List.of(own), column(mine, "r_object_id"));
        assertEquals(List.of("notes"), column(mine, "item_name"));
        // FILTER_ALL adds the other user's item after the first one.
        assertEquals(List.of(own, bobs), column(service.getCTSQueueQuery(ICTSService.FILTER_ALL, "alice"),
            "r_object_id"));
        // A null user with FILTER_OWN gives two rows, as many as FILTER_ALL.
        assertEquals(2, column(service.getCTSQueueQuery(ICTSService.FILTER_OWN, null), "r_object_id").size());
    }

    @Test
    public void profilesAreThoseOfTheSourceFormatAndCategories() throws DfException, IOException
    {
        String text = CtsDocbases.document(session, "notes", "hello").getObjectId().getId();
        // The fresh docbase holds only textToPdf, so a crtext source with no categories finds
        // exactly that one.
        IMediaProfile[] found = profiles("crtext", text);
        assertEquals(1, found.length);
        assertEquals("textToPdf", found[0].getObjectName());
        assertEquals(0, profiles("pdf", text).length);
        // textToPdf matches Public but not Hidden.
        assertEquals(1, profiles("crtext", text, "Public").length);
        assertEquals(0, profiles("crtext", text, "Hidden").length);
    }

    @Test
    public void profilesFollowTheFiltersAndSkipVirtualDocumentOnes() throws DfException, IOException
    {
        IDfSession admin = manager("dmadmin").getSession(docbase);
        // Shared tail of each CREATE: the same formats, folder and content as textToPdf, so the
        // profiles differ only in their filters.
        String profile = " SET a_content_type = 'xml', APPEND source_formats = 'crtext', APPEND target_formats = 'pdf'"
            + " LINK '/System/Media Server/Profiles' SETFILE 'com/seldevia/services/cts/profiles/textToPdf.xml' WITH"
            + " CONTENT_FORMAT = 'xml'";
        // Three more profiles: vdoc limited to virtual documents, adts marked Public for the ADTS
        // product, and custom in group Custom.
        Docbases.run(admin, "CREATE dm_media_profile OBJECT SET object_name = 'vdoc', APPEND filter_names = "
            + "'VirtualDocOnly', APPEND filter_values = 'VirtualDocOnly'," + profile,
            "CREATE dm_media_profile OBJECT SET object_name = 'adts', APPEND filter_names = 'Visibility', APPEND "
            + "filter_values = 'Public', APPEND filter_names = 'CTSProduct', APPEND filter_values = 'ADTS'," + profile,
            "CREATE dm_media_profile OBJECT SET object_name = 'custom', APPEND filter_names = 'Group', APPEND "
            + "filter_values = 'Custom'," + profile);
        String text = CtsDocbases.document(session, "notes", "hello").getObjectId().getId();
        // Three of the four: textToPdf, adts and custom; vdoc is skipped for a plain document.
        assertEquals(3, profiles("crtext", text).length);
        // Public picks textToPdf and adts.
        assertEquals(2, profiles("crtext", text, "Public").length);
        assertEquals("adts", profiles("crtext", text, "Public", "ADTS")[0].getObjectName());
        // Every category given must match: adts is Public, not Hidden, so Hidden with ADTS finds
        // none, and no profile carries MTS.
        assertEquals(0, profiles("crtext", text, "Hidden", "ADTS").length);
        assertEquals(0, profiles("crtext", text, "MTS").length);
        // A Group filter value also works as a category.
        assertEquals("custom", profiles("crtext", text, "Custom")[0].getObjectName());
    }
}
