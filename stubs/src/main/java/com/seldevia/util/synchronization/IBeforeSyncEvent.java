/*
 * Stand-in for the platform's sync library: the changes a synchronize is about to make; the local
 * files still hold the old state.
 */
package com.seldevia.util.synchronization;

import java.util.List;

public interface IBeforeSyncEvent
{
    List<ISyncObject> getToBeUpdatedList();

    List<ISyncObject> getToBeDeletedList();
}
