package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfile;
import com.seldevia.services.cts.df.profile.ICTSProfileParamFile;

import java.io.File;

/**
 * A profile parameter: type 0 is a profile file named by localFilePath, and type 1 wraps an
 * ICTSProfile object.
 */
public class CTSProfileParamFile implements ICTSProfileParamFile {
    /**
     * File-specific constructor
     * @param profileType the profile type, file (0) or ICTSProfile object (1)
     * @param localFilePath the file path of the profile, can be null
     * @param repositoryFolder the repository folder of the output MP
     * @param objectName the object name of the output profile
     * @param contentType the content type of the output profile
     * @param documentType the document type of the output profile
     */
    public CTSProfileParamFile(
            int profileType, String localFilePath, String repositoryFolder,
            String objectName, String contentType, String documentType) {
        this.profileType = profileType;
        this.localFilePath = localFilePath;
        this.profile = null;
        this.repositoryFolder = repositoryFolder;
        // Name, content type and document type are kept only for type 0. Any other type leaves
        // them null, and type 1 takes them from the profile or from fixed values.
        if (profileType == 0) {
            this.objectName = objectName;
            this.contentType = contentType;
            this.documentType = documentType;
        }
    }

    /**
     * ICTSProfile-specific constructor
     * @param profile the ICTSProfile object
     * @param repositoryFolder the repository folder of the output MP
     */
    public CTSProfileParamFile(ICTSProfile profile, String repositoryFolder) {
        this.profileType = 1;
        this.localFilePath = null;
        this.profile = profile;
        this.repositoryFolder = repositoryFolder;
    }

    /**
     * Profile type accessor
     * @return the profile type
     */
    public int getProfileType() {
        return profileType;
    }

    /**
     * Local file path accessor
     * @return the profile file path; null if it is ICTSProfile profile
     */
    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * ICTSProfile profile accessor
     * @return the profile object for this profile
     */
    public ICTSProfile getProfile() {
        return profile;
    }

    /**
     * ICTSProfile profile mutator, only applies to ICTSProfile profiles
     * @param profile the profile object corresponding to this param file
     */
    public void setProfile(ICTSProfile profile) {
        // Ignored unless the type is 1, so a file-based param never holds a profile object.
        if (profileType == 1) {
            this.profile = profile;
        }
    }

    /**
     * Repository folder of output MP accessor
     * @return the repository folder of the output MP
     */
    public String getRepositoryFolder() {
        return repositoryFolder;
    }

    /**
     * Object name of output MP accessor
     * @return the object name of the output profile
     */
    public String getObjectName() {
        String objectName = null;
        // For type 1 the name comes from the profile. Any exception is swallowed, and null is
        // returned; a missing profile also gives null.
        if (profileType == 1 && profile != null) {
            try {
                objectName = profile.getObjectName();
            } catch (Exception e) {
                ;//do nothing
            }
        } else if (profileType == 0) {
            // For type 0 an explicit name wins. Otherwise the last path segment is used, split on
            // the platform separator: with '/', "/in/prof.xml" gives "prof.xml", and a path with
            // no separator is returned whole.
            if (this.objectName != null) {
                objectName = this.objectName;
            } else if (this.localFilePath != null) {
                int index = this.localFilePath.lastIndexOf(File.separatorChar);
                objectName = (index >= 0) ? this.localFilePath.substring(index + 1) : this.localFilePath;
            }
        }
        return objectName;
    }

    /**
     * Content type of output MP accessor
     * @return the content type of the output profile, always "xml" for an ICTSProfile profile
     */
    public String getContentType() {
        return (profileType == 1
            ) ? PROFILE_CONTENT_TYPE : contentType;
    }

    /**
     * Object type of output MP accessor
     * @return the object type of the output profile, always "dm_media_profile" for an ICTSProfile profile
     */
    public String getDocumentType() {
        return (profileType == 1
            ) ? "dm_media_profile" : documentType;
    }

    
    protected int profileType;
    protected String localFilePath;
    protected ICTSProfile profile;
    protected String repositoryFolder;
    protected String objectName;
    protected String contentType;
    protected String documentType;
    protected static final String PROFILE_CONTENT_TYPE = "xml";
}
