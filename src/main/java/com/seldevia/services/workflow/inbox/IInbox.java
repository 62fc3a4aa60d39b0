/*
 * Extends IInboxQuery with item and task lookup, and is Externalizable, so an inbox can be written
 * and read through Java serialization streams.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Externalizable;

public interface IInbox extends IInboxQuery, Externalizable {
    /**
     * The flags are powers of two and combine with OR, e.g. 1|4 = 5; DF_ALL sets all 16 low bits.
     */
    public static final int DF_ALL = 0xffff;
    public static final int DF_NOTIFICATION = 1;
    public static final int DF_QUEUED = 2;
    public static final int DF_WORKFLOWTASK = 4;
    public static final int DF_ROUTERTASK = 8;

    public IInboxCollection getItems() throws DfException;

    public ITask getTask(IDfId id, boolean precise) throws DfException;

    public IWorkflowTask getWorkflowTask(IDfId id, boolean precise) throws DfException;
}
