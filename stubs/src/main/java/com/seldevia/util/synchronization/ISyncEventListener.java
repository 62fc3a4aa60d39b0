/*
 * Stand-in for the platform's sync library: told of each synchronize that changes something, and of
 * each one that fails.
 */
package com.seldevia.util.synchronization;

public interface ISyncEventListener
{
    /** Before the local files change; false vetoes the synchronize (nothing changes, the next one tries again). */
    boolean beforeSync(IBeforeSyncEvent event);

    void afterSync(IAfterSyncEvent event);

    void errorSync(ISyncErrorEvent event);
}
