/*
 * Router task contract. Beyond ITask it exposes the router id, the next and previous task lists,
 * sign-off, message text, instructions and attachment access, forward and reject actions, runtime
 * state, error status and destroyRouter. The int constants group next-task types, runtime states,
 * and completion and error codes.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IRouterTask extends ITask {
    public static final int DF_WF_ROUTER_NEXT_TASK_TYPE_NONE = 1;
    public static final int DF_WF_ROUTER_NEXT_TASK_TYPE_ALL = 2;
    public static final int DF_WF_ROUTER_NEXT_TASK_TYPE_DECISION = 3;
    /**
     * Router states start with DORMANT at 1, while ITask's DF_WF_TASK_STATE_DORMANT is 0, so
     * router and task state values must not be mixed.
     */
    public static final int DF_WF_ROUTER_STATE_DORMANT = 1;
    public static final int DF_WF_ROUTER_STATE_ACTIVE = 2;
    public static final int DF_WF_ROUTER_STATE_HALTED = 3;
    public static final int DF_WF_ROUTER_STATE_FINISHED = 4;
    public static final int DF_WF_COMPLETE_ROUTER_UNKNOWN = -1;
    public static final int DF_WF_COMPLETE_ROUTER_SUCCESS = 0;
    /**
     * Error values 1 to 3 repeat the numbers used by the next-task-type and state groups, so an
     * int can be read only against the getter that produced it.
     */
    public static final int DF_WF_ERR_ROUTER_SIGNOFF = 1;
    public static final int DF_WF_ERR_FORWARD_ROUTER_TASK = 2;
    public static final int DF_WF_ERR_REJECT_ROUTER_TASK = 3;

    public IDfId getRouterId() throws DfException;

    public int getNextTasksType() throws DfException;

    public IDfList getNextTasksList() throws DfException;

    public IDfList getPreviousTasksList() throws DfException;

    public void setNextTasks(IDfList list) throws DfException;

    public void acquire() throws DfException;

    public boolean isSignOffRequired() throws DfException;

    public void setSignoffPassword(String password) throws DfException;

    public void setMessageText(String message) throws DfException;

    public String getInstructions() throws DfException;

    public IDfTypedObject getAttachment(String type) throws DfException;

    public void forwardTask() throws DfException;

    public void rejectTask() throws DfException;

    public int getRuntimeState() throws DfException;

    public int getErrorStatus() throws DfException;

    public void destroyRouter() throws DfException;
}
