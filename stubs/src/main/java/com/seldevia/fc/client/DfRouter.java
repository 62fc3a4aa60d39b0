/*
 * Stand-in for the platform's client library: a router. Its operations run in the repository
 * server's router engine and then read the object again; a new router saved "active" starts.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;

public class DfRouter extends DfSysObject implements IDfRouter
{
    public void acquire(int taskNumber) throws DfException
    {
        DfWorkflow.engine(this).routerAcquire(data.id, taskNumber);
        fetch(null);
    }

    public void forward(int taskNumber, IDfList nextTasks, String message) throws DfException
    {
        DfWorkflow.engine(this).routerForward(data.id, taskNumber, numbers(nextTasks), message);
        fetch(null);
    }

    public void reverse(int taskNumber, IDfList previousTasks, String message) throws DfException
    {
        DfWorkflow.engine(this).routerReverse(data.id, taskNumber, numbers(previousTasks), message);
        fetch(null);
    }

    public void signOffRouter(int taskNumber, String user, String password) throws DfException
    {
        DfWorkflow.engine(this).routerSignoff(data.id, taskNumber, user, password);
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        if (isNew())
            DfWorkflow.engine(this).startRouter(data);
        super.doSave(saveLock, versionLabels, extendedArgs);
    }

    private static List<Integer> numbers(IDfList tasks) throws DfException
    {
        List<Integer> numbers = new ArrayList<>();
        for (String t : DfWorkflow.strings(tasks))
            numbers.add(Integer.parseInt(t.trim()));
        return numbers;
    }
}
