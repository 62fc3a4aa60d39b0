/*
 * Stand-in for the platform's client library: a path at which an object is found: that of a folder it is linked in.
 */
package com.seldevia.fc.client;

public interface IDfObjectPath
{
    /** The folder's path, as r_folder_path gives it. */
    String getFullPath();
}
