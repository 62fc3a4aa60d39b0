/*
 * Stand-in for the platform's CTS web-services data model: a real-time (synchronous) transformation
 * request, sent whole (Serializable). The source is an object of the repository named (sourceObjectId); the
 * result goes to the repository (storeResultInRepo: a rendition of the source object) or to a file. It carries
 * no source contents (file input).
 */
package com.seldevia.cts.webservices.datamodel;

import com.seldevia.services.cts.df.realtime.IRealTimeRequest;

import java.io.Serializable;

public class RealTimeRequest implements IRealTimeRequest, Serializable
{
    private static final long serialVersionUID = 1L;

    private String ctsInstance;
    private String repositoryName;
    private String sourceObjectId;
    private String userName;
    private boolean fileInput;
    private boolean storeResultInRepo;
    private final RealTimeSourceContent[] sourceContent = new RealTimeSourceContent[0];
    private String targetFormat;

    public String getCTSInstance() { return ctsInstance; }

    public void setCTSInstance(String ctsInstance) { this.ctsInstance = ctsInstance; }

    public String getRepositoryName() { return repositoryName; }

    public void setRepositoryName(String repositoryName) { this.repositoryName = repositoryName; }

    public String getSourceObjectId() { return sourceObjectId; }

    public void setSourceObjectId(String sourceObjectId) { this.sourceObjectId = sourceObjectId; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public boolean isFileInput() { return fileInput; }

    public void setIsFileInput(boolean fileInput) { this.fileInput = fileInput; }

    public boolean isStoreResultInRepo() { return storeResultInRepo; }

    public void setStoreResultInRepo(boolean storeResultInRepo) { this.storeResultInRepo = storeResultInRepo; }

    public RealTimeSourceContent[] getSourceContent() { return sourceContent; }

    public String getTargetFormat() { return targetFormat; }

    public void setTargetFormat(String targetFormat) { this.targetFormat = targetFormat; }

}
