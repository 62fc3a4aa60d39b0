package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.impl.PresetPackageImpl;
import com.seldevia.services.preset.util.PresetServiceUtil;
import com.seldevia.util.synchronization.IAfterSyncEvent;
import com.seldevia.util.synchronization.IBeforeSyncEvent;
import com.seldevia.util.synchronization.ISyncDestination;
import com.seldevia.util.synchronization.ISyncErrorEvent;
import com.seldevia.util.synchronization.ISyncEventListener;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.ISyncService;
import com.seldevia.util.synchronization.SyncServiceException;
import com.seldevia.util.synchronization.SyncServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of PresetSyncService. See PresetSyncService javadoc for a description
 * of its contract.
 */
public class PresetSyncServiceImpl implements PresetSyncService
{
    /**
     * VCS Copyright information.
     */
    public static final String copyright = ""; //$NON-NLS-1$


    /**
     * Instantiates an PresetSyncService.
     */
    public PresetSyncServiceImpl()
    {
    }

    /**
     * The session manager argument is not stored; only the resources are kept.
     */
    public PresetSyncServiceImpl(IDfSessionManager sm, NlsResources resources)
    {
            this.m_nlsResources = resources;
    }

    /**
     * Sets the PresetContext for the Preset Service. This method must be
     * invoked prior to performing any operations using this service.
     * @param context - PresetContext.
     */
    public synchronized void setContext(
            PresetContext context)
         throws PresetServiceException
    {
        // The context is stored first because every later step reads it through
        // getPresetContext(), which throws while it is still null.
        m_presetContext = context;

        // Initialize cache
        String localPath = getPresetContext().getPresetLocalPath();
        // Local cache folder under the local path, e.g. "/data/presets" gives
        // "/data/presets/Preset Packages"; the repository side uses the same suffix in
        // initPresetCache.
        m_InstancePath = localPath + "/Preset Packages";   //$NON-NLS-1$
        // Validated before the sync service gets this path as its destination in initPresetCache.
        PresetServiceUtil.validateDirectory(m_InstancePath);

        // Load preset package definitions from the repository and cache it locally
        loadPresetPackageDefinitions();

        // Establish the local cache and start tracking the remote cache
        initPresetCache();
    }

    /**
      * Starts the synchronization between the Preset packages in the repository
      * and the local machine.
      */
    public synchronized void startSync()
    {
        // When the factory returned no service, or no context has been set yet, starting, stopping
        // and syncing do nothing.
        if (m_syncService != null)
        {
            m_syncService.startMonitor();
        }
    }

    /**
     * Stops the synchronization between the Preset packages in the repository
     * and the local machine.
     */
    public synchronized void stopSync()
    {
        if (m_syncService != null)
        {
            m_syncService.stopMonitor();
        }
    }

    /**
     * Synchronizes Local cache.
     * @throws PresetServiceException
     */
    public synchronized void sync()
        throws PresetServiceException
    {
        if (m_syncService != null)
        {
            try
            {
                // Also called from initPresetCache while setContext holds this object's monitor;
                // Java monitors are reentrant, so that nested call does not block.
                m_syncService.synchronize();
            }
            catch (SyncServiceException sse)
            {
                String msg = getNlsResources().getProperty("UNABLE_TO_SYNCHRONIZING_CACHE"); //$NON-NLS-1$
                throw new PresetServiceException(msg, sse);
            }
        }
    }

    /**
     *  Loads all the PresetPackages in the local cache.
     *
     * @return an array of  PresetPackages in the local cache.
     * @see PresetPackage
     * @exception PresetServiceException.
     */
    PresetPackage[] loadAll()
        throws PresetServiceException
    {
        // With no sync service, an empty array is returned rather than null.
        ArrayList<PresetPackage> packages = new ArrayList<PresetPackage>(10);

        if (m_syncService != null)
        {
            ISyncDestination localCache = m_syncService.getDestination();

            try
            {
            		Iterator<ISyncObject> iter = localCache.list().iterator();
                while (iter.hasNext())
                {
                    ISyncObject  syncObj = iter.next();
                    PresetPackageImpl instance = load(syncObj);
                    instance.setDefinitions(m_presetPackageDefinitions);
                    // Each package's object id comes from the id of the sync object it was read
                    // from.
                    instance.setObjectId(new DfId(syncObj.getId()));
                    packages.add(instance);
                }
            }
            catch (SyncServiceException sse)
            {
                String msg = getNlsResources().getProperty("UNABLE_TO_LOAD_ALL_FROM_CACHE"); //$NON-NLS-1$
                throw new PresetServiceException(msg, sse);
            }
        }

        return packages.toArray(new PresetPackage[packages.size()]);
    }

    /**
     * Load and return the PresetPackage already in existence in the cache for the
     * given sync object.
     *
     * @param syncObject  target sync object
     * @return      the PresetPackage that is stored for the given sync object, or null
     *              if there is no sync service.
     * @see PresetPackage
     * @exception PresetServiceException.
     */
    private PresetPackageImpl load(ISyncObject syncObject )
        throws PresetServiceException
    {
        if (m_syncService == null)
        {
            return null;
        }

        PresetPackageImpl preset = null;
        ISyncDestination localCache = m_syncService.getDestination();

        // Declared before the try so both catch blocks can put it into the error message, even
        // when getAbsoluteFilePath itself fails.
        String filePath = ""; //$NON-NLS-1$

        try {
            filePath = localCache.getAbsoluteFilePath(syncObject);

            // try-with-resources closes the stream before definitions are attached; an IOException
            // from close is reported the same way as a read failure.
            try (InputStream stream = localCache.getContent(syncObject)) {
                preset = (PresetPackageImpl)ResourceWrapper.getInstance().loadPackage(filePath, stream);
            }

            preset.setDefinitions(m_presetPackageDefinitions);
        }
        catch (IOException exception) {
            String msg = getNlsResources().getProperty("UNABLE_TO_LOAD_FILE_FROM_CACHE"); //$NON-NLS-1$
            String formattedMsg = MessageFormat.format(msg, filePath);
            throw new PresetServiceException(formattedMsg, exception);
        }
        catch (SyncServiceException se) {
            String msg = getNlsResources().getProperty("UNABLE_TO_LOAD_FILE_FROM_CACHE"); //$NON-NLS-1$
            String formattedMsg = MessageFormat.format(msg, filePath);
            throw new PresetServiceException(formattedMsg, se);
        }

        return preset;
    }

    /**
     * Initializes the preset cache.
     * @exception PresetServiceException.
     */
    private void initPresetCache()
        throws PresetServiceException
    {
        // Creating a new service here replaces any earlier one; the destination must be set before
        // the source, the first sync and the monitor interval.
        m_syncService = SyncServiceFactory.newSyncService();

        if (m_syncService != null)
        {
            // Unlike loadPresetPackageDefinitions, which registers "presets" on the bare
            // repository path, this registration includes the "/Preset Packages" subpath.
            String repositoryPath = getPresetContext().getPresetRepositoryPath() + "/Preset Packages";   //$NON-NLS-1$

            GlobalRepositoryService repositoryService;

            try
            {
                m_syncService.setDestinationInfo(m_InstancePath);
                repositoryService = null;
            }
            catch (SyncServiceException se)
            {
                String msg = getNlsResources().getProperty("ERROR_GETTING_SYNC_SERVICE"); //$NON-NLS-1$
                throw new PresetServiceException(msg, se);
            }

            try {
                // Try to create the namespace
                String className = "com.seldevia.services.preset.impl.PresetNamespace"; //$NON-NLS-1$
                repositoryService = new GlobalRepositoryService(getPresetContext());
                repositoryService.getRegistry().registerNamespace("presets", //$NON-NLS-1$
                                                                    repositoryPath, className);
            }
            catch (DfException e) {
                repositoryService = null;

                String msg = getNlsResources().getProperty("GLOBAL_REGISTRY_ERROR"); //$NON-NLS-1$
                String formattedMsg = MessageFormat.format(msg,
                                getPresetContext().getPresetRepositoryPath(), getPresetContext().getPresetRepository(),
                                getPresetContext().getPresetLocalPath(), getPresetContext().getPresetRepositoryUserName());
                // The message gets four arguments in this order: repository path, repository,
                // local path, user name.
                throw new PresetServiceException(formattedMsg, e);
            }
            catch (InstantiationException e) {
                // Reflection failures while loading the namespace class are rethrown unchecked, so
                // callers of setContext see them as IllegalStateException, not
                // PresetServiceException.
                throw new IllegalStateException(e);
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }

            if (repositoryService != null)
            {
                String repositoryName = getPresetContext().getPresetRepository();
                String userName = getPresetContext().getPresetRepositoryUserName();
                String password = getPresetContext().getPresetRepositoryUserPassword();
                String domain = getPresetContext().getPresetRepositoryUserDomain();
                // The source is configured only once the namespace is registered.
                m_syncService.setSourceInfo(repositoryName, userName, password,
                                                domain, repositoryPath);

                // Sync once before the listener is registered, so the initial
                // load does not produce events.
                sync();

                // The monitor interval is set after the first sync, so it only affects monitoring
                // started later through startSync.
                long refreshPeriod = getPresetContext().getRefreshPeriod();
                m_syncService.setMonitorInterval(refreshPeriod);
                registerListener();
            }
        }
    }

    /**
     * Registers the listener on the sync service.
     */
    void registerListener()
    {
        // One listener instance is created lazily and reused, so unregisterListener removes the
        // same object that was registered.
        if (m_syncListener == null)
        {
            m_syncListener = new SyncListener();
        }

        m_syncService.registerEventListener(m_syncListener);
    }

    /**
     * Unregisters the listener.
     */
    void unregisterListener()
    {
        if (m_syncListener != null)
        {
            // A listener exists only after registerListener, which uses m_syncService directly.
            m_syncService.unregisterEventListener(m_syncListener);
        }
    }

    /**
     * Loads the preset package definitions locally for use by the PresetPackage objects.
     * @exception PresetServiceException
     */
    private void loadPresetPackageDefinitions()
        throws PresetServiceException
    {
        String path = getPresetContext().getPresetRepositoryPath();

        String className = "com.seldevia.services.preset.impl.PresetNamespace"; //$NON-NLS-1$
        GlobalRepositoryService repositoryService = null;
        try
        {
            repositoryService = new GlobalRepositoryService(getPresetContext());
            repositoryService.getRegistry().registerNamespace("presets", //$NON-NLS-1$
                                                                path, className);
        }
        catch (Exception e)
        {
            // Any failure here is swallowed; the loader then gets a null repository service and
            // still produces the definitions.
            repositoryService = null;
        }

        // Sync preset package definitions
        PackageDefinitionLoader pkgLoader = new PackageDefinitionLoader(getPresetContext(),
                                                         repositoryService,
                                                         getNlsResources());

        // These definitions must be in place before initPresetCache, because its first sync can
        // call load(), which attaches them to every package.
        m_presetPackageDefinitions = pkgLoader.getPackageDefinitions();
    }

    /*
     * NlsResources instance is injected
     */
    private NlsResources getNlsResources()
    {
        return m_nlsResources;
    }

    /*
     * PresetContext must be explicitly set on this service object
     */
    private PresetContext getPresetContext()
    {
        if (m_presetContext == null)
        {
            throw new IllegalStateException("The PresetContext must be set before attempting this operation."); //$NON-NLS-1$
        }

        return m_presetContext;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // Inner class that implements ISyncEventListener for getting
    // callbacks when a preset package change takes place in the repository.
    //

    /**
     * Listener for the sync service events. Collects the affected preset
     * packages and forwards them as PresetEvents.
     *
     * @see ISyncEventListener
     */
    private class SyncListener implements ISyncEventListener
    {
            /**
             * Error sync event triggered method.
             * Callback, triggered by the SyncService framework.
             *
             * @param event         error event in synchronizing
             */
        public void errorSync(ISyncErrorEvent event)
        {
            System.out.println(getSyncErrorMsg(event.getError()));
        }

        /**
         * Takes a snapshot of each package as it is before the sync, keyed by sync object id, so
         * afterSync can pair the old state with the new one.
         */
        public boolean beforeSync(IBeforeSyncEvent event)
        {
            // Iterate the packages to be updated
            Iterator<ISyncObject> updateIter = event.getToBeUpdatedList().iterator();
                while (updateIter.hasNext()) {
                    ISyncObject syncObj = updateIter.next();
                    String id = syncObj.getId();

                    PresetPackage pkg = null;
                    try {
                        // If loading fails, the error is printed and null is stored for this id,
                        // so the later event carries a null old package.
                        pkg = load(syncObj);
                    }
                    catch (PresetServiceException sse) {
                        System.out.println(sse.getMessage());
                        sse.printStackTrace();
                    }
                    m_toBeUpdatedPackages.put(id, pkg);
                }

            // Iterate the packages to be deleted
            Iterator<ISyncObject> deleteIter = event.getToBeDeletedList().iterator();
                while (deleteIter.hasNext()) {
                    ISyncObject syncObj = deleteIter.next();
                    String id = syncObj.getId();

                    PresetPackage pkg = null;
                    try {
                        pkg = load(syncObj);
                    }
                    catch (PresetServiceException sse) {
                        System.out.println(sse.getMessage());
                        sse.printStackTrace();
                    }
                    m_toBeDeletedPackages.put(id, pkg);
                }

            // Always returns true, whatever happens while loading the packages.
            return true;
        }

        public void afterSync(IAfterSyncEvent event)
        {
            // Process after synchronization events and notify
            List<PresetEvent> events = new ArrayList<PresetEvent>(4);

            // First, "Update" from the synchronization event
            Iterator<ISyncObject> updateIter = event.getUpdatedList().iterator();
            while (updateIter.hasNext()) {
                ISyncObject syncObj = updateIter.next();
                String id = syncObj.getId();
                PresetPackage oldPkg = m_toBeUpdatedPackages.get(id);
                // The entry is removed once it has been used, so the snapshot maps do not carry
                // state into the next sync. Ids that are never reported here stay in the map.
                m_toBeUpdatedPackages.remove(id);

                PresetPackage newPkg = null;
                try {
                    // A load failure leaves newPkg null, and the update event is still sent.
                    newPkg = load(syncObj);
                }
                catch (PresetServiceException sse) {
                    System.out.println(sse.getMessage());
                    sse.printStackTrace();
                }

                // 2: updated
                PresetEvent notification = new PresetEventImpl(this,
                                        2, oldPkg, newPkg);
                events.add(notification);
            }

            // Second, "Delete" from the synchronization event
            Iterator<ISyncObject> deleteIter = event.getDeletedList().iterator();
            while (deleteIter.hasNext()) {
                ISyncObject syncObj = deleteIter.next();
                String id = syncObj.getId();
                PresetPackage oldPkg = m_toBeDeletedPackages.get(id);
                // The old package is the only record left of a deleted entry, taken in beforeSync
                // before the local file went away.
                m_toBeDeletedPackages.remove(id);

                // 1: deleted
                PresetEvent notification = new PresetEventImpl(this,
                                        1, oldPkg, null);
                events.add(notification);
            }

            // Third, "Add"
            Iterator<ISyncObject> addIter = event.getAddedList().iterator();
            while (addIter.hasNext()) {
                ISyncObject syncObj = addIter.next();

                PresetPackage newPkg = null;
                try {
                    newPkg = load(syncObj);
                }
                catch (PresetServiceException sse) {
                    System.out.println(sse.getMessage());
                    sse.printStackTrace();
                }

                // Only added packages get their object id set here; updated packages come from
                // load() without one.
                if (newPkg instanceof PresetPackageImpl) {
                    ((PresetPackageImpl)newPkg).setObjectId(new DfId(syncObj.getId()));
                }

                // 0: added
                PresetEvent notification = new PresetEventImpl(this,
                                0, null, newPkg);
                events.add(notification);
            }

            // Now notify the listeners
            fireEvents(events);
        }

        /**
         * Private variables
         */
        Map<String, PresetPackage> m_toBeUpdatedPackages = new HashMap<String, PresetPackage>(4);
        /**
         * Both maps are written in beforeSync and read in afterSync by the same listener; nothing
         * in this class synchronizes access to them.
         */
        Map<String, PresetPackage> m_toBeDeletedPackages = new HashMap<String, PresetPackage>(4);
    }

    /**
     * Delegate method for firing events.
     *
     * @param events list of events to be fired
     */
    private void fireEvents(List<PresetEvent> events)
    {
        PresetEventNotificationService notifier = getPresetContext().getNotificationService();
        if (notifier != null)
        {
            // When the context has no notification service, events are dropped. An empty list is
            // still passed on to the notifier.
            notifier.fireEvents(events);
        }
    }

    /**
     * Example output: "Sync Error: timeout; cause: java.io.IOException reset". The cause part is
     * left out when there is no cause.
     */
    private static String getSyncErrorMsg(SyncServiceException error)
    {
        StringBuffer strBuf = new StringBuffer("Sync Error: "); //$NON-NLS-1$
        strBuf.append(error.getMessage());

        Throwable cause = error.getCause();
        if (cause != null) {
            strBuf.append("; cause: ") //$NON-NLS-1$
            .append(cause.getClass().getName())
            .append(" ") //$NON-NLS-1$
            .append(cause.getMessage());
        }

        return strBuf.toString();
    }

    /**
     * Private variables
     */
    private NlsResources m_nlsResources = null;
    private String m_InstancePath = null;
    private ISyncService m_syncService = null;
    private List<PresetPackageDefinition> m_presetPackageDefinitions = null;
    private ISyncEventListener m_syncListener = null;
    private PresetContext m_presetContext = null;
}
