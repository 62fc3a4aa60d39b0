/*
 * Prepares the attachment step of starting a workflow for one named package shared by a list of
 * activities. The constructor scans each activity's repeating package attributes for the input
 * port carrying that package name. It records the matched index per activity, gathers distinct
 * non-empty labels and takes the package type from the first activity. getConfig combines these
 * values with the user and docbase of the owning StartWorkflowImpl. commitInsertDocuments then
 * adds the attachment's documents as a package on each activity's matched port of a given
 * workflow.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StartWorkflowAttachmentImpl 
{
    /**
     * Owning start-workflow object; it supplies the user name, the docbase name and, through
     * m_perfImpl, activity names by id.
     */
    protected final StartWorkflowImpl m_startWorkflow;
    /**
     * Activity objects sharing this package; position i lines up with m_actIndexArr[i]. The list
     * must hold at least one element, since the first one is read for type and operation.
     */
    protected final List m_activities;

    // Package property
    private String m_pkgName;
    private String m_pkgType;
    private List m_pkgLabels;
    
    // Constructor helper
    private int[] m_actIndexArr;

    /**
     * Constructor.
     */
    protected StartWorkflowAttachmentImpl(StartWorkflowImpl startWorkflow, String pkgName, List activities) throws DfException 
    {
        // Parameter check
        if (startWorkflow == null || pkgName == null || activities == null) 
            throw new NullPointerException();

        // Initialize this instance
        m_startWorkflow = startWorkflow;
        m_activities = activities;

        // Initialize package property
        m_pkgName = pkgName;
        
        // The following loop determines: 
        // - which package port of each activity has the required package name.
        // - labels
        m_actIndexArr = new int[m_activities.size()];
        m_pkgLabels = new LinkedList();
        for (int i=0, n=m_actIndexArr.length; i<n; i++) 
        {
            IDfTypedObject activity = (IDfTypedObject) m_activities.get(i);
            int perfCount = activity.getValueCount("r_package_name");
            for (int j=0; j<perfCount; j++) 
            {
                // Package name set?
                if ( activity.getRepeatingString("r_package_name", j).equals(pkgName) )
                {
                    // Is this an input port?
                    if (activity.getRepeatingString("r_port_type", j).equals("INPUT"))
                    {
                        // The first matching input port wins. If no port matches, the entry keeps
                        // its default 0, so index 0 is used for that activity's label and port.
                        m_actIndexArr[i] = j;	// Here, j is the matched package index
                        break;
                    }
                }
            }
            // Labels
            String label = activity.getRepeatingString("r_package_label", m_actIndexArr[i]);
            if (label!=null && label.length()>0 && !m_pkgLabels.contains(label))
            {
                m_pkgLabels.add(label);
            }
        }
        // Wrapped unmodifiable so callers of getRequiredLabel cannot change the stored labels.
        m_pkgLabels = Collections.unmodifiableList(m_pkgLabels);

        // Use first activity to find out other package property - based on the package index matched above
        m_pkgType = ((IDfTypedObject) m_activities.get(0)).getRepeatingString("r_package_type", m_actIndexArr[0]);
    }

    public StartWorkflowAttachmentConfig getConfig() throws DfException 
    {
        StartWorkflowAttachmentConfig config = createStartWorkflowAttachmentConfig();
        config.setCurrentUser(m_startWorkflow.getCurrentUserName());
        config.setOperation(getOperation());
        config.setPackageName(getPackageName());
        config.setRequiredType(getRequiredType());
        config.setRequiredLabel(getRequiredLabel());
        config.setDocbase(m_startWorkflow.getDocbaseName());
        config.setStatus(4);
        return config;
    }
    
    public void commitInsertDocuments(IDfWorkflow workflow, IWorkflowTaskAttachment attachment) throws DfException 
    {
        // Only the first note is used; with no notes the package gets empty text and persistence
        // true.
        String noteText = "";
        boolean notePersistence = true;
        if (attachment.getNoteCount() > 0)
        {
            noteText = attachment.getNoteText(0);
            notePersistence = attachment.getNotePersistence(0);
        }

        // Documents to process
        IDfList docIdList = new DfList();
        // The document id list is built once and the same list is passed for every activity.
        int count = attachment.getDocumentCount();
        for (int i=0; i<count; i++)
        {
            docIdList.append(attachment.getDocumentId(i));
        }

        // Attach document(s) to the package
        for (int i=0, n=m_activities.size(); i<n; i++) 
        {
            IDfTypedObject activity = (IDfTypedObject) m_activities.get(i);
            int pkgIndex = getPkgIndexInAct(i);
            // One addPackage call per activity, on the port name at that activity's matched index,
            // so the same documents reach every activity sharing the package.
            workflow.addPackage
                (m_startWorkflow.m_perfImpl.getActNameById(activity.getString("r_object_id"))	// act label
                ,activity.getRepeatingString("r_port_name", pkgIndex)							// port label
                ,m_pkgName																		// pkg label
                ,m_pkgType																		// pkg type
                ,noteText																		// note
                ,notePersistence																// note persistence
                ,docIdList																		// repeating r_object_id
                );
        }
    }
    
    /**
     * Create a StartWorkflowAttachmentConfig instance.
     */
    protected StartWorkflowAttachmentConfig createStartWorkflowAttachmentConfig()
    {
        return new StartWorkflowAttachmentConfig(); 
    }

    protected String getPackageName() throws DfException 
    {
        return m_pkgName;
    }
    
    protected String getRequiredType() throws DfException 
    {
        return m_pkgType;
    }

    protected Collection getRequiredLabel() throws DfException
    {
        return m_pkgLabels;
    }
    
    protected String getOperation() throws DfException 
    {
        // The operation is taken from the first activity only.
        return ((IDfTypedObject) m_activities.get(0)).getString("r_package_oprtn");
    }

    protected final int getPkgIndexInAct(int actIndex) 
    {
        return m_actIndexArr[actIndex];
    }
}
