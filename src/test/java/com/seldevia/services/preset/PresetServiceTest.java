/*
 * Exercises the preset service for one user through the resource-agents-registry context. setUp
 * points the global-registry system properties at a new numbered docbase and a new temp local
 * path, runs the preset types, and builds the /Resources tree holding the two preset definitions
 * and two folders owned by that user. It then builds the service and sets the context. The saved
 * helper stores registry packages; folders builds, and saves when named, packages keyed by
 * location and role scopes. Tests cover definitions, in-memory edits, scope lookups, locking
 * across users, preset info on location folders and their copies, sync events, a repository with
 * no definitions, the package lifecycle and the agent registry.
 */
package com.seldevia.services.preset;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.Docbases;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.services.resourceagentsregistry.IResourceAgentsRegistryService;
import com.seldevia.services.resourceagentsregistry.ResourceAgent;
import com.seldevia.services.resourceagentsregistry.ResourceAgentsRegistryPresetContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The preset jobs, reached as the host reaches them: newService(PresetService) with the one context
 * the code names, ResourceAgentsRegistryPresetContext, whose repository is the global registry of
 * the preferences. Each test has its own docbase holding the preset types (preset.dql) and the
 * ResourceAgentsRegistry definition in /Resources/Registry/Presets/DA.
 */
public class PresetServiceTest
{
    /**
     * Names of the registry definition, its item and its target; TARGETS is the one-element target
     * list setConfigData takes beside the target.
     */
    private static final String DEF = "ResourceAgentsRegistry", ITEM = "resourceagentsregistry",
        TARGET = "daresourcemanagementconfig";
    private static final List<String> TARGETS = Arrays.asList(TARGET);
    /**
     * Counter giving each test's docbase a distinct name within one run.
     */
    private static int docbases;

    private String docbase;
    private PresetService service;

    @Before
    public void setUp() throws DfException, IOException, PresetServiceException
    {
        docbase = "preset" + (++docbases);
        // These properties name the docbase and user for the registry context, and are set before
        // the context is obtained at the end of setUp.
        System.setProperty("seldevia.globalregistry.repository", docbase);
        System.setProperty("seldevia.globalregistry.username", "alice");
        // A new temp directory per test serves as the context's local path.
        System.setProperty(ResourceAgentsRegistryPresetContext.LOCAL_PATH_PROPERTY,
            Files.createTempDirectory(docbase).toString());
        IDfSession admin = manager("dmadmin").getSession(docbase);
        Docbases.runFile(admin, "/com/seldevia/services/preset/preset.dql");
        // Directory of the definition resource on the classpath; the .definition and .properties
        // files are both loaded from it with SETFILE.
        String dir = new File(getClass().getResource("/com/seldevia/services/resourceagentsregistry/" + DEF
            + ".definition").getPath()).getParent();
        // Folders are made parent first, each LINK naming a folder made just before; the registry
        // and Folders definition documents give the service its two package definitions.
        Docbases.run(admin, "CREATE dm_cabinet OBJECT SET object_name = 'Resources'",
            "CREATE dm_folder OBJECT SET object_name = 'Registry' LINK '/Resources'",
            "CREATE dm_folder OBJECT SET object_name = 'Presets' LINK '/Resources/Registry'",
            "CREATE dm_folder OBJECT SET object_name = 'DA' LINK '/Resources/Registry/Presets'",
            "CREATE dm_folder OBJECT SET object_name = 'Preset Packages' LINK '/Resources/Registry/Presets/DA'",
            "CREATE dm_format OBJECT SET name = 'xml', SET dos_extension = 'xml'",
            "CREATE dm_document OBJECT SET object_name = '" + DEF + ".definition', SET a_content_type = 'xml' LINK "
                + "'/Resources/Registry/Presets/DA' SETFILE '" + dir + "/" + DEF + ".definition' WITH CONTENT_FORMAT = 'xml'",
            "CREATE dm_document OBJECT SET object_name = '" + DEF + ".properties', SET a_content_type = 'xml' LINK "
                + "'/Resources/Registry/Presets/DA' SETFILE '" + dir + "/" + DEF + ".properties' WITH CONTENT_FORMAT = 'xml'",
            "CREATE dm_document OBJECT SET object_name = 'Folders.definition', SET a_content_type = 'xml' LINK "
                + "'/Resources/Registry/Presets/DA' SETFILE '" + getClass().getResource("Folders.definition").getPath()
                + "' WITH CONTENT_FORMAT = 'xml'",
            "CREATE dm_folder OBJECT SET object_name = 'Alpha', SET owner_name = 'alice' LINK '/Resources'",
            "CREATE dm_folder OBJECT SET object_name = 'Beta', SET owner_name = 'alice' LINK '/Resources'");
        service = (PresetService) DfClient.getLocalClient().newService(PresetService.class.getName(), manager("alice"));
        // setContext is the call that throws when the repository holds no definitions, as
        // aRepositoryWithoutDefinitionsIsRefused shows.
        service.setContext(ResourceAgentsRegistryPresetContext.getInstance());
    }

    /**
     * Saves a package holding data under the registry item and target; a null id from the save
     * fails the test at once.
     */
    private PresetPackage saved(String name, String data) throws PresetServiceException
    {
        PresetPackage preset = service.newPresetPackage();
        preset.setName(name);
        preset.setConfigData(DEF, ITEM, TARGET, TARGETS, 3, data);
        assertFalse(service.savePresetPackage(preset, false).isNull());
        return preset;
    }

    /** A package of the Folders definition for the given scopes, saved when it has a name. */
    private PresetPackage folders(String name, String location, String role) throws PresetServiceException
    {
        PresetPackage preset = service.newPresetPackage();
        ScopeSet scopes = service.newScopeSet();
        Scope scope = service.newScope(service.getScopeDefinition("Folders", "location"));
        scope.add(location);
        scopes.add(scope);
        // With a null role the set holds only the location scope, a different scope set from
        // location plus role.
        if (role != null) {
            scope = service.newScope(service.getScopeDefinition("Folders", "role"));
            scope.add(role);
            scopes.add(scope);
        }
        preset.setConfigScope(scopes);
        preset.setConfigData("Folders", "view", "columns", Arrays.asList("columns"), 3, "<name/>");
        // Unnamed packages stay unsaved and serve as scope keys for lookups.
        if (name != null) {
            preset.setName(name);
            service.savePresetPackage(preset, false);
        }
        return preset;
    }

    private String folder(String name) throws DfException
    {
        // Object id of a folder under /Resources, read through the service user's session.
        return manager("alice").getSession(docbase).getObjectByPath("/Resources/" + name).getObjectId().getId();
    }

    /**
     * Two definitions load, the registry's and Folders; the registry's first item has the label
     * Resource agents, and Folders defines a location scope.
     */
    @Test
    public void definitionsLoadFromTheRepositoryPath()
    {
        assertEquals(2, service.getPresetPackageDefinitions().length);
        assertEquals(DEF, service.getPresetPackageDefinition(DEF).getName());
        assertEquals("Resource agents", ((PresetItemDefinition) service.getPresetPackageDefinition(DEF)
            .getItemDefinitions().get(0)).getLabel());
        assertEquals("location", service.getScopeDefinition("Folders", "location").getName());
    }

    /**
     * A template copy carries the config data, yet removing it from the copy leaves the source's
     * item; unknown scope or definition names give null, not an exception.
     */
    @Test
    public void packagesAreBuiltAndEditedInMemory() throws PresetServiceException
    {
        PresetPackage preset = folders(null, "0b0", "writer");
        PresetPackage copy = service.newPresetPackageFromTemplate(preset);
        assertEquals("<name/>", copy.getConfigData("Folders", "view", "columns"));
        copy.removeConfigData("Folders", "view", "columns");
        assertNull(copy.getConfigData("Folders", "view", "columns"));
        assertNotNull(preset.getItem("Folders", "view"));
        assertNull(service.getScopeDefinition("Folders", "owner"));
        assertNull(service.getPresetPackageDefinition("Documents"));
    }

    /**
     * Lookup by scope needs the exact set: location plus writer finds Alpha view, location alone
     * finds nothing; lookup by one scope name and value matches packages holding it; a second save
     * on a taken scope set throws.
     */
    @Test
    public void packagesAreFoundByTheirScopes() throws DfException, PresetServiceException
    {
        folders("Alpha view", folder("Alpha"), "writer");
        folders("Beta view", folder("Beta"), null);
        assertEquals("Alpha view", service.getPresetPackageByScope(folders(null, folder("Alpha"), "writer")
            .getConfigScope()).getName());
        assertNull(service.getPresetPackageByScope(folders(null, folder("Alpha"), null).getConfigScope()));
        assertEquals(1, service.getAllPresetPackagesContainingScope("role", "writer").length);
        assertEquals("Beta view", service.getAllPresetPackagesContainingScope("location", folder("Beta"))[0].getName());
        try {
            folders("Alpha again", folder("Alpha"), "writer");
            fail("a second package took the scope");
        } catch (PresetServiceException expected) {
        }
    }

    /**
     * The scope holds the id of a destroyed folder and an admin-created one; the save throws and
     * the message names Gamma.
     */
    @Test
    public void aPackageOnALocationTheUserMayNotRelateToIsRefused() throws DfException, PresetServiceException
    {
        IDfSession admin = manager("dmadmin").getSession(docbase);
        Docbases.run(admin, "CREATE dm_folder OBJECT SET object_name = 'Gone' LINK '/Resources'",
            "CREATE dm_folder OBJECT SET object_name = 'Gamma' LINK '/Resources'");
        String gone = folder("Gone");
        admin.getObjectByPath("/Resources/Gone").destroy();
        PresetPackage preset = folders(null, gone, null);
        preset.getConfigScope().getScopeWithName("location").add(folder("Gamma"));
        preset.setName("Gamma view");
        try {
            service.savePresetPackage(preset, false);
            fail("saved a package on a location alice may not relate to");
        } catch (PresetServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Gamma"));
        }
    }

    /**
     * A lock held through one user's service blocks a lock through another user's service until
     * the holder unlocks.
     */
    @Test
    public void aPackageLockedByOneUserIsNotLockedByAnother() throws DfException, PresetServiceException
    {
        PresetPackage preset = saved("Agents", "<a/>");
        assertTrue(service.lockPresetPackage(preset));
        PresetService bob = (PresetService) DfClient.getLocalClient().newService(PresetService.class.getName(),
            manager("bob"));
        // Each service gets the context before its calls; both use the same instance from
        // getInstance.
        bob.setContext(ResourceAgentsRegistryPresetContext.getInstance());
        assertFalse(bob.lockPresetPackage(bob.getPresetPackageByName("Agents")));
        assertTrue(service.unlockPresetPackage(preset));
        assertTrue(bob.lockPresetPackage(bob.getPresetPackageByName("Agents")));
    }

    /**
     * Updating the location scope puts a dmc_preset_info row under the folder; a saveAsNew copy of
     * the folder joins the scope at the next update, and once the package is destroyed
     * updatePresetInfoForDeletedPackages removes the row.
     */
    @Test
    public void locationsCarryTheAspectWhilePackagesLast() throws DfException, PresetServiceException
    {
        PresetPackage preset = folders("Alpha view", folder("Alpha"), null);
        service.updatePresetPackageLocationScope(preset);
        IDfSession alice = manager("alice").getSession(docbase);
        String info = "select r_object_id from dmc_preset_info where parent_id = '" + folder("Alpha") + "'";
        // A true next() means at least one info row has the folder as parent.
        assertTrue(new DfQuery(info).execute(alice, DfQuery.DF_READ_QUERY).next());
        IDfSysObject alpha = (IDfSysObject) alice.getObjectByPath("/Resources/Alpha");
        alpha.setObjectName("Alpha copy");
        String copy = alpha.saveAsNew(false).getId();
        service.updatePresetPackageLocationScope(service.getPresetPackageByName("Alpha view"));
        assertTrue(service.getPresetPackageByName("Alpha view").getConfigScope().getScopeWithName("location").contains(copy));
        service.destroyPresetPackageByName("Alpha view");
        service.updatePresetInfoForDeletedPackages();
        assertFalse(new DfQuery(info).execute(alice, DfQuery.DF_READ_QUERY).next());
    }

    /**
     * An info row whose repository path has no preset service is carried into the folder's copy;
     * setting the copy's path to the registry context's path and fetching the copy then adds it to
     * the location scope.
     */
    @Test
    public void aCopyMadeWithoutPresetContextJoinsTheLocationScopeWhenFetchedWithOne() throws Exception
    {
        service.updatePresetPackageLocationScope(folders("Alpha view", folder("Alpha"), null));
        IDfSession alice = manager("alice").getSession(docbase);
        String info = "UPDATE dmc_preset_info OBJECTS SET preset_repository_path = '%s' WHERE parent_id = '%s'";
        // as in a program that set no preset context: no preset service for the info's repository path
        Docbases.run(alice, String.format(info, "/nowhere", folder("Alpha")));
        IDfSysObject alpha = (IDfSysObject) alice.getObjectByPath("/Resources/Alpha");
        alpha.setObjectName("Alpha copy");
        String copy = alpha.saveAsNew(false).getId();
        // The copy's path is set to the one the registry context reports, so the fetch below finds
        // a service for it.
        Docbases.run(alice, String.format(info, ResourceAgentsRegistryPresetContext.getInstance()
            .getPresetRepositoryPath(), copy));
        // the aspect's init fetches the copy again through the session manager, which hands out the held session
        manager("alice").getSession(docbase).getObject(new DfId(copy));
        assertTrue(service.getPresetPackageByName("Alpha view").getConfigScope().getScopeWithName("location").contains(copy));
    }

    /**
     * While a second user holds the package lock the copy is not added; after unlock, fetching the
     * copy adds it.
     */
    @Test
    public void aCopyMadeWhileAnotherUserLocksThePackageJoinsTheLocationScopeOnceItIsFree() throws Exception
    {
        service.updatePresetPackageLocationScope(folders("Alpha view", folder("Alpha"), null));
        IDfSysObject alpha = (IDfSysObject) manager("alice").getSession(docbase).getObjectByPath("/Resources/Alpha");
        // Relate permission on Alpha for the second user, whose service then reads and locks the
        // package on that location.
        alpha.grant("bob", IDfACL.DF_PERMIT_RELATE, null);
        alpha.save();
        PresetService bob = (PresetService) DfClient.getLocalClient().newService(PresetService.class.getName(),
            manager("bob"));
        bob.setContext(ResourceAgentsRegistryPresetContext.getInstance());
        PresetPackage locked = bob.getPresetPackageByName("Alpha view");
        assertTrue(bob.lockPresetPackage(locked));
        alpha.setObjectName("Alpha copy");
        String copy = alpha.saveAsNew(false).getId();
        assertFalse(service.getPresetPackageByName("Alpha view").getConfigScope().getScopeWithName("location").contains(copy));
        assertTrue(bob.unlockPresetPackage(locked));
        // The fetch after unlock is what adds the copy, as in the previous test.
        manager("alice").getSession(docbase).getObject(new DfId(copy));
        assertTrue(service.getPresetPackageByName("Alpha view").getConfigScope().getScopeWithName("location").contains(copy));
    }

    /**
     * The sync service turns repository changes into listener events: one sync after a save gives
     * one NEW_INSTANCE event, and one after a destroy adds a DELETE_INSTANCE event.
     */
    @Test
    public void syncTurnsRepositoryChangesIntoEvents() throws PresetServiceException
    {
        PresetEventNotificationService notifier = service.newPresetEventNotificationService();
        PresetSyncService sync = service.newPresetSyncService();
        List<PresetEvent> events = new ArrayList<>();
        notifier.addListener(fired -> events.addAll(Arrays.asList(fired)), false);
        PresetContext registry = ResourceAgentsRegistryPresetContext.getInstance();
        // The proxy forwards every call to the registry context except getNotificationService,
        // which returns the notifier made here, so sync events reach the test's listener.
        sync.setContext((PresetContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { PresetContext.class }, (proxy, method, args) -> method.getName().equals(
                "getNotificationService") ? notifier : method.invoke(registry, args)));
        saved("Agents", "<a/>");
        sync.sync();
        assertEquals(1, events.size());
        assertEquals(PresetEvent.NEW_INSTANCE, events.get(0).getEventType());
        assertEquals("Agents", events.get(0).getNewPresetPackage().getName());
        service.destroyPresetPackageByName("Agents");
        sync.sync();
        assertEquals(PresetEvent.DELETE_INSTANCE, events.get(1).getEventType());
    }

    /**
     * Points the registry properties at a docbase name with no definitions stored and a new local
     * path; setContext then throws PresetServiceException.
     */
    @Test
    public void aRepositoryWithoutDefinitionsIsRefused() throws DfException, IOException
    {
        System.setProperty("seldevia.globalregistry.repository", docbase + "empty");
        System.setProperty(ResourceAgentsRegistryPresetContext.LOCAL_PATH_PROPERTY,
            Files.createTempDirectory(docbase).toString());
        try {
            ((PresetService) DfClient.getLocalClient().newService(PresetService.class.getName(), manager("alice")))
                .setContext(ResourceAgentsRegistryPresetContext.getInstance());
            fail("a context without definitions was taken");
        } catch (PresetServiceException expected) {
        }
    }

    /**
     * Lifecycle: save, read by name and id, lock, save with true, unlock, stamp rises, save as
     * new, list by name prefix, destroy by id and name; a second package under a taken name is
     * refused.
     */
    @Test
    public void packagesAreSavedReadLockedAndDestroyed() throws DfException, PresetServiceException
    {
        PresetPackage preset = saved("Agents", "<a/>");
        PresetPackage read = service.getPresetPackageByName("Agents");
        assertEquals("<a/>", read.getConfigData(DEF, ITEM, TARGET));
        assertEquals(1, service.getAllPresetPackages().length);
        // The stamp read before the locked save must be below the one after it, e.g. any n then a
        // value greater than n.
        int vstamp = service.getPresetPackageVStamp(read);
        assertTrue(service.lockPresetPackage(read));
        read.setConfigData(DEF, ITEM, TARGET, TARGETS, 3, "<b/>");
        service.savePresetPackage(read, true);
        assertTrue(service.unlockPresetPackage(read));
        assertTrue(service.getPresetPackageVStamp(read) > vstamp);
        assertEquals("<b/>", service.getPresetPackageById(preset.getObjectId()).getConfigData(DEF, ITEM, TARGET));
        IDfId copy = service.savePresetPackageAsNew(read, "Agents copy", false);
        // Anonymous configurator selecting packages whose names start with Agents; the original
        // and the copy both match, in that order.
        PresetPackageCollection named = service.getPresetPackageCollection(new QueryConfigurator() {
            public int getQualificationType() { return QUALIFY_BY_PACKAGE_NAME_STARTS_WITH; }
            public String getQualificationTarget() { return "Agents"; }
        });
        List<String> names = new ArrayList<>();
        while (named.next())
            names.add(named.getItem().getObjectName());
        named.close();
        assertEquals(Arrays.asList("Agents", "Agents copy"), names);
        service.destroyPresetPackageById(copy);
        try {
            // The copy is already destroyed, so this refusal comes from the original still holding
            // the name Agents.
            saved("Agents", "<c/>");
            fail("a second package took the name");
        } catch (PresetServiceException expected) {
        }
        service.destroyPresetPackageByName("Agents");
        assertEquals(0, service.getAllPresetPackages().length);
    }

    /**
     * A package named after the registry definition, with null data, is saved before the registry
     * service adds, finds, updates, reads, lists and deletes one agent.
     */
    @Test
    public void resourceAgentsAreKeptInTheRegistryPackage() throws DfException, PresetServiceException
    {
        saved(DEF, null);
        IResourceAgentsRegistryService registry = (IResourceAgentsRegistryService) DfClient.getLocalClient()
            .newService(IResourceAgentsRegistryService.class.getName(), manager("alice"));
        ResourceAgent agent = new ResourceAgent();
        agent.setName("media");
        agent.setURL("http://localhost:8080/agent");
        agent.setHeartbeatInterval(30);
        assertTrue(registry.addResourceAgent(agent));
        assertTrue(registry.isResourceAgentExist("media"));
        // The heartbeat goes from 30 to 60, and the read after the update returns 60.
        agent.setHeartbeatInterval(60);
        assertTrue(registry.updateResourceAgent(agent));
        assertEquals(60, registry.getResourceAgent("media").getHeartbeatInterval());
        assertEquals(1, registry.getResourceAgentsList().size());
        assertTrue(registry.deleteResourceAgent("media"));
        assertNull(registry.getResourceAgent("media"));
    }
}
