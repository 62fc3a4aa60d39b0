/*
 * Runs the CTS job services end to end on a docbase made fresh for each test, with one text
 * document as the default source of every request. Each test adds jobs through the add service,
 * waits in await until the status leaves Pending and InProgress, and then checks the job through
 * the get service and through DQL counts in count. The pending-job test instead holds the
 * docbase's monitor so that no job is worked while it runs. The real-time test sets three system
 * properties for the load balancer, and tearDown clears them after every test.
 */
package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.seldevia.cts.webservices.datamodel.RealTimeRequest;
import com.seldevia.cts.webservices.datamodel.RealTimeResponse;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSDeleteJobService;
import com.seldevia.services.cts.df.transform.ICTSEditJobService;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.cts.df.transform.ICTSTransformService;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The CTS job services (add, get, delete, edit, transform), reached as the host reaches them, on a docbase of
 * their own holding the CTS data; the stand-in transformation server works the queued jobs off, storing the
 * source's bytes as the pdf rendition. Holding the docbase's lock keeps that server from a job.
 */
public class CTSJobServiceTest
{
    /**
     * The source document's content, and also the expected content of every pdf target, since each
     * target file is read as UTF-8 and compared with it.
     */
    private static final String TEXT = "Hello, transformation";

    private String docbase;
    private IDfSessionManager manager;
    private IDfSession session;
    /**
     * Object id string of the notes.txt document made in setUp; request(sourceId) uses it as the
     * job's source.
     */
    private String sourceId;
    private ICTSAddJobService add;
    private ICTSGetJobService get;
    private ICTSDeleteJobService delete;

    @Before
    public void setUp() throws Exception
    {
        // A new docbase per test, so unfiltered counts such as count("dm_cts_response") in the
        // cleanup test see only that test's jobs.
        docbase = CtsDocbases.create();
        manager = manager("dmadmin");
        session = manager.getSession(docbase);
        sourceId = CtsDocbases.document(session, "notes.txt", TEXT).getObjectId().getId();
        // The services are built only after manager is assigned, because service() reads that
        // field.
        add = service(ICTSAddJobService.class);
        get = service(ICTSGetJobService.class);
        delete = service(ICTSDeleteJobService.class);
    }

    @After
    public void tearDown()
    {
        // Runs after every test, passing or failing, so a remote load balancer setting from the
        // real-time test cannot reach the tests that run after it in the same JVM.
        for (String p : new String[] {"cts.lb.type", "cts.lb.url", "cts.repositories"})
            System.clearProperty(p);
    }

    @Test
    public void addedJobCompletesWithThePdfOfTheSource() throws Exception
    {
        ICTSRequest request = request(sourceId);
        // Priority 5 is read back as the string "5" by getJobPriority.
        request.setPriority(5);
        String job = add.addJob(request);
        assertEquals("Completed", await(job));
        assertEquals("5", get.getJobPriority(job));
        // A job that succeeded may give either null or an empty string as its error details, and
        // both are accepted.
        assertTrue(get.getJobErrorDetails(job) == null || get.getJobErrorDetails(job).isEmpty());
        String xml = get.getJobDetailsAsXML(job);
        assertTrue(xml, xml.contains("Completed") && xml.contains(sourceId));
        ICTSTargetInfo[] targets = get.getJobInfo(job).getTargetInfos();
        assertEquals(1, targets.length);
        assertEquals("pdf", targets[0].getTargetFormat());
        assertEquals(6, new DfId(targets[0].getTargetId()).getTypePart());
        // getJobFilesAsAttachment writes the target files into this new temporary folder and
        // returns their URLs; the first target's file must hold exactly TEXT.
        String folder = Files.createTempDirectory("ctsjob").toString();
        URL file = get.getJobFilesAsAttachment(job, folder).getTargetInfos()[0].getTargetURL();
        assertEquals(TEXT, new String(Files.readAllBytes(new File(file.toURI()).toPath()), StandardCharsets.UTF_8));

        // a completed job: the server removed its queue item and request; deleteJob removes the response
        assertTrue(delete.deleteJob(job));
        // Once deleteJob runs, the response is gone, but the next line shows the source document
        // stays, because this job was added without delete-on-completion.
        assertEquals(0, count("dm_cts_response where r_object_id = '" + job + "'"));
        assertEquals(1, count("dm_document where r_object_id = '" + sourceId + "'"));
    }

    @Test
    public void jobFromFileUrlImportsTheSourceAndDeletesItWithTheJob() throws Exception
    {
        File file = File.createTempFile("letter", ".txt");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        // request(null) sets no source id; the source comes from the file URL, and the true
        // argument is reported back by isDeleteSourceOnCompletion.
        String job = add.addJobFilesAsAttachment(request(null), new URL[] {file.toURI().toURL()}, true);
        assertEquals("Completed", await(job));
        ICTSResponse info = get.getJobInfo(job);
        assertTrue(info.isDeleteSourceOnCompletion());
        IDfSysObject imported = (IDfSysObject) session.getObject(new DfId(info.getSourceObjectId()));
        assertEquals(file.getName(), imported.getObjectName());
        assertEquals("crtext", imported.getContentType());
        String userId = session.getUser("dmadmin").getString("r_object_id");
        // The imported source is filed under /Resources/ followed by dmadmin's r_object_id, for
        // example /Resources/<id of dmadmin>.
        assertEquals("/Resources/" + userId, session.getObject(imported.getFolderId(0)).getString("r_folder_path"));
        assertTrue(delete.deleteJob(job));
        // Deleting the job also removes the imported source, because it was added with
        // delete-on-completion.
        assertEquals(0, count("dm_sysobject where r_object_id = '" + imported.getObjectId() + "'"));
    }

    @Test
    public void transformWaitsForTheJobAndAnswersItsInfo() throws Exception
    {
        ICTSTransformService transform = service(ICTSTransformService.class);
        // With true, transform returns only after the job is finished, so the response is already
        // Completed without any polling; no priority was set, and the default reads back as 9.
        ICTSResponse response = transform.transform(request(sourceId), true);
        assertEquals("Completed", response.getJobStatus());
        assertEquals(9, response.getJobPriority());
        assertEquals("pdf", response.getTargetInfos()[0].getTargetFormat());
    }

    @Test
    public void pendingJobIsDeletedWithItsQueueItemRequestAndRelation() throws Exception
    {
        ICTSRequest request = request(sourceId);
        // Holding this monitor for the whole block keeps the server from taking the job, so it
        // stays Pending through every assertion below; the monitor is released when the block
        // ends.
        synchronized (Docbase.get(docbase)) {
            String job = add.addJob(request);
            // The request's object id is only read after addJob, which gives the request its
            // stored id.
            String requestId = request.getObjectId().getId();
            // The response object, whose id is the job id, carries the queue_id of its queue item;
            // the id is read now because deleteJob removes the item.
            String queueId = session.getObject(new DfId(job)).getString("queue_id");
            assertEquals("Pending", get.getJobStatus(job));
            String relation = "dm_relation where relation_name = 'cts_transform_request' and child_id = '"
                + requestId + "'";
            assertEquals(1, count(relation));
            assertTrue(delete.deleteJob(job));
            assertEquals(0, count("dmi_queue_item where r_object_id = '" + queueId + "'"));
            assertEquals(0, count("dm_transform_request where r_object_id = '" + requestId + "'"));
            assertEquals(0, count(relation));
            assertEquals(0, count("dm_cts_response where r_object_id = '" + job + "'"));
            // After the job is deleted, get calls throw a DfException that names the job, and a
            // second deleteJob throws with "does not exist" instead of returning false.
            refused(() -> get.getJobStatus(job), job);
            refused(() -> get.getJobInfo(job), job);
            refused(() -> delete.deleteJob(job), "does not exist");
        }
    }

    @Test
    public void jobTheServerFailsCarriesItsErrorDetails() throws Exception
    {
        ICTSRequest request = request(sourceId);
        // The server does not know the target format tiff, so the job ends as Failed with that
        // message and no target infos.
        request.setTargetFormat("tiff");
        String job = add.addJob(request);
        assertEquals("Failed", await(job));
        assertTrue(get.getJobErrorDetails(job), get.getJobErrorDetails(job).contains("unknown target format 'tiff'"));
        assertEquals(0, get.getJobInfo(job).getTargetInfos().length);
    }

    @Test
    public void requestsOutsideTheRulesAreRefused() throws Exception
    {
        ICTSRequest request = request(sourceId);
        request.setPriority(-1);
        // A priority of -1 is accepted and stored as the default 9, while 0 and 10 are refused
        // when the job is added.
        assertEquals("9", get.getJobPriority(add.addJob(request)));
        for (int priority : new int[] {0, 10}) {
            ICTSRequest wrong = request(sourceId);
            wrong.setPriority(priority);
            refused(() -> add.addJob(wrong), "Priority can't be");
        }
        ICTSRequest noLocale = request(sourceId);
        noLocale.setLocale(null);
        refused(() -> add.addJob(noLocale), "Locale must be set");
    }

    @Test
    public void editingIsNotAvailable() throws Exception
    {
        // editJob is refused with "not available" even for a job that was just added.
        refused(() -> service(ICTSEditJobService.class).editJob(add.addJob(request(sourceId))), "not available");
    }

    @Test
    public void cleanupRemovesTheJobsCreatedBeforeTheDate() throws Exception
    {
        String first = add.addJob(request(sourceId));
        String second = add.addJob(request(sourceId));
        // Both jobs are awaited, so neither is still being worked when cleanup runs.
        await(first);
        await(second);
        // With a cutoff one hour back, both jobs are newer, so cleanupJobs returns true and still
        // leaves both responses; a cutoff one minute ahead covers both jobs and removes them.
        assertTrue(delete.cleanupJobs(docbase, new Date(System.currentTimeMillis() - 3600000L)));
        assertEquals(2, count("dm_cts_response"));
        assertTrue(delete.cleanupJobs(docbase, new Date(System.currentTimeMillis() + 60000L)));
        assertEquals(0, count("dm_cts_response"));
    }

    @Test
    public void realTimeTransformGoesThroughTheLoadBalancer() throws Exception
    {
        ICTSTransformService transform = service(ICTSTransformService.class);
        RealTimeRequest request = (RealTimeRequest) transform.getNewRealTimeRequest();
        request.setRepositoryName(docbase);
        request.setSourceObjectId(sourceId);
        request.setTargetFormat("pdf");
        // With no load balancer properties set, selectCTSInstance picks localhost.
        assertEquals("localhost", transform.selectCTSInstance(request, session));

        // transformJob returns an array, and its first element is the response; without storing in
        // the repository, the result is a local file that holds TEXT.
        RealTimeResponse toFile = (RealTimeResponse) transform.transformJob(request, session)[0];
        assertEquals("Completed", toFile.getJobStatus());
        assertEquals(TEXT, new String(Files.readAllBytes(new File(toFile.getTargetFile()).toPath()),
            StandardCharsets.UTF_8));

        // an instance named: sent to it, storing the result as the source's rendition
        request.setCTSInstance("localhost");
        // Storing in the repository adds exactly one pdf content whose parent ids include the
        // source.
        request.setStoreResultInRepo(true);
        RealTimeResponse toRepo = (RealTimeResponse) transform.transformJob(request, session)[0];
        assertEquals("Completed", toRepo.getJobStatus());
        assertEquals(1, count("dmr_content where any parent_id = '" + sourceId + "' and full_format = 'pdf'"));

        // a remote load balancer that does not answer, the repository not configured for the local one
        System.setProperty("cts.lb.type", "remote");
        // Nothing answers on port 1, so the request fails with "not accessible" once the named
        // instance is cleared on the next line.
        System.setProperty("cts.lb.url", "http://localhost:1/cts");
        // Clearing the named instance sends the request through the load balancer again.
        request.setCTSInstance(null);
        RealTimeResponse refused = (RealTimeResponse) transform.transformJob(request, session)[0];
        assertEquals("Failed", refused.getJobStatus());
        assertTrue(refused.getJobErrorDetails().contains("not accessible"));
        // Once the docbase is listed in cts.repositories, the same request completes, even though
        // both remote properties are still set.
        System.setProperty("cts.repositories", docbase);
        assertEquals("Completed", ((RealTimeResponse) transform.transformJob(request, session)[0]).getJobStatus());
    }

    private <T> T service(Class<T> type) throws DfException
    {
        // Services are looked up by interface name through the shared manager; type.cast turns a
        // wrong service type into a ClassCastException here instead of at the caller.
        return type.cast(DfClient.getLocalClient().newService(type.getName(), manager));
    }

    /** A request of textToPdf for the source (null: none). */
    private ICTSRequest request(String sourceId) throws DfException
    {
        // Uses add to make the request, so add must already be set, which setUp does before any
        // test runs.
        return CtsDocbases.textToPdf(add.getNewCTSRequest(docbase), session, sourceId);
    }

    private static void refused(ThrowingRunnable call, String message)
    {
        // The test passes only if the call throws a DfException whose message contains the given
        // text; the message is also the assertion's failure text.
        DfException e = assertThrows(DfException.class, call);
        assertTrue(e.getMessage(), e.getMessage().contains(message));
    }

    /** The job's status once the server is done with it (at most 10 s). */
    private String await(String job) throws DfException, InterruptedException
    {
        String status = get.getJobStatus(job);
        // At most 100 polls 100 ms apart, about 10 s; if the job is still Pending it returns that
        // status, and the caller's assertEquals fails.
        for (int i = 0; i < 100 && (status.equals("Pending") || status.equals("InProgress")); i++) {
            Thread.sleep(100);
            status = get.getJobStatus(job);
        }
        return status;
    }

    private int count(String qualification) throws DfException
    {
        // The qualification follows "select count(*) from", for example dm_cts_response where
        // r_object_id = '<job>'.
        IDfCollection c = new DfQuery("select count(*) from " + qualification).execute(session, DfQuery.DF_READ_QUERY);
        try {
            c.next();
            // The count column is read by the name of the first attribute, so the code does not
            // depend on what name the count column gets.
            return c.getInt(c.getAttr(0).getName());
        } finally {
            // The collection is closed even when reading the row throws.
            c.close();
        }
    }
}
