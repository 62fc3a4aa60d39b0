package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * Service to edit an existing CTS job.
 */
public interface ICTSEditJobService extends IDfService, Serializable
{
    /**
     * Takes only the job id. The boolean result reports the outcome.
     */
    public boolean editJob(String theJobId) throws DfException;
}
