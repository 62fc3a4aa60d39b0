/*
 * Stand-in for the platform's sync library: makes sync services.
 */
package com.seldevia.util.synchronization;

public class SyncServiceFactory
{
    public static ISyncService newSyncService()
    {
        return new SyncService();
    }
}
