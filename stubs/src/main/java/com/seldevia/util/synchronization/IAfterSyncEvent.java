/*
 * Stand-in for the platform's sync library: the changes a synchronize made.
 */
package com.seldevia.util.synchronization;

import java.util.List;

public interface IAfterSyncEvent
{
    List<ISyncObject> getAddedList();

    List<ISyncObject> getUpdatedList();

    List<ISyncObject> getDeletedList();
}
