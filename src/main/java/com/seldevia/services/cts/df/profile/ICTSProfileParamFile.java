package com.seldevia.services.cts.df.profile;

/**
 * A file to store in the repository by ICTSProfileService.addProfiles: a command-line file (type 0)
 * or a profile (type 1).
 */
public interface ICTSProfileParamFile
{
    /**
     * Decides which fields apply. The two ICTSProfileService.newProfileParamFile overloads build
     * the two forms.
     */
    public int getProfileType();

    public String getLocalFilePath();

    public ICTSProfile getProfile();

    public void setProfile(ICTSProfile profile);

    public String getRepositoryFolder();

    public String getObjectName();

    public String getContentType();

    public String getDocumentType();
}
