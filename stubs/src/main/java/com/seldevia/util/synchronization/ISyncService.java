/*
 * Stand-in for the platform's sync library: mirrors the documents of a repository folder into a
 * local folder, at each synchronize or periodically while monitoring.
 */
package com.seldevia.util.synchronization;

public interface ISyncService
{
    /** The repository folder to mirror and the identity to read it with. */
    void setSourceInfo(String repository, String user, String password, String domain, String repositoryFolderPath);

    /** The local folder to mirror into; it is made when missing. */
    void setDestinationInfo(String localPath) throws SyncServiceException;

    ISyncDestination getDestination();

    /** Brings the local folder up to date with the repository folder. */
    void synchronize() throws SyncServiceException;

    /** The period of the monitor, in milliseconds. */
    void setMonitorInterval(long interval);

    /** Runs synchronize every monitor interval on a daemon timer (an interval <= 0: never). */
    void startMonitor();

    void stopMonitor();

    void registerEventListener(ISyncEventListener listener);

    void unregisterEventListener(ISyncEventListener listener);
}
