/*
 * Declares the editable form of a CTS profile on top of IMediaProfile: command-line file paths, an
 * outer-profile entry with its inner profiles, named filters, formats, types, parameters and
 * descriptive settings. The new... methods build the part objects that the setters and add methods
 * take. The profile converts to a DOM document and can be initialised from an XML path. add,
 * update and validateInnerProfile act on the repository.
 */
package com.seldevia.services.cts.df.profile;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileParameter;

import org.w3c.dom.Document;

/**
 * A CTS transformation profile (dm_media_profile) that can be built, edited and stored.
 */
public interface ICTSProfile extends IMediaProfile
{
    public ICTSProfileCommandFilePath[] getCommandFilePaths() throws DfException;

    public void setCommandFilePaths(ICTSProfileCommandFilePath[] commandFiles);

    public void appendCommandFilePath(ICTSProfileCommandFilePath commandFile);

    /**
     * Takes a position index, where appendCommandFilePath takes none.
     */
    public void insertCommandFilePath(ICTSProfileCommandFilePath commandFile, int index);

    public ICTSProfileCommandFilePath newCommandFilePath(String mpType, String filePath);

    public ICTSProfileOuterProfileEntry getOuterProfileEntry() throws DfException;

    public void setOuterProfileEntry(ICTSProfileOuterProfileEntry outerProfileEntry);

    /**
     * The flag selects a chained or unchained entry for setOuterProfileEntry to install.
     */
    public ICTSProfileOuterProfileEntry newOuterProfileEntry(boolean isChainProfile);

    public ICTSProfileFilter[] getProfileFilters() throws DfException;

    public void setProfileFilters(ICTSProfileFilter[] profileFilters);

    public ICTSProfileFilter getProfileFilter(String filterName);

    /**
     * Filters are addressed by name with string values, which matches ICTSProfileFilter's one name
     * holding several values.
     */
    public void addProfileFilter(String filterName, String filterValue);

    public void removeProfileFilter(String filterName, String filterValue);

    public void setFormats(IProfileFormat[] formats);

    public void addFormat(String sourceFormat, String targetFormat);

    public IProfileFormat newFormat(String source, String target);

    public void setTypes(String[] types);

    public void addType(String type);

    public void setParameters(IProfileParameter[] parameters);

    public void addParameter(IProfileParameter parameter);

    public IProfileParameter getParameter(String parameterName);

    public IProfileParameter newParameter();

    public void setProfileLabel(String profileLabel);

    public void setProfileDescription(String profileDescription);

    public void setNotifyResult(String notifyResult);

    public void setRelatedObjectsOnly(boolean relatedObjectsOnly);

    public void setTranscodeName(String transcodeName);

    public void setTranscodeLabel(String transcodeLabel);

    public void setOperation(String operation);

    public void setTaskImpl(String taskImpl);

    /**
     * Both XML methods declare a plain Exception, so callers must handle any checked exception and
     * not only DfException.
     */
    public Document transformToXML() throws Exception;

    public void initProfileFromXML(String xmlPath) throws Exception;

    public void add() throws DfException;

    /**
     * Takes a version number and returns a String, while add returns nothing.
     */
    public String update(int version) throws DfException;

    public boolean validateInnerProfile() throws DfException;
}
