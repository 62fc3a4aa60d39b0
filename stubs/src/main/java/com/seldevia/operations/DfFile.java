/*
 * Stand-in for the platform's client library: a file of the local file system, named by its path.
 */
package com.seldevia.operations;

import java.io.File;

public class DfFile implements IDfFile
{
    private final File file;

    public DfFile(String path)
    {
        this.file = new File(path);
    }

    public String getFullPath() { return file.getAbsolutePath(); }

    public String toString() { return file.getPath(); }
}
