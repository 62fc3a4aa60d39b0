/*
 * Stand-in for the platform's client library: an item of a user's or group's inbox (dmi_queue_item):
 * a workflow task, a router task, a notification or a queued object.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQueueItem extends IDfPersistentObject
{
    /** The docbase the item came from ("" for a local item). */
    String getSourceDocbase() throws DfException;
}
