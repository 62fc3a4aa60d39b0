/*
 * Base task contract, extending IDfTypedObject, that IInboxItem, INotificationTask, IRouterTask
 * and IWorkflowTask all build on. It exposes sent and due dates, item id, stamp, priority, sender,
 * task name, state, type, workflow id and performer name. Its constants number task states,
 * workflow task types and task actions as plain ints.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface ITask extends IDfTypedObject {
    /**
     * States run from -2 to 8 without gaps. The only negative values are UNKNOWN and FUTURE, and
     * DORMANT is 0.
     */
    public static final int DF_WF_TASK_STATE_UNKNOWN = -2;
    public static final int DF_WF_TASK_STATE_FUTURE = -1;
    public static final int DF_WF_TASK_STATE_DORMANT = 0;
    public static final int DF_WF_TASK_STATE_ACQUIRED = 1;
    public static final int DF_WF_TASK_STATE_FINISHED = 2;
    public static final int DF_WF_TASK_STATE_PAUSED = 3;
    public static final int DF_WF_TASK_STATE_DPAUSED = 4;
    public static final int DF_WF_TASK_STATE_APAUSED = 5;
    public static final int DF_WF_TASK_STATE_PPAUSED = 6;
    public static final int DF_WF_TASK_STATE_READY = 7;
    public static final int DF_WF_TASK_STATE_SYSTEM_FINISH = 8;
    /**
     * Task types and the actions below both span -1 to 6, so the same int has different meanings:
     * 4 is DELEGATE as a type but WF_COMPLETED as an action.
     */
    public static final int DF_WF_TASK_TYPE_UNKNOWN = -1;
    public static final int DF_WF_TASK_TYPE_NORMAL = 0;
    public static final int DF_WF_TASK_TYPE_REVERT = 1;
    public static final int DF_WF_TASK_TYPE_RESOLVE_ERROR = 2;
    public static final int DF_WF_TASK_TYPE_REVERT_RESOLVE_ERROR = 3;
    public static final int DF_WF_TASK_TYPE_DELEGATE = 4;
    public static final int DF_WF_TASK_TYPE_REPEAT = 5;
    public static final int DF_WF_TASK_TYPE_AUTO_DELEGATE_ERROR = 6;
    /**
     * NONE is -1 and FORWARD is 0, so an action value of zero means forward, not an absent action.
     */
    public static final int DF_WF_TASK_ACTION_NONE = -1;
    public static final int DF_WF_TASK_ACTION_FORWARD = 0;
    public static final int DF_WF_TASK_ACTION_REJECT = 1;
    public static final int DF_WF_TASK_ACTION_DELEGATE = 2;
    public static final int DF_WF_TASK_ACTION_REPEAT = 3;
    public static final int DF_WF_TASK_ACTION_WF_COMPLETED = 4;
    public static final int DF_WF_TASK_ACTION_WF_ABORTED = 5;
    public static final int DF_WF_TASK_ACTION_NOTREQUIRED = 6;

    public IDfTime getDateSent() throws DfException;

    public IDfTime getDueDate() throws DfException;

    public IDfId getItemId() throws DfException;

    public IDfId getStamp() throws DfException;

    public int getPriority() throws DfException;

    public String getSentBy() throws DfException;

    public String getTaskName() throws DfException;

    public int getTaskState() throws DfException;

    public int getType() throws DfException;

    public boolean isOfType(int taskType) throws DfException;

    public int getWorkflowTaskType() throws DfException;

    public IDfId getWorkflowId() throws DfException;

    public String getPerformerName() throws DfException;
}
