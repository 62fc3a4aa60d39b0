/*
 * Describes the activities next to a workflow task by index: how many next and previous activities
 * there are, and for each one its name, performers, attachments, typed object and performer type.
 * It also gives the current activity's type and performer type.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IWorkflowTaskInfo {
    /**
     * The index-taking next getters go with this count, and the previous getters go with
     * getPreviousActivitiesCount. Only the next side also offers performers split into forward and
     * reject lists.
     */
    public int getNextActivitiesCount() throws DfException;

    public String getNextActivityName(int index) throws DfException;

    public IDfList getNextActivityPerformers(int index) throws DfException;

    public IDfList getNextForwardActivityPerformers(int index) throws DfException;

    public IDfList getNextRejectActivityPerformers(int index) throws DfException;

    public IDfEnumeration getNextActivityAttachments(int index) throws DfException;

    public IDfTypedObject getNextActivity(int index) throws DfException;

    public int getPreviousActivitiesCount() throws DfException;

    public String getPreviousActivityName(int index) throws DfException;

    public IDfList getPreviousActivityPerformers(int index) throws DfException;

    public IDfEnumeration getPreviousActivityAttachments(int index) throws DfException;

    public IDfTypedObject getPreviousActivity(int index) throws DfException;

    public int getCurrentActivityType() throws DfException;

    public int getCurrentActivityPerformerType() throws DfException;

    public int getPreviousActivityPerformerType(int index) throws DfException;

    public int getNextActivityPerformerType(int index) throws DfException;
}
