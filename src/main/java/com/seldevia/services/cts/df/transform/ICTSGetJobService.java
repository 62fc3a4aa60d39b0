/*
 * Declares read access to a CTS job keyed by its id string. Details as XML, status, priority and
 * error details come back as Strings, while getJobInfo and getJobFilesAsAttachment return an
 * ICTSResponse.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * Service to read the state, details and results of CTS jobs.
 */
public interface ICTSGetJobService extends IDfService, Serializable
{
    public String getJobDetailsAsXML(String theJobId) throws DfException;

    public ICTSResponse getJobInfo(String theJobId) throws DfException;

    public String getJobStatus(String theJobId) throws DfException;

    /**
     * Priority is a String here, while ICTSResponse.getJobPriority returns an int.
     */
    public String getJobPriority(String theJobId) throws DfException;

    public String getJobErrorDetails(String theJobId) throws DfException;

    public ICTSResponse getJobFilesAsAttachment(String theJobId, String targetFolder) throws DfException;
}
