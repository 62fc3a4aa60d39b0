/*
 * Stand-in for the platform's sync library: a synchronize that failed.
 */
package com.seldevia.util.synchronization;

public interface ISyncErrorEvent
{
    SyncServiceException getError();
}
