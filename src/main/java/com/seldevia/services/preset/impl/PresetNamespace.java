package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.services.preset.instance.impl.PresetPackageImpl;
import com.seldevia.services.preset.util.PresetServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Resources in preset package namespace
 *
 *
 */
class PresetNamespace extends Namespace {
    /**
     * getFullRepositoryPath appends "/" only when this is non-empty.
     */
    private static final String APPLICATION_VERSION = "";

   /**
     * Returns PresetPackage resource.
     *
     * @param repositoryService repository service
     * @param strPath resource path in repository
     * @param localPath path of temporary local file
     * @return PresetPackage resource
     * @throws <b>DfException</b> if an error has occured in repository
     */
    @Override
    public PresetPackage findResource(GlobalRepositoryService repositoryService,
                                        String strPath,
                                        String localPath)
        throws DfException {

        // strPath is expected to start with "/", as it is appended directly to the namespace path.
        String strResolvedPath = getFullRepositoryPath() + strPath;

        PresetPackageImpl preset = null;

        IDfSession idfSession = null;
        try {
            idfSession = repositoryService.getSession();
            IDfDocument obj = (IDfDocument) idfSession.getObjectByPath(strResolvedPath);
            if (obj != null) {
                // Returns null when no document exists at the path. An IOException while loading
                // is printed and leaves the result null.
                try (InputStream stream = obj.getContent()) {
                    String filePath = localPath + System.getProperty("file.separator") + getResourceName(strPath);
                    preset = (PresetPackageImpl) ResourceWrapper.getInstance().loadPackage(filePath, stream);
                }
                catch(IOException ioe) { ioe.printStackTrace(); }

                /*set the object id, lock owner, last modifier and last authentication repository*/
                if (preset != null) {
                    // Lock and modifier details come from the document's attributes, not from the
                    // stored package content.
                    preset.setObjectId(obj.getObjectId());
                    preset.setLockedBy(obj.getString("locked_by"));
                    preset.setLastAuthenticationRepository( obj.getString("last_modifier_repository"));
                    preset.setLastModifier(obj.getString("last_modifier"));
                }/*set the object id, lock owner, last modifier and last authentication repository End*/
            }
        }
        catch(DfException x) { throw x; }
        finally {
            if(idfSession != null) repositoryService.releaseSession(idfSession);
        }

        return preset;

    } //method findResource End

    /**
     * Save PresetPackage resource to repository.
     *
     * @param repositoryService repository service
     * @param strPath resource path in repository
     * @param localPath path of temporary local file
     * @param preset domain specific package
     * @param deleteList list of resource paths to be deleted
     * @param presetContext preset context, which has the ACL Name, ACL Domain
     * @return the object id of the saved preset package document
     * @throws <b>DfException</b> if an error has occured in repository
     * @throws <b>IOException</b> if an error has occured while writing to stream
     */
    @Override
    public IDfId saveResource(GlobalRepositoryService repositoryService,
                                String strPath,
                                String localPath,
                                PresetPackage preset,
                                List<String> deleteList,
                                PresetContext presetContext)
        throws DfException, IOException {

        String strResolvedPath = getFullRepositoryPath() + strPath;

        IDfSession idfSession = null;
        IDfDocument doc = null;
        IDfId resourceObjId = null;
        try {
            // The transaction begins before the session is taken. Every failure below aborts it.
            repositoryService.getSessionManager().beginTransaction();
            idfSession = repositoryService.getSession();

            /*Create parent folder in case it doesn't exist.*/
            IDfFolder idfFolder = (IDfFolder) idfSession.getObjectByPath(getParentPath(strResolvedPath));
            if (idfFolder == null) {
                idfFolder = (IDfFolder) idfSession.newObject("dm_folder");
                // For strPath "/dir/p.xml" the folder is named "dir" and linked to the namespace
                // path. Only this one level is created; its own parent must already exist.
                idfFolder.setObjectName(getParentPath(strPath).replaceFirst("/", "")); //get the name of leaf folder.
                idfFolder.link(getParentPath(getParentPath(strResolvedPath)));
                idfFolder.save();
            }/*Create parent folder in case it doesn't exist.*/

            /*Delete the files present in deleteList*/
            if (deleteList != null) {
                Iterator<String> deleteIter = deleteList.iterator();
                String deletePath;
                while(deleteIter.hasNext()) {
                    deletePath = (String)deleteIter.next();
                    // deleteResource acquires and releases its own session for each path.
                    deleteResource(repositoryService, deletePath);
                }
            }/*Delete the files present in deleteList End*/

            /*Get the preset package document and if it is not found, create a new one.*/
            IDfId presetObjId = preset.getObjectId();
            if (presetObjId != null) {
                doc = (IDfDocument)idfSession.getObject(presetObjId);
            }

            // A preset without an object id always gets a new document.
            if (doc == null) {
                doc = (IDfDocument) idfSession.newObject("dmc_preset_package");
                doc.setObjectName(getResourceName(strResolvedPath));
                doc.link(getParentPath(strResolvedPath));
                ((PresetPackageImpl)preset).setObjectId(doc.getObjectId());
            }/*Get the preset package document and if it is not found, create a new one. End*/

            if (doc != null) {
                // The package is also written to a local file under localPath. Its bytes become
                // content page 0.
                ByteArrayOutputStream outStream = ResourceWrapper.getInstance().savePackage(preset, localPath + System.getProperty("file.separator") + getResourceName(strPath));
                doc.setContentEx(outStream, "text", 0);
                // Called after the content is set. This overwrites object_name with the preset's
                // name and clears locked_by.
                setPresetPackageAttributes(doc,preset);

                //get the acl name and acl domain from preset context and set it to the Preset package document.
                doc.setACLName(presetContext.getPresetPackageACLName());
                doc.setACLDomain(presetContext.getPresetPackageACLDomain());
                doc.save();
                // Runs after the document is saved. Existing scope relations are replaced, not
                // merged.
                addConfigScope(preset,idfSession); //add the scopes to dmc_config_scope_relation
                resourceObjId = doc.getObjectId();
            }

            repositoryService.getSessionManager().commitTransaction();
        }
        catch(DfException | IOException | RuntimeException x) {
            try {
                repositoryService.getSessionManager().abortTransaction();
            }
            catch(DfException inner){/*Eat up*/}
            throw x;
        }
        finally {
            if(idfSession != null) repositoryService.releaseSession(idfSession);
        }

        return resourceObjId;

    } //method saveResource End

    /**
     * Delete specified resource from repository.
     *
     * @param repositoryService repository service
     * @param strPath resource path in repository
     * @throws <b>DfException</b> if an error has occured in repository
     */
    @Override
    public void deleteResource(GlobalRepositoryService repositoryService, String strPath) throws DfException {

        String strResolvedPath = getFullRepositoryPath() + strPath;

        IDfSession idfSession = null;
        try {
            idfSession = repositoryService.getSession();
            IDfDocument doc = (IDfDocument) idfSession.getObjectByPath(strResolvedPath);
            if(doc != null) {
                 doc.destroy();
            }
        }
        catch(DfException x) { throw x; }
        finally {
            if(idfSession != null) repositoryService.releaseSession(idfSession);
        }

    } //method deleteResource End

    /**
     * Lock specified resource.
     *
     * @param repositoryService repository service
     * @param strPath resource path in repository
     * @param user user name to be used while locking
     * @return true if lock operation has been successful
     * @throws <b>DfException</b> if an error has occured in repository
     */
    @Override
    public boolean lockResource(GlobalRepositoryService repositoryService, String strPath, String user) throws DfException {

        boolean isLockSuccessful = false;
        String strResolvedPath = getFullRepositoryPath() + strPath;

        IDfSession idfSession = null;
        try {
            repositoryService.getSessionManager().beginTransaction();
            idfSession = repositoryService.getSession();
            IDfDocument obj = (IDfDocument) idfSession.getObjectByPath(strResolvedPath);
            if(obj != null) {
                // A lock already held by the same user counts as success. A lock held by anyone
                // else gives false, and nothing is changed.
                if (obj.isCheckedOut()) {
                    String currentLockOwner = obj.getString("locked_by");
                    if (currentLockOwner != null && currentLockOwner.equals(user))
                        isLockSuccessful = true;
                    else
                        isLockSuccessful = false;
                } else {
                    obj.checkout();
                    // The lock owner is recorded as the given user name in locked_by; both lock
                    // and unlock check ownership against that attribute.
                    obj.setString("locked_by", user);
                    obj.saveLock();
                    isLockSuccessful = true;
                }
                if (isLockSuccessful) {
                    repositoryService.getSessionManager().commitTransaction();
                 } else {
                    repositoryService.getSessionManager().abortTransaction();
                 }
            } else {
                // No document at the path gives false.
                repositoryService.getSessionManager().abortTransaction();
            }
        } catch(DfException x) {
            try {
                repositoryService.getSessionManager().abortTransaction();
            } catch(DfException inner){/*Eat up*/}
            throw x;
        } finally {
            if(idfSession != null) repositoryService.releaseSession(idfSession);
        }
        return isLockSuccessful;

    } //method lockResource End

    /**
     * Unlock specified resource.
     *
     * @param repositoryService repository service
     * @param strPath resource path in repository
     * @param user user name to be used while unlocking
     * @param force true if lock should be cancelled irrespective of current lock owner, otherwise false
     * @return true if unlock operation has been successful
     * @throws <b>DfException</b> if an error has occured in repository
     */
    @Override
    public boolean unlockResource(GlobalRepositoryService repositoryService, String strPath, String user, boolean force) throws DfException {

        boolean isUnlockSuccessful = false;
        String strResolvedPath = getFullRepositoryPath() + strPath;

        IDfSession idfSession = null;
        try {
            idfSession = repositoryService.getSession();
            IDfDocument obj = (IDfDocument) idfSession.getObjectByPath(strResolvedPath);
            if(obj != null) {
                // A document that is not checked out counts as unlocked. A missing document gives
                // false.
                if (obj.isCheckedOut()) {
                    String currentLockOwner = obj.getString("locked_by");
                    // With force set, the lock owner is not checked.
                    if ((currentLockOwner != null && currentLockOwner.equals(user)) || force) {
                        // A transaction is opened only when the checkout is actually cancelled.
                        repositoryService.getSessionManager().beginTransaction();
                        obj.cancelCheckout();
                        obj.setString("locked_by", "");
                        obj.save();
                        repositoryService.getSessionManager().commitTransaction();
                        isUnlockSuccessful = true;
                    }
                    else
                        isUnlockSuccessful = false;
                } else {
                    isUnlockSuccessful = true;
                }
            }
        }
        catch(DfException x) {
            try {
                repositoryService.getSessionManager().abortTransaction();
            }
            catch(DfException inner){/*Eat up*/}
            throw x;
        }
        finally {
            if(idfSession != null) repositoryService.releaseSession(idfSession);
        }
        return isUnlockSuccessful;

    } //method unlockResource End

    /**
     * Returns current namespace path
     *
     * @return current namespace path
     */
    @Override
    public String getFullRepositoryPath() {

        String strFullPath = super.getFullRepositoryPath();
        // Nothing is appended while APPLICATION_VERSION is empty, so the superclass path is
        // returned unchanged.
        strFullPath += ( APPLICATION_VERSION != null && APPLICATION_VERSION.length() > 0 ? "/" : "");

        return strFullPath;

    } //method getFullRepositoryPath End

    /**
     * Returns resource name from given path
     *
     * @return resource name from given path
     */
    private String getResourceName(String strPath) {
        // "/dir/p.xml" gives "p.xml". A path without "/" gives null.
        String strResource = null; int nOffset = strPath.lastIndexOf("/");
        if(nOffset >= 0) strResource = strPath.substring(nOffset + 1);
        return strResource;
   } //method getResourceName End

    /**
     * Returns parent path from given path
     *
     * @return parent path from given path
     */
    private String getParentPath(String strPath) {
        // "/dir/p.xml" gives "/dir", and "/p.xml" gives "". A path without "/" gives null.
        String strParentPath = null; int nOffset = strPath.lastIndexOf("/");
        if(nOffset >= 0) strParentPath = strPath.substring(0, nOffset);
        return strParentPath;
    } //method getParentPath End


    /**
     * Removes all config scope objects associated with the package.
     * @param preset the preset package whose scope object is removed
     * @param session the repository session
     * @throws com.seldevia.fc.common.DfException
     */
    private void removeConfigScope(PresetPackage preset, IDfSession session)   throws DfException{

        // The preset's object id must be set, because the query matches on it.
        String dql = "select r_object_id, child_id from dmc_config_scope_relation"
				        +" where parent_id = '"+preset.getObjectId()+"'";
        IDfCollection iCollection = null;
        try{
            IDfQuery query = DFCUtil.getDfClientX().getQuery();
            query.setDQL(dql);
            iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);
            while (iCollection.next()){
                IDfId childId = iCollection.getId("child_id");
                // addConfigScope stores each relation's own id in child_id, so destroying the
                // child removes the relation object itself.
                IDfPersistentObject scopeObj = session.getObject(childId);
                scopeObj.destroy();
            }
        }
        catch(DfException dfe){
              throw dfe;
        }
        finally{
                // Errors while closing the collection are ignored so that they do not hide a query
                // failure.
                if(iCollection !=null )
                    try {
                        iCollection.close();
                    }  catch (Exception ex) {
                        /*Eat up*/
                    }


        }
    }

    /**
     * Sets the preset package attributes into the document: last modifier, last modifier repository, locked_by,
     * name, subject and scope key. The scope relation objects are not created by this method.
     * @param document the preset package document
     * @param preset the preset package
     * @throws com.seldevia.fc.common.DfException
     */
    private void setPresetPackageAttributes(IDfDocument document, PresetPackage preset) throws DfException{
           document.setString("last_modifier_repository",preset.getLastAuthenticationRepository());
           document.setString("last_modifier",preset.getLastModifier());
           // Clearing locked_by means a saved package is no longer reported as locked by
           // findResource.
           document.setString("locked_by","");

           document.setString("object_name",preset.getName());
           String description = preset.getDescription();
           // A null description leaves the document's existing subject in place.
           if (description != null)
           		document.setSubject(preset.getDescription());
           String scopeKey = PresetServiceUtil.getScopeSetKey(preset.getConfigScope());
           document.setString("scope_key",scopeKey);
    }

    /**
     * Adds the configuration scopes as dmc_config_scope_relation objects whose parent is the
     * dmc_preset_package.
     * @param preset the preset package
     * @param session the repository session
     * @throws com.seldevia.fc.common.DfException
     */
   private void addConfigScope(PresetPackage preset, IDfSession session) throws DfException{
        removeConfigScope(preset,session);

        ScopeSet scopeSet = preset.getConfigScope();
        if (scopeSet != null){
          Iterator scopesIter = scopeSet.getScopes().iterator();
          while(scopesIter.hasNext()){
                Scope scope = (Scope)scopesIter.next();
                ScopeDefinition scopeDef = scope.getScopeDefinition();
                // This is thrown after the old relations are removed. saveResource's rollback
                // restores them.
                if (scopeDef == null)
                    throw new IllegalStateException("Scope definition is null.");
                String name = scopeDef.getName();
                try{
					IDfPersistentObject configScope = session.newObject("dmc_config_scope_relation");
					configScope.setString("scope_name",name);
					// The scope name is stored as both name and description.
					configScope.setString("description",name);

					int i=0;
					Iterator valuesIter = scope.getValues().iterator();
					while(valuesIter.hasNext()){
						// Values fill indices 0..n-1 in the scope's iteration order.
						configScope.setRepeatingString("scope_values", i, (String)valuesIter.next());
						i++;
					}
					configScope.setString("relation_name","dmc_config_scope_rel_type");
					configScope.setId("parent_id", preset.getObjectId());
					// The relation points at itself as child. removeConfigScope relies on this
					// when it destroys by child_id.
					configScope.setId("child_id", configScope.getObjectId());
					configScope.setBoolean("permanent_link", true);
					configScope.save();
                }
                catch(DfException dfe){
                    throw dfe;
                }
          }
        }
   }
}
