package com.seldevia.message.common;

import com.seldevia.fc.common.DfLogger;

/**
 * Reports the build of a class's code (the manifest's implementation title and version of its jar).
 */
public final class ManifestInfo
{
    private ManifestInfo()
    {
    }

    public static void showJarManifest(Class type)
    {
        // Without package information, or without those manifest entries, the title and version
        // print as "null".
        Package pkg = type.getPackage();
        if (DfLogger.getLogger(ManifestInfo.class).isInfoEnabled())
            DfLogger.getLogger(ManifestInfo.class).info(type.getName() + ": "
                + (pkg == null ? null : pkg.getImplementationTitle()) + " "
                + (pkg == null ? null : pkg.getImplementationVersion()));
    }
}
