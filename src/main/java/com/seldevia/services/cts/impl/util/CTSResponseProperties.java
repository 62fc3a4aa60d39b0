/*
 * Holds the string constants used as element names, attribute names and status labels in job and
 * queue responses. They fall into groups: CamelCase element names, lowercase attribute names, a
 * default server status, and fixed label sets for job and queue status.
 */
package com.seldevia.services.cts.impl.util;

public class CTSResponseProperties 
{
	/**
	 * Response properties for the CTS Server
	 */
	public static final String JOB_NODE = "Job" ;
	/**
	 * The element names below use CamelCase, in the same style as JOB_NODE.
	 */
	public static final String QUEUE_INFO_NODE = "QueueInfo";
	public static final String JOB_SETTINGS_NODE = "JobSettings";
	public static final String JOB_STATUS_NODE = "JobStatus";
	public static final String JOB_STATUS_HISTORY_NODE = "JobStatusHistory";
	public static final String CURRENT_JOB_STATUS_NODE = "CurrentJobStatus";
	public static final String JOB_ERROR_NODE = "JobError";
	public static final String JOB_ERROR_DETAILS_NODE = "JobErrorDetails";
	public static final String RESULT_INFO_NODE = "ResultInfo";

	/**
	 * Attribute names are lowercase with underscores, and because XML names are case-sensitive,
	 * readers and writers must use these exact spellings.
	 */
	public static final String JOB_ID_ATTRIBUTE = "job_id" ;
	public static final String SEND_DATE_ATTRIBUTE = "send_date" ;
	public static final String SIGN_OFF_DATE_ATTRIBUTE = "sign_off_date";
	public static final String TRANS_COMPLETED_DATE_ATTRIBUTE = "trans_completed_date" ;
	public static final String PRIORITY_ATTRIBUTE = "priority" ;
	public static final String TRANSFORMATION_TYPE_ATTRIBUTE = "transformation_type" ;
	public static final String REPO_NAME_ATTRIBUTE = "repository_name" ;
	public static final String QUEUE_ID_ATTRIBUTE = "queue_id" ;
	public static final String SEND_BY_ATTRIBUTE = "sent_by" ;
	public static final String PROFILE_NAME_ATTRIBUTE = "profile_name" ;
	public static final String PROFILE_ID_ATTRIBUTE = "profile_id" ;
	public static final String SOURCE_ID_ATTRIBUTE = "source_object_id" ;
	public static final String SOURCE_FILE_SIZE_ATTRIBUTE = "source_file_size" ;
	public static final String SOURCE_FORMAT_ATTRIBUTE = "source_format" ;
	public static final String TARGET_FORMAT_ATTRIBUTE = "target_format" ;
	/**
	 * Unlike its neighbours, this attribute name is capitalized, so "date" would not match it.
	 */
	public static final String DATE_ATTRIBUTE = "Date" ;
	public static final String JOB_STATUS_ATTRIBUTE = "job_status" ;
	public static final String CTS_SERVER_ATTRIBUTE = "cts_server_name" ;
	public static final String QUEUE_STATUS_ATTRIBUTE = "queue_status";
	public static final String CURRENT_PROFILE_ATTRIBUTE = "current_profile" ;
	public static final String THREAD_NO_ATTRIBUTE = "thread_no";
	public static final String TARGET_ID_ATTRIBUTE = "target_object_id" ;
	public static final String TARGET_FILE_SIZE_ATTRIBUTE = "target_file_size" ;
	public static final String TARGET_PAGE_MODIFIER_ATTRIBUTE = "target_page_modifier" ;
	public static final String PAGE_NUMBER_ATTRIBUTE = "page_number" ;
	public static final String ERROR_ATTRIBUTE = "error" ;
	public static final String DURATION_ATTRIBUTE = "duration" ;
	
	/**
	 * CTS Server Status Values
	 */
	public static final String SERVER_DEFAULT_STATUS = "Not Available";
	
	/**
	 * Job Status Values
	 */
	public static final String JOB_STATUS_1 = "Pending";
	/**
	 * The suffixes 1 to 6 number the job labels in declaration order, and each value is the label
	 * text itself, spaces included, as in "Can Not Be Executed".
	 */
	public static final String JOB_STATUS_2 = "InProgress";
	public static final String JOB_STATUS_3 = "Completed";
	public static final String JOB_STATUS_4 = "Failed";
	public static final String JOB_STATUS_5 = "Unhandled";
	public static final String JOB_STATUS_6 = "Can Not Be Executed";
	
	/**
	 * Queue Status Values
	 */
	public static final String QUEUE_STATUS_1 = "Not Signed Off";
	/**
	 * Queue labels follow the same scheme, numbered 1 to 4 from "Not Signed Off" to "Deleted".
	 */
	public static final String QUEUE_STATUS_2 = "Signed Off";
	public static final String QUEUE_STATUS_3 = "Expired";
	public static final String QUEUE_STATUS_4 = "Deleted";
}
