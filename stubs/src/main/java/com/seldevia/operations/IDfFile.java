/*
 * Stand-in for the platform's client library: a file of the local file system.
 */
package com.seldevia.operations;

public interface IDfFile
{
    /** The file's absolute path. */
    String getFullPath();
}
