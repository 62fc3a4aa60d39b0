/*
 * Declares a serializable DFC service that returns, as an IDfList, the CTS request details of a
 * repository between a start and an end time for one transformation type, with archived requests
 * included on request.
 */
package com.seldevia.services.cts.df.reporting;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;

import java.io.Serializable;

/**
 * Service to report on the CTS requests of a repository.
 */
public interface ICTSReportingService extends IDfService, Serializable
{
    public IDfList getCTSRequestDetails(String theDocbasName, IDfTime theStartTime, IDfTime theEndTime, String theTransformationType, boolean isIncludingArchived) throws DfException;
}
