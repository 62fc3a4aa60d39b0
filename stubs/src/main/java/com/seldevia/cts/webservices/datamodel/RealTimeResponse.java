/*
 * Stand-in for the platform's CTS web-services data model: the answer for one source content of a
 * real-time request: the job status ("Completed" or "Failed") and error details, and the file written (when the result is
 * not stored in the repository).
 */
package com.seldevia.cts.webservices.datamodel;

import com.seldevia.services.cts.df.realtime.IRealTimeResponse;

import java.io.Serializable;

public class RealTimeResponse implements IRealTimeResponse, Serializable
{
    private static final long serialVersionUID = 1L;

    private String jobStatus;
    private String jobErrorDetails;
    private String targetFile;

    public String getJobStatus() { return jobStatus; }

    public void setJobStatus(String jobStatus) { this.jobStatus = jobStatus; }

    public String getJobErrorDetails() { return jobErrorDetails; }

    public void setJobErrorDetails(String jobErrorDetails) { this.jobErrorDetails = jobErrorDetails; }

    public String getTargetFile() { return targetFile; }

    public void setTargetFile(String targetFile) { this.targetFile = targetFile; }

}
