/*
 * Stand-in for the platform's repository server: one docbase held in memory, with its
 * type registry, its aspects' attributes and its objects. A docbase named X is read at first
 * connection from X.dql in the folder named by the system property seldevia.docbase.dir (one DQL
 * statement a line) and written back there when the program exits; content is kept in
 * files beside it (X.content/), named by SETFILE.
 * The dmr_content objects are a view of the objects' contents: one row a content id, its parent_id and
 * page the stored objects holding it (ids given when an object is first stored with the content).
 * The type name dm_queue reads as dmi_queue_item (the queue view).
 * The dmc_aspect_type objects are a view of the aspects with attributes: one row an aspect, its i_attr_def naming
 * the type of its attributes (dmi_<aspect>, a dm_type row among those of the types, with the names unqualified).
 */
package com.seldevia.fc.client.impl.docbase;

import com.seldevia.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Docbase
{
    public static final String SEED_DIR_PROPERTY = "seldevia.docbase.dir";
    public static final String NULL_ID = "0000000000000000";
    /** The ACL of a sysobject stored without one, owned by the docbase owner: dm_world Read, dm_owner Delete. */
    public static final String DEFAULT_ACL = "dm_default_acl";
    public static final String DOCBASE_OWNER = "dmadmin";

    /** name, tag, super type, attributes ("name:type" with a trailing * for repeating). */
    private static final String[][] BUILT_IN_TYPES = {
        // attr_length: a string's declared length (255 when none is declared), else 0; no restrictions.
        {"dm_type", "03", null, "name super_name attr_count:int start_pos:int attr_name* attr_type:int*"
            + " attr_repeating:boolean* attr_length:int* attr_restriction:int*"},
        // An aspect: the target types it may be attached to (none: any). A view (see objectsOf).
        {"dmc_aspect_type", "6a", null, "object_name i_attr_def target_object_type*"},
        {"dm_sysobject", "08", null, "object_name title subject owner_name r_creator_name r_modifier a_content_type"
            + " acl_name acl_domain r_lock_owner r_creation_date:time r_modify_date:time i_folder_id:id*"
            + " r_version_label* i_chronicle_id:id keywords* authors* r_aspect_name* r_content_size:int"
            + " i_is_deleted:boolean a_is_hidden:boolean r_page_cnt:int a_full_text:boolean i_latest_flag:boolean"
            + " i_has_folder:boolean i_is_replica:boolean a_controlling_app group_name r_is_virtual_doc:boolean"
            + " a_storage_type r_frozen_flag:boolean a_application_type"},
        {"dm_document", "09", "dm_sysobject", ""},
        {"dm_folder", "0b", "dm_sysobject", "r_folder_path*"},
        {"dm_cabinet", "0c", "dm_folder", "is_private:boolean"},
        {"dm_user", "11", null, "user_name user_os_name user_login_name user_address user_group_name"
            + " default_folder description user_state:int user_privileges:int user_xprivileges:int"
            + " client_capability:int workflow_disabled:boolean r_is_group:boolean"},
        {"dm_group", "12", null, "group_name group_class description owner_name group_address users_names*"
            + " groups_names* i_all_users_names*"},
        {"dm_relation", "37", null, "relation_name parent_id:id child_id:id child_label description"
            + " permanent_link:boolean effective_date:time expiration_date:time order_no:int"},
        {"dm_relation_type", "02", null, "relation_name security_type parent_type child_type description"
            + " parent_to_child_label child_to_parent_label direction_kind:int integrity_kind:int copy_behavior:int"
            + " permanent_link:boolean"},
        // An ACL: one row an accessor: its basic level (1 None .. 7 Delete), its extended permits (bits, see DfPermit).
        {"dm_acl", "45", null, "object_name owner_name description acl_class:int r_accessor_name*"
            + " r_accessor_permit:int* r_accessor_xpermit:int* r_is_group:boolean*"},
        {"dm_format", "27", null, "name description dos_extension mime_type"},
        // The data dictionary: one row an attribute of a type in a locale (nls_key), for a policy state or none.
        {"dmi_dd_attr_info", null, null, "type_name attr_name nls_key business_policy_id:id state_name label_text"
            + " is_hidden:boolean read_only:boolean is_required:boolean not_null:boolean format_pattern"},
        {"dm_docbase_config", "3c", null, "object_name r_docbase_id:int offline_sync_level:int"
            + " richmedia_enabled:boolean"},
        // An event: id_1..id_5 and string_1..string_5 mean what the event says (see WorkflowEngine). time_stamp is
        // the sixth column of SELECT * (r_object_id, r_object_type, i_vstamp first): the reports order by 6.
        {"dm_audittrail", "5f", null, "event_name audited_obj_id:id time_stamp:time time_stamp_utc:time user_name"
            + " user_id:id event_source event_description r_gen_source:int string_1 string_2 string_3 string_4"
            + " string_5 id_1:id id_2:id id_3:id id_4:id id_5:id chronicle_id:id object_name object_type"
            + " version_label attribute_list attribute_list_id:id policy_id:id current_state workflow_id:id"
            + " session_id:id application_code controlling_app audit_signature audit_version:int host_name"
            + " i_audited_obj_class:int registry_id:id"},
        // rendition: 0 a page of the primary content, 1 a rendition; set_file: the file it was read from (see
        // ObjectData.Content). A view: see objectsOf.
        {"dmr_content", "06", null, "parent_id:id* full_format page:int* content_size:int page_modifier"
            + " rendition:int set_file"},
        {"dmr_containment", "05", null, "parent_id:id component_id:id order_no:int"},
        // Workflow. A process names its activities (r_act_type 0 step, 1 start, 2 end, 3 exception) and the
        // links between their ports; an activity's ports and the packages they carry are parallel rows.
        {"dm_process", "4b", "dm_sysobject", "r_act_name* r_act_def_id:id* r_act_type:int* r_act_priority:int*"
            + " r_link_name* r_link_src_act* r_link_src_port* r_link_dest_act* r_link_dest_port*"
            + " act_choose_by* act_choose_for* perf_alias_set_id:id a_special_app"},
        {"dm_activity", "4c", "dm_sysobject", "performer_type:int performer_name* performer_flag:int resolve_type:int"
            + " transition_type:int sign_off_required:boolean repeatable_invoke:boolean exec_method_id:id exec_type:int"
            + " exec_subtype task_subject a_status trigger_event r_port_name* r_port_type* r_package_name*"
            + " r_package_type* r_package_label* r_package_oprtn* r_package_flag:int*"},
        // dm_portinfo is a view: one row a port row of each activity, under the activity's id (see objectsOf).
        {"dm_portinfo", null, null, "r_port_name r_port_type r_package_name r_package_type r_package_label"
            + " r_package_oprtn r_package_flag:int"},
        // The runtime rows of a workflow (r_act_*, r_total_witem, ...) hold one row an activity of its process,
        // r_act_seqno being the activity's index there; r_runtime_state 0 dormant, 1 running, 2 finished.
        {"dm_workflow", "4d", null, "object_name process_id:id supervisor_name r_runtime_state:int r_creator_name"
            + " r_start_date:time r_alias_set_id:id i_initiate_act instructions* r_perf_act_name* r_performers* process_data"
            + " r_act_seqno:int* r_act_name* r_act_def_id:id* r_act_state:int* r_total_witem:int*"
            + " r_complete_witem:int* r_last_performer* r_pre_timer:time* r_post_timer:time*"},
        // r_runtime_state 0 dormant, 1 acquired, 2 finished, 3 paused (a failed automatic task).
        {"dmi_workitem", "4a", null, "r_workflow_id:id r_act_seqno:int r_act_def_id:id r_performer_name"
            + " r_runtime_state:int r_queue_item_id:id r_creation_date:time r_due_date:time r_priority:int"
            + " r_sign_off_req:boolean r_auto_method_id:id r_exec_result_id:id return_value:int r_ext_performer*"
            + " r_output_port* r_user_time:int r_user_cost:double"},
        {"dmi_package", "49", null, "r_workflow_id:id r_act_seqno:int r_package_name r_package_type r_port_name"
            + " r_package_label i_package_oprtn i_package_order:int r_component_id:id* r_component_chron_id:id*"
            + " r_note_id:id* r_note_writer* r_note_flag:int* r_skill_level:int"},
        {"dmi_wf_attachment", "4e", null, "r_workflow_id:id r_component_id:id r_component_type r_component_name"
            + " r_creator_name r_creation_date:time"},
        {"dm_note", "0e", "dm_sysobject", ""},
        {"dmi_queue_item", "1b", null, "name item_id:id item_name item_type router_id:id task_name task_subject"
            + " task_number task_state task_type dependency_type event sent_by date_sent:time due_date:time"
            + " actual_start_date:time dequeued_date:time dequeued_by priority:int content_type message"
            + " delete_flag:boolean a_operations stamp:id source_docbase source_event sign_off_user"
            + " sign_off_date:time"},
        // A router: its tasks are parallel rows; r_router_state and r_task_state are words (dormant, active,
        // acquired, halted, finished), next_tasks_type none/all/decision, dependency_type and/or/none.
        {"dm_router", "18", "dm_sysobject", "r_router_state package_id:id package_label task_number* task_name*"
            + " task_type* task_performer* r_task_state* next_tasks_type* next_tasks_list* dependency_list*"
            + " dependency_type* sign_off_required:boolean* instruction_page:int*"},
        {"dm_alias_set", "66", null, "object_name owner_name object_description alias_name* alias_value*"
            + " alias_category:int* alias_usr_category:int* alias_description*"},
        // A form template (the workflow code reads it on any docbase), with the attributes 001 IDctmForm names.
        {"dm_xfm_form", null, "dm_document", "description definition_state:int is_schema_validated:boolean"
            + " relationship_to_base:int display_mode:int template_type ready_for_translation:boolean"},
        // Message archive: a message, the addresses, the routes of a message to an address and its attachments.
        {"dm_message_archive", null, "dm_document", "message_id message_id_timestamp conversation_id"
            + " is_encrypted:boolean retention_start_date:time message_size:int receive_date:time sent_date:time"
            + " message_subject message_class message_doctype message_importance message_sensitivity"
            + " attachment_count:int tracking_id log_entry datamodel_version parent_message_id is_archive_message"
            + " message_link_count:int user_tag* user_value*"},
        {"dm_message_address", null, null, "address friendly_name mail_user primary_domain sub_domain"
            + " address_type:int"},
        {"dm_message_route", null, null, "message_object_id:id address_id:id route_type:int message_source"},
        {"dm_message_attachment", null, null, "message_object_id:id attachment_position:int attachment_name"
            + " attachment_format"},
    };

    private static final List<String> BASE_ATTRS = List.of("r_object_id", "r_object_type", "i_vstamp");
    /** Names the server reads as another type's: dm_queue is the view of the queue items. */
    private static final Map<String, String> VIEWS = Map.of("dm_queue", "dmi_queue_item");
    private static final Map<String, Docbase> DOCBASES = new HashMap<>();

    public final String name;
    public final int docbaseId;
    private Map<String, TypeDef> types = new LinkedHashMap<>();
    /** The aspects with attributes, by name: each a type holding the aspect's attributes (see TypeDef). */
    private Map<String, TypeDef> aspects = new LinkedHashMap<>();
    private Map<String, ObjectData> objects = new LinkedHashMap<>();
    private final Set<String> builtInTypes = new LinkedHashSet<>();
    private long serial;
    private final Set<String> removed = new HashSet<>();

    private Docbase(String name) throws DfException
    {
        this.name = name;
        // Unlike a repository server, whose docbase id is fixed when the repository is set up,
        // this stub derives it from the lowercased name, giving 1 to 0xffffff.
        this.docbaseId = (name.toLowerCase().hashCode() & 0x7fffffff) % 0xffffff + 1;
        for (String[] t : BUILT_IN_TYPES) {
            List<String[]> attrs = new ArrayList<>();
            for (String a : t[3].split(" ")) {
                if (a.isEmpty())
                    continue;
                boolean repeating = a.endsWith("*");
                String[] nt = (repeating ? a.substring(0, a.length() - 1) : a).split(":");
                attrs.add(new String[] {nt[0], nt.length > 1 ? nt[1] : "string", repeating ? "R" : "", "255"});
            }
            defineType(t[0], t[2], t[1], attrs);
            builtInTypes.add(t[0]);
        }
        ObjectData config = new ObjectData("3c" + hex(docbaseId, 6) + "00000000", type("dm_docbase_config"));
        config.set("object_name", name);
        config.set("r_docbase_id", docbaseId);
        objects.put(config.id, config);
    }

    /** The docbase of that name, read from its seed file at first connection. */
    public static synchronized Docbase get(String name) throws DfException
    {
        Docbase db = DOCBASES.get(name.toLowerCase());
        if (db == null) {
            db = new Docbase(name);
            DOCBASES.put(name.toLowerCase(), db);
            String dir = System.getProperty(SEED_DIR_PROPERTY);
            if (dir != null)
                db.seed(new File(dir, name + ".dql"));
        }
        return db;
    }

    /** The loaded docbase with that docbase id, or null. */
    public static synchronized Docbase byId(long docbaseId)
    {
        for (Docbase db : DOCBASES.values())
            if (db.docbaseId == docbaseId)
                return db;
        return null;
    }

    private void seed(File file) throws DfException
    {
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("--"))
                        Dql.execute(this, DOCBASE_OWNER, line);
                }
            } catch (IOException e) {
                throw new DfException(e);
            }
        }
        // The hook runs in the top thread group: a host may end the group that loaded the docbase.
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while (group.getParent() != null)
            group = group.getParent();
        Runtime.getRuntime().addShutdownHook(new Thread(group, () -> writeSeed(file)));
    }

    /** Writes the types and objects of this docbase as DQL statements, one a line. */
    public synchronized void writeSeed(File file)
    {
        File[] oldContent = new File(file.getParentFile(), name + ".content").listFiles();
        for (int i = 0; oldContent != null && i < oldContent.length; i++)
            oldContent[i].delete();
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            for (TypeDef t : types.values()) {
                if (builtInTypes.contains(t.name))
                    continue;
                StringBuilder sb = new StringBuilder("CREATE TYPE ").append(t.name).append(" (");
                List<TypeDef.AttrDef> own = t.ownAttrs();
                own.removeIf(a -> BASE_ATTRS.contains(a.name));
                for (int i = 0; i < own.size(); i++)
                    sb.append(i > 0 ? ", " : "").append(own.get(i).name).append(' ')
                      .append(TypeDef.dqlName(own.get(i))).append(own.get(i).repeating ? " REPEATING" : "");
                out.println(sb.append(')').append(t.superType == null ? "" : " WITH SUPERTYPE " + t.superType.name));
            }
            for (TypeDef a : aspects.values()) {
                StringBuilder sb = new StringBuilder("ALTER ASPECT ").append(a.name).append(" ADD ");
                List<TypeDef.AttrDef> own = a.ownAttrs();
                for (int i = 0; i < own.size(); i++)
                    sb.append(i > 0 ? ", " : "").append(own.get(i).name.substring(a.name.length() + 1)).append(' ')
                      .append(TypeDef.dqlName(own.get(i))).append(own.get(i).repeating ? " REPEATING" : "");
                out.println(sb);
            }
            for (ObjectData o : objects.values()) {
                if (o.type.name.equals("dm_type"))
                    continue;
                StringBuilder sb = new StringBuilder("CREATE ").append(o.type.name).append(" OBJECT SET r_object_id = '")
                    .append(o.id).append('\'');
                List<TypeDef.AttrDef> attrs = o.type.allAttrs();
                if (o.type.attr("r_aspect_name") != null)
                    for (Object aspect : o.values("r_aspect_name"))
                        if (aspects.containsKey(aspect.toString().toLowerCase()))
                            attrs.addAll(aspects.get(aspect.toString().toLowerCase()).ownAttrs());
                for (TypeDef.AttrDef a : attrs)
                    if (!BASE_ATTRS.contains(a.name))
                        for (Object v : o.values(a.name))
                        sb.append(a.repeating ? ", APPEND " : ", SET ").append(a.name).append(" = ").append(literal(v));
                // content goes to files beside the seed: <docbase>.content/<content id>.<format>
                for (ObjectData.Content c : o.contents) {
                    String path = name + ".content/" + c.id() + "." + c.format();
                    File content = new File(file.getParentFile(), path);
                    content.getParentFile().mkdirs();
                    Files.write(content.toPath(), c.bytes());
                    sb.append(", SETFILE ").append(literal(path))
                      .append(" WITH CONTENT_FORMAT = ").append(literal(c.format()));
                    if (c.page() != 0)
                        sb.append(", PAGE_NO = ").append(c.page());
                    if (!c.pageModifier().isEmpty())
                        sb.append(", PAGE_MODIFIER = ").append(literal(c.pageModifier()));
                    if (c.rendition())
                        sb.append(", RENDITION = 1");
                    if (!c.setFile().isEmpty())
                        sb.append(", SET_FILE = ").append(literal(c.setFile()));
                    sb.append(", CONTENT_ID = ").append(literal(c.id()));
                }
                out.println(sb);
            }
        } catch (IOException e) {
            System.err.println("Could not write docbase " + name + ": " + e);
        }
    }

    private static String literal(Object v)
    {
        if (v == null)
            return "NULLDATE";
        if (v instanceof Boolean || v instanceof Number)
            return v.toString();
        if (v instanceof Date)
            return "DATE('" + Times.format((Date) v) + "')";
        return "'" + v.toString().replace("'", "''") + "'";
    }

    // Types

    public synchronized TypeDef type(String typeName)
    {
        return typeName == null ? null : types.get(VIEWS.getOrDefault(typeName.toLowerCase(), typeName.toLowerCase()));
    }

    /** Creates a type; attrs are {name, DQL data type, "R" when repeating, length}. */
    public synchronized TypeDef defineType(String typeName, String superName, String tag, List<String[]> attrs)
        throws DfException
    {
        if (type(typeName) != null)
            throw new DfException("DM_TYPE_MGR_E_TYPE_ALREADY_EXISTS: type {0} already exists", new Object[] {typeName});
        TypeDef sup = null;
        if (superName != null && (sup = type(superName)) == null)
            throw new DfException("DM_TYPE_MGR_E_BAD_SUPERTYPE: unknown super type {0}", new Object[] {superName});
        TypeDef t = new TypeDef(typeName, sup, tag);
        t.docbase = this;
        if (sup == null) {
            t.addAttr("r_object_id", TypeDef.ID, false);
            t.addAttr("r_object_type", TypeDef.STRING, false);
            t.addAttr("i_vstamp", TypeDef.INTEGER, false);
        }
        for (String[] a : attrs)
            t.addAttr(a[0], TypeDef.dataType(a[1]), a.length > 2 && "R".equalsIgnoreCase(a[2]), Integer.parseInt(a[3]));
        types.put(t.name, t);
        ObjectData typeObject = newObject("dm_type");
        typeObject.set("name", t.name);
        typeObject.set("super_name", sup == null ? "" : sup.name);
        describe(typeObject, t.allAttrs(), t.allAttrs().size() - t.ownAttrs().size(), 0);
        objects.put(typeObject.id, typeObject);
        return t;
    }

    /** Fills the attributes of a dm_type row: the first start_pos are the super types'; names cut by cut chars. */
    private static void describe(ObjectData typeObject, List<TypeDef.AttrDef> attrs, int startPos, int cut)
    {
        typeObject.set("attr_count", attrs.size());
        typeObject.set("start_pos", startPos);
        for (TypeDef.AttrDef a : attrs) {
            typeObject.append("attr_name", a.name.substring(cut));
            typeObject.append("attr_type", a.dataType);
            typeObject.append("attr_repeating", a.repeating);
            typeObject.append("attr_length", a.length);
            typeObject.append("attr_restriction", 0);
        }
    }

    /** The aspect's attributes (as a type's), null when it has none. */
    public synchronized TypeDef aspect(String aspectName)
    {
        return aspects.get(aspectName.toLowerCase());
    }

    /**
     * Adds attributes to an aspect (made at its first attributes); attrs are {name, DQL data type, "R" when
     * repeating, length}.
     */
    public synchronized void alterAspect(String aspectName, List<String[]> attrs) throws DfException
    {
        TypeDef old = aspect(aspectName);
        TypeDef aspect = new TypeDef(aspectName, null, null);
        for (TypeDef.AttrDef a : old == null ? List.<TypeDef.AttrDef>of() : old.ownAttrs())
            aspect.addAttr(a.name, a.dataType, a.repeating, a.length);
        for (String[] a : attrs) {
            String qualified = aspect.name + "." + a[0].toLowerCase();
            if (aspect.attr(qualified) != null)
                throw new DfException("DM_ASPECT_E_ATTR_EXISTS: aspect {0} already has attribute {1}",
                                      new Object[] {aspectName, a[0]});
            aspect.addAttr(qualified, TypeDef.dataType(a[1]), a.length > 2 && "R".equalsIgnoreCase(a[2]), Integer.parseInt(a[3]));
        }
        aspects.put(aspect.name, aspect);
    }

    // Objects

    /** A new object of the type with its id assigned; it is stored by {@link #store}. */
    public synchronized ObjectData newObject(String typeName) throws DfException
    {
        TypeDef t = type(typeName);
        if (t == null)
            throw new DfException("DM_API_E_NO_TYPE: type {0} does not exist", new Object[] {typeName});
        return new ObjectData(t.tag + hex(docbaseId, 6) + hex(++serial, 8), t);
    }

    /** The stored object of that id (a dmr_content object too), or null. */
    public synchronized ObjectData object(String id)
    {
        ObjectData o = id == null ? null : objects.get(id.toLowerCase());
        if (o == null && id != null && id.toLowerCase().startsWith(type("dmr_content").tag))
            for (ObjectData c : contentRows())
                if (c.id.equals(id.toLowerCase()))
                    return c;
        return o;
    }

    /** The stored objects of a type and of its sub types (the rows of the views dm_portinfo and dmr_content). */
    public synchronized List<ObjectData> objectsOf(String typeName)
    {
        if ("dm_portinfo".equalsIgnoreCase(typeName))
            return portInfo();
        if ("dmr_content".equalsIgnoreCase(typeName))
            return contentRows();
        if ("dmc_aspect_type".equalsIgnoreCase(typeName))
            return aspectRows(false);
        List<ObjectData> list = new ArrayList<>();
        for (ObjectData o : objects.values())
            if (o.type.isSubTypeOf(typeName))
                list.add(o);
        if ("dm_type".equalsIgnoreCase(typeName))
            list.addAll(aspectRows(true));
        return list;
    }

    /** One row an aspect with attributes: its dmc_aspect_type row, or the dm_type row of its attributes' type. */
    private List<ObjectData> aspectRows(boolean typeRows)
    {
        List<ObjectData> rows = new ArrayList<>();
        int i = 0;
        for (TypeDef a : aspects.values()) {
            TypeDef view = type(typeRows ? "dm_type" : "dmc_aspect_type");
            // ids apart from the stored objects': the aspect's place with the top bit set
            ObjectData row = new ObjectData(view.tag + hex(docbaseId, 6) + hex(0x80000000L + ++i, 8), view);
            if (typeRows) {
                row.set("name", "dmi_" + a.name);
                describe(row, a.ownAttrs(), 0, a.name.length() + 1);
            } else {
                row.set("object_name", a.name);
                row.set("i_attr_def", "dmi_" + a.name);
            }
            rows.add(row);
        }
        return rows;
    }

    /** One row a port row of each activity: its id and the values of the port and package at that index. */
    private List<ObjectData> portInfo()
    {
        TypeDef view = type("dm_portinfo");
        List<ObjectData> rows = new ArrayList<>();
        for (ObjectData a : objects.values()) {
            if (!a.type.isSubTypeOf("dm_activity"))
                continue;
            for (int i = 0; i < a.values("r_port_name").size(); i++) {
                ObjectData row = new ObjectData(a.id, view);
                for (TypeDef.AttrDef d : view.ownAttrs()) {
                    List<Object> v = BASE_ATTRS.contains(d.name) ? List.of() : a.values(d.name);
                    if (i < v.size())
                        row.set(d.name, v.get(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * One row a content id of the stored objects: its format, page modifier, rendition flag, set_file and size,
     * with the objects holding it as parent_id and the page of each as page.
     */
    private List<ObjectData> contentRows()
    {
        TypeDef view = type("dmr_content");
        Map<String, ObjectData> rows = new LinkedHashMap<>();
        for (ObjectData o : objects.values())
            for (ObjectData.Content c : o.contents) {
                ObjectData row = rows.get(c.id());
                if (row == null) {
                    row = new ObjectData(c.id(), view);
                    row.set("full_format", c.format());
                    row.set("page_modifier", c.pageModifier());
                    row.set("rendition", c.rendition() ? 1 : 0);
                    row.set("set_file", c.setFile());
                    row.set("content_size", c.bytes().length);
                    rows.put(c.id(), row);
                }
                row.append("parent_id", o.id);
                row.append("page", c.page());
            }
        return new ArrayList<>(rows.values());
    }

    /**
     * Stores the object's state (a copy), counting its version stamp up, working out folder paths and giving
     * its new contents their ids.
     */
    public synchronized void store(ObjectData data)
    {
        ObjectData old = objects.get(data.id);
        for (int i = 0; i < data.contents.size(); i++) {
            ObjectData.Content c = data.contents.get(i);
            if (c.id() == null)
                data.contents.set(i, c.withId(type("dmr_content").tag + hex(docbaseId, 6) + hex(++serial, 8)));
            else
                serial = Math.max(serial, Long.parseLong(c.id().substring(8), 16));
        }
        data.set("i_vstamp", old == null ? 0 : ((Number) old.get("i_vstamp")).intValue() + 1);
        if (data.type.isSubTypeOf("dm_sysobject") && NULL_ID.equals(data.get("i_chronicle_id")))
            data.set("i_chronicle_id", data.id);
        // A new sysobject is the one version of its chronicle, the one in its folders; it gets an ACL when it has none.
        if (data.type.isSubTypeOf("dm_sysobject") && old == null) {
            data.set("i_latest_flag", true);
            data.set("i_has_folder", true);
        }
        if (data.type.isSubTypeOf("dm_sysobject") && ((String) data.get("acl_name")).isEmpty()) {
            ObjectData acl = defaultAcl();
            data.set("acl_name", acl.get("object_name"));
            data.set("acl_domain", acl.get("owner_name"));
        }
        if (data.type.isSubTypeOf("dm_folder")) {
            List<Object> paths = data.values("r_folder_path");
            paths.clear();
            String objectName = (String) data.get("object_name");
            if (data.type.isSubTypeOf("dm_cabinet"))
                paths.add("/" + objectName);
            for (Object parent : data.values("i_folder_id")) {
                ObjectData p = objects.get(parent);
                if (p != null)
                    for (Object path : p.values("r_folder_path"))
                        paths.add(path + "/" + objectName);
            }
        }
        // The server keeps an empty string as one blank: the inbox finds notifications and queued items by
        // dependency_type = ' ' and task_number = ' '.
        if (data.type.isSubTypeOf("dmi_queue_item"))
            for (String attr : List.of("dependency_type", "task_number"))
                if (((String) data.get(attr)).isEmpty())
                    data.set(attr, " ");
        if (data.type.isSubTypeOf("dm_group")) {
            Set<Object> all = new LinkedHashSet<>(data.values("users_names"));
            for (Object g : data.values("groups_names"))
                for (ObjectData group : objectsOf("dm_group"))
                    if (g.equals(group.get("group_name")))
                        all.addAll(group.values("i_all_users_names"));
            data.values("i_all_users_names").clear();
            data.values("i_all_users_names").addAll(all);
        }
        objects.put(data.id, data.copy());
        long s = Long.parseLong(data.id.substring(8), 16);
        if (s > serial)
            serial = s;
    }

    /** Fails as the server's unique index (dm_message_archive, message_id) does when a save would break it. */
    public synchronized void checkUniqueIndex(ObjectData data) throws DfException
    {
        if (data.type.isSubTypeOf("dm_message_archive"))
            for (ObjectData o : objectsOf("dm_message_archive"))
                if (!o.id.equals(data.id) && o.get("message_id").equals(data.get("message_id")))
                    throw new DfException("DM_OBJ_MGR_E_SAVE_FAIL: unique constraint (dm_message_archive.message_id) violated"
                                          + " by {0}", new Object[] {data.get("message_id")});
    }

    /** The default ACL, made at first need. */
    private ObjectData defaultAcl()
    {
        for (ObjectData o : objectsOf("dm_acl"))
            if (DEFAULT_ACL.equals(o.get("object_name")) && DOCBASE_OWNER.equals(o.get("owner_name")))
                return o;
        ObjectData acl = new ObjectData(type("dm_acl").tag + hex(docbaseId, 6) + hex(++serial, 8), type("dm_acl"));
        acl.set("object_name", DEFAULT_ACL);
        acl.set("owner_name", DOCBASE_OWNER);
        for (Object[] entry : new Object[][] {{"dm_world", 3}, {"dm_owner", 7}}) {
            acl.append("r_accessor_name", entry[0]);
            acl.append("r_accessor_permit", entry[1]);
            acl.append("r_accessor_xpermit", 0);
            acl.append("r_is_group", false);
        }
        store(acl);
        return acl;
    }

    /** Removes an object, the relations that point at it and its virtual-document parts (dmr_containment). */
    public synchronized void remove(String id)
    {
        objects.remove(id);
        removed.add(id);
        objects.values().removeIf(o -> o.type.isSubTypeOf("dm_relation")
            && (id.equals(o.get("parent_id")) || id.equals(o.get("child_id")))
            || o.type.isSubTypeOf("dmr_containment") && id.equals(o.get("parent_id")));
    }

    /** Whether the object of that id was stored once and then removed. */
    public synchronized boolean wasRemoved(String id)
    {
        return removed.contains(id.toLowerCase());
    }

    /** The folder or cabinet at a path, or the object of that name in the folder at the path's parent (of a
     *  chronicle, the version in the folder: i_has_folder). */
    public synchronized ObjectData objectByPath(String path)
    {
        for (ObjectData o : objectsOf("dm_folder"))
            if (o.values("r_folder_path").contains(path))
                return o;
        int slash = path.lastIndexOf('/');
        ObjectData folder = slash > 0 ? objectByPath(path.substring(0, slash)) : null;
        if (folder != null)
            for (ObjectData o : objectsOf("dm_sysobject"))
                if (o.values("i_folder_id").contains(folder.id) && path.substring(slash + 1).equals(o.get("object_name"))
                    && Boolean.TRUE.equals(o.get("i_has_folder")))
                    return o;
        return null;
    }

    /** The dm_user of that name, created when the docbase has none (a login names the session user). */
    public synchronized ObjectData user(String userName) throws DfException
    {
        for (ObjectData o : objectsOf("dm_user"))
            if (userName.equals(o.get("user_name")))
                return o;
        // Unlike the server, which knows only the users stored in it, this stub makes and stores a
        // dm_user for any name it has not seen.
        ObjectData user = newObject("dm_user");
        user.set("user_name", userName);
        user.set("user_os_name", userName);
        user.set("user_login_name", userName);
        store(user);
        return object(user.id);
    }

    /** The time of a new event: now, in whole seconds as the server keeps it (a query ordered by time keeps
     *  the events of one second in the order they were stored). */
    public synchronized Date eventTime()
    {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    // Transactions

    /** The state to go back to when a transaction is aborted. */
    public synchronized Object snapshot()
    {
        Map<String, ObjectData> copy = new LinkedHashMap<>();
        objects.forEach((k, v) -> copy.put(k, v.copy()));
        return new Object[] {new LinkedHashMap<>(types), copy, serial, new LinkedHashMap<>(aspects)};
    }

    @SuppressWarnings("unchecked")
    public synchronized void restore(Object snapshot)
    {
        Object[] s = (Object[]) snapshot;
        types = new LinkedHashMap<>((Map<String, TypeDef>) s[0]);
        objects = new LinkedHashMap<>();
        ((Map<String, ObjectData>) s[1]).forEach((k, v) -> objects.put(k, v.copy()));
        serial = (Long) s[2];
        aspects = new LinkedHashMap<>((Map<String, TypeDef>) s[3]);
    }

    public static String hex(long value, int digits)
    {
        String h = Long.toHexString(value);
        return "0".repeat(Math.max(0, digits - h.length())) + h;
    }
}
