/*
 * Declares the CTS profile service, which is both a DFC service and an IProfileService. Profiles
 * are looked up by request, id or name, built from a local path, copied, stored, updated and
 * removed. Command-line files go through the same store, update and remove cycle. addProfiles
 * stores a batch described by ICTSProfileParamFile objects that newProfileParamFile builds. Most
 * methods declare a plain Exception.
 */
package com.seldevia.services.cts.df.profile;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.IProfileService;

import java.util.Locale;

/**
 * Service to query, create, copy, update and remove CTS profiles and command-line files.
 */
public interface ICTSProfileService extends IDfService, IProfileService
{
    public ICTSProfile[] getProfiles(String repository, ICTSProfileRequest request) throws Exception;

    public ICTSProfileRequest newProfileRequest();

    /**
     * This overload and the next build a name/operator/value filter and a filter that joins two
     * filters with an operator, matching query filter types 1 and 2.
     */
    public ICTSProfileQueryFilter newProfileQueryFilter(String filterName, String operator, String filterValue);

    public ICTSProfileQueryFilter newProfileQueryFilter(ICTSProfileQueryFilter firstFilter, String operator, ICTSProfileQueryFilter secondFilter);

    public ICTSProfile getProfileById(String profileId) throws Exception;

    public ICTSProfile getProfileByName(String repository, String profileName) throws Exception;

    /**
     * Both removal methods take an all-versions flag and a safe-remove flag along with the object
     * id.
     */
    public void removeProfile(String profileId, boolean allVersions, boolean safeRemove) throws Exception;

    public ICTSProfile newProfile(String repository, String localPath) throws Exception;

    public ICTSProfile copyProfile(String repository, ICTSProfile srcProfile) throws Exception;

    public String addProfile(ICTSProfile profile, String folder) throws DfException;

    public String addCommandLineFile(String localPath, String repository, String repositoryFolder, String objectName, String contentType, String documentType) throws Exception;

    /**
     * Takes the check-in version as an int plus new version labels, and returns a String.
     */
    public String updateCommandLineFile(String objectId, String localPath, int checkinVersion, String newVersionLabels) throws Exception;

    public void removeCommandLineFile(String objectId, boolean allVersions, boolean safeRemove) throws Exception;

    public String updateProfile(ICTSProfile profile, int version) throws Exception;

    public String[] addProfiles(ICTSProfileParamFile[] paramFiles, String repository) throws Exception;

    public ICTSProfileParamFile newProfileParamFile(int profileType, String localPath, String repositoryFolder, String objectName, String contentType, String documentType);

    public ICTSProfileParamFile newProfileParamFile(ICTSProfile profile, String repositoryFolder);

    /**
     * Takes a DQL string with an object id, page, page modifier, source format and locale, and
     * throws only DfException.
     */
    public String evaluateParamDQL(String dql, String objectId, int sourcePage, String sourcePageModifier, String sourceFormat, Locale locale) throws DfException;
}
