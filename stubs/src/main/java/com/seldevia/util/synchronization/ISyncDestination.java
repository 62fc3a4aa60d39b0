/*
 * Stand-in for the platform's sync library: the local folder the repository folder is mirrored into.
 */
package com.seldevia.util.synchronization;

import java.io.InputStream;
import java.util.List;

public interface ISyncDestination
{
    /** The objects mirrored by the last synchronize. */
    List<ISyncObject> list() throws SyncServiceException;

    /** The absolute path of the object's local file. */
    String getAbsoluteFilePath(ISyncObject object) throws SyncServiceException;

    /** The content of the object's local file. */
    InputStream getContent(ISyncObject object) throws SyncServiceException;
}
