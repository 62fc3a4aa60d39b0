/*
 * Stand-in for the platform's content-transformation (CTS) server: one daemon worker thread a docbase.
 * queued(docbase) wakes it; it then works off the pending dmi_queue_items of that docbase named
 * dm_mediaserver with the event dm_transcode_content, one at a time under the docbase's lock, in a session of
 * the docbase owner. The transformation is plain: the target rendition is the bytes of page 0 of the source
 * object's primary content, stored on the source object as a rendition in the target format (the page
 * modifier from -target_page_modifier). The job's dm_cts_response (queue_id = the item's id) is updated
 * through the project's ICTSResponse.updateObject, first InProgress, then Completed or Failed. An item whose
 * response is not there yet, or not fully saved (checked out, or no queueitem_added_time yet), is tried again
 * on a later round; after RESPONSE_WAIT_MS it is worked off as it is (without a response when there is none).
 * The item is then signed off (sign_off_user, sign_off_date) and destroyed; with -delete_on_completion the
 * request object (-arg_object_id) is destroyed too.
 */
package com.emc.documentum.cts.server;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.cts.df.transform.ICTSResponse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TransformationServer
{
    public static final String QUEUE_NAME = "dm_mediaserver";
    public static final String EVENT = "dm_transcode_content";
    /** How long to wait between rounds while an item waits for its response. */
    static final long RETRY_MS = 300;
    /** How long an item waits for its response before it is worked off without one. */
    static final long RESPONSE_WAIT_MS = 5000;

    private static final Map<String, TransformationServer> SERVERS = new HashMap<>();
    private static final Pattern ARGUMENT = Pattern.compile("-(\\w+)=\"((?:\\\\.|[^\"\\\\])*)\"");

    private final String docbaseName;
    private boolean woken;
    /** When each pending item was first seen, by id. */
    private final Map<String, Long> firstSeen = new HashMap<>();

    private TransformationServer(String docbaseName)
    {
        this.docbaseName = docbaseName;
    }

    /** Tells the server of the docbase (started at the first call) that a queue item is waiting. */
    public static void queued(String docbaseName)
    {
        TransformationServer server;
        synchronized (SERVERS) {
            server = SERVERS.get(docbaseName.toLowerCase());
            if (server == null) {
                server = new TransformationServer(docbaseName);
                SERVERS.put(docbaseName.toLowerCase(), server);
                Thread worker = new Thread(server::run, "cts-server-" + docbaseName);
                worker.setDaemon(true);
                worker.start();
            }
        }
        server.wake();
    }

    /** The name the server signs with: this machine's host name. */
    public static String serverName()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    private synchronized void wake()
    {
        woken = true;
        notifyAll();
    }

    private void run()
    {
        boolean pending = false;
        while (true) {
            try {
                synchronized (this) {
                    if (!woken)
                        wait(pending ? RETRY_MS : 0);
                    woken = false;
                }
                pending = workOff();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                DfLogger.error(this, "CTS server round failed on " + docbaseName, null, e);
                pending = false;
            }
        }
    }

    /** Works off the pending items once; whether some are still waiting for their response. */
    private boolean workOff() throws DfException
    {
        Docbase db = Docbase.get(docbaseName);
        IDfSession session = ownerSession(docbaseName);
        boolean waiting = false;
        for (String itemId : pendingItems(db)) {
            synchronized (db) {
                ObjectData item = db.object(itemId);
                if (item == null || Boolean.TRUE.equals(item.get("delete_flag")))
                    continue;
                IDfPersistentObject response = response(session, db, itemId);
                long now = System.currentTimeMillis();
                Long first = firstSeen.computeIfAbsent(itemId, k -> now);
                if (!ready(response) && now - first < RESPONSE_WAIT_MS) {
                    waiting = true;
                    continue;
                }
                firstSeen.remove(itemId);
                workOff(session, itemId, response);
            }
        }
        session.getSessionManager().release(session);
        return waiting;
    }

    /** The ids of the items to work off, by priority (highest first), then by date sent. */
    private List<String> pendingItems(Docbase db)
    {
        List<ObjectData> items = new ArrayList<>();
        for (ObjectData o : db.objectsOf("dmi_queue_item"))
            if (QUEUE_NAME.equals(o.get("name")) && EVENT.equals(o.get("event"))
                && !Boolean.TRUE.equals(o.get("delete_flag")))
                items.add(o);
        items.sort((a, b) -> {
            int p = Integer.compare(((Number) b.get("priority")).intValue(), ((Number) a.get("priority")).intValue());
            Date da = (Date) a.get("date_sent");
            Date dbs = (Date) b.get("date_sent");
            return p != 0 || da == null || dbs == null ? p : da.compareTo(dbs);
        });
        List<String> ids = new ArrayList<>();
        for (ObjectData o : items)
            ids.add(o.id);
        return ids;
    }

    private static IDfPersistentObject response(IDfSession session, Docbase db, String itemId) throws DfException
    {
        if (db.type("dm_cts_response") == null)
            return null;
        return session.getObjectByQualification("dm_cts_response where queue_id = '" + itemId + "'");
    }

    /**
     * Whether the response is fully saved by its maker: not checked out, with queueitem_added_time set (the
     * last value CTSResponse.saveObject stores).
     */
    private static boolean ready(IDfPersistentObject response) throws DfException
    {
        if (response == null || !response.getString("r_lock_owner").isEmpty())
            return false;
        IDfTime added = response.getTime("queueitem_added_time");
        return added != null && !added.isNullDate();
    }

    /** A session of the docbase owner on the docbase. */
    public static IDfSession ownerSession(String docbaseName) throws DfException
    {
        return session(docbaseName, Docbase.DOCBASE_OWNER);
    }

    /** A session of the user on the docbase, through a session manager of its own. */
    public static IDfSession session(String docbaseName, String user) throws DfException
    {
        IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
        DfLoginInfo login = new DfLoginInfo();
        login.setUser(user);
        manager.setIdentity(docbaseName, login);
        return manager.getSession(docbaseName);
    }

    /** Transforms the item's source, updates the response (may be null), signs the item off and removes it. */
    private void workOff(IDfSession session, String itemId, IDfPersistentObject response)
    {
        try {
            IDfPersistentObject item = session.getObject(new DfId(itemId));
            Map<String, String> arguments = arguments(item.getString("message"));
            String profileName = response == null ? "" : response.getString("profile_name");
            String serverName = serverName();

            Properties start = new Properties();
            start.put("job_status", "InProgress");
            start.put("queue_status", "Acquired");
            start.put("cts_server_name", serverName);
            update(session, response, start);

            Properties end = new Properties();
            try {
                Rendition r = render(session, item.getId("item_id"), item.getString("item_type"),
                                     arguments.get("target_page_modifier"));
                end.put("job_status", "Completed");
                end.put("target_object_id", r.contentId());
                end.put("target_format", r.format());
                end.put("target_file_size", Long.valueOf(r.targetSize()));
                end.put("source_file_size", Long.valueOf(r.sourceSize()));
            } catch (DfException | RuntimeException e) {
                DfLogger.warn(this, "CTS job of queue item " + itemId + " failed", null, e);
                end.put("job_status", "Failed");
                end.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
            }
            DfTime signOff = new DfTime();
            item.setString("sign_off_user", session.getLoginUserName());
            item.setTime("sign_off_date", signOff);
            item.save();

            end.put("current_profile", profileName);
            end.put("profile_name", profileName);
            end.put("queue_status", "SignedOff");
            end.put("cts_server_name", serverName);
            end.put("sign_off_date", signOff);
            update(session, response, end);

            if ("true".equalsIgnoreCase(arguments.get("delete_on_completion")))
                destroyRequest(session, arguments.get("arg_object_id"));
            session.getObject(new DfId(itemId)).destroy();
        } catch (DfException | RuntimeException e) {
            DfLogger.error(this, "CTS server could not work off queue item " + itemId, null, e);
        }
    }

    /** The -name="value" arguments of a queue message (outer single quotes allowed). */
    static Map<String, String> arguments(String message)
    {
        Map<String, String> arguments = new HashMap<>();
        Matcher m = ARGUMENT.matcher(message == null ? "" : message);
        while (m.find())
            arguments.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        return arguments;
    }

    /** Updates the response (none: nothing) through ICTSResponse.updateObject, deleting the XML file it leaves. */
    private void update(IDfSession session, IDfPersistentObject response, Properties properties)
    {
        if (response == null)
            return;
        try {
            ICTSResponse current = (ICTSResponse) session.getObject(response.getObjectId());
            String file = current.updateObject(session, properties, null);
            if (file != null)
                new File(file).delete();
        } catch (DfException | RuntimeException e) {
            DfLogger.error(this, "CTS server could not update the response of a job", null, e);
        }
    }

    private void destroyRequest(IDfSession session, String requestId)
    {
        if (requestId == null || requestId.isEmpty())
            return;
        try {
            IDfPersistentObject request = session.getObject(new DfId(requestId));
            if (request instanceof IDfSysObject && ((IDfSysObject) request).isCheckedOut())
                ((IDfSysObject) request).cancelCheckout();
            request.destroy();
        } catch (DfException | RuntimeException e) {
            DfLogger.warn(this, "CTS server could not delete the request " + requestId, null, e);
        }
    }

    /** A rendition made: its dmr_content id, its format and the sizes of source and target. */
    public record Rendition(String contentId, String format, long sourceSize, long targetSize)
    {
    }

    /**
     * Stores page 0 of the source's primary content as its rendition in the target format (page modifier
     * null: none), saving the source. Fails when the format is unknown (no dm_format) or the source has no
     * content.
     */
    public static Rendition render(IDfSession session, IDfId sourceId, String targetFormat, String pageModifier)
        throws DfException
    {
        synchronized (Docbase.get(session.getDocbaseName())) {
            if (targetFormat == null || targetFormat.isEmpty() || session.getFormat(targetFormat) == null)
                throw new DfException("CTS_E_UNKNOWN_FORMAT: unknown target format '" + targetFormat + "'");
            IDfPersistentObject o = session.getObject(sourceId);
            if (!(o instanceof DfSysObject))
                throw new DfException("CTS_E_NOT_SYSOBJECT: " + sourceId.getId() + " is not a sysobject");
            DfSysObject source = (DfSysObject) o;
            File file = null;
            try {
                file = File.createTempFile("cts_", ".bin");
                try {
                    source.getFileEx2(file.getPath(), null, 0, null, false);
                } catch (DfException e) {
                    throw new DfException("CTS_E_NO_CONTENT: the source " + sourceId.getId() + " has no content", e);
                }
                long size = file.length();
                String modifier = pageModifier == null ? "" : pageModifier;
                source.addRenditionEx2(file.getPath(), targetFormat, 0, modifier,
                                       source.getObjectName() + "." + targetFormat);
                source.save();
                IDfCollection c = source.getRenditions("r_object_id, full_format, page_modifier, content_size");
                try {
                    while (c.next())
                        if (targetFormat.equals(c.getString("full_format"))
                            && modifier.equals(c.getString("page_modifier")))
                            return new Rendition(c.getString("r_object_id"), targetFormat, size,
                                                 c.getInt("content_size"));
                } finally {
                    c.close();
                }
                throw new DfException("CTS_E_NO_RENDITION: the rendition of " + sourceId.getId() + " was not stored");
            } catch (IOException e) {
                throw new DfException("CTS_E_TEMP_FILE: " + e.getMessage(), e);
            } finally {
                if (file != null)
                    file.delete();
            }
        }
    }
}
