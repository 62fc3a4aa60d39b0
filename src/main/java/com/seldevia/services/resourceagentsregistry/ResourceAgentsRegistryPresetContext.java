package com.seldevia.services.resourceagentsregistry;

import com.seldevia.fc.common.DfPreferences;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetSyncService;

import java.io.File;

/**
 * Where the resource agents registry keeps its preset package: the global registry repository of
 * the client preferences (its user and password too), under /Resources/Registry/Presets/DA, cached in
 * the folder named by the system property seldevia.preset.dir (the temporary folder when unset).
 */
public final class ResourceAgentsRegistryPresetContext implements PresetContext
{
    public static final String LOCAL_PATH_PROPERTY = "seldevia.preset.dir";

    /**
     * The one shared context; the private constructor allows no other.
     */
    private static final ResourceAgentsRegistryPresetContext s_instance = new ResourceAgentsRegistryPresetContext();

    private ResourceAgentsRegistryPresetContext()
    {
    }

    public static ResourceAgentsRegistryPresetContext getInstance()
    {
        return s_instance;
    }

    /**
     * Looked up on every call rather than kept in this object.
     */
    private static DfPreferences preferences()
    {
        return DfPreferences.getPersistentInstance();
    }

    public String getVersion() { return "1.0"; }

    /**
     * A subfolder "resourceagentsregistry" of seldevia.preset.dir, or of java.io.tmpdir when the
     * property is unset. With the property set to /var/presets this is
     * /var/presets/resourceagentsregistry.
     */
    public String getPresetLocalPath()
    {
        return new File(System.getProperty(LOCAL_PATH_PROPERTY, System.getProperty("java.io.tmpdir")),
            "resourceagentsregistry").getPath();
    }

    public String getPresetRepositoryPath() { return ResourceAgentsRegistryService.RESOURCEAGENTSREGISTRY_REPOSITORYPATH; }

    public String getAuthenticationRepository() { return preferences().getGlobalRegistryRepository(); }

    /** The package's ACL is the repository default. */
    public String getPresetPackageACLName() { return null; }

    public String getPresetPackageACLDomain() { return null; }

    /**
     * Authentication and preset storage both use the global registry repository of the
     * preferences.
     */
    public String getPresetRepository() { return preferences().getGlobalRegistryRepository(); }

    public String getPresetRepositoryUserName() { return preferences().getGlobalRegistryUsername(); }

    public String getPresetRepositoryUserPassword() { return preferences().getGlobalRegistryPassword(); }

    public String getPresetRepositoryUserDomain() { return null; }

    /** The registry reads the repository on each request: no periodic refresh. */
    public long getRefreshPeriod() { return 0; }

    public PresetEventNotificationService getNotificationService() { return null; }

    public PresetSyncService getSyncService() { return null; }

    public int getTraceLevel() { return 0; }
}
