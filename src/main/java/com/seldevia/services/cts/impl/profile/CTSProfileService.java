/*
 * Manages media profiles and command line files in a repository: finding, creating, copying,
 * adding, updating and removing them. Each method that opens a session gets it either by
 * repository name or from the repository encoded in an object id, and releases it in a finally
 * block. Safe removal first checks for references: other sequence or chain profiles that point at
 * a profile, or profiles whose command file paths name a file. addProfiles runs a batch in a fixed
 * order: it builds the profile objects, checks every inner path against the repository and the
 * batch itself, then saves each item, destroying what it saved if a later step fails.
 */
package com.seldevia.services.cts.impl.profile;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.cts.df.profile.ICTSProfile;
import com.seldevia.services.cts.df.profile.ICTSProfileCommandFilePath;
import com.seldevia.services.cts.df.profile.ICTSProfileFilter;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerTokenMapping;
import com.seldevia.services.cts.df.profile.ICTSProfileOuterProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileParamFile;
import com.seldevia.services.cts.df.profile.ICTSProfileQueryFilter;
import com.seldevia.services.cts.df.profile.ICTSProfileRequest;
import com.seldevia.services.cts.df.profile.ICTSProfileService;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.impl.transform.ProfileService;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Sessions come from the inherited getSession and releaseSession, and the object types and folders
 * this class works with are repository objects of type dm_media_profile or plain sysobjects.
 */
public class CTSProfileService extends ProfileService implements ICTSProfileService {

	public String getName() {
		return "CTS Profile Service";
	}

	public String getVersion() {
		return "6.0";
	}

	public String getVendorString() {
		return "(c) Copyright Example Vendor, Inc. 2007.  All Rights reserved.";
	}

	/**
	 * Returns true for any argument, including null.
	 */
	public boolean isCompatible(String s) {
		return true;
	}

	/**
	 * Lets methods that receive only an object id work without a repository name, because the
	 * local client resolves the repository from the id; the caller must release the returned
	 * session.
	 */
	protected IDfSession getSessionByObjectId(IDfId obj_id) throws DfException {
		String docbaseName = DfClient.getLocalClient().getDocbaseNameFromId(obj_id);
		return (getSession(docbaseName));
	}

	// Doubles single quotes so a value can be placed inside a quoted DQL literal
	private static String escapeDQLString(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * A null request is replaced by a default request, and CTSProfileRequest turns the request
	 * into DQL; each result row is loaded as a full object by its r_object_id, and no rows gives
	 * an empty array.
	 */
	public ICTSProfile[] getProfiles(String repository, ICTSProfileRequest request) throws Exception {
		IDfQuery query = new DfQuery();
		ArrayList<ICTSProfile> alProfiles = new ArrayList<ICTSProfile>();
		IDfSession session = null;
		IDfCollection coll = null;
		if (request == null)
			request = newProfileRequest();
		String dql = CTSProfileRequest.requestToDQL(request);
		try {
			session = getSession(repository);
			query.setDQL(dql);
			coll = query.execute(session, IDfQuery.DF_READ_QUERY);
			// One getObject call per row, so the cost grows with the number of matching profiles.
			while (coll.next()) {
				alProfiles.add((ICTSProfile) session.getObject(coll
						.getId("r_object_id")));
			}
		} catch (Exception e) {
			// Logs the failure and then rethrows the same exception, so callers see the original
			// type and cause.
			DfLogger.error(this, "Failed to get profiles", null, e);
			throw e;
		} finally {
			if (coll != null)
				coll.close();
			if (session != null)
				releaseSession(session);
		}
		return alProfiles.toArray(new ICTSProfile[alProfiles.size()]);
	}

	public ICTSProfileRequest newProfileRequest() {
		return new CTSProfileRequest();
	}

	public ICTSProfileQueryFilter newProfileQueryFilter(String filterName,
			String operator, String filterValue) {
		return new CTSProfileQueryFilter(filterName, operator, filterValue);
	}

	public ICTSProfileQueryFilter newProfileQueryFilter(
			ICTSProfileQueryFilter firstFilter, String operator,
			ICTSProfileQueryFilter secondFilter) {
		return new CTSProfileQueryFilter(firstFilter, operator, secondFilter);
	}

	/**
	 * The id string is parsed once to pick the repository and once to load the object; the profile
	 * is returned after its session has been released.
	 */
	public ICTSProfile getProfileById(String profileId) throws Exception {
		ICTSProfile profile  = null;
		IDfSession session = null;
		try {
			session = getSessionByObjectId(new DfId(profileId));
			profile = (ICTSProfile) session
					.getObject(new DfId(profileId));
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return profile;
	}

	public ICTSProfile getProfileByName(String repository, String profileName)
			throws Exception {
		IDfSession session = null;
		ICTSProfile profile = null;
		try {
			session = getSession(repository);
			// The name is escaped before it is placed in the quoted literal, so a name such as
			// O'Brien becomes O''Brien in the qualification.
			profile = (ICTSProfile) session
					.getObjectByQualification("dm_media_profile WHERE object_name = '"
							+ escapeDQLString(profileName) + "'");
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return profile;
	}

	/**
	 * With safeRemove, removing only the current version needs a valid prior version, because that
	 * version is what remains. When no prior version exists, or all versions go, the profile must
	 * not be named as an inner profile by any other profile. If a check fails, nothing is
	 * destroyed.
	 */
	public void removeProfile(String profileId, boolean allVersions,
			boolean safeRemove) throws Exception {
		IDfSession session = null;
		boolean needToCheckProfiles = false;
		try {
			IDfId idfProfileId = new DfId(profileId);
			session = getSessionByObjectId(idfProfileId);
			ICTSProfile profile = (ICTSProfile) session
					.getObject(idfProfileId);
			if (safeRemove) {
				if (!allVersions) {
					String priorId = getPriorVersionId(profile);
					if (priorId == null)
						needToCheckProfiles = true;
					else {
						// Only an exception raised while loading or validating the prior version
						// stops the removal; it is wrapped in a message that carries both ids.
						try {
							((ICTSProfile) session.getObject(new DfId(priorId))).isValid();
						} catch (Exception e) {
							throw new Exception("The prior version ("
									+ priorId + ") of the profile ("
									+ profileId + ") is not valid", e);
						}
					}
				} else {
					needToCheckProfiles = true;
				}
				if (needToCheckProfiles) {
					// A profile can be linked into several folders, so every folder path is joined
					// with the object name and checked; for example, a profile named P in
					// /Media/Profiles is looked up as /Media/Profiles/P.
					IDfEnumeration enumPaths = session.getObjectPaths(idfProfileId);
					while (enumPaths.hasMoreElements()) {
						IDfObjectPath objPath = (IDfObjectPath) enumPaths.nextElement();
						String outerProfile = getProfileUsage(session, objPath.getFullPath() + "/" + profile.getObjectName());
						if (outerProfile != null) {
							throw new Exception("The profile ("
									+ profileId + ") is used in another profile: " + outerProfile);
						}
					}
				}
			}
			// Destruction happens only after all the requested checks have passed without
			// throwing.
			if (allVersions)
				profile.destroyAllVersions();
			else
				profile.destroy();
		} catch (Exception e) {
			DfLogger.error(this, "Failed to remove the profile - "
					+ profileId, null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
	}

	/**
	 * The query picks profiles where no value of cmd_file_paths is non-empty, which are the
	 * sequence or chain profiles. The method returns the name of the first profile whose inner
	 * entries contain profilePath, and null if none does. The comparison is an exact string match,
	 * so /A/P and /A/P/ do not match.
	 */
	protected String getProfileUsage(IDfSession session, String profilePath)
			throws DfException {
		IDfQuery query = new DfQuery();
		IDfCollection coll = null;
		String outerProfile = null;
		try {
			query.setDQL("SELECT r_object_id FROM dm_media_profile" +
					" WHERE NOT ANY cmd_file_paths <> ''");
			coll = query.execute(session, IDfQuery.DF_READ_QUERY);
			ICTSProfile profile;
			ICTSProfileOuterProfileEntry ope;
			// The loop stops reading rows as soon as a match has set outerProfile.
			while (coll.next() && (outerProfile == null)) {
				profile = (ICTSProfile) session.getObject(coll.getId("r_object_id"));
				ope = profile.getOuterProfileEntry();
				ICTSProfileInnerProfileEntry[] ipe;
				if (ope != null) {
					ipe = ope.getInnerProfileEntries();
					for (int i = 0; (ipe != null) && (i < ipe.length) && (outerProfile == null); i++) {
						if (profilePath.equals(ipe[i].getPath()))
							outerProfile = profile.getObjectName();
					}
				}
			}
		} finally {
			if (coll != null)
				coll.close();
		}
		return outerProfile;
	}

	/**
	 * Profiles with command file paths need every file to exist. Otherwise there must be an outer
	 * entry, and each of its inner profile paths must exist. The exception names the first missing
	 * path, and a profile with neither kind of entry is rejected.
	 */
	protected void checkInnerPaths(IDfSession session, ICTSProfile profile, ICTSProfileParamFile[] paramFiles) throws DfException {
		ICTSProfileCommandFilePath[] cmdFiles = profile.getCommandFilePaths();
		if (cmdFiles == null) {
			ICTSProfileOuterProfileEntry ope = profile.getOuterProfileEntry();
			if (ope == null)
				throw new DfException("checkInnerPaths: none of command line files nor sequence/chain nodes were found");
			ICTSProfileInnerProfileEntry[] ipe = ope.getInnerProfileEntries();
			for (int i = 0; (ipe != null) && (i < ipe.length); i++) {
				if (!doesObjectExist(session, ipe[i].getPath(), paramFiles)) {
					throw new DfException("checkInnerPaths: cannot find an inner profile: "
							+ ipe[i].getPath());
				}
			}
		} else {
			for (ICTSProfileCommandFilePath cmdFile : cmdFiles) {
				if (!doesObjectExist(session, cmdFile.getFilePath(), paramFiles))
					throw new DfException("checkInnerPaths: cannot find a commnad line file: "
							+ cmdFile.getFilePath());
			}
		}
	}
	
	/**
	 * Items in the same batch count as existing before they are saved. For example, folder
	 * /Media/Cmds and name run.xml match the path /Media/Cmds/run.xml. Only when no batch item
	 * matches is the repository asked by path; a null paramFiles skips the batch check.
	 */
	protected boolean doesObjectExist(IDfSession session, String objectPath, ICTSProfileParamFile[] paramFiles) throws DfException {
		boolean exists = false;
		if (paramFiles != null) {
			for (int i = 0; (i < paramFiles.length) && (!exists); i++)
				if (objectPath.equals(paramFiles[i].getRepositoryFolder() + "/" + paramFiles[i].getObjectName()))
					exists = true;
		}
		if (!exists)
			exists = (session.getObjectByPath(objectPath) != null);
		return exists;
	}

	/**
	 * Creates a dm_media_profile object in the repository's session; with a local XML path, the
	 * profile is filled from that file and its object name is taken from the profile name
	 * attribute. Nothing here saves it; addProfile later links and adds it.
	 */
	public ICTSProfile newProfile(String repository, String localPath)
			throws Exception {
		IDfSession session = null;
		ICTSProfile profile;
		try {
			session = getSession(repository);
			profile = (ICTSProfile) session
					.newObject("dm_media_profile");
			if (localPath != null) {
				profile.initProfileFromXML(localPath);
				profile.setObjectName(profile.getProfileNameAttr());
			}
		} catch (Exception e) {
			DfLogger.error(this, "Failed to create a profile", null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return profile;
	}

	/**
	 * Builds a new profile in the target repository and copies its settings field by field from
	 * the source. The object name is taken from the source's profile name attribute, not from its
	 * object name. Nested parts are rebuilt through the target's own factory methods instead of
	 * being assigned from the source, and the result is returned without being saved.
	 */
	public ICTSProfile copyProfile(String repository, ICTSProfile srcProfile)
			throws Exception {
		IDfSession session = null;
		ICTSProfile tgtProfile;
		try {
			session = getSession(repository);
			tgtProfile = (ICTSProfile) session
					.newObject("dm_media_profile");
			tgtProfile.setObjectName(srcProfile.getProfileNameAttr());
			tgtProfile.setProfileLabel(srcProfile.getProfileLabel());
			tgtProfile.setProfileLabel(srcProfile.getProfileLabel());
			tgtProfile.setProfileDescription(srcProfile
					.getProfileDescription());
			tgtProfile.setRelatedObjectsOnly(srcProfile
					.getRelatedObjectsOnly());
			tgtProfile.setNotifyResult(srcProfile.getNotifyResult());
			tgtProfile.setTranscodeLabel(srcProfile.getTranscodelabel());
			tgtProfile.setTranscodeName(srcProfile.getTranscodeName());
			tgtProfile.setOperation(srcProfile.getOperation());
			tgtProfile.setTaskImpl(srcProfile.getTaskImpl());
			IProfileParameter[] srcParams = srcProfile.getParameters();
			if (srcParams != null) {
				// Each parameter and format goes through clone into a fresh array, so the target
				// is never handed the source's own arrays.
				IProfileParameter[] newParams = new IProfileParameter[srcParams.length];
				for (int i = 0; i < srcParams.length; i++)
					newParams[i] = (IProfileParameter) srcParams[i].clone();
				tgtProfile.setParameters(newParams);
			}
			IProfileFormat[] srcFormats = srcProfile.getFormats();
			if (srcFormats != null) {
				IProfileFormat[] newFormats = new IProfileFormat[srcFormats.length];
				for (int i = 0; i < srcFormats.length; i++)
					newFormats[i] = (IProfileFormat) srcFormats[i].clone();
				tgtProfile.setFormats(newFormats);
			}
			ICTSProfileFilter[] filters = srcProfile.getProfileFilters();
			if (filters != null) {
				// Filters are flattened into name and value pairs; a filter with three values
				// leads to three addProfileFilter calls with the same name.
				for (ICTSProfileFilter filter : filters) {
					String[] filterValues = filter.getFilterValues();
					for (String filterValue : filterValues)
						tgtProfile.addProfileFilter(filter.getFilterName(), filterValue);
				}
			}
			ICTSProfileCommandFilePath[] cmdPaths = srcProfile.getCommandFilePaths();
			if (cmdPaths != null) {
				for (ICTSProfileCommandFilePath cmdPath : cmdPaths)
					tgtProfile.appendCommandFilePath(cmdPath);
			}
			ICTSProfileOuterProfileEntry outerEntry = srcProfile.getOuterProfileEntry();
			if (outerEntry != null) {
				// The chain flag, each inner path with its wait and target format flags, and each
				// token mapping are recreated on the target's entries, and are then attached in
				// source order.
				ICTSProfileOuterProfileEntry tgtOuterEntry = tgtProfile.newOuterProfileEntry(outerEntry.getIsChainProfile());
				ICTSProfileInnerProfileEntry[] innerProfileEntries = outerEntry.getInnerProfileEntries();
				for (ICTSProfileInnerProfileEntry innerPE : innerProfileEntries) {
					ICTSProfileInnerProfileEntry tgtInnerPE = tgtOuterEntry.newInnerProfileEntry(innerPE.getPath(), innerPE.getWaitOnCompletion(), innerPE.getUseTargetFormat());
					ICTSProfileInnerTokenMapping[] tokenMappings = innerPE.getInnerTokenMappings();
					if (tokenMappings != null) {
						for (ICTSProfileInnerTokenMapping tokenMapping : tokenMappings) {
							ICTSProfileInnerTokenMapping tgtTokenMapping = tgtInnerPE.newInnerTokenMapping(tokenMapping.getLocalProfileToken(), tokenMapping.getInnerProfileToken(), tokenMapping.getLiteral());
							tgtInnerPE.addInnerTokenMapping(tgtTokenMapping);
						}
					}
					tgtOuterEntry.appendInnerProfileEntry(tgtInnerPE);
				}
				tgtProfile.setOuterProfileEntry(tgtOuterEntry);
			}
		} catch (Exception e) {
			DfLogger.error(this, "Failed to copy a profile", null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return tgtProfile;
	}

	/**
	 * Passing true leaves command file paths and inner entries in place, so the profile's own
	 * validity check sees them.
	 */
	public String addProfile(ICTSProfile profile, String folder) throws DfException {
		return addProfile(profile, folder, true);
	}

	/**
	 * Imports a local file into the given repository folder and returns the new object's id. An
	 * empty or null object name falls back to the part of localPath after the last platform
	 * separator; on Windows, C:\cmds\run.xml gives run.xml. The object type is set only when a
	 * non-empty documentType is given.
	 */
	public String addCommandLineFile(String localPath, String repository,
			String repositoryFolder, String objectName, String contentType,
			String documentType) throws Exception {
		String objectId = null;
		IDfSession session = null;
		try {
			session = getSession(repository);
			IDfImportOperation importOp = (new DfClientX()).getImportOperation();
			importOp.setSession(session);
			importOp.setDestinationFolderId(session.getFolderByPath(
					repositoryFolder).getObjectId());
			IDfImportNode iNode = (IDfImportNode) importOp.add(localPath);
			if ((objectName == null) || (objectName.length() == 0)) {
				int index = localPath.lastIndexOf(File.separatorChar);
				objectName = ((index >= 0) ? localPath.substring(index + 1)
						: localPath);
			}
			iNode.setNewObjectName(objectName);
			iNode.setFormat(contentType);
			if ((documentType != null) && (documentType.length() > 0))
				iNode.setDocbaseObjectType(documentType);
			// Import failures surface as an exception that lists every operation error, rather
			// than as a false return.
			executeOperation(importOp);
			objectId = iNode.getNewObjectId().getId();
		} catch (Exception e) {
			DfLogger.error(this, "Failed to add a command line file",
					null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return objectId;
	}
	
	/**
	 * When execute returns false, all errors are joined into one message, numbered from 1, each
	 * ending with the system line separator; for two errors the text reads [1]first, a newline,
	 * then [2]second and a newline.
	 */
	protected void executeOperation(IDfOperation operation) throws Exception {
		if (!operation.execute()) {
			IDfList errList = operation.getErrors();
			String message = "";
			for(int i = 0; i < errList.getCount(); i++)
				message += "[" + Integer.toString(i+1) + "]"
					+ ((IDfOperationError) errList.get(i)).getMessage() + System.getProperty("line.separator");
			throw new Exception("executeOperation failed: " + message);
		}
	}

	/**
	 * The object is checked out first unless it already is, then checked in with the local file as
	 * its new content. The new version's id is returned. Labels are applied only when a non-empty
	 * string is given, and the local file is kept after check-in.
	 */
	public String updateCommandLineFile(String objectId, String localPath,
			int checkinVersion, String newVersionLabels) throws Exception {
		IDfSession session = null;
		String newObjectId;
		try {
			IDfId iObjectId = new DfId(objectId);
			session = getSessionByObjectId(iObjectId);
			IDfClientX clientX = new DfClientX();
			IDfSysObject iObject = (IDfSysObject) session
					.getObject(iObjectId);
			if (!iObject.isCheckedOut()) {
				IDfCheckoutOperation checkoutOp = clientX
						.getCheckoutOperation();
				checkoutOp.add(iObject);
				executeOperation(checkoutOp);
			}
			IDfCheckinOperation checkinOp = clientX.getCheckinOperation();
			checkinOp.setSession(session);
			checkinOp.setCheckinVersion(checkinVersion);
			if ((newVersionLabels != null) && (newVersionLabels.length() > 0))
				checkinOp.setVersionLabels(newVersionLabels);
			IDfCheckinNode checkinNode = (IDfCheckinNode) checkinOp.add(iObject);
			checkinNode.setFilePath(localPath);
			checkinNode.setKeepLocalFile(true);
			executeOperation(checkinOp);
			newObjectId = checkinNode.getNewObjectId().getId();
		} catch (Exception e) {
			DfLogger.error(this, "Failed to update a command line file",
					null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return newObjectId;
	}

	/**
	 * Reads the object's version collection and returns the first r_object_id that differs from
	 * the object's own id, or null when the object is its only version.
	 */
	protected String getPriorVersionId(IDfSysObject object) throws DfException {
		String priorId = null;
		IDfCollection coll = null;
		try {
			String objectId = object.getObjectId().getId();
			coll = object.getVersions("r_object_id,r_modify_date,r_version_label");
			while (coll.next() && (priorId == null)) {
				if (!objectId.equals(coll.getString("r_object_id")))
					priorId = coll.getString("r_object_id");
			}
		} finally {
			if (coll != null)
				coll.close();
		}
		return priorId;
	}

	/**
	 * With safeRemove, a file that is the only version, or a removal of all versions, is blocked
	 * while any profile still names one of its paths in cmd_file_paths. Every folder the file is
	 * linked into can have several paths, and each of them is joined with the object name. For
	 * example, run.xml in a folder with paths /A and /B gives IN ('/A/run.xml','/B/run.xml').
	 */
	public void removeCommandLineFile(String objectId, boolean allVersions,
			boolean safeRemove) throws Exception {
		IDfSession session = null;
		IDfCollection coll = null;
		try {
			IDfId iObjectId = new DfId(objectId);
			session = getSessionByObjectId(iObjectId);
			IDfSysObject objectCLF = (IDfSysObject) session
					.getObject(iObjectId);
			if (safeRemove) {
				boolean needToCheck = (allVersions || (getPriorVersionId(objectCLF) == null));
				if (needToCheck) {
					IDfQuery query = new DfQuery();
					StringBuffer dql = new StringBuffer();
					dql.append("SELECT r_object_id FROM ").append("dm_media_profile")
						.append(" WHERE ANY cmd_file_paths in (");
					int folderCount = objectCLF.getFolderIdCount();
					for (int i = 0; i < folderCount; i++) {
						IDfFolder folder = (IDfFolder) session.getObject(objectCLF.getFolderId(i));
						int pathCount = folder.getFolderPathCount();
						for (int k = 0; k < pathCount; k++) {
							// A comma goes before every entry except the very first one, which is
							// the one at i equal 0 and k equal 0.
							if ((i != 0) || (k != 0))
								dql.append(",");
							dql.append("'").append(escapeDQLString(folder.getFolderPath(k) + "/" + objectCLF.getObjectName())).append("'");
						}
					}
					dql.append(")");
					query.setDQL(dql.toString());
					coll = query.execute(session, IDfQuery.DF_READ_QUERY);
					// One returned row is enough to prove a reference, so no further rows are
					// read.
					if (coll.next())
						throw new Exception("The command line file ("
								+ objectId + ") is still referenced");
				}
			}
			if (allVersions)
				objectCLF.destroyAllVersions();
			else
				objectCLF.destroy();
		} catch (Exception e) {
			DfLogger.error(this, "Failed to remove a command line file",
					null, e);
			throw e;
		} finally {
			if (coll != null)
				coll.close();
			if (session != null)
				releaseSession(session);
		}
	}

	/**
	 * An invalid profile is left untouched and null is returned; otherwise the result of
	 * profile.update with the given version is returned.
	 */
	public String updateProfile(ICTSProfile profile, int version)
			throws Exception {
		if (!profile.isValid())
			return null;
		return profile.update(version);
	}

	/**
	 * Validates the profile, links it to the folder and adds it, returning the new object id. An
	 * invalid profile returns null without being linked or added.
	 */
	protected String addProfile(ICTSProfile profile, String folder, boolean validateInnerPaths) throws DfException {
		ICTSProfileCommandFilePath[] cmdFilePaths = null;
		ICTSProfileOuterProfileEntry ope = null;
		// Hide inner paths from validation when they were already checked by the caller
		if (!validateInnerPaths) {
			cmdFilePaths = profile.getCommandFilePaths();
			profile.setCommandFilePaths(null);
			ope = profile.getOuterProfileEntry();
			profile.setOuterProfileEntry(null); 
		}
		try {
			if (!profile.isValid()) return null;
		} finally {
			if (!validateInnerPaths) {
				profile.setCommandFilePaths(cmdFilePaths);
				profile.setOuterProfileEntry(ope);
			}
		}
		// The folder link is set before add so that the object is saved in that folder.
		profile.link(folder);
		profile.add();
		return profile.getObjectId().getId();		
	}

	/**
	 * Returns one id per input item, at the same index, and each entry stays null for an item that
	 * was not saved.
	 */
	public String[] addProfiles(ICTSProfileParamFile[] paramFiles, String repository) throws Exception {
		IDfSession session = null;
		String[] profileIds = new String[paramFiles.length];
		try {
			// Entries must stay null until their item is saved, because the cleanup below destroys
			// only the non-null ones.
			for(int i = 0; i < profileIds.length; i++)
				profileIds[i] = null;
			session = getSession(repository);
			// Profile type 1 is a profile, 0 is a command line file
			for (ICTSProfileParamFile paramFile : paramFiles) {
				// All profile objects are created from their local XML before any path checks,
				// because a profile's inner paths may name other items of the same batch.
				if ((paramFile.getProfileType() == 1) && (paramFile.getProfile() == null))
					paramFile.setProfile(newProfile(repository, paramFile.getLocalFilePath()));
			}
			// Every inner path is checked before anything is saved, so a missing path aborts the
			// batch with no repository writes.
			for (ICTSProfileParamFile paramFile : paramFiles) {
				if ((paramFile.getProfileType() == 1) && (paramFile.getProfile() != null))
					checkInnerPaths(session, paramFile.getProfile(), paramFiles);
			}
			// Items are saved in array order; type 0 is imported as a command line file, and any
			// other type is added as a profile without a second inner path check.
			for (int i = 0; i < paramFiles.length; i++) {
				if (paramFiles[i].getProfileType() == 0)
					profileIds[i] = addCommandLineFile(paramFiles[i].getLocalFilePath(), repository, paramFiles[i].getRepositoryFolder(), paramFiles[i].getObjectName(), paramFiles[i].getContentType(), paramFiles[i].getDocumentType());
				else
					profileIds[i] = addProfile(paramFiles[i].getProfile(), paramFiles[i].getRepositoryFolder(), false);
			}
		} catch (Exception e) {
			// Each item already saved is destroyed, with its checkout cancelled first where
			// needed. A cleanup failure is only logged as a warning, so the remaining items are
			// still tried, and then the original exception is rethrown.
			for(int i = 0; i < profileIds.length; i++) {
				if (profileIds[i] != null) {
					try {
						IDfSysObject object = (IDfSysObject) session.getObject(new DfId(profileIds[i]));
						if (object.isCheckedOut())
							object.cancelCheckout();
						object.destroy();
					} catch (Exception e2) {
						DfLogger.warn(this, "Failed to clean up profiles - "
								+ e2.toString(), null, null);
					}
				}
			}
			DfLogger.error(this, "Failed to add profiles", null, e);
			throw e;
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return profileIds;
	}

	public ICTSProfileParamFile newProfileParamFile(int profileType, String localPath, String repositoryFolder, String objectName, String contentType, String documentType) {
		return new CTSProfileParamFile(profileType, localPath, repositoryFolder, objectName, contentType, documentType);
	}
	
	public ICTSProfileParamFile newProfileParamFile(ICTSProfile profile, String repositoryFolder) {
		return new CTSProfileParamFile(profile, repositoryFolder);
	}

	/**
	 * Opens a session on the repository of objectId and hands all arguments to the static
	 * CTSProfile.evaluateParamDQL; the session is released even if the evaluation throws.
	 */
	public String evaluateParamDQL(String dql, String objectId, int sourcePage, String sourcePageModifier, String sourceFormat, Locale locale) throws DfException {
		String evaluatedValue = null;
		IDfSession session = null;
		try {
			session = getSessionByObjectId(new DfId(objectId));
			evaluatedValue = CTSProfile.evaluateParamDQL(session, dql, objectId, sourcePage, sourcePageModifier, sourceFormat, locale);
		} finally {
			if (session != null)
				releaseSession(session);
		}
		return evaluatedValue;
	}

}
