/*
 * Stand-in for the platform's CTS web-services data model: the answer for one source content of a
 * real-time request: the job status ("Completed" or "Failed") and error details, and the result: the id of
 * the repository object made (a dmr_content id for a rendition, else a document id) or the file written.
 */
package com.seldevia.cts.webservices.datamodel;

import com.seldevia.services.cts.df.realtime.IRealTimeResponse;

import java.io.Serializable;

public class RealTimeResponse implements IRealTimeResponse, Serializable
{
    private static final long serialVersionUID = 1L;

    private String jobStatus;
    private String jobErrorDetails;
    private String targetObjectId;
    private String targetFile;
    private String targetFormat;
    private long targetFileSize;

    public String getJobStatus() { return jobStatus; }

    public void setJobStatus(String jobStatus) { this.jobStatus = jobStatus; }

    public String getJobErrorDetails() { return jobErrorDetails; }

    public void setJobErrorDetails(String jobErrorDetails) { this.jobErrorDetails = jobErrorDetails; }

    public String getTargetObjectId() { return targetObjectId; }

    public void setTargetObjectId(String targetObjectId) { this.targetObjectId = targetObjectId; }

    public String getTargetFile() { return targetFile; }

    public void setTargetFile(String targetFile) { this.targetFile = targetFile; }

    public String getTargetFormat() { return targetFormat; }

    public void setTargetFormat(String targetFormat) { this.targetFormat = targetFormat; }

    public long getTargetFileSize() { return targetFileSize; }

    public void setTargetFileSize(long targetFileSize) { this.targetFileSize = targetFileSize; }
}
