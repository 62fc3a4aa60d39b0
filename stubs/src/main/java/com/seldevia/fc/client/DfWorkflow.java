/*
 * Stand-in for the platform's client library: a workflow. Its server operations run in the
 * repository server's workflow engine (impl.docbase.WorkflowEngine) and then read the object again.
 * The first save copies the process's alias set and makes the runtime rows.
 */
package com.seldevia.fc.client;

import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.fc.client.impl.docbase.WorkflowEngine;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.List;

public class DfWorkflow extends DfPersistentObject implements IDfWorkflowEx
{
    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public IDfId getProcessId() throws DfException { return getId("process_id"); }

    public void setProcessId(IDfId processId) throws DfException { setId("process_id", processId); }

    public String getSupervisorName() throws DfException { return getString("supervisor_name"); }

    public void setSupervisorName(String supervisor) throws DfException { setString("supervisor_name", supervisor); }

    public IDfId getAliasSetId() throws DfException { return getId("r_alias_set_id"); }

    public String getInitiateAct() throws DfException { return getString("i_initiate_act"); }

    public void setInitiateAct(String activityName) throws DfException { setString("i_initiate_act", activityName); }

    public void setInstructions(int index, String instructions) throws DfException
    {
        setRepeatingString("instructions", index, instructions);
    }

    public int getTotalWitem(int index) throws DfException { return getRepeatingInt("r_total_witem", index); }

    public int getCompleteWitem(int index) throws DfException { return getRepeatingInt("r_complete_witem", index); }

    public String getLastPerformer(int index) throws DfException
    {
        return getRepeatingString("r_last_performer", index);
    }

    public IDfList getPerformers(String activityName) throws DfException
    {
        IDfList list = new DfList();
        for (int i = 0; i < getValueCount("r_perf_act_name"); i++)
            if (getRepeatingString("r_perf_act_name", i).equals(activityName))
                list.appendString(getRepeatingString("r_performers", i));
        return list;
    }

    public void setPerformers(String activityName, IDfList performers) throws DfException
    {
        save();
        engine(this).setPerformers(data.id, activityName, strings(performers));
        fetch(null);
    }

    public int getPackageSkillLevel(String packageName) throws DfException
    {
        return engine(this).packageSkillLevel(data.id, packageName);
    }

    public void restart(int actSeqno) throws DfException { restartEx(actSeqno, true); }

    public void restartEx(int actSeqno, boolean taskRestart) throws DfException
    {
        engine(this).restart(data.id, actSeqno, taskRestart);
        fetch(null);
    }

    public IDfId addPackage(String activityName, String portName, String packageName, String packageType,
                            String noteText, boolean notePersistent, IDfList componentIds) throws DfException
    {
        return addPackageEx(activityName, portName, packageName, packageType, noteText, notePersistent, componentIds,
                            0);
    }

    public IDfId addPackageEx(String activityName, String portName, String packageName, String packageType,
                              String noteText, boolean notePersistent, IDfList componentIds, int skillLevel)
        throws DfException
    {
        save();
        String id = engine(this).addPackage(data.id, activityName, portName, packageName, packageType, noteText,
                                            notePersistent, strings(componentIds), skillLevel);
        fetch(null);
        return new DfId(id);
    }

    /** Declared here (the start-workflow code looks it up with getDeclaredMethod on this class). */
    public IDfId addPackageToInitiateAct(String packageName, String packageType, IDfList componentIds, String noteText,
                                         boolean notePersistent, int skillLevel) throws DfException
    {
        save();
        String id = engine(this).addPackageToInitiateAct(data.id, packageName, packageType, noteText, notePersistent,
                                                         strings(componentIds), skillLevel);
        fetch(null);
        return new DfId(id);
    }

    public IDfId addAttachment(String componentType, IDfId componentId) throws DfException
    {
        save();
        return new DfId(engine(this).addAttachment(data.id, componentType, componentId.getId()));
    }

    public void execute() throws DfException
    {
        save();
        engine(this).execute(data.id);
        fetch(null);
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        if (isNew())
            engine(this).prepare(data);
        else
            engine(this).update(data);
        super.doSave(saveLock, versionLabels, extendedArgs);
    }

    /** The server's workflow engine for the object's session user. */
    static WorkflowEngine engine(DfTypedObject object)
    {
        DfSession session = (DfSession) object.getSession();
        return new WorkflowEngine(session.docbase(), session.getLoginUserName(), session::getDocbaseOwnerName);
    }

    /** The values of a list as text (ids by their id). */
    static List<String> strings(IDfList list) throws DfException
    {
        List<String> values = new ArrayList<>();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object v = list.get(i);
            values.add(v instanceof IDfId ? ((IDfId) v).getId() : String.valueOf(v));
        }
        return values;
    }
}
