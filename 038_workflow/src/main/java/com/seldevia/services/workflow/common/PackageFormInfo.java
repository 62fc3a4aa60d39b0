package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds, for one container, the form linked to each workflow package. The data is loaded once per
 * instance.
 */
public class PackageFormInfo
{
    private static final String FORM_RELATION_NAME = "dm_wf_package_form";
	/**
	 * Stays null until queryFormTemplateInfo has run with a non-null session and container. The
	 * getters dereference it, so that call must come first.
	 */
	private Map m_pkgNameToFormInfo = null;
    //m_pkgNameToFormInfo :
	//	key -> package name [description] ,
	//	value -> FormInfo Obj (which are form name, form id and package form parameters for a package)

    public PackageFormInfo()
    {
		//do nothing
    }

    /**
     * Retrieves the form template id of the dm_wf_package_form_template that is associated with the given workflow
     * package.
     *
     *@param strPkgDes         The package description.
     *@return                  Returns the form template ID.
     **/
    public IDfId getFormTemplateId(String strPkgDes)
    {
    	FormInfo pkgFormInfo = (FormInfo) m_pkgNameToFormInfo.get(strPkgDes);

     	if(pkgFormInfo == null){
     	    //Package Doesn't exist or no form associated with target package
     		return null;
     	}else{
    		return pkgFormInfo.getFormId();
    	}
    }

    /**
     * Retrieves the form template name of the dm_wf_package_form_template that is associated with the given workflow
     * package.
     *
     *@param strPkgDes         The package description.
     *@return                  Returns the form template name.
     **/
    public String getFormTemplateName(String strPkgDes) throws DfException
    {
    	FormInfo pkgFormInfo = (FormInfo) m_pkgNameToFormInfo.get(strPkgDes);

        if(pkgFormInfo == null){
            return null;
        }else{
            return pkgFormInfo.getFormName();
        }
    }

    public boolean isFormForProperties(String strPkgDes) throws DfException{
        FormInfo pkgFormInfo = (FormInfo) m_pkgNameToFormInfo.get(strPkgDes);
 		if(pkgFormInfo == null){
 			return false; //Package Doesn't exist or no form associated with target package
 		}else{
 			return pkgFormInfo.isFormForProperties();
 		}
    }

    /**
     * Queries form template information in package form template relational table.
     *
     * @param  smgr            The session manager from which to retrieve the connection.
     * @param  strDocbaseName  The repository the object is expected to be available.
     * @param  idContainer     Container ID.
     */
	public void queryFormTemplateInfo(IDfSessionManager smgr, String strDocbaseName, IDfId idContainer) throws DfException
	{
		IDfSession dfcSession = null;
		try
		{
			dfcSession = smgr.getSession(strDocbaseName);
			queryFormTemplateInfo(dfcSession, idContainer);
		}
		finally
		{
			if(dfcSession != null)
			{
			    smgr.release(dfcSession);
			    dfcSession = null;
			}
		}
	}

    /**
     * Queries form template information in package form template dm_wf_package_form relational table.
     * The information is queried only once per instance.
     *
     * @param  dfcSession      The IDfSession object used to retrieve the package form information.
     * @param  idContainer     Container ID.
     */
	public void queryFormTemplateInfo(IDfSession dfcSession, IDfId idContainer) throws DfException
	{
	    if(dfcSession == null || idContainer == null) return;
	    // Once the map is built it is never reloaded, even if a later call passes a different
	    // container.
	    if(m_pkgNameToFormInfo != null) return;

	    // The map is created before the form-support check. On a repository without form support
	    // the result is an empty map, and no query runs on later calls.
	    m_pkgNameToFormInfo = new HashMap();

	    if (!WfUtil.isFormSupported(dfcSession)) return;

			String strQuery = getQueryFormTemplateInfoQuery(idContainer.toString());
			IDfCollection dfcCol = null;
			try{
                IDfQuery query = DfcUtil.getQuery();
                query.setDQL(strQuery);
                dfcCol = query.execute(dfcSession, IDfQuery.DF_READ_QUERY);

				while(dfcCol.next()){
					String pkgDesc = dfcCol.getString("description");//Package name
					IDfId  formId = dfcCol.getId("r_object_id");     //Form object ID
					String formName = dfcCol.getString("object_name");//Form name
                    int orderNo =  dfcCol.getInt("order_no");
                    // Only the lowest bit of order_no matters. For example, 3 gives true and 2
                    // gives false.
                    boolean forProperties = ((orderNo & 0x01) == 0x01);

    				// If two rows share a package description, the last row read wins.
    				m_pkgNameToFormInfo.put(pkgDesc,new FormInfo(formName, formId, forProperties));
    			}

			}finally{
					// The collection is closed even if reading a row throws.
					WfUtil.closeCollection(dfcCol);
			}

        return;
	}

	/**
	 * The container ID is placed inside single quotes in the DQL. The join uses the form's
	 * i_chronicle_id, so every version of a related form matches the relation.
	 */
	String getQueryFormTemplateInfoQuery(String containerIDStr) {
	    StringBuffer sbFormTemplateQuery = new StringBuffer();
	    sbFormTemplateQuery.append("select f.r_object_id, f.object_name, r.description, r.order_no from dm_relation r, dm_xfm_form f where ");
	    sbFormTemplateQuery.append("r.parent_id = '");
	    sbFormTemplateQuery.append(containerIDStr);
	    sbFormTemplateQuery.append("' and "); 
	    sbFormTemplateQuery.append("r.relation_name");
	    sbFormTemplateQuery.append("='");
	    sbFormTemplateQuery.append(FORM_RELATION_NAME);
	    sbFormTemplateQuery.append("' and ");
	    sbFormTemplateQuery.append("r.child_id = f.i_chronicle_id");
	    return sbFormTemplateQuery.toString();
	}
}
