/*
 * Stand-in for the platform's client library: the local client's registry; there is one. The export
 * directory is the folder seldevia-export-<user> in the system's temporary folder (java.io.tmpdir).
 */
package com.seldevia.registry;

import com.seldevia.fc.common.DfException;

import java.io.File;

public final class DfClientRegistry implements IDfClientRegistry
{
    private static final DfClientRegistry LOCAL = new DfClientRegistry();

    private DfClientRegistry() { }

    public static IDfClientRegistry getLocalRegistry()
    {
        return LOCAL;
    }

    public String getExportDirectory() throws DfException
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "seldevia-export-" + System.getProperty("user.name"));
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
            throw new DfException("DM_API_E_NO_EXPORT_DIR: cannot create the export directory {0}",
                                  new Object[] {dir.getPath()});
        return dir.getAbsolutePath();
    }
}
