/*
 * Declares the query criteria that ICTSProfileService.getProfiles takes, as getter and setter
 * pairs for id, name, label, source and target format, object type, public-only and a
 * virtual-document mode. It also keeps a set of query filters. Filters are added as name and value
 * strings, as built ICTSProfileQueryFilter objects, or as categories.
 */
package com.seldevia.services.cts.df.profile;

/**
 * The criteria of a CTS profile query (see ICTSProfileService.getProfiles).
 */
public interface ICTSProfileRequest
{
    public String getProfileId();

    public void setProfileId(String profileId);

    public String getProfileName();

    public void setProfileName(String profileName);

    public String getProfileLabel();

    public void setProfileLabel(String label);

    public String getSourceFormat();

    public void setSourceFormat(String sourceFormat);

    public String getTargetFormat();

    public void setTargetFormat(String targetFormat);

    public String getObjectType();

    public void setObjectType(String objectType);

    public boolean getPublicOnly();

    public void setPublicOnly(boolean publicOnly);

    public int getVirtualDocOnlyMode();

    public void setVirtualDocOnlyMode(int virtualDocOnlyMode);

    public ICTSProfileQueryFilter[] getFilters();

    public void addCategory(String category);

    public void addFilter(String filterName, String filterValue);

    public void addFilter(ICTSProfileQueryFilter queryFilter);

    public void createFilter(String filterName, String filterValue);
}
