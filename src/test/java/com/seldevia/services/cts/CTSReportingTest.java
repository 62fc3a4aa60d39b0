/*
 * Drives the CTS reporting services end to end on a new docbase per test. setUp creates the
 * docbase, holds a dmadmin session, and resolves the reporting and config services through the
 * local client. completedJob makes real finished jobs by adding a text-to-pdf request and polling
 * its status. The tests then rewrite response rows with DQL to steer the transformation-type,
 * time-range and archiving rules. Results are compared as ordered lists of response ids built by
 * ids and column, so both membership and order are checked.
 */
package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.Docbases;
import com.seldevia.services.cts.df.reporting.ICTSReportingConfig;
import com.seldevia.services.cts.df.reporting.ICTSReportingConfigService;
import com.seldevia.services.cts.df.reporting.ICTSReportingService;
import com.seldevia.services.cts.df.reporting.ICTSResponseArchive;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The CTS reporting jobs, reached as the host reaches them: the request details of finished jobs over a time
 * range (current and archived), the reporting config (add, update, get, remove) and archiving. Each test has its
 * own docbase holding cts.dql; the jobs are made by addJob and worked off by the stand-in's CTS server.
 */
public class CTSReportingTest
{
    /**
     * Date pattern shared by the DQL DATE() call in the time-range test and by time(), so values
     * written into the docbase and bounds parsed here read alike, as month/day/year then
     * hour:minute:second, e.g. 12/31/2000 23:00:00.
     */
    private static final String FORMAT = "mm/dd/yyyy hh:mi:ss";

    /**
     * Name of the docbase made in each setUp, passed to every reporting call that takes a docbase
     * name.
     */
    private String docbase;
    /**
     * Session manager all services are created on, kept so service() can build further services
     * after setUp.
     */
    private IDfSessionManager services;
    /**
     * Session for direct DQL updates, new config objects and the queries in column().
     */
    private IDfSession session;
    private ICTSReportingService reporting;
    private ICTSReportingConfigService configs;

    @Before
    public void setUp() throws DfException, IOException
    {
        // A new docbase per test keeps responses and configs of other tests out of the counts and
        // lists asserted.
        docbase = CtsDocbases.create();
        services = manager("dmadmin");
        // The session is opened on this test's docbase, so DQL changes and column() queries touch
        // the rows the services report on.
        session = manager("dmadmin").getSession(docbase);
        // The casts are needed because service() returns the untyped result of newService.
        reporting = (ICTSReportingService) service(ICTSReportingService.class);
        configs = (ICTSReportingConfigService) service(ICTSReportingConfigService.class);
    }

    /**
     * Two jobs completed within the last hour come back in creation order; one is then retagged
     * Batch to show the type argument filters, and true as the last argument still returns that
     * current response.
     */
    @Test
    public void requestDetailsListTheFinishedJobsOfTheRange() throws Exception
    {
        String first = completedJob("one");
        String second = completedJob("two");
        // A null type applies no transformation-type filter; the range of the last hour up to now
        // covers both jobs just made.
        IDfList details = reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), null, false);
        assertEquals(List.of(first, second), ids(details));
        // Entries of the list are response objects, so the first can be read as ICTSResponse for
        // its status and target format.
        ICTSResponse response = (ICTSResponse) details.get(0);
        assertEquals("Completed", response.getJobStatus());
        assertEquals("pdf", response.getTargetInfos()[0].getTargetFormat());
        // restricted to one transformation type
        Docbases.run(session, "UPDATE dm_cts_response OBJECT SET transformation_type = 'Batch' WHERE r_object_id = '"
            + second + "'");
        // The retagged job matches only Batch, and the untouched one still matches Synchronous,
        // the type the jobs are given here.
        assertEquals(List.of(second), ids(reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), "Batch", true)));
        assertEquals(List.of(first), ids(reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), "Synchronous",
            false)));
    }

    /**
     * Runs one config through add, read by session, update, read by id and remove, checking values
     * set before add and after update both persist and that the unset archiving flag reads false.
     */
    @Test
    public void reportingConfigIsAddedUpdatedReadAndRemoved() throws Exception
    {
        ICTSReportingConfig config = newConfig(false);
        config.setPurgingFlag(true);
        config.setArchivingInterval(7);
        config.setArchivingCTSInstance("cts1");
        configs.addReportingConfig(docbase, config);
        // The id is taken after the add, so later lookups compare against the id of the stored
        // config.
        String id = config.getObjectId().getId();

        // Lookup by session takes no id; it returns the docbase's config, and null once none is
        // left.
        ICTSReportingConfig read = configs.getReportingConfig(session);
        assertEquals(id, read.getObjectId().getId());
        assertTrue(read.getPurgingFlag());
        assertFalse(read.getArchivingFlag());
        assertEquals(7, read.getArchivingInterval());
        assertEquals("cts1", read.getArchivingCTSInstance());

        read.setArchivingFlag(true);
        read.setArchivingInterval(30);
        read.setArchivingDataSize(500);
        read.setArchivingStatus("Running");
        // The update is made on the object read back, not on the original, so saving a fetched
        // config is what is tested.
        configs.updateReportingConfig(read);
        ICTSReportingConfig updated = configs.getReportingConfig(id);
        assertTrue(updated.getArchivingFlag());
        assertEquals(30, updated.getArchivingInterval());
        assertEquals(500, updated.getArchivingDataSize());
        assertEquals("Running", updated.getArchivingStatus());
        // Purging was set only before the add; this checks that the update kept a field it was not
        // given.
        assertTrue(updated.getPurgingFlag());

        // After removal the session lookup gives null rather than throwing.
        configs.removeReportingConfig(session, updated);
        assertNull(configs.getReportingConfig(session));
    }

    /**
     * A second add leaves exactly one config row, the second one, so adding replaces the config
     * already stored.
     */
    @Test
    public void addingAConfigReplacesTheFormerOne() throws Exception
    {
        configs.addReportingConfig(docbase, newConfig(false));
        ICTSReportingConfig second = newConfig(true);
        configs.addReportingConfig(docbase, second);
        assertEquals(List.of(second.getObjectId().getId()), column("select r_object_id from dmc_cts_reporting_config"));
    }

    /**
     * With the archiving flag on, the one completed response moves to the archive: the response
     * table empties, and the archived entry, returned with true as last argument, keeps the job
     * id, source object, status, profile and target format.
     */
    @Test
    public void archivingCopiesFinishedResponsesAndRemovesThem() throws Exception
    {
        String job = completedJob("one");
        // The source id is read before archiving, while the job's response still exists.
        String source = getJobs().getJobInfo(job).getSourceObjectId();
        ICTSReportingConfig config = newConfig(true);
        configs.addReportingConfig(docbase, config);

        // startArchiving takes the config id, so the config is added first.
        configs.startArchiving(config.getObjectId().getId());
        assertTrue(column("select r_object_id from dm_cts_response").isEmpty());
        IDfList details = reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), null, true);
        assertEquals(1, details.getCount());
        ICTSResponseArchive archive = (ICTSResponseArchive) details.get(0);
        assertEquals(job, archive.getResponseObjectId());
        assertEquals(source, archive.getSourceObjectId());
        assertEquals("Completed", archive.getJobStatus());
        assertEquals("textToPdf", archive.getProfileName());
        assertEquals("pdf", archive.getTargetFormat());
        // With false only current responses are searched and none is left; with type Batch the
        // archived entry is not returned either, as the job was not of that type.
        assertEquals(0, reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), null, false).getCount());
        assertEquals(0, reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), "Batch", true).getCount());
    }

    /**
     * Of three jobs, one is set Pending with a real queue item, one Pending with none and one left
     * Completed; with archiving off, only the pending job with a live queue item survives, the
     * other two are removed, and nothing reaches the archive table.
     */
    @Test
    public void archivingSkipsPendingJobsWithALiveQueueItemOnly() throws Exception
    {
        String waiting = completedJob("waiting");
        String orphan = completedJob("orphan");
        completedJob("done");
        // Queuing an unrelated document yields a real queue item id to attach to the waiting
        // response.
        IDfSysObject document = CtsDocbases.document(session, "queued", "text");
        String item = document.queue("dmadmin", "other_event", 5, false, null, "").getId();
        Docbases.run(session,
            "UPDATE dm_cts_response OBJECT SET job_status = 'Pending', SET queue_id = '" + item
                + "' WHERE r_object_id = '" + waiting + "'",
            "UPDATE dm_cts_response OBJECT SET job_status = 'Pending' WHERE r_object_id = '" + orphan + "'");
        // Archiving flag false: the run removes eligible responses without copying them, as the
        // empty archive query shows.
        ICTSReportingConfig config = newConfig(false);
        configs.addReportingConfig(docbase, config);

        configs.startArchiving(config.getObjectId().getId());
        assertEquals(List.of(waiting), column("select r_object_id from dm_cts_response"));
        assertTrue(column("select r_object_id from dmc_cts_request_archiving").isEmpty());
    }

    /**
     * Moves one response to 23:00 on 12/31/2000 and probes the range bounds: an end date counts as
     * its whole day, so an end of 12/31/2000 00:00 still finds the 23:00 row, while a later start
     * or an earlier end day finds nothing.
     */
    @Test
    public void timeRangeTakesWholeEndDaysAndExcludesResponsesOutside() throws Exception
    {
        String recent = completedJob("recent");
        String old = completedJob("old");
        // queueitem_signed_off_time is the column the range filters on, as moving it out of the
        // last hour drops the row from the first query.
        Docbases.run(session, "UPDATE dm_cts_response OBJECT SET queueitem_signed_off_time = DATE('12/31/2000 "
            + "23:00:00','" + FORMAT + "') WHERE r_object_id = '" + old + "'");

        assertEquals(List.of(recent), ids(reporting.getCTSRequestDetails(docbase, hourAgo(), new DfTime(), null, false)));
        // Start and end are the same midnight; the 23:00 row is found only because the end covers
        // that whole day.
        assertEquals(List.of(old), ids(reporting.getCTSRequestDetails(docbase, time("12/31/2000 00:00:00"),
            time("12/31/2000 00:00:00"), null, false)));
        assertEquals(List.of(old), ids(reporting.getCTSRequestDetails(docbase, time("12/01/2000 00:00:00"),
            time("12/31/2000 00:00:00"), null, false)));
        // A start of 23:30 is after the row's 23:00, so the start bound is taken as given, not
        // widened to the day.
        assertTrue(ids(reporting.getCTSRequestDetails(docbase, time("12/31/2000 23:30:00"),
            time("01/05/2001 00:00:00"), null, false)).isEmpty());
        // An end day of 12/30 stops before 12/31, so the row falls outside.
        assertTrue(ids(reporting.getCTSRequestDetails(docbase, time("12/01/2000 00:00:00"),
            time("12/30/2000 00:00:00"), null, false)).isEmpty());
    }

    /**
     * Every service is built on the held dmadmin session manager, so each acts as that user on
     * this test's docbase.
     */
    private Object service(Class<?> type) throws DfException
    {
        return DfClient.getLocalClient().newService(type.getName(), services);
    }

    /**
     * Builds a new get-job service on every call; completedJob calls it on each poll.
     */
    private ICTSGetJobService getJobs() throws DfException
    {
        return (ICTSGetJobService) service(ICTSGetJobService.class);
    }

    /** A job on a new crtext document, added by addJob and polled until Completed; its response id. */
    private String completedJob(String name) throws Exception
    {
        ICTSAddJobService addJobs = (ICTSAddJobService) service(ICTSAddJobService.class);
        // The request asks for text to pdf on a new document whose content is "text of " plus the
        // name; the id addJob returns is also the response id the reporting results carry.
        ICTSRequest request = CtsDocbases.textToPdf(addJobs.getNewCTSRequest(docbase), session,
            CtsDocbases.document(session, name, "text of " + name).getObjectId().getId());
        String job = addJobs.addJob(request);
        // Polls every 50 ms for up to 5000 ms; past the deadline the test fails with the status
        // read at that moment, e.g. a job still not Completed after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!"Completed".equals(getJobs().getJobStatus(job)))
        {
            if (System.currentTimeMillis() > end)
                fail("job " + job + " is " + getJobs().getJobStatus(job));
            Thread.sleep(50);
        }
        return job;
    }

    /**
     * Returns an unsaved config; callers set further fields before addReportingConfig stores it.
     */
    private ICTSReportingConfig newConfig(boolean archiving) throws DfException
    {
        ICTSReportingConfig config = (ICTSReportingConfig) session.newObject("dmc_cts_reporting_config");
        config.setObjectName("reporting");
        // The reporting flag is set true in every config; only the archiving flag differs between
        // tests.
        config.setReportingConfigFlag(true);
        config.setArchivingFlag(archiving);
        return config;
    }

    private static IDfTime hourAgo()
    {
        // 3600000 ms is one hour, so the range starts an hour before the call.
        return new DfTime(new Date(System.currentTimeMillis() - 3600000));
    }

    private static IDfTime time(String text)
    {
        // Parses with FORMAT, so text is month/day/year then hour:minute:second.
        return new DfTime(text, FORMAT);
    }

    /**
     * Keeps the service's order, so list assertions check order too; each entry is cast to
     * ICTSResponse, so it suits results holding current responses.
     */
    private static List<String> ids(IDfList details) throws DfException
    {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < details.getCount(); i++)
            ids.add(((ICTSResponse) details.get(i)).getObjectId().getId());
        return ids;
    }

    /**
     * Collects r_object_id from every row, so each query passed in selects that column.
     */
    private List<String> column(String dql) throws DfException
    {
        List<String> values = new ArrayList<>();
        IDfCollection c = new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY);
        while (c.next())
            values.add(c.getString("r_object_id"));
        c.close();
        return values;
    }
}
