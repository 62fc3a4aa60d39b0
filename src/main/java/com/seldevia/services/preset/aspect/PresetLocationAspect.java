package com.seldevia.services.preset.aspect;

import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfDynamicInheritance;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.services.preset.util.PresetInfo;
import com.seldevia.services.preset.util.PresetServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * com.seldevia.services.preset.aspect.PresetLocationAspect
 * This class is a custom aspect which can be attached to any object. 
 * It implements IDfDynamicInheritance into the object
 * so that the object will be constructed as this class instead of the normal class, ie DfSysObject
 * For each preset assigned to the object, a row will be created in the dmc_preset_info type so
 * that the preset package location scope can be kept in sync once the object id of the object 
 * changes due to save as new etc.  
 */
public class PresetLocationAspect extends DfFolder implements IDfDynamicInheritance {
	private static final String PRESET_INFO_TYPE = "dmc_preset_info";
	private static final String LOCATION_SCOPE_NAME = "location";
	private static final String PRESET_RELATION_NAME = "dmc_preset_context_rel_type";
	
	@Override
	protected void init() throws DfException {
		super.init();
		
		// Reconstructing the object in memory. Check if it is a copy and check if the
		// location scopes of the preset packages need to be updated.
		final IDfSession dfSession = getSession();
		final IDfId currentId = getObjectId();		
		try {
			List<PresetInfo> allInfo = getAllPresetInfo(dfSession, currentId);
			for (PresetInfo info : allInfo) {
				if (info.getDirty() && info.getSourceObjectId() != null) {
					final PresetService presetService = getPresetService(dfSession, info.getRepositoryPath());
					if (presetService != null) {
						if (updateLocationScope(presetService, info.getSourceObjectId(), currentId)) {
							IDfPersistentObject infoObj = dfSession.getObject(info.getRelationId());
							infoObj.setBoolean("is_dirty", false);
							infoObj.setString("copy_source_id", null);
							infoObj.save();						
						}
					}
				}
			}
		} catch (PresetServiceException pse) {
			onError("Error in init ()", pse);
		} catch (DfException dfe) {
			onError("Error in init ()", dfe);
		}
	}
	
	@Override
	protected IDfId doSaveAsNew(boolean keepLinks, boolean flag, Object[] params) throws DfException {
		final IDfId newId = super.doSaveAsNew(keepLinks, flag, params);
		final IDfId currentId = getObjectId();
		final IDfSession dfSession = getSession();	
		List<PresetInfo> allInfo = getAllPresetInfo(dfSession, newId);
		for (PresetInfo info : allInfo) {
			IDfPersistentObject newInfoObj = dfSession.getObject(info.getRelationId());
			boolean scopeUpdated = false;
			final PresetService presetService = getPresetService(dfSession, info.getRepositoryPath());
			if (presetService != null) {
				try {
					if (updateLocationScope(presetService, currentId, newId)) {
						newInfoObj.setBoolean("is_dirty", false);
						scopeUpdated = true;
					}
				} catch (PresetServiceException pe) {
					onError("Error in doSaveAsNew()", pe);
				}
			}
			if (!scopeUpdated) {
				// Could not update the scopes for this preset package. Need to do this when init is called next
				newInfoObj.setBoolean("is_dirty", true);
				newInfoObj.setString("copy_source_id", currentId.getId());
			}
			newInfoObj.setId("child_id", newId);
			newInfoObj.save();		
		}

		return newId;
	}

	
	/**
	 * This method will update the scope objects in the preset packages in order to keep it in
	 * sync when a save as new happens. This method will first find out the preset packages that need to be updated
	 * and then go through them one by one and ensure the location scope contains the new object id.
	 */
	private boolean updateLocationScope(PresetService presetService, IDfId copySourceId, IDfId newId) 
								    	throws PresetServiceException {
		boolean updated = true;
		final PresetPackage[] allPackages = presetService.getAllPresetPackagesContainingScope(LOCATION_SCOPE_NAME, copySourceId.getId());
		for (PresetPackage presetPackage : allPackages) {
			ScopeSet scopeSet = presetPackage.getConfigScope();
			if (scopeSet != null) {
				Scope locationScope = scopeSet.getScopeWithName(LOCATION_SCOPE_NAME);
				if (locationScope != null) {
					if (!locationScope.contains(newId.getId())) {
						locationScope.add(newId.getId());
						boolean saved = doSavePresetPackage(presetService, presetPackage, true);
						if (!saved) updated=false;
					}
				}
			}
		}
		return updated; 		
	}
	
	
	/**
	 * Here we will ensure that the preset package is locked when saved. 
	 */
	private boolean doSavePresetPackage(PresetService presetService, PresetPackage presetPackage,
										boolean override)
			throws PresetServiceException {
		boolean locked = false;
		try {
			presetService.lockPresetPackage(presetPackage);
			locked = true;
			presetService.savePresetPackage(presetPackage, override);
		} 
		finally 
		{
			if (locked) {
				presetService.unlockPresetPackage(presetPackage);
				locked = false;
			}
		}
		return !locked;
	}
	
	
	/**
	 * 
	 * Returns the preset service by using the PresetServiceLocator, keyed by the repository
	 * name and the preset repository path.
	 */
	private PresetService getPresetService (IDfSession dfSession, String presetRepoPath) throws DfException {
		String key = dfSession.getDocbaseName() + presetRepoPath;
		return PresetServiceLocator.getPresetService(getSessionManager(), key);
	}
	
	
	/**
	 * Set up a query to get all the dmc_preset_info objects associated with a given object id.
	 */
	private List<PresetInfo> getAllPresetInfo(IDfSession dfSession, IDfId objId) throws DfException {
		IDfCollection col = null;
		List<PresetInfo> allPresetInfo = new ArrayList<PresetInfo>();
		try {
			String strQry = "select r_object_id, preset_repository_path, is_dirty, " +
						    "copy_source_id, preset_package_id from dmc_preset_info where parent_id = '" + objId.getId() + "'";
    		IDfQuery qryObj = new DfQuery();
			qryObj.setDQL(strQry);
			col = qryObj.execute(dfSession, IDfQuery.DF_READ_QUERY);
			while (col.next()) {
				PresetInfo info = new PresetInfo();
				info.setObjectId(objId);
				info.setRelationId(col.getId("r_object_id"));
				info.setRepositoryPath(col.getString("preset_repository_path"));
				info.setDirty(col.getBoolean("is_dirty"));
				info.setSourceObjectId(col.getId("copy_source_id"));
				info.setPackageId(col.getId("preset_package_id"));
				allPresetInfo.add(info);
			}
			return allPresetInfo;
		} finally {
			if (col != null) col.close();
		}
	}
	
	private void onError(String errorMsg, Throwable t) {
		DfLogger.error(this, errorMsg, null, t);
	}
}
