/*
 * The example start: it does the host's part and no more. It loads a docbase from its seed
 * file (<seed folder>/<docbase>.dql), opens a session manager for a user, asks the host for a
 * service by its interface name and calls it, printing what comes back.
 *
 *   HostExample <seed folder> <docbase> <user> <service interface> [forward|reject|text|create|file|name]
 *
 * For the inbox, forward or reject acquires the user's first workflow task and completes it to
 * its next or previous activities. For the workflow reports it prints the running workflows and
 * those in the audit trail, with their tasks. For the comment service it prints the topics of
 * Plan.doc and their comments; a comment text is first added to its topic "review". For the rich-text
 * service it prints the bodies of Budget.xls; a text is first set as its body "summary". For the
 * attachments module it prints the attachments folder of Minutes.doc; create first creates it. For
 * the message archive it imports a message file (the sample, or the file given), finds it, exports it
 * and deletes it. The preset service and the resource agents registry keep their package in the
 * global registry of the preferences, here the docbase and user given: the preset service prints the
 * package definitions and packages (create first saves the registry's package "ResourceAgentsRegistry");
 * the registry adds an agent of the name given and prints the agents. The media and transformation
 * services first load the CTS data (cts.dql) into a docbase that lacks it, and a text document Notes.txt
 * (of the text given): the CTS service and the transform service transform it to pdf with the profile
 * textToPdf (the first by submitting a request, the second synchronously) and print the job; the
 * profile services print the profiles for crtext; the reporting service prints today's requests.
 *
 * Five jobs the host creates itself are named by their class or interface: StartWorkflowImpl starts acme's
 * "Plan review" with the document given (Plan.doc) in its package and prints the workflow and its first inbox
 * item; PresetSyncService syncs the preset packages into a temporary folder under a context of the host's (a
 * refresh period, the preset service's event notification), saves a package of the name given (Agents) and
 * prints the events and the mirror's files; IQualifier loads the configuration file given
 * (example/config/app.xml) into the host's configuration service and prints, for the user and Plan.doc, each
 * qualifier's scope value with its parents and the label the lookup chooses; XFormsRoleService prints the
 * user's role groups; DctmTypeUtility prints the attributes of the type given (dm_document) and its super
 * types with their data-dictionary labels.
 */
package com.seldevia.example;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ICommentManager2;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.config.ConfigService;
import com.seldevia.services.config.IConfigElement;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.common.Context;
import com.seldevia.services.cts.df.reporting.ICTSReportingService;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.cts.df.transform.ICTSTransformService;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessageServiceForCOM;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.resourceagentsregistry.IResourceAgentsRegistryService;
import com.seldevia.services.resourceagentsregistry.ResourceAgent;
import com.seldevia.services.resourceagentsregistry.ResourceAgentsRegistryPresetContext;
import com.seldevia.services.resourceagentsregistry.ResourceAgentsRegistryService;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.IInboxItem;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.report.ITaskReportCollection;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.services.workflow.report.IWorkflowReportCollection;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;
import com.seldevia.services.workflow.startworkflow.StartWorkflowImpl;
import com.seldevia.tools.docbase.DctmAttrWrapper;
import com.seldevia.tools.docbase.DctmTypeUtility;
import com.seldevia.tools.docbase.XFormsRoleService;

/**
 * Command-line entry point made only of static methods and holding no state. Each run builds one
 * session manager, and every helper receives it and takes its own sessions from it.
 */
public class HostExample
{
    /**
     * Checks the arguments and points the system properties at the seed folder, docbase and user.
     * It binds the user to the docbase and then either runs one of the jobs in the switch or looks
     * the named service up. The instanceof blocks below are not exclusive: an object that
     * implements several of the interfaces runs every matching block, in file order.
     */
    public static void main(String[] args) throws Exception
    {
        // Four arguments are required and a fifth is optional. Any other count prints the usage
        // and exits with status 2 before anything else happens.
        if (args.length != 4 && args.length != 5) {
            System.err.println("usage: HostExample <seed folder> <docbase> <user> <service interface> [forward|reject|text|create|file|name]");
            System.exit(2);
        }
        // These properties are set before DfClient.getLocalClient is first called in this run. The
        // two global-registry properties take the same docbase and user as the login below.
        System.setProperty("seldevia.docbase.dir", args[0]);
        String docbase = args[1];
        System.setProperty("seldevia.globalregistry.repository", docbase);
        System.setProperty("seldevia.globalregistry.username", args[2]);
        // The login carries only a user name, with no password set. Every session this program
        // takes for the docbase comes from this manager, except the one the CTS block makes for
        // loading its data.
        IDfSessionManager sessionManager = DfClient.getLocalClient().newSessionManager();
        DfLoginInfo login = new DfLoginInfo();
        login.setUser(args[2]);
        sessionManager.setIdentity(docbase, login);

        // Each case returns, so the service lookup below runs only for names not listed here. The
        // optional fifth argument replaces each case's default; for example, with four arguments
        // the workflow job uses "Plan.doc".
        switch (args[3]) { // the jobs the host creates itself
            case "com.seldevia.services.workflow.startworkflow.StartWorkflowImpl":
                startWorkflow(sessionManager, docbase, args.length == 5 ? args[4] : "Plan.doc");
                return;
            case "com.seldevia.services.preset.PresetSyncService":
                presetSync(sessionManager, args.length == 5 ? args[4] : "Agents");
                return;
            case "com.seldevia.services.config.IQualifier":
                qualifiers(sessionManager, docbase, args[2], args.length == 5 ? args[4] : "example/config/app.xml");
                return;
            case "com.seldevia.tools.docbase.XFormsRoleService":
                // A null result prints "none". An empty array reaches String.join and prints
                // nothing after the colon.
                String[] roles = new XFormsRoleService().getRolesOfUser(sessionManager, docbase, args[2]);
                System.out.println("Role groups of " + args[2] + ": " + (roles == null ? "none" : String.join(", ", roles)));
                return;
            case "com.seldevia.tools.docbase.DctmTypeUtility":
                typeAttributes(sessionManager, docbase, args.length == 5 ? args[4] : "dm_document");
                return;
        }
        Object service;
        // Only DfServiceException sends the lookup on to newModule, which also takes the docbase.
        // Any other exception, including one from newModule, ends main.
        try {
            service = DfClient.getLocalClient().newService(args[3], sessionManager);
        } catch (DfServiceException notAService) {
            service = DfClient.getLocalClient().newModule(docbase, args[3], sessionManager);
        }
        System.out.println(args[3] + " -> " + service.getClass().getName());
        // The service builds the DQL itself; the loop reads r_object_id, object_name and isfolder
        // from its rows. A row whose isfolder is the string "1" is marked as a folder. The
        // collection is closed before the session goes back to the manager.
        if (service instanceof ISubscriptions) {
            String dql = ((ISubscriptions) service).getFolderIncludedSubscribedObjectsQuery(
                "dm_sysobject", new String[] {"object_name"}, true);
            IDfSession session = sessionManager.getSession(docbase);
            IDfCollection rows = new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY);
            System.out.println("Subscribed objects of " + args[2] + ":");
            while (rows.next())
                System.out.println("  " + rows.getString("r_object_id") + "  " + rows.getString("object_name")
                    + ("1".equals(rows.getString("isfolder")) ? "  (folder)" : ""));
            rows.close();
            sessionManager.release(session);
        }
        if (service instanceof IInbox) {
            IInbox inbox = (IInbox) service;
            // The docbase is set on the inbox before its user name or items are read.
            inbox.setDocbase(docbase);
            System.out.println("Inbox of " + inbox.getUserName() + ":");
            // Holds the stamp of the first workflow-task item only. Other item types are printed
            // but never chosen, and later workflow tasks are ignored because the check needs
            // firstTask to still be null.
            IDfId firstTask = null;
            IInboxCollection items = inbox.getItems();
            while (items.next()) {
                IInboxItem item = (IInboxItem) items.getTypedObject();
                System.out.println("  " + item.getStamp() + "  " + item.getTaskName() + "  from " + item.getSentBy()
                    + (item.getType() == IInbox.DF_WORKFLOWTASK ? "  (workflow task)" : ""));
                if (firstTask == null && item.getType() == IInbox.DF_WORKFLOWTASK)
                    firstTask = item.getStamp();
            }
            items.close();
            if (firstTask != null) {
                // Nothing further is printed or done when the inbox has no workflow task.
                IWorkflowTask task = inbox.getWorkflowTask(firstTask, true);
                System.out.println(task.getActivityName() + ": " + task.getFullInstructions() + "; next "
                    + task.getNextForwardPortNames() + ", reject " + task.getNextRejectPortNames());
                // Any fifth argument completes the task. Only the exact value "reject" takes the
                // reject ports; any other value, such as "forward" or "text", takes the forward
                // ports. The task is acquired first, then its next activities are set, then it is
                // completed.
                if (args.length == 5) {
                    task.acquire();
                    boolean reject = "reject".equals(args[4]);
                    task.setNextActivitiesByPortNames(reject ? task.getNextRejectPortNames() : task.getNextForwardPortNames());
                    task.completeTask();
                    System.out.println((reject ? "Rejected " : "Forwarded ") + task.getActivityName());
                }
            }
        }
        if (service instanceof ICommentManager2) {
            ICommentManager2 comments = (ICommentManager2) service;
            // This session is used only to open topic objects by id. documentId takes and releases
            // its own session.
            IDfSession session = sessionManager.getSession(docbase);
            IDfId plan = documentId(sessionManager, docbase, "Plan.doc");
            // The topic "review" is reused when it exists and created otherwise, so running twice
            // with a text adds two comments to one topic. The new comment gets its body text and
            // is then saved through its IDfSysObject view.
            if (args.length == 5) {
                ITopic review = comments.hasTopic("review", plan) ? comments.getTopic("review", plan)
                    : comments.createTopic("review", plan, true);
                IComment comment = review.createComment(null);
                comment.getBody().setContentAsText(args[4]);
                ((IDfSysObject) comment).save();
            }
            IDfList topics = comments.getTopics(plan);
            System.out.println("Topics of Plan.doc:");
            for (int i = 0; i < topics.getCount(); i++) {
                ITopic topic = (ITopic) session.getObject(topics.getId(i));
                System.out.println("  " + ((IDfSysObject) topic).getObjectName() + (topic.isUnread() ? "  (unread)" : ""));
                // Asks for the id and creator columns, with comment_id as the order. Each body is
                // then loaded separately through getComment, using the row's id.
                IDfList list = topic.getComments("r_object_id,comment_creator", null, "comment_id");
                for (int j = 0; j < list.getCount(); j++) {
                    IDfTypedObject row = (IDfTypedObject) list.get(j);
                    System.out.println("    " + row.getString("comment_creator") + ": "
                        + topic.getComment(row.getId("r_object_id")).getBody().getContentAsText());
                }
            }
            sessionManager.release(session);
        }
        if (service instanceof IRichTextManager) {
            IRichTextManager richText = (IRichTextManager) service;
            IDfId budget = documentId(sessionManager, docbase, "Budget.xls");
            // The body "summary" is reused or created, and its text replaced. No save call follows
            // in this block.
            if (args.length == 5) {
                IRichText summary = richText.hasRichText("summary", budget) ? richText.getRichText("summary", budget)
                    : richText.createRichText("summary", budget);
                summary.setContentAsText(args[4]);
            }
            IDfList bodies = richText.getRichTextObjects(budget);
            System.out.println("Rich-text bodies of Budget.xls:");
            IDfSession session = sessionManager.getSession(docbase);
            // getRichTextObjects gives ids, so each object is opened to read its name. The body is
            // then fetched again by that name to get its text.
            for (int i = 0; i < bodies.getCount(); i++) {
                String name = ((IDfSysObject) session.getObject(bodies.getId(i))).getObjectName();
                System.out.println("  " + name + ": " + richText.getRichText(name, budget).getContentAsText());
            }
            sessionManager.release(session);
        }
        if (service instanceof IAttachmentsManager2) {
            IAttachmentsManager2 attachments = (IAttachmentsManager2) service;
            IDfSession session = sessionManager.getSession(docbase);
            IDfSysObject minutes = (IDfSysObject) session.getObject(documentId(sessionManager, docbase, "Minutes.doc"));
            // Only the exact fifth argument "create" creates the folder. With four arguments the
            // empty string is compared instead, so getFolder is used; "text" also leads to
            // getFolder. A null id prints "none".
            IDfId folder = "create".equals(args.length == 5 ? args[4] : "") ? attachments.createFolder(minutes, null)
                : attachments.getFolder(minutes);
            System.out.println("Attachments folder of Minutes.doc: "
                + (folder.isNull() ? "none" : ((IDfSysObject) session.getObject(folder)).getObjectName()));
            sessionManager.release(session);
        }
        if (service instanceof IMessageServiceForCOM) {
            IMessageServiceForCOM messages = (IMessageServiceForCOM) service;
            IMessagingFactory factory = messages.getMessagingFactory();
            IMessageImportConfig config = factory.createMessageImportConfig();
            // Imported messages are filed under the /Projects folder.
            config.setFolderPath("/Projects");
            String file = args.length == 5 ? args[4] : "example/messages/sample.emcmf";
            IMessageIdentities ids = messages.importMessageFile(file, config);
            // The lookup identity carries only the imported message id, with a null object id. The
            // same identity serves the presence check, the export and the delete.
            IMessageIdentities byMessageId = factory.createMessageIdentities(null, ids.getMessageId());
            System.out.println("Imported " + ids.getMessageId() + " as " + ids.getObjectId() + "; present: "
                + messages.isMessagePresent(byMessageId));
            byte[] exported = messages.exportMessageBytes(byMessageId, factory.createMessageExportConfig());
            // Compares the exported bytes with the file that was imported. The second presence
            // check runs after the delete.
            System.out.println("Exported " + exported.length + " bytes, the same as the file: "
                + java.util.Arrays.equals(exported, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file))));
            messages.deleteMessage(byMessageId);
            System.out.println("Deleted; present: " + messages.isMessagePresent(byMessageId));
        }
        if (service instanceof PresetService) {
            PresetService presets = (PresetService) service;
            // The registry's context is set before any package is created, saved or listed.
            presets.setContext(ResourceAgentsRegistryPresetContext.getInstance());
            // Only the exact value "create" saves a new package, named by the registry service's
            // constant. The value savePresetPackage returns is printed as the saved id.
            if ("create".equals(args.length == 5 ? args[4] : "")) {
                PresetPackage registry = presets.newPresetPackage();
                registry.setName(ResourceAgentsRegistryService.RESOURCEAGENTSREGISTRY_PRESETPACKAGE);
                System.out.println("Saved " + registry.getName() + " as " + presets.savePresetPackage(registry, false));
            }
            for (PresetPackageDefinition definition : presets.getPresetPackageDefinitions())
                System.out.println("Definition " + definition.getName());
            for (PresetPackage preset : presets.getAllPresetPackages())
                System.out.println("Package " + preset.getName() + " " + preset.getObjectId());
        }
        if (service instanceof IResourceAgentsRegistryService) {
            IResourceAgentsRegistryService registry = (IResourceAgentsRegistryService) service;
            // Any fifth argument adds an agent named after it, with a URL built from that name and
            // a heartbeat interval of 60.
            if (args.length == 5) {
                ResourceAgent agent = new ResourceAgent();
                agent.setName(args[4]);
                agent.setURL("http://localhost:8080/" + args[4]);
                agent.setHeartbeatInterval(60);
                System.out.println("Added " + args[4] + ": " + registry.addResourceAgent(agent));
            }
            // The list holds plain objects, so each one is cast to ResourceAgent to read its name
            // and URL.
            for (Object agent : registry.getResourceAgentsList())
                System.out.println("Agent " + ((ResourceAgent) agent).getName() + " at " + ((ResourceAgent) agent).getURL());
        }
        // Entered for any of the four transformation interfaces. The document, the profile and the
        // session are shared by every sub-block below.
        if (service instanceof ICTSService || service instanceof IProfileService || service instanceof ICTSTransformService
            || service instanceof ICTSReportingService) {
            IDfSession session = sessionManager.getSession(docbase);
            // The CTS data is loaded only when the type dm_cts_response is missing. It is loaded
            // through a second session manager logged in under a fixed user name, not the user
            // given.
            if (session.getType("dm_cts_response") == null) {
                IDfSessionManager owner = DfClient.getLocalClient().newSessionManager();
                DfLoginInfo dmadmin = new DfLoginInfo();
                dmadmin.setUser("dmadmin");
                owner.setIdentity(docbase, dmadmin);
                IDfSession admin = owner.getSession(docbase);
                try (java.io.InputStream in = HostExample.class.getResourceAsStream("/com/seldevia/services/cts/cts.dql")) {
                    // Reads the classpath resource as UTF-8 and runs each line as a separate exec
                    // query. Each query's collection is closed at once.
                    for (String dql : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n"))
                        new DfQuery(dql).execute(admin, DfQuery.DF_EXEC_QUERY).close();
                }
            }
            IDfSysObject notes = (IDfSysObject) session.getObjectByQualification("dm_document where object_name = 'Notes.txt'");
            // Notes.txt is created only when absent. Once it exists, a later fifth argument no
            // longer changes its content. The text goes through a temporary file that becomes the
            // content, with format crtext, linked to /Resources.
            if (notes == null) {
                java.io.File file = java.io.File.createTempFile("notes", ".txt");
                java.nio.file.Files.writeString(file.toPath(), args.length == 5 ? args[4] : "Notes of the meeting");
                notes = (IDfSysObject) session.newObject("dm_document");
                notes.setObjectName("Notes.txt");
                notes.setContentType("crtext");
                notes.setFile(file.getPath());
                notes.link("/Resources");
                notes.save();
            }
            IDfSysObject profile = (IDfSysObject) session.getObjectByQualification("dm_media_profile where object_name = 'textToPdf'");
            // ICTSService and ICTSTransformService build the request through different factory
            // methods. For the profile and reporting services the request stays null, and no field
            // is set.
            ITransformRequest request = service instanceof ICTSService ? ((ICTSService) service).getNewTransformRequest(session)
                : service instanceof ICTSTransformService ? ((ICTSTransformService) service).getNewCTSRequest(docbase) : null;
            if (request != null) {
                request.setSourceObjectId(notes.getObjectId().getId());
                request.setMediaProfileId(profile.getObjectId().getId());
                request.setMediaProfileName("textToPdf");
                request.setSourceFormat("crtext");
                request.setTargetFormat("pdf");
                request.setLocale(java.util.Locale.ENGLISH);
                // The profile is given no parameters: an empty array, not null.
                request.setParameters(new IProfileParameter[0]);
            }
            if (service instanceof ICTSService) {
                ICTSService cts = (ICTSService) service;
                System.out.println("Media server available: " + cts.isMTSServiceAvailable(session) + "; CTS available: "
                    + cts.isCTSServiceAvailable(session));
                cts.submitRequest(session, request, false, false, false);
                // Polls for the pdf rendition at most 50 times, 200 ms apart, so it waits about 10
                // seconds at most. It stops early once the rendition exists, and the result is
                // checked once more for the printout.
                for (int i = 0; i < 50 && !cts.doesRenditionExists(session, notes.getObjectId().getId(), "pdf", 0, ""); i++)
                    Thread.sleep(200);
                System.out.println("Submitted " + request.getObjectId() + "; pdf rendition of Notes.txt: "
                    + cts.doesRenditionExists(session, notes.getObjectId().getId(), "pdf", 0, ""));
            }
            if (service instanceof ICTSTransformService) {
                // The request is cast to the CTS request type, which this path expects from
                // getNewCTSRequest. The job's status, error details and each target's id, format
                // and size are printed.
                ICTSResponse job = ((ICTSTransformService) service).transform((com.seldevia.services.cts.df.transform.ICTSRequest) request, true);
                System.out.println("Job " + job.getJobId() + ": " + job.getJobStatus() + " " + job.getJobErrorDetails());
                for (ICTSTargetInfo target : job.getTargetInfos())
                    System.out.println("  target " + target.getTargetId() + "  " + target.getTargetFormat() + "  "
                        + target.getTargetFileSize() + " bytes");
            }
            if (service instanceof IProfileService)
                for (IMediaProfile media : ((IProfileService) service).getProfiles(session, "crtext", notes.getObjectId().getId(), null))
                    System.out.println("Profile " + media.getObjectName() + ": " + media.getProfileLabel());
            if (service instanceof ICTSReportingService) {
                // Formats the current time as a date only and parses it back, which drops the time
                // of day. For example, 14:30 becomes 00:00 of the same day. The report then covers
                // midnight up to now.
                IDfTime today = new DfTime(new DfTime().asString("mm/dd/yyyy"), "mm/dd/yyyy");
                IDfList requests = ((ICTSReportingService) service).getCTSRequestDetails(docbase, today, new DfTime(), null, true);
                System.out.println("Requests of today: " + requests.getCount());
                for (int i = 0; i < requests.getCount(); i++)
                    System.out.println("  " + ((IDfSysObject) requests.get(i)).getObjectId() + "  "
                        + ((IDfSysObject) requests.get(i)).getString("profile_name") + "  "
                        + ((IDfSysObject) requests.get(i)).getString("job_status"));
            }
            sessionManager.release(session);
        }
        if (service instanceof IWorkflowReportBuilder) {
            IWorkflowReportBuilder reports = (IWorkflowReportBuilder) service;
            // The filter is set before either report is fetched. print closes each collection
            // after reading it.
            reports.setFilter(docbase, 6, null);
            print("Running workflows:", reports.getWFRuntimeReports(true, 1));
            print("Workflows in the audit trail:", reports.getWFAuditReports(true));
        }
    }

    /**
     * Uses a session of its own and gives it back in finally, even when the query throws. The name
     * is placed between single quotes in the DQL qualification.
     */
    private static IDfId documentId(IDfSessionManager sessionManager, String docbase, String name) throws DfException
    {
        IDfSession session = sessionManager.getSession(docbase);
        try {
            return session.getIdByQualification("dm_document where object_name = '" + name + "'");
        } finally {
            sessionManager.release(session);
        }
    }

    /** Starts "Plan review" with the document in its package; prints the workflow and its first inbox item. */
    private static void startWorkflow(IDfSessionManager sessionManager, String docbase, String document) throws DfException
    {
        // The process "Plan review" is looked up by name. The job takes that process id, the
        // session and the manager.
        IDfSession session = sessionManager.getSession(docbase);
        StartWorkflowImpl start = new StartWorkflowImpl(
            session.getIdByQualification("dm_process where object_name = 'Plan review'"), session, sessionManager);
        IStartWorkflowConfig config = start.getConfig();
        // The first attachment of the start configuration is used as the package that receives the
        // document. The document list holds exactly one id.
        IWorkflowTaskAttachment plan = (IWorkflowTaskAttachment) config.getAttachments().get(0);
        IDfList documents = new DfList();
        documents.append(documentId(sessionManager, docbase, document));
        plan.addDocuments(documents);
        // runWorkflow returns the new workflow's id, which is opened to print its id and name.
        IDfWorkflow workflow = (IDfWorkflow) session.getObject(start.runWorkflow(config));
        System.out.println("Started " + workflow.getObjectId() + "  " + workflow.getObjectName() + "  with "
            + document + " in " + plan.getPackageName());
        // Finds the queue items whose router_id is the new workflow's id. Only the first row is
        // printed, and none when the query returns nothing.
        IDfCollection items = new DfQuery("select r_object_id, name, task_name from dmi_queue_item where router_id = '"
            + workflow.getObjectId() + "'").execute(session, DfQuery.DF_READ_QUERY);
        if (items.next())
            System.out.println("Inbox item of " + items.getString("name") + ": " + items.getString("r_object_id") + "  "
                + items.getString("task_name"));
        items.close();
        sessionManager.release(session);
    }

    /**
     * The sync of the preset packages into a local folder, with the host's context: the registry's, with that
     * folder, a refresh period and the preset service's event notification. A package saved then comes as an event.
     */
    private static void presetSync(IDfSessionManager sessionManager, String name) throws Exception
    {
        // The preset service is created here directly by its class name; the newModule fallback in
        // main is not used.
        PresetService presets = (PresetService) DfClient.getLocalClient().newService(PresetService.class.getName(),
                                                                                      sessionManager);
        PresetContext registry = ResourceAgentsRegistryPresetContext.getInstance();
        // The registry context is set first, so the notification service and the sync service
        // below are created from a service that already has it.
        presets.setContext(registry);
        PresetEventNotificationService notifier = presets.newPresetEventNotificationService();
        java.util.List<PresetEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each batch of fired events is appended to a copy-on-write list. Additions from any
        // thread and the later reading loop therefore do not conflict.
        notifier.addListener(fired -> events.addAll(java.util.Arrays.asList(fired)), false);
        java.nio.file.Path mirror = java.nio.file.Files.createTempDirectory("presetsync");
        // A dynamic proxy implementing PresetContext answers three methods itself: the local path
        // (the temporary mirror folder), a refresh period of 500, and the notifier above. Every
        // other method is passed by reflection to the registry context.
        PresetContext host = (PresetContext) java.lang.reflect.Proxy.newProxyInstance(HostExample.class.getClassLoader(),
            new Class<?>[] {PresetContext.class}, (proxy, method, a) -> switch (method.getName()) {
                case "getPresetLocalPath" -> mirror.toString();
                case "getRefreshPeriod" -> 500L;
                case "getNotificationService" -> notifier;
                default -> method.invoke(registry, a);
            });
        PresetSyncService sync = presets.newPresetSyncService();
        // The context must be set on the sync service before startSync, so that the sync uses the
        // mirror folder and the notifier.
        sync.setContext(host);
        sync.startSync();
        PresetPackage changed = presets.newPresetPackage();
        changed.setName(name);
        System.out.println("Saved " + name + " as " + presets.savePresetPackage(changed, false));
        // Waits at most 50 times 200 ms for the first event, stopping as soon as the list holds
        // one.
        for (int i = 0; i < 50 && events.isEmpty(); i++)
            Thread.sleep(200);
        // Sync is stopped before the events and files are printed.
        sync.stopSync();
        // The event type is used as an index: 0 new, 1 deleted, 2 modified. The name comes from
        // the new package when there is one, else from the old one.
        for (PresetEvent event : events)
            System.out.println("Event " + new String[] {"new", "deleted", "modified"}[event.getEventType()] + " "
                + (event.getNewPresetPackage() != null ? event.getNewPresetPackage() : event.getOldPresetPackage()).getName());
        System.out.println("Mirror " + mirror + ":");
        // Walks the mirror folder recursively and keeps only regular files. The paths are sorted
        // and printed relative to the mirror. The stream is closed by the try block.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(mirror)) {
            files.filter(java.nio.file.Files::isRegularFile).sorted()
                .forEach(file -> System.out.println("  " + mirror.relativize(file)));
        }
    }

    /** The host's configuration service on the file: each qualifier's scope value and its parents, and the label. */
    private static void qualifiers(IDfSessionManager sessionManager, String docbase, String user, String file)
        throws Exception
    {
        // The configuration service reads the file through its URL and is then bound to the
        // docbase with the session manager.
        ConfigService config = new ConfigService(new java.io.File(file).toURI().toURL());
        config.setDocbase(sessionManager, docbase);
        // The context carries the user and the id of Plan.doc. Every qualifier and the label
        // lookup below read it.
        Context context = new Context();
        context.set("user", user);
        context.set("objectId", documentId(sessionManager, docbase, "Plan.doc").getId());
        System.out.println("Qualifiers for " + user + " and Plan.doc:");
        for (String scope : new String[] {"application", "user", "docbase", "type", "aspect", "role", "version"}) {
            IQualifier qualifier = config.getQualifier(scope);
            StringBuilder values = new StringBuilder();
            // Starts at the scope value for the context and climbs through parent values until one
            // is null or empty. For example, a value v1 whose parent is v2, whose parent is null,
            // prints "v1 > v2". An empty first value prints "none".
            for (String v = qualifier.getScopeValue(context); v != null && !v.isEmpty(); v = qualifier.getParentScopeValue(v))
                values.append(values.length() > 0 ? " > " : "").append(v);
            System.out.println("  " + scope + ": " + (values.length() > 0 ? values : "none"));
        }
        // A null element from the lookup prints "none"; otherwise the element's value is printed.
        IConfigElement label = config.getConfigLookup().lookupElement("application.label", context);
        System.out.println("application.label: " + (label == null ? "none" : label.getValue()));
    }

    /** The attributes of the type and its super types for a data model, with their data-dictionary labels. */
    private static void typeAttributes(IDfSessionManager sessionManager, String docbase, String type) throws DfException
    {
        IDfSession session = sessionManager.getSession(docbase);
        // The result maps each type name to its attributes, keyed by attribute name. Both levels
        // are printed in the maps' own iteration order, with "(required)" after each required
        // attribute.
        java.util.Map<String, java.util.Map<String, DctmAttrWrapper>> types = DctmTypeUtility.getInstance()
            .getDctmAttributesForDataModel(session, type, true, true, false, false);
        for (java.util.Map.Entry<String, java.util.Map<String, DctmAttrWrapper>> t : types.entrySet()) {
            System.out.println(t.getKey() + ":");
            for (DctmAttrWrapper attr : t.getValue().values())
                System.out.println("  " + attr.getName() + ": " + attr.getLabel() + (attr.isRequired() ? " (required)" : ""));
        }
        sessionManager.release(session);
    }

    /**
     * Prints each workflow row followed by its task rows. Each task collection is closed after its
     * workflow, and the report collection itself is closed at the end.
     */
    private static void print(String title, IWorkflowReportCollection reports) throws DfException
    {
        System.out.println(title);
        while (reports.next()) {
            System.out.println("  " + reports.getWorkflowId() + "  " + reports.getWorkflowName() + "  state "
                + reports.getRuntimeState() + "  supervisor " + reports.getSupervisorName());
            ITaskReportCollection tasks = reports.getTaskReports();
            while (tasks.next())
                System.out.println("    " + tasks.getTaskName() + " by " + tasks.getPerformerName() + ", state "
                    + tasks.getRuntimeState());
            tasks.close();
        }
        reports.close();
    }
}
