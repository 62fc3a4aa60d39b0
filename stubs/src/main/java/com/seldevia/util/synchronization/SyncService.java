/*
 * Stand-in for the platform's sync library: the sync service. synchronize logs in to the source
 * docbase through the stand-in client (a session manager with the user; no password check), reads the
 * dm_document objects of the source folder (r_object_id, object_name, i_vstamp) and compares them with the
 * destination's index of the last synchronize: an id not in the index is added, one whose i_vstamp or name
 * changed (or whose file is gone) is updated, an indexed id no longer in the folder is deleted. When something
 * changed, the listeners' beforeSync run first (the local files still old; one false vetoes: nothing changes),
 * then the files are written (the object's primary content) and removed, the index saved, and afterSync
 * runs. A failure (no source or destination, a docbase or file error) goes to errorSync, then is thrown.
 */
package com.seldevia.util.synchronization;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

class SyncService implements ISyncService
{
    private String repository;
    private String user;
    private String password;
    private String domain;
    private String folderPath;
    private FolderDestination destination;
    private long monitorInterval;
    private Timer monitor;
    private final List<ISyncEventListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized void setSourceInfo(String repository, String user, String password, String domain,
                                           String repositoryFolderPath)
    {
        this.repository = repository;
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.folderPath = repositoryFolderPath;
    }

    public synchronized void setDestinationInfo(String localPath) throws SyncServiceException
    {
        if (localPath == null)
            throw new SyncServiceException("no destination folder");
        destination = new FolderDestination(localPath);
    }

    public synchronized ISyncDestination getDestination() { return destination; }

    public void registerEventListener(ISyncEventListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterEventListener(ISyncEventListener listener) { listeners.remove(listener); }

    public synchronized void synchronize() throws SyncServiceException
    {
        if (destination == null)
            throw report(new SyncServiceException("no destination folder set"));
        if (repository == null || folderPath == null)
            throw report(new SyncServiceException("no source docbase or folder set"));
        IDfSessionManager manager = null;
        IDfSession session = null;
        try {
            manager = DfClient.getLocalClient().newSessionManager();
            IDfLoginInfo login = new DfLoginInfo();
            login.setUser(user);
            login.setPassword(password);
            login.setDomain(domain);
            manager.setIdentity(repository, login);
            session = manager.getSession(repository);
            sync(session);
        } catch (DfException e) {
            throw report(new SyncServiceException("cannot read " + folderPath + " of docbase " + repository, e));
        } catch (IOException e) {
            throw report(new SyncServiceException("cannot write to " + destination.dir, e));
        } finally {
            if (session != null)
                manager.release(session);
        }
    }

    private void sync(IDfSession session) throws DfException, IOException
    {
        Map<String, Object[]> found = new LinkedHashMap<>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id, object_name, i_vstamp from dm_document where FOLDER('"
                     + folderPath.replace("'", "''") + "')");
        IDfCollection rows = query.execute(session, IDfQuery.DF_READ_QUERY);
        try {
            while (rows.next())
                found.put(rows.getString("r_object_id"), new Object[] {rows.getString("object_name"),
                                                                       rows.getInt("i_vstamp")});
        } finally {
            rows.close();
        }
        List<ISyncObject> added = new ArrayList<>();
        List<ISyncObject> updated = new ArrayList<>();
        List<ISyncObject> deleted = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : found.entrySet()) {
            FolderDestination.Entry old = destination.entry(e.getKey());
            if (old == null)
                added.add(new SyncObject(e.getKey()));
            else if (old.vstamp != (Integer) e.getValue()[1] || !old.objectName.equals(e.getValue()[0])
                     || !destination.file(old).isFile())
                updated.add(new SyncObject(e.getKey()));
        }
        for (ISyncObject o : destination.list())
            if (!found.containsKey(o.getId()))
                deleted.add(o);
        if (added.isEmpty() && updated.isEmpty() && deleted.isEmpty())
            return;
        Events events = new Events(added, updated, deleted);
        for (ISyncEventListener listener : listeners)
            if (!listener.beforeSync(events))
                return;
        for (ISyncObject o : deleted)
            destination.remove(o.getId());
        List<ISyncObject> changed = new ArrayList<>(updated);
        changed.addAll(added);
        for (ISyncObject o : changed) {
            Object[] row = found.get(o.getId());
            try (InputStream content = ((IDfSysObject) session.getObject(new DfId(o.getId()))).getContent()) {
                destination.put(o.getId(), (String) row[0], (Integer) row[1], content.readAllBytes());
            }
        }
        destination.saveIndex();
        for (ISyncEventListener listener : listeners)
            listener.afterSync(events);
    }

    /** Tells the listeners of the failure; gives it back to be thrown. */
    private SyncServiceException report(SyncServiceException error)
    {
        ISyncErrorEvent event = () -> error;
        for (ISyncEventListener listener : listeners)
            listener.errorSync(event);
        return error;
    }

    public synchronized void setMonitorInterval(long interval)
    {
        monitorInterval = interval;
        if (monitor != null) {
            stopMonitor();
            startMonitor();
        }
    }

    public synchronized void startMonitor()
    {
        if (monitor != null || monitorInterval <= 0)
            return;
        monitor = new Timer("sync monitor " + folderPath, true);
        monitor.schedule(new TimerTask()
        {
            public void run()
            {
                try {
                    synchronize();
                } catch (SyncServiceException e) {
                    // told to the listeners through errorSync
                } catch (RuntimeException e) {
                    report(new SyncServiceException("synchronize failed", e));
                }
            }
        }, monitorInterval, monitorInterval);
    }

    public synchronized void stopMonitor()
    {
        if (monitor != null)
            monitor.cancel();
        monitor = null;
    }

    /** An object by its id. */
    static final class SyncObject implements ISyncObject
    {
        private final String id;

        SyncObject(String id) { this.id = id; }

        public String getId() { return id; }

        public boolean equals(Object other)
        {
            return other instanceof ISyncObject && id.equalsIgnoreCase(((ISyncObject) other).getId());
        }

        public int hashCode() { return id.toLowerCase().hashCode(); }

        public String toString() { return id; }
    }

    private static final class Events implements IBeforeSyncEvent, IAfterSyncEvent
    {
        private final List<ISyncObject> added, updated, deleted;

        Events(List<ISyncObject> added, List<ISyncObject> updated, List<ISyncObject> deleted)
        {
            this.added = added;
            this.updated = updated;
            this.deleted = deleted;
        }

        public List<ISyncObject> getToBeUpdatedList() { return updated; }

        public List<ISyncObject> getToBeDeletedList() { return deleted; }

        public List<ISyncObject> getAddedList() { return added; }

        public List<ISyncObject> getUpdatedList() { return updated; }

        public List<ISyncObject> getDeletedList() { return deleted; }
    }
}
