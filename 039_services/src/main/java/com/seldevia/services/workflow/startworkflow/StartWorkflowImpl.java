/*
 * Reads a process template to build a start configuration for clients, then uses the filled
 * configuration to create, set up, run and fill a new workflow. The constructor loads the process
 * through a WorkflowPerfImpl, which the later methods query for activities and performer needs.
 * getConfig gathers start activities, required alias and performer assignments and one attachment
 * descriptor per input package. runWorkflow creates and saves the workflow, commits alias values
 * and performers, executes it, and only then inserts documents. Alias and attachment data are
 * built lazily once and cached in fields, so getConfig and runWorkflow on one instance share them.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.DfWorkflow;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowPerfImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class StartWorkflowImpl {

	/**
	 * Helper that holds the process and answers activity and performer questions; initWorkflow
	 * hands it the saved workflow through setWorkflow.
	 */
	protected final WorkflowPerfImpl m_perfImpl;

	/**
	 * DfProcess object representing the process template this workflow is instantiated from
	 */
	private IDfTypedObject m_processObj = null;
	
	/**
	 * List containing StartWorkflowAttachmentImpl objects
	 */
	private List m_attachments = null;
	
	/**
	 * List containing AliasAssignmentConfig instances,
	 * initialized on initAliasInfo method
	 */
	private List m_aliasInfo = null;;
	
	/**
	 * States if alias info was initialized
	 */
	private boolean m_bInitAliasInfo = false;
	
	/**
	 * DfSession object representing user connection to Documentum repository
	 */
	private IDfSession m_dfsession = null;

	public StartWorkflowImpl(IDfId processId, IDfSession session, 
			IDfSessionManager sessionMgr) throws DfException {

		// Any null argument fails at once with NullPointerException, before the process is loaded.
		if (processId == null || session == null || sessionMgr == null)
			throw new NullPointerException();
		
		m_dfsession = session;
		
		// The process object comes from the helper, so every later attribute read (r_act_name,
		// perf_alias_set_id, object_name) goes against that one object.
		m_perfImpl = new WorkflowPerfImpl(processId, sessionMgr, session.getDocbaseName());
		m_processObj = m_perfImpl.getProcess();
	}

	public StartWorkflowConfig getConfig() throws DfException {
		
		// The alias and attachment getters fill the m_aliasInfo and m_attachments caches as a side
		// effect, and runWorkflow reuses those caches later.
		StartWorkflowConfig config = createStartWorkflowConfig();
		config.setDocbase(getDocbaseName());
		config.setProcessId(m_processObj.getObjectId().toString());
		config.setStartActivityIds(getStartActivityIds());
		config.setStartActivityNames(getStartActivityNames());
		config.setRequiredAliasAssignments(getRequiredAliasAssignments());
		config.setRequiredPerformerAssignments(getRequiredPerformerAssignments());
		config.setAttachmentInfo(getAttachments());		
		return config;
	}

	/**
	 * The required flags are read from the passed config, not recomputed from the process.
	 * Documents are inserted only after execute, and alias values and performers are committed
	 * before it.
	 */
	public IDfId runWorkflow(IStartWorkflowConfig config) throws DfException {

		// 1. create and initialize the workflow
		IDfWorkflow workflow = initWorkflow(config);

		// 2. commit alias information
		if (config.isAliasAssignmentRequired())
			commitAliasInfo(config, workflow);

		// 3. commit dynamic performer information
		if (config.isPerformerAssignmentRequired())
			commitDynamicPerfInfo(config, workflow);

		// 4. execute the workflow
		workflow.execute();
		
		// 5. and now, insert documents
		commitAttachmentInfo(config, workflow);

		// return the id of the successfully created workflow
		return ((IDfTypedObject) workflow).getObjectId();
	}
	
	protected String getCurrentUserName() throws DfException {
		return m_dfsession.getUser(null).getUserName();
	}

	protected String getDocbaseName() throws DfException {
		return m_dfsession.getDocbaseName();
	}
	
	protected IDfSession getDfSession() {
		return m_dfsession;
	}
	
	// factory methods; subclasses may override them to provide their own instances
	protected PerformerAssignmentConfig createPerformerAssignmentConfig()
			throws DfException {
		return new PerformerAssignmentConfig();
	}

	protected AliasAssignmentConfig createAliasAssignmentConfig()
			throws DfException {
		return new AliasAssignmentConfig();
	}

	protected StartWorkflowConfig createStartWorkflowConfig()
			throws DfException {
		return new StartWorkflowConfig();
	}

	/**
	 * The attachment object receives this instance along with the package name and the list of
	 * activities that use that package.
	 */
	protected StartWorkflowAttachmentImpl createStartWorkflowAttachmentImpl(String packageName, List documentTypes) throws DfException {
		
		return new StartWorkflowAttachmentImpl(this, packageName, documentTypes);
	}

	// PRIVATE METHODS
	private boolean isPerformerAssignmentRequired() throws DfException {
		return m_perfImpl.isPerformerAssignmentRequired();
	}

	/**
	 * Alias assignment is needed only when the process names a performer alias set and the scan
	 * finds at least one alias performer; a null set id skips the scan entirely.
	 */
	private boolean isAliasAssignmentRequired() throws DfException {
		boolean result = false;
		if (!m_processObj.getId("perf_alias_set_id").isNull()) {
			initAliasInfo();
			result = (m_aliasInfo!=null && m_aliasInfo.size() > 0);
		}
		return result;
	}
	
	// collects a list of attachment info objects, initialized
	// in initAttachmentInfo method
	private Collection getAttachments() throws DfException {
		// Result holds each attachment's config in the order packages were first met.
		initAttachmentInfo();
		List result = new LinkedList();
		StartWorkflowAttachmentImpl nextAtt;
		for (Iterator it = m_attachments.iterator(); it.hasNext();) {
			nextAtt = (StartWorkflowAttachmentImpl) it.next();
			result.add(nextAtt.getConfig());
		}
		return result;
	}
	
	private Collection getStartActivityIds() throws DfException {
		LinkedList actIds = new LinkedList();

		// Walks every activity index and keeps only entries whose r_act_type is 1;
		// getStartActivityNames uses the same test, so ids and names line up position by position.
		int size = m_processObj.getValueCount("r_act_name");
		for (int i = 0; i < size; i++) {
			if (m_processObj.getRepeatingInt("r_act_type", i) == 1)
				actIds.add(m_processObj.getRepeatingString("r_act_def_id", i));
		}
		return actIds;
	}

	private Collection getStartActivityNames() throws DfException {
		LinkedList actNames = new LinkedList();

		int size = m_processObj.getValueCount("r_act_name");
		for (int i = 0; i < size; i++) {
			if (m_processObj.getRepeatingInt("r_act_type", i) == 1)
				actNames.add(m_processObj.getRepeatingString("r_act_name", i));
		}
		return actNames;
	}

	private Collection getRequiredAliasAssignments() throws DfException {
		Collection result = null;
		// Returns the cached m_aliasInfo list itself, so changes made by the caller are seen by
		// later calls; otherwise the shared immutable empty list.
		if (isAliasAssignmentRequired()) {
			result = m_aliasInfo;
		} else {
			result = Collections.EMPTY_LIST;
		}
		return result;
	}

	private Collection getRequiredPerformerAssignments() throws DfException {
		Collection result = null;
		// Builds one fresh PerformerAssignmentConfig per required assignment from the helper,
		// copying each field; the groups go through WfUtil.list together with a new LinkedList.
		if (m_perfImpl.isPerformerAssignmentRequired()) {
			// get required performers
			Collection required = m_perfImpl.getRequiredPerformerAssignments();
			// create the result list
			List performers = new LinkedList();
			PerformerAssignmentConfig nextResult;
			for (Iterator it = required.iterator(); it.hasNext();) {
				IPerformerAssignment nextRequired = (IPerformerAssignment) it.next();
				nextResult = createPerformerAssignmentConfig();
				nextResult.setCanAssignMultiplePerformers(nextRequired.canAssignMultiplePerformers());
				nextResult.setPerformerCategory(nextRequired.getPerformerCategory());
				nextResult.setPerformerGroups(WfUtil.list(
						new LinkedList(), nextRequired.getPerformerGroups()));
				nextResult.setPerformerType(nextRequired.getPerformerType());
				nextResult.setTargetActivityIndex(nextRequired.getTargetActivityIndex());
				nextResult.setTargetActivityName(nextRequired.getTargetActivityName());				
				performers.add(nextResult);
			}
			result = performers;
		} else {
			result = Collections.EMPTY_LIST;
		}
		return result;
	}

	/**
	 * Creates the workflow and returns an initialized workflow, ready
	 * to invoke the DfWorkflow.execute() method.
	 * 
	 * @throws DfException
	 */
	protected IDfWorkflow initWorkflow(IStartWorkflowConfig config)
			throws DfException {
		IDfSession session = getDfSession();
		DfWorkflow workflow = (DfWorkflow) session.newObject("dm_workflow");
				
		// sets the name (if not given, use the default name)
		String wkflwName = config.getWorkflowName();
		// A null or empty name falls back to the default, e.g. process "Review" gives "Review
		// YYYY-MM-DD".
		if (wkflwName == null || wkflwName.length() == 0) {
			workflow.setObjectName(getDefaultWorkflowName());
		} else {
			workflow.setObjectName(wkflwName);
		}
		
		// sets the supervisor
		String superv = config.getSupervisor();
		// A null or empty supervisor leaves the supervisor unset.
		if (superv != null && superv.length() > 0) {
			workflow.setSupervisorName(superv);
		}
			
		// sets the process definition
		IDfId processId = m_processObj.getObjectId();
		workflow.setProcessId(processId);

		// saves, to generate id
		workflow.save();

		// The helper gets the workflow only after save, when it already has an object id.
		m_perfImpl.setWorkflow(workflow);

		return workflow;
	}

	/**
	 * Builds a "default" workflow name consisting of the name of the process,
	 * plus the current date
	 */
	protected String getDefaultWorkflowName() throws DfException {
		// The date string begins with a space, so the name reads as process name, space, date.
		return new StringBuffer().append(m_processObj.getString("object_name")).
			append(buildDateString()).toString();
	}
	
	// utility methods
	private String buildDateString() {
		// Calendar.getInstance uses the JVM's default time zone and locale, so the date is the
		// local current date.
		Calendar calendar = Calendar.getInstance();
		StringBuffer buf = new StringBuffer();
		buf.append(' ').append(String.valueOf(calendar.get(Calendar.YEAR))).append('-');
		int monthOfTheYear = calendar.get(Calendar.MONTH);
		String month = "";
		// Calendar.MONTH is zero-based; the switch maps 0..11 to "01".."12", so month 2 gives
		// "03".
		switch (monthOfTheYear) {
			case Calendar.JANUARY: month = "01"; break;
			case Calendar.FEBRUARY: month = "02"; break;
			case Calendar.MARCH: month = "03"; break;
			case Calendar.APRIL: month = "04"; break;
			case Calendar.MAY: month = "05"; break;
			case Calendar.JUNE: month = "06"; break;
			case Calendar.JULY: month = "07"; break;
			case Calendar.AUGUST: month = "08"; break;
			case Calendar.SEPTEMBER: month = "09"; break;
			case Calendar.OCTOBER: month = "10"; break;
			case Calendar.NOVEMBER: month = "11"; break;
			case Calendar.DECEMBER: month = "12"; break;
		}
		buf.append(month).append('-');
		int dayOfTheMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Days below 10 get a leading zero: day 7 gives "07", day 15 stays "15". The year is not
		// padded.
		if (dayOfTheMonth < 10) buf.append('0');
		buf.append(String.valueOf(dayOfTheMonth));
		
		return buf.toString();
	}
	
	// Gets relevant information for attachments: collects the input
	// packages of the start activities, grouping the activities by
	// package name, and creates one attachment object per collected
	// package name, in the order the packages were encountered.
	private void initAttachmentInfo() throws DfException {
		// Once built, the list is reused; later calls return at once and do not read the process
		// again.
		if (m_attachments != null)
			return;
		
		m_attachments = new LinkedList();
		
		Collection startAct = getStartActivityIds();
		// One activity object per start activity id, fetched through the helper, kept in the same
		// order as the ids.
		IDfTypedObject[] actInfo = new IDfTypedObject[startAct.size()];
		int i = 0;
		for (Iterator it = startAct.iterator(); it.hasNext(); ++i) {
			actInfo[i] = m_perfImpl.getActById((String) it.next());
		}
		
		Map packageDocs = new HashMap();
		Vector packages = new Vector();
		
		IDfTypedObject actObj = null;
		String packageName = null;
		List actsPerType = null;
		for(int i1 = 0; i1 < actInfo.length; i1++)
		{
			actObj = actInfo[i1];
			int pkgCount = actObj.getValueCount("r_package_name");
			for(int ii = 0; ii < pkgCount; ii++)
			{
				String portType = actObj.getRepeatingString("r_port_type", ii);
				// Only INPUT ports count; r_port_type and r_package_name are read at the same
				// index ii, so the two repeating attributes are treated as parallel.
				if(!portType.equals("INPUT"))
					continue;
				packageName = actObj.getRepeatingString("r_package_name", ii);
				// HashMap keeps no order, so the Vector records each package name the first time
				// it appears; the check runs before the put, so each name is added once.
				if (!packageDocs.containsKey(packageName))
					packages.add(packageName);
				// Example: start activities A and B both have INPUT package "doc". A creates the
				// list [A], and B is appended to give [A, B]. The result is one attachment for
				// "doc" covering both activities.
				if((actsPerType = (List)packageDocs.get(packageName)) == null)
				{
					actsPerType = new ArrayList(3);
					actsPerType.add(actObj);
					packageDocs.put(packageName, actsPerType);
				} else
				{
					actsPerType.add(actObj);
				}
			}

		}

		Iterator packIt;
		packIt = packageDocs.keySet().iterator();
		List docsPerPackage;
		IDfTypedObject aActivity;
		int numPackages = packages.size();
		// Iterates the Vector, not the map keys, so attachments follow the order in which packages
		// were first met.
		for(int i3 = 0; i3 < numPackages; i3++)
		{
			String nextPkgName = (String) packages.elementAt(i3);
			
			// activities using this package
			docsPerPackage = (List) packageDocs.get(nextPkgName);
			aActivity = (IDfTypedObject)docsPerPackage.get(0);

			// create a StartWorkflowAttachmentImpl object
			StartWorkflowAttachmentImpl nextAtt = createStartWorkflowAttachmentImpl(
					nextPkgName, docsPerPackage);
			
			m_attachments.add(nextAtt);
		}
	}

	private void initAliasInfo() throws DfException {
		// The flag is set on both exits, so the scan runs at most once per instance.
		if (m_bInitAliasInfo)
			return;

		IDfId aliasSetId = null;
		aliasSetId = m_processObj.getId("perf_alias_set_id");
		if (aliasSetId.isNull()) {
			m_bInitAliasInfo = true;
			return;
		}

		IDfAliasSet aliasSet = (IDfAliasSet) m_dfsession.getObject(aliasSetId);
		int actCount = m_perfImpl.getActCount();

		for (int actIndex = 0; actIndex < actCount; actIndex++) {
			IDfTypedObject actInfo = m_perfImpl.getActInfo(actIndex);
			int performerCount = actInfo.getValueCount("performer_name");
			for (int performerIndex = 0; performerIndex < performerCount; performerIndex++) {
				String performerName = actInfo.getRepeatingString("performer_name", performerIndex);
				// An alias performer is a name starting with '%' that has no '.' and whose
				// activity has resolve_type "0". For example, "%reviewer" gives alias "reviewer",
				// while "%set.reviewer" is skipped.
				if (performerName.length() > 0 && performerName.charAt(0) == '%'
						&& performerName.indexOf('.') == -1
						&& actInfo.getString("resolve_type").equals("0")) {
					// The activity name is found from the activity's own r_object_id.
					String actName = m_perfImpl.getActNameById(actInfo
							.getString("r_object_id"));
					if (m_aliasInfo == null)
						m_aliasInfo = new ArrayList();

					String aliasName = performerName.substring(1);
					// Description and category are read from the process's alias set at the index
					// found for the alias name.
					int aliasIndex = aliasSet.findAliasIndex(aliasName);
					String aliasDescription = aliasSet.getAliasDescription(aliasIndex);
					int aliasCategory = aliasSet.getAliasCategory(aliasIndex);
					
					AliasAssignmentConfig nextAliasConfig = createAliasAssignmentConfig();
					nextAliasConfig.setAliasCategory(aliasCategory);
					nextAliasConfig.setAliasDescription(aliasDescription);
					nextAliasConfig.setAliasName(aliasName);
					List whereUsedActIds = new LinkedList();
					whereUsedActIds.add(actName);
					nextAliasConfig.setWhereUsedActivityNames(whereUsedActIds);
					
					int ix;
					// AliasAssignmentConfig.equals decides whether an entry already exists. If it
					// does, the new object is dropped and the activity name is added to the
					// existing entry. For example, "%approver" in activities X and Y gives one
					// entry whose where-used names are [X, Y].
					if ((ix = m_aliasInfo.indexOf(nextAliasConfig)) == -1) {
						m_aliasInfo.add(nextAliasConfig);
					} else {
						AliasAssignmentConfig existingAliasConfig = (AliasAssignmentConfig)m_aliasInfo.get(ix);
						// must add here, because a single alias could be
						// used throughout the process workflow
						existingAliasConfig.addWhereUsedActivityName(actName);
					}
				}
			}
		}
		// If no alias performer was found, m_aliasInfo stays null; isAliasAssignmentRequired
		// treats null as not required.
		m_bInitAliasInfo = true;
	}

	/**
	 * This method sets the values of the workflow's alias set from the
	 * alias assignments provided by the client in the config.
	 */
	protected void commitAliasInfo(IStartWorkflowConfig config, IDfWorkflow workflow)
			throws DfException {
		// Loads the alias set of the new workflow, not the process's set, sets each value at the
		// index found by name, and saves once after the loop.
		IDfAliasSet aliasSet = (IDfAliasSet) getDfSession().getObject(workflow.getAliasSetId());
		final IDfEnumeration requiredAliasAssignments = 
			config.getRequiredAliasAssignments();
		while (requiredAliasAssignments.hasMoreElements()) {
			final IAliasAssignment nextSelectedAliasAssignment = 
				(IAliasAssignment) requiredAliasAssignments.nextElement();
			// A null value throws DfException 513 before the save below, so this method saves none
			// of the values set earlier in the loop.
			if (nextSelectedAliasAssignment.getAliasValue() == null) {
				throw new DfException(513,
						new StringBuffer().append("Value of alias '").append(
								nextSelectedAliasAssignment.getAliasName())
								.append("' not assigned.").toString());
			}
			aliasSet.setAliasValue(aliasSet.findAliasIndex(nextSelectedAliasAssignment.getAliasName()), nextSelectedAliasAssignment
					.getAliasValue());
		}
		aliasSet.save();
	}

	/**
	 * This method sets the performers of the workflow's activities from the
	 * performer assignments provided by the client in the config.
	 */
	protected void commitDynamicPerfInfo(IStartWorkflowConfig config,
			IDfWorkflow workflow) throws DfException {
		final IDfEnumeration requiredPerformerAssignments = config
				.getRequiredPerformerAssignments();

		while (requiredPerformerAssignments.hasMoreElements()) {
			final IPerformerAssignment nextSelectedPerf = (IPerformerAssignment) requiredPerformerAssignments
					.nextElement();

			// Performers are set per target activity name, using the list the client assigned.
			workflow.setPerformers(nextSelectedPerf
					.getTargetActivityName(), nextSelectedPerf
					.getAssignedPerformers());
		}
	}
	
	protected void commitAttachmentInfo(IStartWorkflowConfig config, IDfWorkflow workflow) throws DfException {
		// Builds the attachment cache if getConfig was never called on this instance. Each
		// package's attachment entries are looked up in the config by package name and inserted
		// into the running workflow.
		initAttachmentInfo();
		int attNumber = m_attachments.size();
		StartWorkflowAttachmentConfig[] perPackageAttachinfo = null;
		StartWorkflowAttachmentImpl currentAtt = null;
		for(Iterator attIt = m_attachments.iterator(); attIt.hasNext(); ) {
			currentAtt = ((StartWorkflowAttachmentImpl) attIt.next());
			perPackageAttachinfo = config.getAttachment(currentAtt.getPackageName());
			currentAtt.commitInsertDocuments(workflow, perPackageAttachinfo);
		}
	}
}
