/*
 * Stand-in for the platform's client library: an item of a user's or group's inbox (dmi_queue_item):
 * a workflow task, a router task, a notification or a queued object.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfQueueItem extends IDfPersistentObject
{
    /** The docbase the item came from ("" for a local item). */
    String getSourceDocbase() throws DfException;

    /** The object the item is about, its name and the item's type (a format, for a transformation). */
    IDfId getItemId() throws DfException;

    String getItemName() throws DfException;

    String getItemType() throws DfException;

    String getContentType() throws DfException;

    String getEvent() throws DfException;

    String getMessage() throws DfException;

    int getPriority() throws DfException;

    String getSentBy() throws DfException;

    IDfTime getDateSent() throws DfException;

    /** The user who signed the item off ("" while it is not). */
    String getSignOffUser() throws DfException;
}
