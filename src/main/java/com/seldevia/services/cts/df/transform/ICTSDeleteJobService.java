/*
 * Declares job removal: one job by its id string, or many through cleanupJobs for a repository
 * name and a Date, each reporting a boolean.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.util.Date;

/**
 * Service to delete CTS jobs.
 */
public interface ICTSDeleteJobService extends IDfService, Serializable
{
    public boolean deleteJob(String theJobId) throws DfException;

    public boolean cleanupJobs(String theRepositoryName, Date theDate) throws DfException;
}
