/*
 * Adds getMessage and deleteTask to ITask; IQueuedTask builds on this contract.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;

public interface INotificationTask extends ITask {
    public String getMessage() throws DfException;

    public void deleteTask() throws DfException;
}
