/*
 * Declares the transformation service with two paths. On the queued path, transform and
 * transformFilesAsAttachment take an ICTSRequest and return an ICTSResponse. On the real-time
 * path, getNewRealTimeRequest supplies an IRealTimeRequest that transformJob runs against a
 * session, returning an IRealTimeResponse array. getFile maps a target URL and a cache string to a
 * File.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cts.df.realtime.IRealTimeRequest;
import com.seldevia.services.cts.df.realtime.IRealTimeResponse;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

/**
 * Service to run CTS transformations (queued jobs or real-time requests).
 */
public interface ICTSTransformService extends IDfService, Serializable
{
    /**
     * The storeResultInRepo argument is given here in addition to the request's own store-result
     * flag.
     */
    public ICTSResponse transform(ICTSRequest theRequest, boolean storeResultInRepo) throws DfException;

    public ICTSResponse transformFilesAsAttachment(ICTSRequest theRequest, URL[] theSourceURL, boolean deleteSourceOnCompletion, boolean storeResultInRepo, String theTargetFolder) throws DfException;

    public boolean isCTSServiceAvailable(String theDocbaseName) throws DfException;

    public ICTSRequest getNewCTSRequest(String theRespositoryName) throws DfException;

    public IRealTimeRequest getNewRealTimeRequest();

    /**
     * This method, getNewRealTimeRequest and getFile declare no DfException, unlike the queued-job
     * operations.
     */
    public IRealTimeResponse[] transformJob(IRealTimeRequest theRequest, IDfSession session);

    public String selectCTSInstance(IRealTimeRequest theRequest, IDfSession session) throws DfException;

    public File getFile(URL theTargetURL, String theCache);
}
