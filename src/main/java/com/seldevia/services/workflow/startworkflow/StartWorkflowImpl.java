/*
 * Builds the description of what a caller must supply before a workflow can be started from a
 * process object, and then starts that workflow from the caller's filled-in answers. getConfig
 * gathers the start activities, required alias and performer assignments and package attachments
 * into a StartWorkflowConfig. runWorkflow then creates and saves the dm_workflow, writes alias
 * values and performers, executes it, and inserts the attachments, all inside a session
 * transaction. Alias and attachment data are built lazily on first use and cached in fields, so
 * getConfig and the commit steps work from the same lists.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.PackageFormInfo;
import com.seldevia.services.workflow.common.WfUtil;
import com.seldevia.services.workflow.common.WorkflowPerfImpl;

import java.lang.reflect.Method;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

public class StartWorkflowImpl
{
	/**
	 * Loaded from the process id in the constructor; supplies the process object, activity lookups
	 * and performer requirements, and receives the new workflow in initWorkflow.
	 */
	protected final WorkflowPerfImpl m_perfImpl;

	private IDfTypedObject m_processObj;
	/**
	 * Null until initAttachmentInfo first runs; then holds one StartWorkflowAttachmentImpl per
	 * distinct input package name.
	 */
	private java.util.List m_attachments;
	/**
	 * Stays null when no alias in the process's alias set needs a value, so readers must allow for
	 * null as well as for an empty list.
	 */
	private java.util.List m_aliasInfo;
	/**
	 * Marks initAliasInfo as done even when it found nothing, so the activity scan runs at most
	 * once.
	 */
	private boolean m_bInitAliasInfo = false;

	private IDfSession m_dfsession;
	private IDfSessionManager m_sessionMgr;
	/**
	 * Filled by queryFormTemplateInfo inside initAttachmentInfo and read only after that call.
	 */
	private PackageFormInfo m_pkgFormInfo;

	/**
	 * Builds a new config on every call, but the alias list it returns is the cached m_aliasInfo
	 * itself, not a copy.
	 */
	public StartWorkflowConfig getConfig() throws com.seldevia.fc.common.DfException
	{
		StartWorkflowConfig startworkflowconfig = createStartWorkflowConfig();
		startworkflowconfig.setDocbase(getDocbaseName());
		startworkflowconfig.setProcessId(m_processObj.getObjectId().toString());
		startworkflowconfig.setStartActivityIds(getStartActivityIds());
		startworkflowconfig.setStartActivityNames(getStartActivityNames());
		startworkflowconfig.setRequiredAliasAssignments(getRequiredAliasAssignments());
		startworkflowconfig.setRequiredPerformerAssignments(getRequiredPerformerAssignments());
		startworkflowconfig.setAttachmentInfo(getAttachments());
		return startworkflowconfig;
	}

	protected String getCurrentUserName() throws DfException
	{
		IDfUser user = m_dfsession.getUser(null);
		return user.getUserName();
	}

	protected String getDocbaseName() throws DfException
	{
		return m_dfsession.getDocbaseName();
	}

	protected IDfSession getDfSession()
	{
		return m_dfsession;
	}

	/**
	 * Overridable factory so a subclass can supply its own config type; the create methods below
	 * follow the same pattern.
	 */
	protected PerformerAssignmentConfig createPerformerAssignmentConfig() throws DfException
	{
		return new PerformerAssignmentConfig();
	}

	private boolean isPerformerAssignmentRequired() throws DfException
	{
		return m_perfImpl.isPerformerAssignmentRequired();
	}

	protected AliasAssignmentConfig createAliasAssignmentConfig() throws DfException
	{
		return new AliasAssignmentConfig();
	}

	protected StartWorkflowConfig createStartWorkflowConfig() throws DfException
	{
		return new StartWorkflowConfig();
	}

	private boolean isAliasAssignmentRequired() throws DfException
	{
		// A process without an alias set never needs alias assignment; otherwise it is required
		// only if the scan found at least one alias to assign.
		boolean isRequired = true;
		if (m_processObj.getId("perf_alias_set_id").isNull())
		{
			isRequired = false;
		}
		else
		{
			initAliasInfo();
			isRequired = (m_aliasInfo != null && (m_aliasInfo.size() > 0));
		}
		return isRequired;
		
	}
	
	/**
	 * Returns a fresh list holding each cached attachment's config, in the order that package
	 * names were first found.
	 */
	private Collection getAttachments() throws DfException
	{
		initAttachmentInfo();
		List retList = new LinkedList();
		StartWorkflowAttachmentImpl attimpl;
		for (Iterator e=m_attachments.iterator(); e.hasNext(); retList.add(attimpl.getConfig())){
			attimpl = (StartWorkflowAttachmentImpl) e.next();
		}
		return retList;
	}

	private Collection getStartActivityNames() throws DfException
	{
		List res = new LinkedList();
		// The r_act_name count is used as the length of the parallel repeating attributes, so
		// entry i of r_act_type and r_act_name describe the same activity.
		int cnt = m_processObj.getValueCount("r_act_name");
		for (int i=0;i<cnt;i++)
		{
			// Keeps only entries whose r_act_type is 1; getStartActivityIds applies the same
			// filter, so both lists line up by position.
			if (m_processObj.getRepeatingInt("r_act_type", i) == 1)
				res.add(m_processObj.getRepeatingString("r_act_name", i));
		}
		return res;
	}

	private Collection getStartActivityIds() throws DfException
	{
		List res = new LinkedList();
		int cnt = m_processObj.getValueCount("r_act_name");
		for (int i=0;i<cnt;i++)
		{
			if (m_processObj.getRepeatingInt("r_act_type", i) == 1)
				res.add(m_processObj.getRepeatingString("r_act_def_id", i));
		}
		return res;
	}

	private Collection getRequiredAliasAssignments() throws DfException
	{
		if (isAliasAssignmentRequired())
			return m_aliasInfo;
		else
			return Collections.EMPTY_LIST;
	}

	/**
	 * Wraps each required performer assignment from m_perfImpl in a PerformerAssignmentConfig,
	 * keeping the order that m_perfImpl returns them in.
	 */
	private Collection getRequiredPerformerAssignments() throws DfException
	{
		if (m_perfImpl.isPerformerAssignmentRequired())
		{
			Collection pc = m_perfImpl.getRequiredPerformerAssignments();
			List res = new LinkedList();
	        IPerformerAssignment pa;
	        for (Iterator e = pc.iterator(); e.hasNext(); res.add(setPerformerAssignmentConfig(pa)))
	            pa = (IPerformerAssignment)e.next();
			return res;
        }
        else
            return Collections.EMPTY_LIST;
	}
	
	private PerformerAssignmentConfig setPerformerAssignmentConfig(
			IPerformerAssignment pa) throws DfException {
		PerformerAssignmentConfig pcfg = createPerformerAssignmentConfig();
		
		pcfg.setCanAssignMultiplePerformers(pa.canAssignMultiplePerformers());
		pcfg.setPerformerCategory(pa.getPerformerCategory());
		// WfUtil.list fills the new LinkedList from the assignment's groups, so the config gets
		// its own list object.
		pcfg.setPerformerGroups(WfUtil.list(new LinkedList(), pa.getPerformerGroups()));
		pcfg.setPerformerType(pa.getPerformerType());
		pcfg.setTargetActivityIndex(pa.getTargetActivityIndex());
		pcfg.setTargetActivityName(pa.getTargetActivityName());
		
		return pcfg;
	}
	


	public StartWorkflowImpl(IDfId processId, IDfSession sess, IDfSessionManager sessionManager) throws DfException
	{
		// Rejects a missing argument at once, before any repository call, rather than failing
		// later on first use.
		if (processId == null || sess == null || sessionManager == null)
			throw new NullPointerException();
		
		m_dfsession = sess;
		m_sessionMgr = sessionManager;
        m_perfImpl = new WorkflowPerfImpl(processId, sessionManager, sess.getDocbaseName());
		m_processObj = m_perfImpl.getProcess();
		
		m_pkgFormInfo = new PackageFormInfo();
	}

	protected StartWorkflowAttachmentImpl createStartWorkflowAttachmentImpl(String packageName, List packageActivities) throws DfException
	{
		return new StartWorkflowAttachmentImpl(this, packageName, packageActivities);
	}

	/**
	 * Runs its body only while m_attachments is null; commitAttachmentInfo calls it as well, so
	 * attachments exist even if getConfig was never called.
	 */
	private void initAttachmentInfo() throws DfException 
    {
        if (m_attachments == null)
        {
        	m_pkgFormInfo.queryFormTemplateInfo(getDfSession(), m_processObj.getObjectId());
            m_attachments = new LinkedList();
            Collection cstartActTypes = getStartActivityIds();
			// Resolves each start activity id to its activity object through m_perfImpl, keeping
			// the id order.
			IDfTypedObject startActTypes[] = new IDfTypedObject[cstartActTypes.size()];
			int i = 0;
			for (Iterator e = cstartActTypes.iterator(); e.hasNext();)
			{
				String actId = (String)e.next();
				startActTypes[i] = m_perfImpl.getActById(actId);
				i++;
			}
            Map packageActivities = new HashMap();
            // The Vector keeps the first-seen order of package names, while the HashMap alone
            // would lose it; attachments are created in this order.
            Vector packageNames = new Vector();
            for (int k = 0; k < startActTypes.length; k++)
            {
                IDfTypedObject currentActivityObj = startActTypes[k];
                int j = currentActivityObj.getValueCount("r_package_name");
                for (int l = 0; l < j; l++)
                {
                    // Only INPUT ports define packages; a blank package name is skipped. For
                    // example, if start activities A and B both take INPUT package "doc", one
                    // entry "doc" maps to [A, B], and a second "doc" port on A is not added twice.
                    if (currentActivityObj.getRepeatingString("r_port_type", l).equals("INPUT"))
                    {
                        String packageName = currentActivityObj.getRepeatingString("r_package_name", l);
                        if (packageName == null || packageName.length() == 0)
                            continue;
                        if (!packageNames.contains(packageName))
                            packageNames.add(packageName);
                        List startWorkflowAttachments;
                        if ((startWorkflowAttachments = (List)packageActivities.get(packageName)) == null)
                        {
                            startWorkflowAttachments = new ArrayList(3);
                            startWorkflowAttachments.add(currentActivityObj);
                            packageActivities.put(packageName, startWorkflowAttachments);
                        } else
                        if (!startWorkflowAttachments.contains(currentActivityObj))
                            startWorkflowAttachments.add(currentActivityObj);
                    }
                }
            }

            int maxCount = packageNames.size();
            for (int packageIndex = 0; packageIndex < maxCount; packageIndex++)
            {
                String packageName = (String)packageNames.elementAt(packageIndex);
                StartWorkflowAttachmentImpl startWorkflowAttachment = createStartWorkflowAttachmentImpl(packageName, (List)packageActivities.get(packageName));
				// Form template details come from the query run at the top of this method, looked
				// up by package name.
				startWorkflowAttachment.setFormTemplateInfo(m_pkgFormInfo.getFormTemplateId(packageName), m_pkgFormInfo.getFormTemplateName(packageName),
					m_pkgFormInfo.isFormForProperties(packageName));
                m_attachments.add(startWorkflowAttachment);
            }
        }
    }
	
	/**
	 * Scans every activity of the process for performers written as aliases and records each alias
	 * found in the process's alias set, together with the activities that use it.
	 */
	private void initAliasInfo() throws DfException 
    {
		if (m_bInitAliasInfo)
			return;
		
    	// Populate m_aliasInfo which has information about aliases that require assigment
    	
        IDfId aliasSetId = m_processObj.getId("perf_alias_set_id");
        if (aliasSetId.isNull())
        {
        	m_bInitAliasInfo = true;
        	return;
        }
        IDfAliasSet aliasSet = (IDfAliasSet)m_dfsession.getObject(aliasSetId);
        
        int maxCount = m_perfImpl.getActCount();

        for (int i = 0; i < maxCount; i++)
        {
            IDfTypedObject  currentActivityObj = m_perfImpl.getActInfo(i);
            
            String whereUsedActivityName = null;

            int valueCount = currentActivityObj.getValueCount("performer_name");
            for (int j = 0; j < valueCount; j++)
            {
            	String aliasName = currentActivityObj.getRepeatingString("performer_name", j);
            	// An alias reference is a non-empty performer name starting with '%' and
            	// containing no '.'. For example, "%Reviewer" is kept as "Reviewer", while
            	// "%set.Reviewer" and "Reviewer" are skipped.
            	if (aliasName.length() <= 0 || aliasName.charAt(0) != '%' || aliasName.indexOf('.') != -1)
            		continue; // Not an alias
                // The resolve_type test is on the activity, so an activity whose value is not "0"
                // contributes no aliases at all.
                if (!currentActivityObj.getString("resolve_type").equals("0"))
                	continue;

                // Perform processing only if an alias assignment is found
                
        		aliasName = aliasName.substring(1); // Skip '%'
        		int aliasIndex = aliasSet.findAliasIndex(aliasName);
        		if (aliasIndex >= 0) // Throw out names not found in the alias set
        		{
        			// The activity name is looked up once per activity, on its first matching
        			// alias, and reused for that activity's later aliases.
        			if (whereUsedActivityName == null)
        				whereUsedActivityName = m_perfImpl.getActNameById(currentActivityObj.getString("r_object_id"));
        			if (m_aliasInfo == null)
        				m_aliasInfo = new ArrayList();
                    String aliasDescription = aliasSet.getAliasDescription(aliasIndex);
                    int aliasCategory = aliasSet.getAliasCategory(aliasIndex);
                    
                    AliasAssignmentConfig aliasAssignment = createAliasAssignmentConfig();
                    aliasAssignment.setAliasCategory(aliasCategory);
                    aliasAssignment.setAliasDescription(aliasDescription);
                    aliasAssignment.setAliasName(aliasName);
                    List a = new LinkedList();
            		a.add(whereUsedActivityName);
                    aliasAssignment.setWhereUsedActivityNames(a);
                    
        			// Update existing alias info if anything exists
        			int existingIndex = m_aliasInfo.indexOf(aliasAssignment);
        			if (existingIndex == -1)
        			{
        				m_aliasInfo.add(aliasAssignment);
        			}
        			else
        			{
                        AliasAssignmentConfig existingAssignment = (AliasAssignmentConfig)m_aliasInfo.get(existingIndex);
                        existingAssignment.addWhereUsedActivityName(whereUsedActivityName);
        			}
        		}
            }
        }
        
        m_bInitAliasInfo = true;
    }
	
    /**
     * Writes the caller's value for each required alias into the workflow's alias set, then saves
     * the set once after all of them.
     */
    protected void commitAliasInfo(IStartWorkflowConfig startConfig, IDfWorkflow workflow) throws DfException
    {
    	IDfAliasSet aliasSet = (IDfAliasSet)getDfSession().getObject(workflow.getAliasSetId());
        IDfEnumeration alias_info_enum = startConfig.getRequiredAliasAssignments();
        while (alias_info_enum.hasMoreElements())
        {
        	IAliasAssignment aliasAssign = (IAliasAssignment)alias_info_enum.nextElement();
            // A missing value aborts with DM_DFC_E_BAD_VALUE. Values already set earlier in the
            // loop are not saved, because save is reached only after the loop ends.
            if (aliasAssign.getAliasValue() == null)
            {
                String msg[] = {
                    (new StringBuilder()).append("Value of alias '").append(aliasAssign.getAliasName()).append("' not assigned.").toString()
                };
                throw new DfException("DM_DFC_E_BAD_VALUE", msg);
            }
            aliasSet.setAliasValue(aliasSet.findAliasIndex(aliasAssign.getAliasName()), aliasAssign.getAliasValue());

        }
        aliasSet.save();
    }

    /**
     * Sets each assignment's chosen performers on its target activity, matched by activity name.
     */
    protected void commitDynamicPerfInfo(IStartWorkflowConfig startConfig, IDfWorkflow workflow) throws DfException
    {
        IDfEnumeration perf_info_enum = startConfig.getRequiredPerformerAssignments();
        while (perf_info_enum.hasMoreElements())
        {
        	IPerformerAssignment performerAssign = (IPerformerAssignment)perf_info_enum.nextElement();
            workflow.setPerformers(performerAssign.getTargetActivityName(), performerAssign.getAssignedPerformers());
        }

    }

    /**
     * Each cached package is matched by name to the caller's attachment config and inserted into
     * the running workflow.
     */
    protected void commitAttachmentInfo(IStartWorkflowConfig startConfig, IDfWorkflow workflow) throws DfException
    {
        initAttachmentInfo();
        int maxCount = m_attachments.size();
        for (Iterator iter = m_attachments.iterator(); iter.hasNext();)
        {
            StartWorkflowAttachmentImpl startWorkflowAttachment = (StartWorkflowAttachmentImpl)iter.next();
            IWorkflowTaskAttachment attConfig = startConfig.getAttachment(startWorkflowAttachment.getPackageName());
            startWorkflowAttachment.commitInsertDocuments(workflow, attConfig);
        }

    }

    protected void commitWorkflowAttachment(IStartWorkflowConfig startConfig, IDfWorkflow workflow) throws DfException
    {
    	// When the session does not support workflow attachments, the step is skipped silently.
    	if (!WfUtil.isWfAttachmentSupported(getDfSession()))
    		return;
    	int cnt = startConfig.getWorkflowAttachmentCount();
    	for (int i=0; i<cnt; i++)
    	{
    		String type = startConfig.getWorkflowAttachmentType(i);
	        IDfId id = startConfig.getWorkflowAttachmentId(i);
	        workflow.addAttachment(type, id);
    	}
    }

    /**
     * Starts the workflow and returns its object id. The steps run in this order: create and save,
     * assign aliases and performers, execute, then add package and workflow attachments.
     */
    public IDfId runWorkflow(IStartWorkflowConfig startConfig) throws DfException
    {
        // When the caller already holds a transaction, this method neither begins, aborts nor
        // commits it, so the caller owns the outcome.
        boolean isOuterTransaction = getDfSession().isTransactionActive();
        if(!isOuterTransaction)
            getDfSession().beginTrans();
        try
        {
        	IDfWorkflow workflow = initWorkflow(startConfig);
        	
        	if (startConfig.isAliasAssignmentRequired())
        		commitAliasInfo(startConfig, workflow);
        	if (startConfig.isPerformerAssignmentRequired())
                commitDynamicPerfInfo(startConfig, workflow);
        	
            workflow.execute();

            commitAttachmentInfo(startConfig, workflow);
            commitWorkflowAttachment(startConfig, workflow);
            
            return workflow.getObjectId();
        }
        catch (DfException dferror)
        {
        	// After abortTrans the transaction is no longer active, so the finally block does not
        	// commit; on success it is still active and is committed there.
        	if(!isOuterTransaction)
        		getDfSession().abortTrans();
			throw dferror;
        }
        catch (RuntimeException rterror)
        {
        	if(!isOuterTransaction)
        		getDfSession().abortTrans();
			throw rterror;
        }
        finally
        {
        	if(!isOuterTransaction && getDfSession().isTransactionActive())
	            getDfSession().commitTrans();
        }
    }
    
    /**
     * The process's object_name followed by the result of buildDateString.
     */
    protected String getDefaultWorkflowName() throws DfException
    {
        return m_processObj.getString("object_name") + buildDateString();
    }

    /**
     * Formats the current local date as a leading space, then year-month-day. Calendar.get(1),
     * get(2) and get(5) are YEAR, zero-based MONTH and DAY_OF_MONTH, so month field 2 and day 5
     * give " <year>-03-05".
     */
    private String buildDateString()
    {
        Calendar now = Calendar.getInstance();
        StringBuffer datestr = new StringBuffer();
        datestr.append(' ').append(String.valueOf(now.get(1))).append('-');
        String month = "";
        switch(now.get(2))
        {
        case 0:
            month = "01";
            break;

        case 1:
            month = "02";
            break;

        case 2:
            month = "03";
            break;

        case 3:
            month = "04";
            break;

        case 4:
            month = "05";
            break;

        case 5:
            month = "06";
            break;

        case 6:
            month = "07";
            break;

        case 7:
            month = "08";
            break;

        case 8:
            month = "09";
            break;

        case 9:
            month = "10";
            break;

        case 10:
            month = "11";
            break;

        case 11:
            month = "12";
            break;
        }
        datestr.append(month).append('-');
        int day = now.get(5);
        // Pads single-digit days with a zero so the day always has two digits.
        if (day < 10)
            datestr.append('0');
        datestr.append(String.valueOf(day));
        return datestr.toString();
    }
    
	/**
	 * Creates the dm_workflow object, names it, links it to the process, applies optional process
	 * data, saves it and registers it with m_perfImpl.
	 */
	protected IDfWorkflow initWorkflow(IStartWorkflowConfig config) throws DfException
    {
        IDfWorkflow workflow = (IDfWorkflow)getDfSession().newObject("dm_workflow");
		String workflowName = config.getWorkflowName();
		
		// An empty or null name from the caller falls back to the default name built from the
		// process.
		if (workflowName != null && workflowName.length() != 0)
			workflow.setObjectName(workflowName);
		else
			workflow.setObjectName(getDefaultWorkflowName());
		
		String supervisor = config.getSupervisor();
		if (supervisor != null && supervisor.length() > 0)
			workflow.setSupervisorName(supervisor);
        
        workflow.setProcessId(m_processObj.getObjectId());
        
        // Set manual initiate activity if exists
        String activityName = getManualInitActName(m_processObj.getObjectId().getId());
        if (activityName!=null && activityName.length() > 0)
        	workflow.setInitiateAct(activityName);

        // The process title becomes the workflow instructions, split across the repeating
        // attribute.
        setWorkflowInstructions(workflow, m_processObj.getString("title"));
        try
        {
        	// Execution data is applied before save, and only when ProcessDataHelper has that
        	// method; the instance document is applied after save whenever XML data is present.
        	if (config.getProcessXMLdata() != null && isProcessDataHelper66())// set the process instance data xml document
        		ProcessDataHelper.setWorkflowExecutionDataFromXMLDocument((IDfWorkflowEx)workflow, config.getProcessXMLdata());
        	workflow.save();
        	if (config.getProcessXMLdata() != null)// set the process instance data xml document
        		ProcessDataHelper.setXMLInstanceDocumentForManualInitiate((IDfWorkflowEx)workflow, config.getProcessXMLdata());
        }
        catch (ParserConfigurationException ex)
        {
        	// Checked XML errors are rethrown as DfException, so callers such as runWorkflow
        	// handle a single exception type and abort the transaction.
        	throw processDataError(ex);
        } catch (XPathExpressionException e) {
        	throw processDataError(e);
		} catch (TransformerException e) {
			throw processDataError(e);
		}

        m_perfImpl.setWorkflow(workflow);
        return workflow;
    }

    /**
     * Builds the DM_DFC_E_BAD_VALUE exception whose message includes the original exception's
     * text.
     */
    private static DfException processDataError(Exception ex)
    {
        String msg[] = {
            "Process data could not be applied: " + ex
        };
        return new DfException("DM_DFC_E_BAD_VALUE", msg);
    }

    private void setWorkflowInstructions(IDfWorkflow workflow, String instructions) throws DfException
    {
         // Splits the text into pieces that each fit the instructions attribute length in UTF-8
         // terms, then stores piece i at index i.
         java.util.Collection inst_strings = DfUtil.splitByMaxUTF8Length(instructions, workflow.getType().getTypeAttrLength("instructions"));
         int i = 0;
         for (Iterator iter = inst_strings.iterator(); iter.hasNext(); i++)
         {
             String singleInstString = (String)iter.next();
             workflow.setInstructions(i, singleInstString);
         }
    }
    
	/**
     * Checks whether ProcessDataHelper offers setWorkflowExecutionDataFromXMLDocument.
     */
    private static boolean isProcessDataHelper66()
    {
        // Looks the class up by name and searches its public methods by name only, so any overload
        // counts; the check runs again on every call.
        try {
        	String className = "com.seldevia.bpm.utils.ProcessDataHelper";
			Class<?> dh = Class.forName(className);
			
			Method methods[] = dh.getMethods();
			for(Method method: methods) {
				if("setWorkflowExecutionDataFromXMLDocument".equals(method.getName()))
					return true;
			}
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
    }
    
    protected String getManualInitActName(String procId) throws DfException{
    	String res = null;
        IDfCollection col = null;
    	// Selects the process's activity names joined with dm_activity on the given conditions;
    	// row_based returns one row per repeating value.
    	String dql = "select r_act_name from dm_process(all) p, dm_activity a where p.r_object_id = '" + procId + "' " +
    			"and p.r_act_type = 4" +
    			" and  p.r_act_def_id = a.r_object_id and a.exec_subtype = 3" +
    			" enable (row_based)";
        IDfQuery dfQuery = DfcUtil.getQuery();
        dfQuery.setDQL(dql);
        try 
        {
        	col = dfQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
        	// Only the first matching row is used; the result is null when there is no row.
        	if (col.next())
        		res = col.getString("r_act_name");
        }
        finally{
			try {
				col.close();
			} catch (Exception e) {}
		}
        return res;
    }
}
