/*
 * Declares the service for submitting CTS jobs. getNewCTSRequest supplies an ICTSRequest for a
 * named repository, and addJob or addJobFilesAsAttachment takes such a request and returns a
 * String. isCTSServiceAvailable answers per docbase name.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.net.URL;

/**
 * Service to submit CTS jobs.
 */
public interface ICTSAddJobService extends IDfService, Serializable
{
    public String addJob(ICTSRequest theRequest) throws DfException;

    /**
     * The source URLs and the delete flag are passed as separate arguments here, although
     * ICTSRequest also carries both.
     */
    public String addJobFilesAsAttachment(ICTSRequest theRequest, URL[] theSourceURL, boolean deleteSourceOnCompletion) throws DfException;

    public boolean isCTSServiceAvailable(String theDocbaseName) throws DfException;

    public ICTSRequest getNewCTSRequest(String theRespositoryName) throws DfException;
}
