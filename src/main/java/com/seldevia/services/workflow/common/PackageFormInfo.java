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
 * Holds and utility class that helps perform look-ups on information related to
 * a package attached to an workflow (represented through a workflow object) and
 * it's associated XForms form template.
 * 
 */
public class PackageFormInfo

{
   private final static String FORM_RELATION_NAME = "dm_wf_package_form"; //$NON-NLS-1$

   private Map m_pkgNameToFormInfo = null;

   public PackageFormInfo()

   {
   }

   /**
    * Retrieves the form template identifier for a given package name that
    * is associated with the current workflow specified via the workflow
    * object id. If the package name is not associated with a form template
    * in the workflow, null is returned.
    *
    * @param packageName
    *           the name of the package for which a form template identifier
    *           will be retrieved.
    *
    * @return the identifier of form template id or null if no such form
    *         template is associated with teh specified package name.
    */
   public IDfId getFormTemplateId(String packageName) {

      // queryFormTemplateInfo must have run first; until then the map is null and this lookup
      // throws NullPointerException.
      FormInfo formInfo = (FormInfo) m_pkgNameToFormInfo.get(packageName);
      return formInfo == null ? null : formInfo.getFormId();
   }

   /**
    * Retrieves the form template name for a given package name that is
    * associated with the current workflow specified via the workflow object
    * id. If the package name is not associated with a form template in the
    * workflow, null is returned.
    * 
    * @param packageName
    *           the name of the package for which the name of the form template
    *           will be retrieved.
    * 
    * @return the name of the form template or null if no form template is
    *         associated with the given package name.
    * 
    * @exception DfException
    */
   public String getFormTemplateName(String packageName) throws DfException {

      FormInfo formInfo = (FormInfo) m_pkgNameToFormInfo.get(packageName);
      return formInfo == null ? null : formInfo.getFormName();
   }

   /**
    * Determines whether the form associated with the specified package is
    * specifically marked as being one to display object properties.
    * 
    * @param packageName
    *           the name of the package for which a form will be examined
    *           whether it is a properties form or not.
    * 
    * @return true if the form associated with the package is designated as a
    *         properties form and false otherwise, meaning the form associated
    *         with the package is a process related form.
    * @throws DfException
    */
   public boolean isFormForProperties(String packageName) throws DfException {

      FormInfo formInfo = (FormInfo) m_pkgNameToFormInfo.get(packageName);
      return formInfo == null ? false : formInfo.isFormForProperties();
   }

   /**
    * Query for information about the form templates associated with packages
    * associated with current workflow specified via the workflow object
    * identifier. If this method had been previously called and data retrieved
    * from the repository, no additional action is taken.
    * 
    * @param sessionManager
    *           the manager used to retrieve repository sessions
    * @param docbaseName
    *           the repository in which the query should be performed.
    * @param workflowId
    *           the workflow (object) identifier for which queries must be
    *           performed.
    * 
    * @exception DfException
    */
   public void queryFormTemplateInfo(IDfSessionManager sessionManager, String docbaseName, IDfId workflowId)
         throws DfException {

      IDfSession session = null;

      try {
         // The session is released only if it was obtained, and always after the lookup, even when
         // it throws.
         session = sessionManager.getSession(docbaseName);
         queryFormTemplateInfo(session, workflowId);
      } finally {
         if (session != null) {
            sessionManager.release(session);
         }
      }
   }

   /**
    * Query for information about the form templates associated with packages
    * associated with current workflow specified via the workflow object
    * identifier. If this method had been previously called and data retrieved
    * from the repository, no additional action is taken.
    * 
    * @param session
    *           the session obtained from DFC session manager in which the query
    *           should be performed.
    * @param workflowId
    *           the workflow (object) identifier for which queries must be
    *           performed.
    * 
    * @exception DfException
    */
   public void queryFormTemplateInfo(IDfSession session, IDfId workflowId) throws DfException {

      // Returns without creating the map, so a later call with a real session and id still runs
      // the query.
      if (session == null || workflowId == null) {
         return;
      }

      if (m_pkgNameToFormInfo != null) {
         return;
      }

      // The map is assigned before the repository is read, so a later call returns early even if
      // this query throws or finds no rows.
      m_pkgNameToFormInfo = new HashMap();

      // Without form support the map stays empty, so the getters return null or false for every
      // package.
      if (WfUtil.isFormSupported(session)) {

         IDfCollection collection = null;

         String query = getQueryFormTemplateInfoQuery(workflowId.toString());

         try {
            IDfQuery dfQuery = DfcUtil.getQuery();

            dfQuery.setDQL(query);

            collection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);

            while (collection.next()) {
               String pkgName = collection.getString("description"); //$NON-NLS-1$
               IDfId tmplId = collection.getId("r_object_id"); //$NON-NLS-1$
               String tmplName = collection.getString("object_name"); //$NON-NLS-1$
               // order_no 5 (binary 101) marks a properties form; 4 (binary 100) marks process
               // data.
               int orderNo = collection.getInt("order_no"); //$NON-NLS-1$

               // if bit zero is set to 1, form is used for object properties,
               // otherwise it is process data
               boolean forProperties = (orderNo & 1) == 1;

               // If two rows share a package name, the row read last replaces the earlier one.
               m_pkgNameToFormInfo.put(pkgName, new FormInfo(tmplName, tmplId, forProperties));
            }

         } finally {
            WfUtil.closeCollection(collection);
         }
      }
   }

   String getQueryFormTemplateInfoQuery(String workflowId) {

      // The relation's description column holds the package name, so it becomes the map key; the
      // join on i_chronicle_id ties the relation to the form's version tree rather than one
      // version.
      StringBuffer query = new StringBuffer();
      query.append("select f.r_object_id, f.object_name, r.description, r.order_no from dm_relation r, dm_xfm_form f where "); //$NON-NLS-1$
      query.append("r.parent_id = '"); //$NON-NLS-1$
      query.append(workflowId);
      query.append("' and r.relation_name='"); //$NON-NLS-1$
      query.append(FORM_RELATION_NAME);
      query.append("' and r.child_id = f.i_chronicle_id"); //$NON-NLS-1$

      return query.toString();
   }
}
