package com.seldevia.services.preset.impl;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PackageDefinitionLoader loads PresetPackageDefinition. Definition files
 * are cached in local directory.
 */
public class PackageDefinitionLoader {

	/**
	 * Constructor
	 * 
	 * @param presetContext
	 *            The PresetContext.
	 * @param repositoryService
	 *            The GlobalRepositoryService.
	 * @param nlsResources
	 *            The NlsResources.
	 */
	public PackageDefinitionLoader(PresetContext presetContext,
			GlobalRepositoryService repositoryService, NlsResources nlsResources) {

		if (presetContext == null) {
			throw new IllegalArgumentException("presetContext argument cannot be null.");
		}
		if (nlsResources == null) {
			throw new IllegalArgumentException("nlsResources argument cannot be null.");
		}

		// repositoryService may be null; the loader then serves only what the local cache already
		// holds.
		m_presetContext = presetContext;
		m_repositoryService = repositoryService;
		m_nlsResources = nlsResources;

		// load cache into memory
		loadCacheMap();
	}

	/**
	 * Get list of available Package Definitions.
	 * 
	 * @return List of PresetPackageDefinition.
	 */
	List<PresetPackageDefinition> getPackageDefinitions() throws PresetServiceException {
		return getPackageDefinitions(null);
	}

	/**
	 * Get list of available Package Definitions for the authenticated user's
	 * session.
	 * 
	 * @return List of PresetPackageDefinition.
	 */
	List<PresetPackageDefinition> getPackageDefinitions(AuthenticationUserSession authUserSession) throws PresetServiceException {
		List<PresetPackageDefinition> presetPkgDefinitions = new ArrayList<PresetPackageDefinition>(0);

		// Load all definitions from the repository if it is available.
		// Compare their versions with cached versions. If newer, replace
		// cache. If not in the repository but exists in cache, delete
		// cache.
		Set<String> remoteObjectNames = null;
		// Sync step: only .definition and .properties names are downloaded. A cached entry is kept
		// when its object id and vstamp both match the repository.
		if (m_repositoryService != null) {

			Map<String, DefinitionObjectInfo> remoteMap = getPackageDefinitionMapFromRepository();

			remoteObjectNames = remoteMap.keySet();
			boolean isCacheUpdated = false;
			for (String objName : remoteMap.keySet()) {
				if (objName.endsWith(".definition") || objName.endsWith(".properties")) {
					DefinitionObjectInfo remoteObjInfo = remoteMap.get(objName);
					DefinitionObjectInfo localObjInfo = m_cacheMap.get(objName);
					if (localObjInfo != null && !isStale(localObjInfo, remoteObjInfo)) {
						continue;
					}
		
					downloadContentFile(remoteObjInfo.getObjectId());
					// The index is updated only after the download succeeds, so a failed download
					// is retried on the next call.
					m_cacheMap.put(objName, remoteObjInfo);
					isCacheUpdated = true;
				}
			}

			// The index file is rewritten only when something was downloaded.
			if (isCacheUpdated) {
				saveCacheMap();
			}
		}

		// Loads package definitions from the local cache.
		File[] pkgDefFiles = getPackageDefinitionFilesFromLocalCache();
		for (File pkgDefFile : pkgDefFiles) {

			// With a repository, local files whose names it no longer lists are deleted. Without
			// one, every cached file is kept. .properties files stay on disk but are not returned.
			if (remoteObjectNames == null || remoteObjectNames.contains(pkgDefFile.getName())) {
				if (pkgDefFile.getName().endsWith(".definition")) {
					// Load package definition from this file.
					PresetPackageDefinition pkgDef = loadPackageDefinitionFromFile(pkgDefFile.getAbsolutePath());
					// A file the loader cannot turn into a definition is skipped.
					if (pkgDef != null) {
						// Set the local preset path and the user session on the definition.
						if (pkgDef instanceof PresetPackageDefinitionImpl) {
							((PresetPackageDefinitionImpl) pkgDef).setLocalPresetPath(m_presetContext.getPresetLocalPath());
							((PresetPackageDefinitionImpl) pkgDef).setUserSession(authUserSession);
						}
						presetPkgDefinitions.add(pkgDef);
					}
				}
			} else {
				pkgDefFile.delete();
			}
		}

		return presetPkgDefinitions;
	}

	/**
	 * Load PresetPackageDefinition from file.
	 * 
	 * @param fileName
	 *            The definition file.
	 * @return PresetPackageDefinition.
	 * @throws PresetServiceException
	 */
	private PresetPackageDefinition loadPackageDefinitionFromFile(String fileName)
			throws PresetServiceException {
		PresetPackageDefinition def = null;

		// Loads definition from a file.
		try {
			def = ResourceWrapper.getInstance().loadPackageDefinition(fileName);
		} catch (IOException ioe) {
			String msg = m_nlsResources.getProperty("LOAD_PACKAGE_DEFINITION_ERROR");
			String formattedMsg = MessageFormat.format(msg, fileName);
			throw new PresetServiceException(formattedMsg, ioe);
		}
		return def;
	}


	/**
	 * Get a mapping of name to definition object info from the repository.
	 * 
	 * @return A Map of name to DefinitionObjectInfo.
	 * @throws PresetServiceException
	 */
	private Map<String, DefinitionObjectInfo> getPackageDefinitionMapFromRepository() throws PresetServiceException {
		IDfSession session = null;
		IDfCollection iCollection = null;
		Map<String, DefinitionObjectInfo> definitionInfo = new HashMap<String, DefinitionObjectInfo>(3);

		// For example, version "6.5" gives the label "PresetVersion_6.5".
		String presetVersion = "PresetVersion_" + m_presetContext.getVersion();
		// The union returns every version carrying the preset-version label. For names that have
		// no labelled version, it returns the current version instead.
		StringBuffer buf = new StringBuffer(200);
		// Select all versions with label, presetVersion
		buf.append("select object_name, r_object_id, i_vstamp, r_version_label from dm_document (ALL)");
		buf.append(" where FOLDER('" + m_presetContext.getPresetRepositoryPath() + "')");
		buf.append(" and any r_version_label = '" + presetVersion + "'");
		// plus select the latest version without the label, presetVersion
		buf.append(" union"); 
		buf.append(" select object_name, r_object_id, i_vstamp, r_version_label from dm_document");
		buf.append(" where FOLDER('" + m_presetContext.getPresetRepositoryPath() + "')");
		buf.append("and (object_name not in (");
		buf.append("select object_name from dm_document (ALL)");
		buf.append(" where FOLDER('" + m_presetContext.getPresetRepositoryPath() + "')");
		buf.append(" and any r_version_label = '" + presetVersion + "'))");

		try {
			// Get the IDfSession
			session = m_repositoryService.getSession();

			// Get the IDfClientX
			IDfClientX cx = DFCUtil.getDfClientX();

			if (cx == null) {
				throw new IllegalStateException("Cannot create an instance of IDfClientX");
			}

			// Create the IDfQuery object.
			IDfQuery query = cx.getQuery();
			query.setDQL(buf.toString());
			iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);
			while (iCollection.next()) {
				String name = iCollection.getString("object_name");

				// Get the version labels; objects without the preset version
				// label get it marked below.
				int labelsCnt = iCollection.getValueCount("r_version_label");
				List<String> labels = new ArrayList<String>(labelsCnt);
				for (int i = 0; i < labelsCnt; i++) {
					labels.add(iCollection.getRepeatingString("r_version_label", i));
				}
		
				// Rows with a null name are skipped. If two rows share a name, the later one
				// replaces the earlier in the map.
				if (name != null) {
					String objId = iCollection.getString("r_object_id");
					definitionInfo.put(name, new DefinitionObjectInfo(objId, iCollection.getInt("i_vstamp"), labels));
					// This read has a side effect: an unlabelled version is labelled and saved.
					// From then on, the first half of the union matches it.
					if (!labels.contains(presetVersion)) {
						IDfSysObject sysObj = (IDfSysObject)session.getObject(new DfId(objId));
						sysObj.mark(presetVersion);
						sysObj.save();
					}
				}
			}
			// Nulled after closing so the finally block only closes a collection left open by an
			// exception.
			iCollection.close();
			iCollection = null;
		} catch (DfException dfe) {
			String msg = m_nlsResources.getProperty("ERROR_QUERY_FOR_PACKAGE_DEFINITION_NAMES");
			throw new PresetServiceException(msg, dfe);
		} finally {
			if (session != null) {
				m_repositoryService.releaseSession(session);
			}
			if (iCollection != null) {
				try {
					iCollection.close();
				} catch (DfException ex) {
				}
			}
		}

		return definitionInfo;
	}

	/**
	 * Get an array of File which are repsretialive of the PresetPackageDefinition
	 * in the local cache.
	 * 
	 * @return File[].
	 * @throws PresetServiceException
	 */
	private File[] getPackageDefinitionFilesFromLocalCache() throws PresetServiceException {
		File localPath = new File(m_presetContext.getPresetLocalPath());

		// A missing local directory yields an empty array.
		if (localPath.exists()) {
			FilenameFilter filter = new DefinitionFileFilter();
			return localPath.listFiles(filter);
		} else {
			return new File[0];
		}
	}

	/**
	 * Download a Preset Package Definition file from the Preset Repository.
	 * 
	 * @param defObjId
	 *            The Definition object id.
	 * @throws PresetServiceException
	 */
	private void downloadContentFile(String defObjId) throws PresetServiceException {
		IDfCollection iCollection = null;
		IDfSysObject sysObj = null;
		IDfSession session = null;
		try {
			session = m_repositoryService.getSession();
			sysObj = (IDfSysObject) session.getObject(new DfId(defObjId));
			if (sysObj != null) {
				String objectName = sysObj.getObjectName();
				// Repository object names become local file names. A name that is not a bare file
				// name is rejected with PresetServiceException before anything is written.
				if (!isPlainFileName(objectName)) {
					String msg = m_nlsResources.getProperty("LOAD_PACKAGE_DEFINITION_ERROR");
					String formattedMsg = MessageFormat.format(msg, objectName);
					throw new PresetServiceException(formattedMsg);
				}
				sysObj.getFile(m_presetContext.getPresetLocalPath() + "/" + objectName);
			}
		} catch (DfException dfe) {
			String msg = m_nlsResources.getProperty("LOAD_PACKAGE_DEFINITION_ERROR");
			throw new PresetServiceException(msg, dfe);
		} finally {
			// Release the session
			if (session != null) {
				m_repositoryService.releaseSession(session);
			}
			if (iCollection != null) {
				try {
					iCollection.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Check that a name denotes a single file directly inside the local path.
	 */
	private static boolean isPlainFileName(String name) {
		// "a.definition" passes. "sub/a.definition" and "../a.definition" fail because getName
		// drops the directory part.
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * Save the cache informaiton to a file.
	 */
	private void saveCacheMap() {
		try {
			// The index lives in "cache.ser" inside the local path. Any write failure becomes an
			// IllegalStateException.
			FileOutputStream fos = new FileOutputStream(m_presetContext.getPresetLocalPath() + System.getProperty("file.separator") + "cache.ser");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(m_cacheMap);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) { 
			throw new IllegalStateException(e);
		} catch (IOException ioe) {
			throw new IllegalStateException(ioe);
		}
	}

	/**
	 * Read the cache informaiton from a file.
	 */
	@SuppressWarnings("unchecked")
	private void loadCacheMap() {
		// A missing or unreadable index gives an empty map, so every repository object counts as
		// new and is downloaded again. An unknown class throws IllegalStateException out of the
		// constructor.
		try {
			FileInputStream fis = new FileInputStream(m_presetContext.getPresetLocalPath() + System.getProperty("file.separator") + "cache.ser");
			ObjectInputStream ois = new ObjectInputStream(fis);
			m_cacheMap = (HashMap<String, DefinitionObjectInfo>)ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) { 
			m_cacheMap = new HashMap<String, DefinitionObjectInfo>(0);
		} catch (IOException ioe) {
			m_cacheMap = new HashMap<String, DefinitionObjectInfo>(0);
		} catch (ClassNotFoundException ce) {
			throw new IllegalStateException(ce);
		}
	}

	/**
	 * Check if definietion object is stale compared to repository version.
	 * @param cachedObject
	 * @param remoteObject
	 */

	private boolean isStale(DefinitionObjectInfo cachedObject, DefinitionObjectInfo remoteObject) {
		// Either a different object id or a different vstamp counts as stale.
		boolean isStale = false;

		// Stale when the object id or the vstamp differs.
		if (!cachedObject.getObjectId().equals(remoteObject.getObjectId())
				|| cachedObject.getVStamp() != remoteObject.getVStamp()) {
			isStale = true;
		}

		return isStale;
	}

	/**
	 * An inner class to filer object form Preset Repository.
	 */
	private class DefinitionFileFilter implements FilenameFilter {

		/**
		 * These suffixes must stay in step with the ones used in the sync loop.
		 */
		public boolean accept(File dir, String name) {
			return name.endsWith(".definition") || name.endsWith(".properties");
		}
	}

	/**
	 * Keys are object names, which are also the local file names.
	 */
	Map<String, DefinitionObjectInfo> m_cacheMap = null; 

	PresetContext m_presetContext = null;

	NlsResources m_nlsResources = null;

	GlobalRepositoryService m_repositoryService = null;
}
