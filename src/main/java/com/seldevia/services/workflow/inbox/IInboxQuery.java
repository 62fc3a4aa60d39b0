/*
 * Holds inbox query settings (docbase, user name, extra attributes, document-info flag, filter and
 * sort order) and returns the query as a String through getInboxQuery. getTaskType and getTaskName
 * are overloaded lookups by process and activity names.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;

public interface IInboxQuery {
    public void setDocbase(String docbase) throws DfException;

    public String getUserName() throws DfException;

    public void setUserName(String userName);

    public void setAdditionalAttributes(String additionalAttributes);

    public boolean isQueryDocInfo();

    public void setQueryDocInfo(boolean queryDocInfo);

    public int getFilter();

    public void setFilter(int filter);

    public void setSortBy(String attrName, boolean ascending);

    public String getInboxQuery() throws DfException;

    /**
     * The two getTaskType overloads differ only by a fourth String argument. The getTaskName
     * overloads differ by a leading int taskType.
     */
    public int getTaskType(String processName, String taskName, String activityName, String dumbArg3)
            throws DfException;

    public int getTaskType(String processName, String taskName, String activityName) throws DfException;

    public String getTaskName(String processName, String activityName, String taskServiceName, String dumbArg4,
                              String alias);

    public String getTaskName(int taskType, String processName, String activityName, String taskServiceName, String dumbArg5,
                              String alias);
}
