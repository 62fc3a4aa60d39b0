/*
 * Notification task that also returns an IDfTypedObject, chosen by a String type argument.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

public interface IQueuedTask extends INotificationTask {
    public IDfTypedObject getQueuedObject(String type) throws DfException;
}
