/*
 * Stand-in for the platform's client library: a workitem. Its server operations run in the
 * repository server's workflow engine and then read the object again.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

import java.util.List;

public class DfWorkitem extends DfPersistentObject implements IDfWorkitem
{
    public IDfId getWorkflowId() throws DfException { return getId("r_workflow_id"); }

    public IDfId getActDefId() throws DfException { return getId("r_act_def_id"); }

    public int getActSeqno() throws DfException { return getInt("r_act_seqno"); }

    public String getPerformerName() throws DfException { return getString("r_performer_name"); }

    public int getPriority() throws DfException { return getInt("r_priority"); }

    public IDfId getQueueItemId() throws DfException { return getId("r_queue_item_id"); }

    public int getRuntimeState() throws DfException { return getInt("r_runtime_state"); }

    public IDfTime getCreationDate() throws DfException { return getTime("r_creation_date"); }

    public IDfTime getDueDate() throws DfException { return getTime("r_due_date"); }

    /** The activity's repeatable_invoke. */
    public boolean isRepeatable() throws DfException
    {
        return getSession().getObject(getActDefId()).getBoolean("repeatable_invoke");
    }

    public void acquire() throws DfException
    {
        DfWorkflow.engine(this).acquire(data.id);
        fetch(null);
    }

    public void complete() throws DfException { completeEx2(0, null, null, null, null); }

    public void completeEx(int returnValue, String nextActivity, IDfId nextPerformer) throws DfException
    {
        completeEx2(returnValue, nextActivity, nextPerformer, null, null);
    }

    /** nextPerformer is the id of the dm_user or dm_group that performs the next activities. */
    public void completeEx2(int returnValue, String nextActivity, IDfId nextPerformer, Integer userTime,
                            Double userCost) throws DfException
    {
        String performer = null;
        if (nextPerformer != null && !nextPerformer.isNull()) {
            IDfPersistentObject o = getSession().getObject(nextPerformer);
            performer = o.hasAttr("group_name") ? o.getString("group_name") : o.getString("user_name");
        }
        DfWorkflow.engine(this).complete(data.id, returnValue, nextActivity, performer, userTime, userCost);
        fetch(null);
    }

    public void delegateTask(String user) throws DfException
    {
        DfWorkflow.engine(this).delegate(data.id, user);
        fetch(null);
    }

    public void repeat(IDfList users) throws DfException
    {
        DfWorkflow.engine(this).repeat(data.id, DfWorkflow.strings(users));
        fetch(null);
    }

    public void signoff(String user, String password, String reason) throws DfException
    {
        DfWorkflow.engine(this).signoff(data.id, user, password, reason);
    }

    public void setOutput(IDfList ports) throws DfException
    {
        DfWorkflow.engine(this).setOutput(data.id, DfWorkflow.strings(ports));
        fetch(null);
    }

    public IDfList getForwardActivities() throws DfException { return activities(false); }

    public IDfList getRejectActivities() throws DfException { return activities(true); }

    private IDfList activities(boolean reject) throws DfException
    {
        IDfList list = new DfList();
        for (String id : DfWorkflow.engine(this).nextActivities(data.id, reject))
            list.append(getSession().getObject(new DfId(id)));
        return list;
    }

    public IDfCollection getPackages(String additionalAttributes) throws DfException
    {
        String extra = additionalAttributes == null || additionalAttributes.trim().isEmpty() ? ""
            : "," + additionalAttributes;
        return ((DfSession) getSession()).query("SELECT r_object_id,r_package_name,r_package_type,r_port_name,"
            + "r_package_label,i_package_oprtn,r_component_id,r_note_id,r_note_writer,r_note_flag" + extra
            + " FROM dmi_package WHERE r_workflow_id = '" + getWorkflowId().getId() + "' AND r_act_seqno = "
            + getActSeqno() + " ORDER BY r_object_id");
    }

    public IDfCollection getMissingOutputPackages() throws DfException
    {
        return ((DfSession) getSession()).query("SELECT r_package_name,r_package_type,r_port_name FROM dm_portinfo"
            + " WHERE r_object_id = '" + getActDefId().getId() + "' AND r_port_type = 'OUTPUT'"
            + " AND r_package_name IS NOT NULLSTRING AND r_package_name NOT IN (SELECT r_package_name FROM dmi_package"
            + " WHERE r_workflow_id = '" + getWorkflowId().getId() + "' AND r_act_seqno = " + getActSeqno() + ")"
            + " ORDER BY r_package_name");
    }

    public IDfId addPackage(String packageName, String packageType, IDfList componentIds) throws DfException
    {
        return addPackageEx(packageName, packageType, componentIds, 0);
    }

    public IDfId addPackageEx(String packageName, String packageType, IDfList componentIds, int skillLevel)
        throws DfException
    {
        List<String> ids = DfWorkflow.strings(componentIds);
        return new DfId(DfWorkflow.engine(this).addWorkitemPackage(data.id, packageName, packageType, ids, skillLevel));
    }

    public void removePackage(String packageName) throws DfException
    {
        DfWorkflow.engine(this).removeWorkitemPackage(data.id, packageName);
    }

    public void setPackageSkillLevel(String packageName, int skillLevel) throws DfException
    {
        DfWorkflow.engine(this).setPackageSkillLevel(data.id, packageName, skillLevel);
    }

    public IDfCollection getAttachments() throws DfException
    {
        return ((DfSession) getSession()).query("SELECT r_object_id,r_component_id,r_component_type,r_component_name,"
            + "r_creator_name,r_creation_date FROM dmi_wf_attachment WHERE r_workflow_id = '"
            + getWorkflowId().getId() + "' ORDER BY r_object_id");
    }

    public IDfId addAttachment(String componentType, IDfId componentId) throws DfException
    {
        return new DfId(DfWorkflow.engine(this).addAttachment(getWorkflowId().getId(), componentType,
                                                              componentId.getId()));
    }

    public void removeAttachment(IDfId attachmentId) throws DfException
    {
        DfWorkflow.engine(this).removeAttachment(getWorkflowId().getId(), attachmentId.getId());
    }

    public void setPerformers(String activityName, IDfList performers) throws DfException
    {
        DfWorkflow.engine(this).setPerformersFrom(data.id, activityName, DfWorkflow.strings(performers));
    }
}
