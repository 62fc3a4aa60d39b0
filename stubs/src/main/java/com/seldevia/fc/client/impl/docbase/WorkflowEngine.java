/*
 * Stand-in for the platform's repository server: its workflow engine and router engine, run on the
 * in-memory docbase for one user (the session's). Each call is a server operation: it reads the
 * stored objects, changes them and stores them at once.
 *
 * Workflows. A dm_workflow copies at its first save the alias set of its process (perf_alias_set_id)
 * and gets one runtime row an activity of the process (r_act_seqno = the activity's index in the
 * process). execute() starts the activity named by i_initiate_act, else every start activity
 * (r_act_type 1). Starting an activity makes a dmi_workitem and a dmi_queue_item for each of its
 * performers (see performers()); completing the last open workitem of an activity finishes it and
 * follows the links from it: those from the output ports chosen with setOutput, else the links into
 * an INPUT port. A link into a REVERT port is a reject: the new queue items get dependency_type "1"
 * (else "0"; "4" delegate, "5" repeat). Packages go along each link (see carry()). Completing an end
 * activity (r_act_type 2), or leaving no open workitem, finishes the workflow.
 *
 * Workitem r_runtime_state: 0 dormant, 1 acquired, 2 finished, 3 paused (a failed automatic task);
 * the queue item's task_state says the same in words. The stand-in has no method server: a workitem
 * of an activity with an exec_method_id is a failed automatic task, queued paused to the supervisor.
 *
 * Audit trail. Each workflow operation records its events as dm_audittrail objects at once, in the
 * layout the workflow reports read (see event()): dm_createworkflow, dm_startworkflow, dm_finishworkflow;
 * dm_startedworkitem, dm_selectedworkitem (acquire), dm_setoutputport, dm_completedworkitem,
 * dm_delegatedworkitem, dm_repeatworkitem, dm_pseudocompletedworkitem (left open when the workflow
 * finishes), dm_signoff; dm_portselect (the ports an activity leaves by), dm_changestateactivity;
 * dm_addpackage, dm_removepackage (one a component), dm_addnote, dm_removenote. Routers record none.
 *
 * Routers. A dm_router's tasks are parallel rows. Saving a new router whose r_router_state is
 * "active" queues its tasks without dependency_list; forward finishes a task and queues the next
 * ones (an "and" task waits for every task of its dependency_list), reverse puts a task back to
 * waiting and queues the given previous tasks again; with no task open the router is "finished".
 */
package com.seldevia.fc.client.impl.docbase;

import com.seldevia.fc.common.DfException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WorkflowEngine
{
    public static final int DORMANT = 0, ACQUIRED = 1, FINISHED = 2, PAUSED = 3;
    public static final int WF_DORMANT = 0, WF_RUNNING = 1, WF_FINISHED = 2;
    public static final int ACT_DORMANT = 0, ACT_ACTIVE = 1, ACT_FINISHED = 2;
    private static final String[] STATE_WORDS = {"dormant", "acquired", "finished", "paused"};
    private static final String[] ACT_STATE_WORDS = {"dormant", "active", "finished"};

    /** The docbase owner's name, asked for only when a performer_type 1 activity starts. */
    public interface Owner
    {
        String name() throws DfException;
    }

    private final Docbase db;
    private final String user;
    private final Owner owner;

    public WorkflowEngine(Docbase db, String user, Owner owner)
    {
        this.db = db;
        this.user = user;
        this.owner = owner;
    }

    // Workflows

    /** At a later save of a workflow: a new supervisor is recorded (string_4 the new one, string_5 the previous). */
    public void update(ObjectData wf) throws DfException
    {
        synchronized (db) {
            ObjectData stored = db.object(wf.id);
            if (stored != null && !str(stored, "supervisor_name").equals(str(wf, "supervisor_name"))) {
                ObjectData e = event("dm_changeworkflowsupervisor", wf);
                e.set("string_4", str(wf, "supervisor_name"));
                e.set("string_5", str(stored, "supervisor_name"));
                db.store(e);
            }
        }
    }

    /** At the first save of a workflow: its creator, supervisor, alias set and runtime rows. */
    public void prepare(ObjectData wf) throws DfException
    {
        synchronized (db) {
            boolean created = str(wf, "r_creator_name").isEmpty();
            if (created)
                wf.set("r_creator_name", user);
            // plainest rule: a workflow without a supervisor is supervised by its creator
            if (str(wf, "supervisor_name").isEmpty())
                wf.set("supervisor_name", user);
            if (created) {
                // string_4 the supervisor, the creator when none was given (the reports read a blank or empty
                // string_4 as "the creator supervises"; here it is always set), string_5 the workflow's name
                ObjectData e = event("dm_createworkflow", wf);
                e.set("string_4", str(wf, "supervisor_name"));
                e.set("string_5", str(wf, "object_name"));
                db.store(e);
            }
            ObjectData process = db.object(str(wf, "process_id"));
            if (process == null)
                return;
            if (isNull(wf, "r_alias_set_id") && !isNull(process, "perf_alias_set_id")) {
                ObjectData set = db.object(str(process, "perf_alias_set_id"));
                if (set != null) {
                    ObjectData copy = db.newObject("dm_alias_set");
                    for (TypeDef.AttrDef a : set.type.allAttrs())
                        if (!List.of("r_object_id", "r_object_type", "i_vstamp").contains(a.name))
                            copy.values(a.name).addAll(set.values(a.name));
                    copy.set("owner_name", user);
                    db.store(copy);
                    wf.set("r_alias_set_id", copy.id);
                }
            }
            if (wf.values("r_act_name").isEmpty()) {
                List<Object> names = process.values("r_act_name");
                for (int i = 0; i < names.size(); i++) {
                    wf.append("r_act_seqno", i);
                    wf.append("r_act_name", names.get(i));
                    wf.append("r_act_def_id", process.values("r_act_def_id").get(i));
                    wf.append("r_act_state", ACT_DORMANT);
                    wf.append("r_total_witem", 0);
                    wf.append("r_complete_witem", 0);
                    wf.append("r_last_performer", "");
                    wf.append("r_pre_timer", null);
                    wf.append("r_post_timer", null);
                }
            }
        }
    }

    public void execute(String wfId) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            if (num(wf, "r_runtime_state") != WF_DORMANT)
                throw new DfException("DM_WORKFLOW_E_BAD_STATE: the workflow {0} was already started",
                                      new Object[] {wfId});
            ObjectData process = process(wf);
            prepare(wf);
            wf.set("r_runtime_state", WF_RUNNING);
            wf.set("r_start_date", new Date());
            db.store(wf);
            db.store(event("dm_startworkflow", wf));
            List<Integer> starts = new ArrayList<>();
            String initiate = str(wf, "i_initiate_act");
            if (!initiate.isEmpty()) {
                starts.add(seqno(wf, initiate));
            } else {
                List<Object> types = process.values("r_act_type");
                for (int i = 0; i < types.size(); i++)
                    if (((Number) types.get(i)).intValue() == 1)
                        starts.add(i);
            }
            for (int seq : starts)
                startActivity(wfId, seq, "0", user, user, null);
        }
    }

    /** Restarts the failed automatic workitems of an activity: as tasks (back to dormant) or by running the method. */
    public void restart(String wfId, int seq, boolean taskRestart) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            assertRunning(wf);
            boolean restarted = false;
            for (ObjectData wi : workitems(wfId, seq)) {
                if (num(wi, "r_runtime_state") != PAUSED)
                    continue;
                // rerunning the method fails again: the stand-in has no method server
                if (!taskRestart)
                    continue;
                wi.set("r_runtime_state", DORMANT);
                db.store(wi);
                ObjectData qi = load(str(wi, "r_queue_item_id"));
                qi.set("task_state", STATE_WORDS[DORMANT]);
                qi.set("delete_flag", false);
                db.store(qi);
                restarted = true;
            }
            if (restarted)
                activityEvent(wf, seq, "failed", ACT_STATE_WORDS[ACT_ACTIVE]);
        }
    }

    /** Sets the performers an activity gets when it starts (r_perf_act_name / r_performers pairs). */
    public void setPerformers(String wfId, String actName, List<String> names) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            seqno(wf.values("r_act_name").isEmpty() ? process(wf) : wf, actName);
            List<Object> acts = wf.values("r_perf_act_name"), perfs = wf.values("r_performers");
            for (int i = acts.size() - 1; i >= 0; i--)
                if (actName.equals(acts.get(i))) {
                    acts.remove(i);
                    perfs.remove(i);
                }
            for (String n : names) {
                acts.add(actName);
                perfs.add(unquote(n));
            }
            db.store(wf);
        }
    }

    /** As setPerformers, by the workitem of an activity that may choose them (act_choose_by / act_choose_for). */
    public void setPerformersFrom(String wiId, String actName, List<String> names) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            ObjectData process = process(wf);
            String current = actName(wf, num(wi, "r_act_seqno"));
            List<Object> by = process.values("act_choose_by"), forAct = process.values("act_choose_for");
            boolean allowed = false;
            for (int i = 0; i < by.size() && i < forAct.size(); i++)
                allowed |= current.equals(by.get(i)) && actName.equals(forAct.get(i));
            if (!allowed)
                throw new DfException("DM_WORKFLOW_E_NOT_CHOOSER: activity {0} does not choose the performers of {1}",
                                      new Object[] {current, actName});
            setPerformers(str(wf, "r_object_id"), actName, names);
        }
    }

    public String addAttachment(String wfId, String componentType, String componentId) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            ObjectData component = load(componentId);
            ObjectData att = db.newObject("dmi_wf_attachment");
            att.set("r_workflow_id", wf.id);
            att.set("r_component_id", component.id);
            att.set("r_component_type", componentType == null || componentType.isEmpty()
                ? component.type.name : componentType);
            att.set("r_component_name", component.type.attr("object_name") == null ? "" : component.get("object_name"));
            att.set("r_creator_name", user);
            att.set("r_creation_date", new Date());
            db.store(att);
            return att.id;
        }
    }

    public void removeAttachment(String wfId, String attachmentId) throws DfException
    {
        synchronized (db) {
            ObjectData att = db.object(attachmentId);
            if (att == null || !att.type.isSubTypeOf("dmi_wf_attachment") || !wfId.equals(att.get("r_workflow_id")))
                throw new DfException("DM_WORKFLOW_E_NO_ATTACHMENT: {0} is not an attachment of workflow {1}",
                                      new Object[] {attachmentId, wfId});
            db.remove(attachmentId);
        }
    }

    // Packages

    /** Adds a package to an activity's port of a workflow (before or after execute). */
    public String addPackage(String wfId, String actName, String port, String name, String type, String note,
                             boolean persistent, List<String> componentIds, int skillLevel) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            if (wf.values("r_act_name").isEmpty()) {
                prepare(wf);
                db.store(wf);
            }
            int seq = seqno(wf, actName);
            ObjectData act = activity(wf, seq);
            if (!act.values("r_port_name").contains(port))
                throw new DfException("DM_WORKFLOW_E_BAD_PORT: activity {0} has no port {1}",
                                      new Object[] {actName, port});
            return newPackage(wf, seq, act, port, name, type, note, persistent, componentIds, skillLevel, null);
        }
    }

    /** Adds a package to the input port of the initiate activity that carries a package of that name. */
    public String addPackageToInitiateAct(String wfId, String name, String type, String note, boolean persistent,
                                          List<String> componentIds, int skillLevel) throws DfException
    {
        synchronized (db) {
            ObjectData wf = load(wfId);
            String actName = str(wf, "i_initiate_act");
            if (actName.isEmpty())
                throw new DfException("DM_WORKFLOW_E_NO_INITIATE_ACT: workflow {0} has no initiate activity",
                                      new Object[] {wfId});
            if (wf.values("r_act_name").isEmpty()) {
                prepare(wf);
                db.store(wf);
            }
            ObjectData act = activity(wf, seqno(wf, actName));
            String port = portOf(act, name, "INPUT");
            if (port == null)
                throw new DfException("DM_WORKFLOW_E_BAD_PACKAGE: activity {0} has no input package {1}",
                                      new Object[] {actName, name});
            return addPackage(wfId, actName, port, name, type, note, persistent, componentIds, skillLevel);
        }
    }

    /** Adds a package to the workitem's activity, at the port that declares it (an output port first). */
    public String addWorkitemPackage(String wiId, String name, String type, List<String> componentIds, int skillLevel)
        throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            int seq = num(wi, "r_act_seqno");
            ObjectData act = activity(wf, seq);
            String port = portOf(act, name, "OUTPUT");
            if (port == null)
                port = portOf(act, name, null);
            if (port == null)
                throw new DfException("DM_WORKFLOW_E_BAD_PACKAGE: activity {0} declares no package {1}",
                                      new Object[] {actName(wf, seq), name});
            return newPackage(wf, seq, act, port, name, type, null, false, componentIds, skillLevel, wiId);
        }
    }

    public void removeWorkitemPackage(String wiId, String name) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData pkg = packageAt(str(wi, "r_workflow_id"), num(wi, "r_act_seqno"), name);
            if (pkg == null)
                throw new DfException("DM_WORKFLOW_E_NO_PACKAGE: package {0} does not exist", new Object[] {name});
            db.remove(pkg.id);
            packageEvents("dm_removepackage", load(str(wi, "r_workflow_id")), pkg, wiId);
        }
    }

    public void setPackageSkillLevel(String wiId, String name, int level) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData pkg = packageAt(str(wi, "r_workflow_id"), num(wi, "r_act_seqno"), name);
            if (pkg == null)
                throw new DfException("DM_WORKFLOW_E_NO_PACKAGE: package {0} does not exist", new Object[] {name});
            pkg.set("r_skill_level", level);
            db.store(pkg);
        }
    }

    /** The skill level of the workflow's latest package of that name. */
    public int packageSkillLevel(String wfId, String name) throws DfException
    {
        synchronized (db) {
            ObjectData last = null;
            for (ObjectData p : db.objectsOf("dmi_package"))
                if (wfId.equals(p.get("r_workflow_id")) && name.equals(p.get("r_package_name")))
                    last = p;
            if (last == null)
                throw new DfException("DM_WORKFLOW_E_NO_PACKAGE: package {0} does not exist", new Object[] {name});
            return num(last, "r_skill_level");
        }
    }

    /** Adds a note (a dm_note whose content is the text); flag bit 1 persistent, bit 2 new. */
    public int appendNote(String packageId, String text, boolean persistent) throws DfException
    {
        synchronized (db) {
            ObjectData pkg = load(packageId);
            addNote(pkg, text, persistent);
            db.store(pkg);
            int index = pkg.values("r_note_id").size() - 1;
            noteEvent("dm_addnote", pkg, index);
            return index;
        }
    }

    public void removeNote(String packageId, int index) throws DfException
    {
        synchronized (db) {
            ObjectData pkg = load(packageId);
            if (index < 0 || index >= pkg.values("r_note_id").size())
                throw new DfException("DM_API_E_BADINDEX: no note {0} in package {1}", new Object[] {index, packageId});
            noteEvent("dm_removenote", pkg, index);
            String noteId = (String) pkg.values("r_note_id").remove(index);
            pkg.values("r_note_writer").remove(index);
            pkg.values("r_note_flag").remove(index);
            db.store(pkg);
            // a note carried into other packages stays until the last of them lets it go
            for (ObjectData p : db.objectsOf("dmi_package"))
                if (p.values("r_note_id").contains(noteId))
                    return;
            db.remove(noteId);
        }
    }

    // Workitems

    public void acquire(String wiId) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            assertRunning(wf);
            if (num(wi, "r_runtime_state") != DORMANT)
                throw new DfException("DM_WORKFLOW_E_ACTION_NOT_ALLOWED: workitem {0} is not dormant",
                                      new Object[] {wiId});
            String performer = str(wi, "r_performer_name");
            if (!performer.equals(user)) {
                if (!isMember(user, performer))
                    throw new DfException("DM_WORKFLOW_E_NO_ACCESS: user {0} cannot acquire workitem {1} of {2}",
                                          new Object[] {user, wiId, performer});
                wi.set("r_performer_name", user);
            }
            wi.set("r_runtime_state", ACQUIRED);
            db.store(wi);
            ObjectData qi = load(str(wi, "r_queue_item_id"));
            qi.set("name", user);
            qi.set("task_state", STATE_WORDS[ACQUIRED]);
            qi.set("actual_start_date", new Date());
            db.store(qi);
            db.store(event("dm_selectedworkitem", wf, num(wi, "r_act_seqno"), wiId));
        }
    }

    /** The output ports the next complete follows; each must be a port of the workitem's activity. */
    public void setOutput(String wiId, List<String> ports) throws DfException
    {
        synchronized (db) {
            ObjectData wi = acquired(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            ObjectData act = activity(wf, num(wi, "r_act_seqno"));
            List<Object> out = wi.values("r_output_port");
            out.clear();
            for (String p : ports) {
                if (!act.values("r_port_name").contains(p))
                    throw new DfException("DM_WORKFLOW_E_BAD_PORT: activity {0} has no port {1}",
                                          new Object[] {act.get("object_name"), p});
                out.add(p);
            }
            db.store(wi);
            // one dm_setoutputport a port, named in string_3 (the task reports) and string_5 (the audit trail)
            for (String p : ports) {
                ObjectData e = event("dm_setoutputport", wf, num(wi, "r_act_seqno"), wiId);
                e.set("string_3", p);
                e.set("string_5", p);
                db.store(e);
            }
        }
    }

    /**
     * Completes an acquired workitem. status is the return value; nextAct, when given, keeps only the links
     * to that activity; nextPerformer (a user or group name), when given, performs the next activities.
     */
    public void complete(String wiId, int status, String nextAct, String nextPerformer, Integer userTime,
                         Double userCost) throws DfException
    {
        synchronized (db) {
            ObjectData wi = acquired(wiId);
            String wfId = str(wi, "r_workflow_id");
            ObjectData wf = load(wfId);
            assertRunning(wf);
            String performer = str(wi, "r_performer_name");
            wi.set("r_runtime_state", FINISHED);
            wi.set("return_value", status);
            if (userTime != null)
                wi.set("r_user_time", userTime);
            if (userCost != null)
                wi.set("r_user_cost", userCost);
            db.store(wi);
            // string_5 the return value, id_5 the result of the automatic method (none here)
            ObjectData completed = event("dm_completedworkitem", wf, num(wi, "r_act_seqno"), wiId);
            completed.set("string_5", Integer.toString(status));
            completed.set("id_5", wi.get("r_exec_result_id"));
            db.store(completed);
            ObjectData qi = db.object(str(wi, "r_queue_item_id"));
            boolean repeated = qi != null && "5".equals(qi.get("dependency_type"));
            finishQueueItem(str(wi, "r_queue_item_id"));
            int seq = num(wi, "r_act_seqno");
            ObjectData act = activity(wf, seq);
            boolean sequential = num(act, "performer_type") == 9 && isNull(act, "exec_method_id");
            // a repeat of a sequential task is not a step of the sequence
            if (!(sequential && repeated))
                wf.setAt("r_complete_witem", seq, num(wf, "r_complete_witem", seq) + 1);
            wf.setAt("r_last_performer", seq, performer);
            db.store(wf);
            if (hasOpenWorkitems(wfId, seq))
                return;
            List<String> ports = new ArrayList<>();
            for (Object p : wi.values("r_output_port"))
                ports.add((String) p);
            if (sequential && ports.isEmpty()) {
                // sequential performers: the next one in the list, unless ports were chosen
                List<String> sequence = performers(wf, act, seq, performer, null);
                int done = num(wf, "r_complete_witem", seq);
                if (done < sequence.size()) {
                    createWorkitem(wf, seq, act, sequence.get(done), "0", user, DORMANT);
                    return;
                }
            }
            finishActivity(wfId, seq, ports, nextAct, nextPerformer, performer, wiId);
        }
    }

    /** Hands the workitem to another user or group: a new dormant queue item of dependency_type "4". */
    public void delegate(String wiId, String delegate) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            assertRunning(wf);
            int state = num(wi, "r_runtime_state");
            if (state != DORMANT && state != ACQUIRED)
                throw new DfException("DM_WORKFLOW_E_ACTION_NOT_ALLOWED: workitem {0} cannot be delegated",
                                      new Object[] {wiId});
            String name = unquote(delegate);
            if (userObject(name) == null && group(name) == null)
                throw new DfException("DM_WORKFLOW_E_BAD_PERFORMER: no user or group {0}", new Object[] {name});
            assertActor(wi, wf);
            finishQueueItem(str(wi, "r_queue_item_id"));
            wi.set("r_performer_name", name);
            wi.set("r_runtime_state", DORMANT);
            wi.append("r_ext_performer", name);
            ObjectData qi = newQueueItem(wf, num(wi, "r_act_seqno"), activity(wf, num(wi, "r_act_seqno")), wi.id, name,
                                         "4", user, DORMANT);
            wi.set("r_queue_item_id", qi.id);
            db.store(wi);
            // string_4 the new performer (as in dm_startedworkitem)
            ObjectData e = event("dm_delegatedworkitem", wf, num(wi, "r_act_seqno"), wiId);
            e.set("string_4", name);
            db.store(e);
        }
    }

    /** Gives the workitem's activity to more performers (dependency_type "5"); it finishes when they have. */
    public void repeat(String wiId, List<String> names) throws DfException
    {
        synchronized (db) {
            ObjectData wi = acquired(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            int seq = num(wi, "r_act_seqno");
            ObjectData act = activity(wf, seq);
            db.store(event("dm_repeatworkitem", wf, seq, wiId));
            for (String n : names) {
                String name = unquote(n);
                wi.append("r_ext_performer", name);
                createWorkitem(wf, seq, act, name, "5", user, DORMANT);
            }
            if (num(act, "performer_type") != 9) {
                wf.setAt("r_total_witem", seq, num(wf, "r_total_witem", seq) + names.size());
                db.store(wf);
            }
            db.store(wi);
        }
    }

    /** Records the sign-off on the workitem's queue item (the stand-in checks no password). */
    public void signoff(String wiId, String userName, String password, String reason) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData qi = load(str(wi, "r_queue_item_id"));
            String signer = userName == null || userName.isEmpty() ? user : userName;
            qi.set("sign_off_user", signer);
            qi.set("sign_off_date", new Date());
            db.store(qi);
            signoffEvent(wiId, signer, reason);
        }
    }

    /** The ids of the activities the links from the workitem's activity lead to, into INPUT or REVERT ports. */
    public List<String> nextActivities(String wiId, boolean reject) throws DfException
    {
        synchronized (db) {
            ObjectData wi = load(wiId);
            ObjectData wf = load(str(wi, "r_workflow_id"));
            ObjectData process = process(wf);
            String actName = actName(wf, num(wi, "r_act_seqno"));
            Set<String> ids = new LinkedHashSet<>();
            for (int k : linksFrom(process, actName)) {
                int dest = seqno(wf, str(process, "r_link_dest_act", k));
                ObjectData destAct = activity(wf, dest);
                String type = portType(destAct, str(process, "r_link_dest_port", k));
                if (type.equalsIgnoreCase(reject ? "REVERT" : "INPUT"))
                    ids.add(destAct.id);
            }
            return new ArrayList<>(ids);
        }
    }

    // Workflow steps

    /** Starts an activity that is not running: a workitem and queue item for each performer. */
    private void startActivity(String wfId, int seq, String dependencyType, String sentBy, String previousPerformer,
                               String nextPerformer) throws DfException
    {
        ObjectData wf = load(wfId);
        if (num(wf, "r_act_state", seq) == ACT_ACTIVE)
            return;
        ObjectData act = activity(wf, seq);
        List<String> performers = isNull(act, "exec_method_id")
            ? performers(wf, act, seq, previousPerformer, nextPerformer) : List.of(str(wf, "supervisor_name"));
        int before = num(wf, "r_act_state", seq);
        wf.setAt("r_act_state", seq, ACT_ACTIVE);
        wf.setAt("r_total_witem", seq, performers.size());
        wf.setAt("r_complete_witem", seq, 0);
        db.store(wf);
        activityEvent(wf, seq, ACT_STATE_WORDS[before], ACT_STATE_WORDS[ACT_ACTIVE]);
        if (!isNull(act, "exec_method_id")) {
            createWorkitem(wf, seq, act, performers.get(0), dependencyType, sentBy, PAUSED);
            activityEvent(wf, seq, ACT_STATE_WORDS[ACT_ACTIVE], "failed");
        } else if (num(act, "performer_type") == 9)
            createWorkitem(wf, seq, act, performers.get(0), dependencyType, sentBy, DORMANT);
        else
            for (String p : performers)
                createWorkitem(wf, seq, act, p, dependencyType, sentBy, DORMANT);
    }

    /** Finishes an activity and follows its links; an end activity or no open workitem finishes the workflow. */
    private void finishActivity(String wfId, int seq, List<String> ports, String nextAct, String nextPerformer,
                                String performer, String wiId) throws DfException
    {
        ObjectData wf = load(wfId);
        int before = num(wf, "r_act_state", seq);
        wf.setAt("r_act_state", seq, ACT_FINISHED);
        db.store(wf);
        activityEvent(wf, seq, ACT_STATE_WORDS[before], ACT_STATE_WORDS[ACT_FINISHED]);
        ObjectData process = process(wf);
        if (num(process, "r_act_type", seq) == 2) {
            finishWorkflow(wfId);
            return;
        }
        String actName = actName(wf, seq);
        Set<String> selected = new LinkedHashSet<>();
        for (int k : linksFrom(process, actName)) {
            int dest = seqno(wf, str(process, "r_link_dest_act", k));
            ObjectData destAct = activity(wf, dest);
            String destPort = str(process, "r_link_dest_port", k);
            boolean revert = portType(destAct, destPort).equalsIgnoreCase("REVERT");
            boolean chosen = ports.isEmpty() ? portType(destAct, destPort).equalsIgnoreCase("INPUT")
                : ports.contains(str(process, "r_link_src_port", k));
            if (!chosen || nextAct != null && !nextAct.isEmpty() && !nextAct.equals(actName(wf, dest)))
                continue;
            // one dm_portselect an output port left by, by the workitem that finished the activity
            String srcPort = str(process, "r_link_src_port", k);
            if (selected.add(srcPort)) {
                ObjectData e = event("dm_portselect", wf, seq, wiId);
                e.set("string_3", srcPort);
                e.set("string_5", srcPort);
                db.store(e);
            }
            carry(wfId, seq, dest, destAct, destPort);
            startActivity(wfId, dest, revert ? "1" : "0", user, performer, nextPerformer);
        }
        if (!hasOpenWorkitems(wfId, -1))
            finishWorkflow(wfId);
    }

    private void finishWorkflow(String wfId) throws DfException
    {
        ObjectData wf = load(wfId);
        for (ObjectData wi : workitems(wfId, -1)) {
            if (num(wi, "r_runtime_state") == FINISHED)
                continue;
            wi.set("r_runtime_state", FINISHED);
            db.store(wi);
            finishQueueItem(str(wi, "r_queue_item_id"));
            // string_5 why the server completed it (the task reports tell "Workflow finished" from "Workflow aborted");
            // user_name the workitem's performer: the task reports read it as a step of the performer's task
            ObjectData e = event("dm_pseudocompletedworkitem", wf, num(wi, "r_act_seqno"), wi.id);
            e.set("user_name", str(wi, "r_performer_name"));
            e.set("string_5", "Workflow finished");
            db.store(e);
        }
        for (int i = 0; i < wf.values("r_act_state").size(); i++)
            if (num(wf, "r_act_state", i) == ACT_ACTIVE) {
                wf.setAt("r_act_state", i, ACT_FINISHED);
                activityEvent(wf, i, ACT_STATE_WORDS[ACT_ACTIVE], ACT_STATE_WORDS[ACT_FINISHED]);
            }
        wf.set("r_runtime_state", WF_FINISHED);
        db.store(wf);
        db.store(event("dm_finishworkflow", wf));
    }

    /**
     * The performers of an activity that starts: those set for it on the workflow (r_perf_act_name), else by
     * performer_type: 0 the supervisor, 1 the docbase owner, 2 the performer of the previous activity (the
     * creator at the start), 3 performer_name[0], 4 each member of the group performer_name[0], 5 and 7 the
     * group itself (the first member to acquire takes it), 6 the member of the group with the fewest open
     * workitems, 8 and 9 every performer_name (9 one after the other), 10 the work queue performer_name[0].
     * A name "%alias" or "%set.alias" is resolved in the workflow's alias set or the named set. A next
     * performer given at complete replaces them all; with none, the supervisor performs.
     */
    private List<String> performers(ObjectData wf, ObjectData act, int seq, String previous, String nextPerformer)
        throws DfException
    {
        List<String> names = new ArrayList<>();
        if (nextPerformer != null && !nextPerformer.isEmpty()) {
            names.add(nextPerformer);
            return names;
        }
        String actName = actName(wf, seq);
        List<Object> perfActs = wf.values("r_perf_act_name");
        for (int i = 0; i < perfActs.size(); i++)
            if (actName.equals(perfActs.get(i)))
                names.add(resolve(wf, str(wf, "r_performers", i)));
        if (names.isEmpty()) {
            List<String> declared = new ArrayList<>();
            for (Object n : act.values("performer_name"))
                declared.add(resolve(wf, (String) n));
            String first = declared.isEmpty() ? "" : declared.get(0);
            switch (num(act, "performer_type")) {
                case 0: names.add(str(wf, "supervisor_name")); break;
                case 1: names.add(owner.name()); break;
                case 2: names.add(previous == null || previous.isEmpty() ? str(wf, "r_creator_name") : previous); break;
                case 4:
                    for (Object m : members(first))
                        names.add((String) m);
                    break;
                case 6: names.add(leastLoaded(first)); break;
                case 8: case 9: names.addAll(declared); break;
                default: names.add(first); break;
            }
        }
        names.removeIf(n -> n == null || n.isEmpty());
        if (names.isEmpty())
            names.add(str(wf, "supervisor_name"));
        return names;
    }

    private String resolve(ObjectData wf, String name) throws DfException
    {
        if (name == null || !name.startsWith("%"))
            return name;
        String alias = name.substring(1);
        ObjectData set = null;
        int dot = alias.indexOf('.');
        if (dot >= 0) {
            for (ObjectData s : db.objectsOf("dm_alias_set"))
                if (alias.substring(0, dot).equalsIgnoreCase(str(s, "object_name")))
                    set = s;
            alias = alias.substring(dot + 1);
        } else if (!isNull(wf, "r_alias_set_id")) {
            set = db.object(str(wf, "r_alias_set_id"));
        }
        for (int i = 0; set != null && i < set.values("alias_name").size(); i++)
            if (alias.equalsIgnoreCase(str(set, "alias_name", i)) && !str(set, "alias_value", i).isEmpty())
                return str(set, "alias_value", i);
        throw new DfException("DM_WORKFLOW_E_ALIAS: the alias {0} has no value", new Object[] {name});
    }

    private String leastLoaded(String groupName)
    {
        String best = groupName;
        int fewest = Integer.MAX_VALUE;
        for (Object m : members(groupName)) {
            int open = 0;
            for (ObjectData wi : db.objectsOf("dmi_workitem"))
                if (m.equals(wi.get("r_performer_name")) && num(wi, "r_runtime_state") != FINISHED)
                    open++;
            if (open < fewest) {
                fewest = open;
                best = (String) m;
            }
        }
        return best;
    }

    /**
     * Moves the packages of the finished activity along a link: those the destination port declares (all when
     * it declares none). A package of the same name there gets the components; persistent notes and the notes
     * new at the finished activity go along, no longer new.
     */
    private void carry(String wfId, int from, int to, ObjectData destAct, String destPort) throws DfException
    {
        Set<Object> declared = new LinkedHashSet<>();
        for (int i = 0; i < destAct.values("r_port_name").size(); i++)
            if (destPort.equals(destAct.values("r_port_name").get(i)) && !str(destAct, "r_package_name", i).isEmpty())
                declared.add(str(destAct, "r_package_name", i));
        for (ObjectData p : packages(wfId, from)) {
            String name = str(p, "r_package_name");
            if (!declared.isEmpty() && !declared.contains(name))
                continue;
            ObjectData target = from == to ? p : packageAt(wfId, to, name);
            if (target == null) {
                target = db.newObject("dmi_package");
                for (String a : List.of("r_workflow_id", "r_package_name", "r_package_type", "i_package_oprtn",
                                        "r_package_label", "r_skill_level", "i_package_order"))
                    target.set(a, p.get(a));
                target.set("r_act_seqno", to);
                target.set("r_port_name", destPort);
            }
            if (target != p)
                for (String a : List.of("r_component_id", "r_component_chron_id")) {
                    target.values(a).clear();
                    target.values(a).addAll(p.values(a));
                }
            List<Object> ids = new ArrayList<>(), writers = new ArrayList<>(), flags = new ArrayList<>();
            for (int i = 0; i < p.values("r_note_id").size(); i++) {
                int flag = num(p, "r_note_flag", i);
                if ((flag & 3) == 0)
                    continue;
                ids.add(p.values("r_note_id").get(i));
                writers.add(str(p, "r_note_writer", i));
                flags.add(flag & ~2);
            }
            target.values("r_note_id").clear();
            target.values("r_note_id").addAll(ids);
            target.values("r_note_writer").clear();
            target.values("r_note_writer").addAll(writers);
            target.values("r_note_flag").clear();
            target.values("r_note_flag").addAll(flags);
            db.store(target);
        }
    }

    /** A new package at an activity, added by the workitem wiId (null: by the workflow). */
    private String newPackage(ObjectData wf, int seq, ObjectData act, String port, String name, String type,
                              String note, boolean persistent, List<String> componentIds, int skillLevel, String wiId)
        throws DfException
    {
        if (packageAt(wf.id, seq, name) != null)
            throw new DfException("DM_WORKFLOW_E_PACKAGE_EXISTS: package {0} already exists at activity {1}",
                                  new Object[] {name, actName(wf, seq)});
        ObjectData pkg = db.newObject("dmi_package");
        pkg.set("r_workflow_id", wf.id);
        pkg.set("r_act_seqno", seq);
        pkg.set("r_package_name", name);
        pkg.set("r_port_name", port);
        for (int i = 0; i < act.values("r_port_name").size(); i++)
            if (port.equals(act.values("r_port_name").get(i)) && name.equals(str(act, "r_package_name", i))) {
                pkg.set("r_package_label", str(act, "r_package_label", i));
                pkg.set("i_package_oprtn", str(act, "r_package_oprtn", i));
                pkg.set("i_package_order", i);
                if (type == null || type.isEmpty())
                    type = str(act, "r_package_type", i);
            }
        pkg.set("r_package_type", type);
        for (String id : componentIds) {
            ObjectData c = load(id);
            if (type != null && !type.isEmpty() && db.type(type) != null && !c.type.isSubTypeOf(type))
                throw new DfException("DM_WORKFLOW_E_BAD_COMPONENT: {0} is not a {1}", new Object[] {id, type});
            pkg.append("r_component_id", c.id);
            pkg.append("r_component_chron_id", c.type.attr("i_chronicle_id") == null ? c.id : c.get("i_chronicle_id"));
        }
        pkg.set("r_skill_level", skillLevel);
        boolean noted = note != null && !note.isEmpty();
        if (noted)
            addNote(pkg, note, persistent);
        db.store(pkg);
        packageEvents("dm_addpackage", wf, pkg, wiId);
        if (noted)
            noteEvent("dm_addnote", pkg, 0);
        return pkg.id;
    }

    private void addNote(ObjectData pkg, String text, boolean persistent) throws DfException
    {
        ObjectData note = db.newObject("dm_note");
        Date now = new Date();
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        note.set("object_name", "note");
        note.set("owner_name", user);
        note.set("r_creator_name", user);
        note.set("r_modifier", user);
        note.set("r_creation_date", now);
        note.set("r_modify_date", now);
        note.set("a_content_type", "crtext");
        note.set("r_content_size", bytes.length);
        note.putContent(new ObjectData.Content(null, "crtext", 0, "", false, "", bytes));
        note.append("r_version_label", "1.0");
        note.append("r_version_label", "CURRENT");
        db.store(note);
        pkg.append("r_note_id", note.id);
        pkg.append("r_note_writer", user);
        pkg.append("r_note_flag", (persistent ? 1 : 0) | 2);
    }

    /** A workitem and its queue item; the caller counts it in r_total_witem. */
    private void createWorkitem(ObjectData wf, int seq, ObjectData act, String performer, String dependencyType,
                                String sentBy, int state) throws DfException
    {
        ObjectData wi = db.newObject("dmi_workitem");
        wi.set("r_workflow_id", wf.id);
        wi.set("r_act_seqno", seq);
        wi.set("r_act_def_id", act.id);
        wi.set("r_performer_name", performer);
        wi.set("r_runtime_state", state);
        wi.set("r_creation_date", new Date());
        wi.set("r_priority", priority(wf, seq));
        wi.set("r_sign_off_req", act.get("sign_off_required"));
        wi.set("r_auto_method_id", act.get("exec_method_id"));
        ObjectData qi = newQueueItem(wf, seq, act, wi.id, performer, dependencyType, sentBy, state);
        wi.set("r_queue_item_id", qi.id);
        db.store(wi);
        // string_4 the performer; user_name the session user, who sends it
        ObjectData e = event("dm_startedworkitem", wf, seq, wi.id);
        e.set("string_4", performer);
        db.store(e);
    }

    /**
     * The queue item of a workitem: router_id the workflow, item_id the workitem, task_number its r_act_seqno,
     * task_name the activity's name in the process, task_subject the activity's, message the activity's title,
     * item_name the workflow's name; stamp is the queue item's own id.
     */
    private ObjectData newQueueItem(ObjectData wf, int seq, ObjectData act, String wiId, String performer,
                                    String dependencyType, String sentBy, int state) throws DfException
    {
        ObjectData qi = db.newObject("dmi_queue_item");
        qi.set("name", performer);
        qi.set("item_id", wiId);
        qi.set("item_name", wf.get("object_name"));
        qi.set("item_type", "dmi_workitem");
        qi.set("router_id", wf.id);
        qi.set("task_name", actName(wf, seq));
        qi.set("task_subject", act.get("task_subject"));
        qi.set("task_number", Integer.toString(seq));
        qi.set("task_state", STATE_WORDS[state]);
        qi.set("dependency_type", dependencyType);
        qi.set("sent_by", sentBy);
        qi.set("date_sent", new Date());
        qi.set("priority", priority(wf, seq));
        qi.set("message", act.get("title"));
        qi.set("delete_flag", false);
        qi.set("stamp", qi.id);
        db.store(qi);
        return qi;
    }

    private void finishQueueItem(String qiId)
    {
        ObjectData qi = db.object(qiId);
        if (qi == null)
            return;
        qi = qi.copy();
        qi.set("task_state", STATE_WORDS[FINISHED]);
        qi.set("delete_flag", true);
        qi.set("dequeued_by", user);
        qi.set("dequeued_date", new Date());
        db.store(qi);
    }

    // Audit trail

    /**
     * Records a sign-off (dm_signoff): string_1 the user who signs off, string_2 the reason (no reader: the
     * plainest place). For a workitem it is an event of its workflow (see event()) with id_2 the workitem and
     * string_3 its activity's name (the task reports read the name there); for another object (a router's
     * queue item) audited_obj_id and the fields that follow it are that object's, and event_source is blank.
     */
    public void signoffEvent(String objectId, String signer, String reason) throws DfException
    {
        synchronized (db) {
            ObjectData o = load(objectId);
            ObjectData e;
            if (o.type.isSubTypeOf("dmi_workitem")) {
                ObjectData wf = load(str(o, "r_workflow_id"));
                e = event("dm_signoff", wf);
                e.set("id_2", o.id);
                e.set("string_3", actName(wf, num(o, "r_act_seqno")));
            } else {
                e = event("dm_signoff", o, "");
            }
            e.set("string_1", signer);
            e.set("string_2", reason == null ? "" : reason);
            db.store(e);
        }
    }

    /**
     * A new event (stored by the caller) on an audited object: user_name the session user, time_stamp and
     * time_stamp_utc the docbase's event time (whole seconds), audited_obj_id the object and
     * object_type its type; for a sysobject also chronicle_id, object_name and version_label (labels joined by
     * commas).
     */
    private ObjectData event(String name, ObjectData audited, String source) throws DfException
    {
        ObjectData e = db.newObject("dm_audittrail");
        Date now = db.eventTime();
        e.set("event_name", name);
        e.set("event_source", source);
        e.set("user_name", user);
        e.set("time_stamp", now);
        e.set("time_stamp_utc", now);
        if (audited != null) {
            e.set("audited_obj_id", audited.id);
            e.set("object_type", audited.type.name);
            if (audited.type.isSubTypeOf("dm_sysobject")) {
                e.set("chronicle_id", audited.get("i_chronicle_id"));
                e.set("object_name", audited.get("object_name"));
                List<String> labels = new ArrayList<>();
                for (Object label : audited.values("r_version_label"))
                    labels.add(label.toString());
                e.set("version_label", String.join(",", labels));
            }
        }
        return e;
    }

    /**
     * A workflow event: event_source "workflow", id_1 the workflow, and the audited object its process (none
     * while it has no process), whose id, chronicle id and versions the reports select workflows by.
     */
    private ObjectData event(String name, ObjectData wf) throws DfException
    {
        ObjectData e = event(name, db.object(str(wf, "process_id")), "workflow");
        e.set("id_1", wf.id);
        return e;
    }

    /**
     * An event of an activity of the workflow: string_1 its r_act_seqno, string_2 its name, id_2 the workitem; the
     * null id for the events of the activity as a whole (dm_changestateactivity, dm_addnote, dm_removenote), which
     * the task reports find by r_act_seqno and name among the events without a workitem. dm_addpackage made by
     * the workflow (not by a workitem) has the null id too.
     */
    private ObjectData event(String name, ObjectData wf, int seq, String wiId) throws DfException
    {
        ObjectData e = event(name, wf);
        e.set("string_1", Integer.toString(seq));
        e.set("string_2", actName(wf, seq));
        e.set("id_2", wiId);
        return e;
    }

    /** dm_changestateactivity: string_3 the state before, string_4 after (dormant, active, finished, failed). */
    private void activityEvent(ObjectData wf, int seq, String before, String after) throws DfException
    {
        ObjectData e = event("dm_changestateactivity", wf, seq, null);
        e.set("string_3", before);
        e.set("string_4", after);
        db.store(e);
    }

    /** dm_addpackage / dm_removepackage: one a component (id_5; the null id when it has none), string_5 the name. */
    private void packageEvents(String name, ObjectData wf, ObjectData pkg, String wiId) throws DfException
    {
        List<Object> components = new ArrayList<>(pkg.values("r_component_id"));
        if (components.isEmpty())
            components.add(null);
        for (Object component : components) {
            ObjectData e = event(name, wf, num(pkg, "r_act_seqno"), wiId);
            e.set("id_5", component);
            e.set("string_5", str(pkg, "r_package_name"));
            db.store(e);
        }
    }

    /** dm_addnote / dm_removenote of the package's note at index: id_5 the note, string_5 T when it is persistent. */
    private void noteEvent(String name, ObjectData pkg, int index) throws DfException
    {
        ObjectData e = event(name, load(str(pkg, "r_workflow_id")), num(pkg, "r_act_seqno"), null);
        e.set("id_5", str(pkg, "r_note_id", index));
        e.set("string_5", (num(pkg, "r_note_flag", index) & 1) != 0 ? "T" : "F");
        db.store(e);
    }

    // Routers

    /** At the first save of an active router: queues its tasks without dependencies. */
    public void startRouter(ObjectData router) throws DfException
    {
        synchronized (db) {
            if (!"active".equals(router.get("r_router_state")))
                return;
            for (int i = 0; i < router.values("task_number").size(); i++)
                if (str(router, "dependency_list", i).trim().isEmpty() && str(router, "r_task_state", i).isEmpty())
                    activateTask(router, i, user, "");
        }
    }

    public void routerAcquire(String routerId, int taskNumber) throws DfException
    {
        synchronized (db) {
            ObjectData router = load(routerId);
            int i = task(router, taskNumber);
            if (!"dormant".equals(str(router, "r_task_state", i)))
                throw new DfException("DM_ROUTER_E_ACTION_NOT_ALLOWED: task {0} of router {1} is not dormant",
                                      new Object[] {taskNumber, routerId});
            ObjectData qi = routerQueueItem(router, taskNumber);
            String performer = qi == null ? str(router, "task_performer", i) : str(qi, "name");
            if (!performer.equals(user) && !isMember(user, performer))
                throw new DfException("DM_ROUTER_E_NO_ACCESS: user {0} cannot acquire task {1} of router {2}",
                                      new Object[] {user, taskNumber, routerId});
            router.setAt("r_task_state", i, "acquired");
            db.store(router);
            if (qi != null) {
                qi.set("name", user);
                qi.set("task_state", "acquired");
                qi.set("actual_start_date", new Date());
                db.store(qi);
            }
        }
    }

    /** Finishes an acquired task and queues the given next tasks whose dependencies are met. */
    public void routerForward(String routerId, int taskNumber, List<Integer> nextTasks, String message)
        throws DfException
    {
        synchronized (db) {
            ObjectData router = acquiredTask(routerId, taskNumber);
            router.setAt("r_task_state", task(router, taskNumber), "finished");
            for (int next : nextTasks) {
                int j = task(router, next);
                String state = str(router, "r_task_state", j);
                if (state.equals("dormant") || state.equals("acquired"))
                    continue;
                boolean ready = true;
                if ("and".equals(str(router, "dependency_type", j)))
                    for (String dep : str(router, "dependency_list", j).split(","))
                        if (!dep.trim().isEmpty())
                            ready &= "finished".equals(str(router, "r_task_state", task(router, dep.trim())));
                if (ready)
                    activateTask(router, j, user, message);
            }
            List<Object> states = router.values("r_task_state");
            if (!states.contains("dormant") && !states.contains("acquired"))
                router.set("r_router_state", "finished");
            db.store(router);
        }
    }

    /** Puts an acquired task back to waiting and queues the given previous tasks again. */
    public void routerReverse(String routerId, int taskNumber, List<Integer> previousTasks, String message)
        throws DfException
    {
        synchronized (db) {
            ObjectData router = acquiredTask(routerId, taskNumber);
            if (previousTasks.isEmpty())
                throw new DfException("DM_ROUTER_E_NO_TASKS: no task to reverse task {0} of router {1} to",
                                      new Object[] {taskNumber, routerId});
            router.setAt("r_task_state", task(router, taskNumber), "");
            for (int prev : previousTasks)
                activateTask(router, task(router, prev), user, message);
            db.store(router);
        }
    }

    /** Records the sign-off on the task's queue item (the stand-in checks no password). */
    public void routerSignoff(String routerId, int taskNumber, String userName, String password) throws DfException
    {
        synchronized (db) {
            ObjectData router = load(routerId);
            task(router, taskNumber);
            ObjectData qi = routerQueueItem(router, taskNumber);
            if (qi == null)
                throw new DfException("DM_ROUTER_E_NO_TASK: task {0} of router {1} is not queued",
                                      new Object[] {taskNumber, routerId});
            qi.set("sign_off_user", userName == null || userName.isEmpty() ? user : userName);
            qi.set("sign_off_date", new Date());
            db.store(qi);
        }
    }

    private ObjectData acquiredTask(String routerId, int taskNumber) throws DfException
    {
        ObjectData router = load(routerId);
        int i = task(router, taskNumber);
        if (!"acquired".equals(str(router, "r_task_state", i)))
            throw new DfException("DM_ROUTER_E_ACTION_NOT_ALLOWED: task {0} of router {1} is not acquired",
                                  new Object[] {taskNumber, routerId});
        ObjectData qi = routerQueueItem(router, taskNumber);
        if (qi != null) {
            qi.set("task_state", "finished");
            qi.set("delete_flag", true);
            qi.set("dequeued_by", user);
            qi.set("dequeued_date", new Date());
            db.store(qi);
        }
        return router;
    }

    /**
     * Queues task i: router_id the router, item_id its package, item_name and item_type those of the package
     * (of the router when it has none), dependency_type the task's (none when blank).
     */
    private void activateTask(ObjectData router, int i, String sentBy, String message) throws DfException
    {
        router.setAt("r_task_state", i, "dormant");
        ObjectData item = isNull(router, "package_id") ? null : db.object(str(router, "package_id"));
        if (item == null)
            item = router;
        ObjectData qi = db.newObject("dmi_queue_item");
        qi.set("name", str(router, "task_performer", i));
        qi.set("item_id", item.id);
        qi.set("item_name", item.type.attr("object_name") == null ? "" : item.get("object_name"));
        qi.set("item_type", item.type.name);
        qi.set("content_type", item.type.attr("a_content_type") == null ? "" : item.get("a_content_type"));
        qi.set("router_id", router.id);
        qi.set("task_name", str(router, "task_name", i));
        qi.set("task_number", str(router, "task_number", i));
        qi.set("task_type", str(router, "task_type", i));
        qi.set("task_state", "dormant");
        String dependency = str(router, "dependency_type", i);
        qi.set("dependency_type", dependency.isEmpty() ? "none" : dependency);
        qi.set("sent_by", sentBy);
        qi.set("date_sent", new Date());
        qi.set("message", message == null ? "" : message);
        qi.set("delete_flag", false);
        qi.set("stamp", qi.id);
        db.store(qi);
    }

    private ObjectData routerQueueItem(ObjectData router, int taskNumber)
    {
        for (ObjectData qi : db.objectsOf("dmi_queue_item"))
            if (router.id.equals(qi.get("router_id")) && Integer.toString(taskNumber).equals(qi.get("task_number"))
                && !(Boolean) qi.get("delete_flag"))
                return qi.copy();
        return null;
    }

    private static int task(ObjectData router, Object taskNumber) throws DfException
    {
        int i = router.values("task_number").indexOf(taskNumber.toString());
        if (i < 0)
            throw new DfException("DM_ROUTER_E_NO_TASK: router {0} has no task {1}",
                                  new Object[] {router.id, taskNumber});
        return i;
    }

    // Reading

    private ObjectData load(String id) throws DfException
    {
        ObjectData o = db.object(id);
        if (o == null)
            throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {id});
        return o.copy();
    }

    private ObjectData process(ObjectData wf) throws DfException
    {
        ObjectData process = db.object(str(wf, "process_id"));
        if (process == null || !process.type.isSubTypeOf("dm_process"))
            throw new DfException("DM_WORKFLOW_E_NO_PROCESS: workflow {0} has no process", new Object[] {wf.id});
        return process;
    }

    private ObjectData activity(ObjectData wf, int seq) throws DfException
    {
        return load(str(wf, "r_act_def_id", seq));
    }

    private static String actName(ObjectData wf, int seq)
    {
        return str(wf, "r_act_name", seq);
    }

    /** The index of an activity in the workflow's (or process's) r_act_name. */
    private static int seqno(ObjectData wfOrProcess, String actName) throws DfException
    {
        int i = wfOrProcess.values("r_act_name").indexOf(actName);
        if (i < 0)
            throw new DfException("DM_WORKFLOW_E_BAD_ACTIVITY: no activity {0}", new Object[] {actName});
        return i;
    }

    private static List<Integer> linksFrom(ObjectData process, String actName)
    {
        List<Integer> links = new ArrayList<>();
        List<Object> src = process.values("r_link_src_act");
        for (int k = 0; k < src.size(); k++)
            if (actName.equals(src.get(k)))
                links.add(k);
        return links;
    }

    private static String portType(ObjectData act, String port)
    {
        int i = act.values("r_port_name").indexOf(port);
        return i < 0 ? "" : str(act, "r_port_type", i);
    }

    /** The first port of the activity (of that type, when given) that carries a package of that name. */
    private static String portOf(ObjectData act, String pkgName, String portType)
    {
        for (int i = 0; i < act.values("r_port_name").size(); i++)
            if (pkgName.equals(str(act, "r_package_name", i))
                && (portType == null || portType.equalsIgnoreCase(str(act, "r_port_type", i))))
                return str(act, "r_port_name", i);
        return null;
    }

    private int priority(ObjectData wf, int seq)
    {
        ObjectData process = db.object(str(wf, "process_id"));
        return process == null ? 0 : num(process, "r_act_priority", seq);
    }

    private List<ObjectData> workitems(String wfId, int seq)
    {
        List<ObjectData> list = new ArrayList<>();
        for (ObjectData wi : db.objectsOf("dmi_workitem"))
            if (wfId.equals(wi.get("r_workflow_id")) && (seq < 0 || num(wi, "r_act_seqno") == seq))
                list.add(wi.copy());
        return list;
    }

    private boolean hasOpenWorkitems(String wfId, int seq)
    {
        for (ObjectData wi : workitems(wfId, seq))
            if (num(wi, "r_runtime_state") != FINISHED)
                return true;
        return false;
    }

    private List<ObjectData> packages(String wfId, int seq)
    {
        List<ObjectData> list = new ArrayList<>();
        for (ObjectData p : db.objectsOf("dmi_package"))
            if (wfId.equals(p.get("r_workflow_id")) && num(p, "r_act_seqno") == seq)
                list.add(p.copy());
        return list;
    }

    private ObjectData packageAt(String wfId, int seq, String name)
    {
        for (ObjectData p : packages(wfId, seq))
            if (name.equals(p.get("r_package_name")))
                return p;
        return null;
    }

    private ObjectData acquired(String wiId) throws DfException
    {
        ObjectData wi = load(wiId);
        if (num(wi, "r_runtime_state") != ACQUIRED)
            throw new DfException("DM_WORKFLOW_E_ACTION_NOT_ALLOWED: workitem {0} is not acquired",
                                  new Object[] {wiId});
        assertActor(wi, load(str(wi, "r_workflow_id")));
        return wi;
    }

    /** The performer (or a member of the performer group) or the supervisor acts on a workitem. */
    private void assertActor(ObjectData wi, ObjectData wf) throws DfException
    {
        String performer = str(wi, "r_performer_name"), supervisor = str(wf, "supervisor_name");
        if (!performer.equals(user) && !isMember(user, performer) && !supervisor.equals(user)
            && !isMember(user, supervisor))
            throw new DfException("DM_WORKFLOW_E_NO_ACCESS: user {0} is not the performer of workitem {1}",
                                  new Object[] {user, wi.id});
    }

    private static void assertRunning(ObjectData wf) throws DfException
    {
        if (num(wf, "r_runtime_state") != WF_RUNNING)
            throw new DfException("DM_WORKFLOW_E_NOT_RUNNING: workflow {0} is not running", new Object[] {wf.id});
    }

    private ObjectData group(String name)
    {
        for (ObjectData g : db.objectsOf("dm_group"))
            if (name.equals(g.get("group_name")))
                return g;
        return null;
    }

    private ObjectData userObject(String name)
    {
        for (ObjectData u : db.objectsOf("dm_user"))
            if (name.equals(u.get("user_name")))
                return u;
        return null;
    }

    private List<Object> members(String groupName)
    {
        ObjectData g = group(groupName);
        return g == null ? List.of() : g.values("i_all_users_names");
    }

    private boolean isMember(String userName, String groupName)
    {
        return members(groupName).contains(userName);
    }

    /** A name as the project passes it, perhaps in single quotes. */
    private static String unquote(String name)
    {
        String n = name == null ? "" : name.trim();
        boolean quoted = n.length() >= 2 && n.startsWith("'") && n.endsWith("'");
        return quoted ? n.substring(1, n.length() - 1).replace("''", "'") : n;
    }

    private static String str(ObjectData o, String attr)
    {
        Object v = o.get(attr);
        return v == null ? "" : v.toString();
    }

    private static String str(ObjectData o, String attr, int i)
    {
        List<Object> v = o.values(attr);
        return i < 0 || i >= v.size() || v.get(i) == null ? "" : v.get(i).toString();
    }

    private static int num(ObjectData o, String attr)
    {
        return ((Number) ObjectData.convert(o.get(attr), TypeDef.INTEGER)).intValue();
    }

    private static int num(ObjectData o, String attr, int i)
    {
        List<Object> v = o.values(attr);
        return i < 0 || i >= v.size() ? 0 : ((Number) ObjectData.convert(v.get(i), TypeDef.INTEGER)).intValue();
    }

    private static boolean isNull(ObjectData o, String attr)
    {
        return o.type.attr(attr) == null || Docbase.NULL_ID.equals(o.get(attr));
    }
}
