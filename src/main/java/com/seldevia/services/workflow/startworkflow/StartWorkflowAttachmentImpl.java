/*
 * Derives one workflow package's settings from the start activities that take it as input, and
 * later writes the client's chosen documents into a new workflow instance. The constructor scans
 * each activity once, recording the package's slot index per activity, the distinct labels, the
 * type and the optional and visible flags. getConfig copies these into a fresh
 * StartWorkflowAttachmentConfig for the client. commitInsertDocuments reads that config back and
 * adds the package either to the initiate activity in one call or to each activity in turn.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.DfcUtil;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.common.WfUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StartWorkflowAttachmentImpl
{
    protected final StartWorkflowImpl m_startWorkflow;
    /**
     * Activity objects read as typed objects; position i here matches position i of m_actIndexArr.
     */
    protected final List m_activities;
    private String m_pkgName;
    private String m_pkgType;
    private List m_pkgLabels;
    /**
     * For each activity, the index of this package among its repeating package attributes.
     */
    private int m_actIndexArr[];
    private IDfId m_formTemplateId = null;
    private String m_formTemplateName = null;
    private boolean m_formForProperties = false;
    private boolean m_pkgFlagOptional;
    private boolean m_pkgFlagVisible;

    public StartWorkflowAttachmentImpl(StartWorkflowImpl startWorkflowImpl, String packageName, List activities)
        throws DfException
    {
        // All three arguments are required, and the activity list must also be non-empty, since
        // the type is read from its first entry.
        if(startWorkflowImpl == null || packageName == null || activities == null)
            throw new NullPointerException();
        m_startWorkflow = startWorkflowImpl;
        m_activities = activities;
        m_pkgName = packageName;
        m_actIndexArr = new int[m_activities.size()];
        m_pkgLabels = new LinkedList();
        boolean hasOptional = false;
        boolean hasVisible = false;
        boolean packageFlagAttributeSupported = WfUtil.isPackageFlagSupported(startWorkflowImpl.getDfSession());
        for(int i = 0; i < m_actIndexArr.length; i++)
        {
            IDfTypedObject activity = (IDfTypedObject)m_activities.get(i);
            int pkgCount = activity.getValueCount("r_package_name");
            for(int j = 0; j < pkgCount; j++)
            {
                // Looks for the entry whose package name matches and whose port type is INPUT; if
                // none matches, the slot stays at 0, the array default.
                if(!activity.getRepeatingString("r_package_name", j).equals(packageName) || !activity.getRepeatingString("r_port_type", j).equals("INPUT"))
                    continue;
                m_actIndexArr[i] = j;
                break;
            }

            String label = activity.getRepeatingString("r_package_label", m_actIndexArr[i]);
            // Collects each non-empty label once, in the order first seen.
            if(label != null && label.length() > 0 && !m_pkgLabels.contains(label))
                m_pkgLabels.add(label);
            if(packageFlagAttributeSupported)
            {
                int flag = activity.getRepeatingInt("r_package_flag", m_actIndexArr[i]);
                // Bit 2 clear in any activity makes the package not optional overall; bit 1 set in
                // any activity makes it visible.
                if((flag & 2) != 2)
                    hasOptional = true;
                if((flag & 1) == 1)
                    hasVisible = true;
            }
        }

        // Flags 3 and 1 in two activities give hasOptional true, so optional is false, and visible
        // is true. Without flag support the package is never optional and always visible.
        m_pkgFlagOptional = !packageFlagAttributeSupported ? false : !hasOptional;
        m_pkgFlagVisible = !packageFlagAttributeSupported ? true : hasVisible;
        // Wrapped read-only, so getRequiredLabel hands out a view that callers cannot change.
        m_pkgLabels = Collections.unmodifiableList(m_pkgLabels);
        IDfTypedObject initActTO = (IDfTypedObject)m_activities.get(0);
        m_pkgType = initActTO.getRepeatingString("r_package_type", m_actIndexArr[0]);
    }

    /**
     * Each call builds a new config; the status starts at 4, and the form template id is passed as
     * its string form or as null.
     */
    public StartWorkflowAttachmentConfig getConfig()
        throws DfException
    {
        StartWorkflowAttachmentConfig newObj = createStartWorkflowAttachmentConfig();
        newObj.setCurrentUser(m_startWorkflow.getCurrentUserName());
        newObj.setOperation(getOperation());
        newObj.setPackageName(getPackageName());
        newObj.setRequiredType(getRequiredType());
        newObj.setRequiredLabel(getRequiredLabel());
        newObj.setDocbase(m_startWorkflow.getDocbaseName());
        newObj.setStatus(4);
        newObj.setFormTemplateInfo(m_formTemplateId != null ? m_formTemplateId.toString() : null, m_formTemplateName, m_formForProperties);
        newObj.setIsOptional(m_pkgFlagOptional);
        newObj.setIsVisible(m_pkgFlagVisible);
        return newObj;
    }

    public void setFormTemplateInfo(IDfId formTemplateId, String formTemplateName)
    {
        setFormTemplateInfo(formTemplateId, formTemplateName, false);
    }

    public void setFormTemplateInfo(IDfId formTemplateId, String formTemplateName, boolean forProperties)
    {
        m_formTemplateId = formTemplateId;
        m_formTemplateName = formTemplateName;
        m_formForProperties = forProperties;
    }

    public void commitInsertDocuments(IDfWorkflow newInstance, IWorkflowTaskAttachment clientAttachmentCfg)
        throws DfException
    {
        // Only the first note of the client config is used; with no note the text is empty and
        // persistent stays true.
        String sNote = "";
        boolean persistent = true;
        if(clientAttachmentCfg.getNoteCount() > 0)
        {
            sNote = clientAttachmentCfg.getNoteText(0);
            persistent = clientAttachmentCfg.getNotePersistence(0);
        }
        IDfList list_ids = DfcUtil.getList();
        int docCount = clientAttachmentCfg.getDocumentCount();
        for(int i = 0; i < docCount; i++)
            list_ids.append(clientAttachmentCfg.getDocumentId(i));

        Class params[] = (new Class[] {
            java.lang.String.class, java.lang.String.class, com.seldevia.fc.common.IDfList.class, java.lang.String.class, Boolean.TYPE, Integer.TYPE
        });
        // Falls back to per-activity packages when the instance class does not declare
        // addPackageToInitiateAct or has no initiate activity name.
        boolean methodExist = methodExists("addPackageToInitiateAct", params, newInstance);
        if(!methodExist)
        {
            addPackageToStartAct(newInstance, clientAttachmentCfg, sNote, persistent, list_ids);
        } else
        {
            String initiateAct = newInstance.getInitiateAct();
            if(initiateAct == null || initiateAct.length() <= 0)
            {
                addPackageToStartAct(newInstance, clientAttachmentCfg, sNote, persistent, list_ids);
            } else
            {
                newInstance.setInitiateAct(initiateAct);
                // The skill level is only passed on when the server supports skill matching;
                // otherwise 0 is sent.
                int skillLevel = 0;
                if(WfUtil.isServerSupportMatchingSkill(m_startWorkflow.getDfSession()))
                    skillLevel = clientAttachmentCfg.getSkillLevel();
                newInstance.addPackageToInitiateAct(m_pkgName, m_pkgType, list_ids, sNote, persistent, skillLevel);
            }
        }
    }

    protected StartWorkflowAttachmentConfig createStartWorkflowAttachmentConfig()
    {
        return new StartWorkflowAttachmentConfig();
    }

    protected String getPackageName()
        throws DfException
    {
        return m_pkgName;
    }

    protected String getRequiredType()
        throws DfException
    {
        return m_pkgType;
    }

    protected Collection getRequiredLabel()
        throws DfException
    {
        return m_pkgLabels;
    }

    protected String getOperation()
        throws DfException
    {
        IDfTypedObject tObj = (IDfTypedObject)m_activities.get(0);
        return tObj.getRepeatingString("r_package_oprtn", m_actIndexArr[0]);
    }

    protected final int getPkgIndexInAct(int i)
    {
        return m_actIndexArr[i];
    }

    /**
     * getDeclaredMethod sees only methods declared by the instance's own runtime class, not
     * inherited ones; any exception, such as NoSuchMethodException, yields false.
     */
    private boolean methodExists(String methodName, Class params[], IDfWorkflow instance)
    {
        boolean methodExists = false;
        try
        {
            instance.getClass().getDeclaredMethod(methodName, params);
            methodExists = true;
        }
        catch(Exception ex) { }
        return methodExists;
    }

    /**
     * Adds the package once per activity, at the port recorded for its slot index, with the
     * activity name looked up by object id. addPackageEx with the skill level is used when the
     * server supports skill matching, addPackage otherwise.
     */
    private void addPackageToStartAct(IDfWorkflow newInstance, IWorkflowTaskAttachment clientAttachmentCfg, String sNote, boolean persistent, IDfList list_ids)
        throws DfException
    {
        int count = m_activities.size();
        for(int i = 0; i < count; i++)
        {
            IDfTypedObject activity = (IDfTypedObject)m_activities.get(i);
            int pkgIdx = getPkgIndexInAct(i);
            String actName = m_startWorkflow.m_perfImpl.getActNameById(activity.getString("r_object_id"));
            String pkgPort = activity.getRepeatingString("r_port_name", pkgIdx);
            if(WfUtil.isServerSupportMatchingSkill(m_startWorkflow.getDfSession()))
                newInstance.addPackageEx(actName, pkgPort, m_pkgName, m_pkgType, sNote, persistent, list_ids, clientAttachmentCfg.getSkillLevel());
            else
                newInstance.addPackage(actName, pkgPort, m_pkgName, m_pkgType, sNote, persistent, list_ids);
        }
    }
}
