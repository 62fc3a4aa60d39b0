/*
 * Builds a report of CTS requests signed off within a date range, optionally limited to one
 * transformation type. getCTSRequestDetails queries dm_cts_response for ids and turns each id into
 * a response object through the get-job service. When archived entries are wanted, it passes the
 * same session, result list and already-shifted end date to getArchivedObjects, which queries
 * dmc_cts_request_archiving and loads each row as an archive object. Both queries use
 * appendTransformationType for the type filter, and addDayToEndDate moves the range's end to the
 * following midnight. The session is acquired once and released only by the public method.
 */
package com.seldevia.services.cts.impl.reporting;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.cts.df.reporting.ICTSReportingService;
import com.seldevia.services.cts.df.reporting.ICTSResponseArchive;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**************************************************************************
 * CTSReportingService is used to get the statistics of all the requests
 * completed by the CTS server
 */

public class CTSReportingService extends DfService implements
        ICTSReportingService
{

    /**
     * Method used to generate report of CTS response objects. For each
     * matching response a CTSResponse object is fetched and added into the
     * IDfList
     * 
     * @param theDocbasName
     * @param theStartTime
     * @param theEndTime
     * @param theTransformationType
     * @param isIncludingArchived
     * @return IDfList
     * @throws DfException
     */
    public IDfList getCTSRequestDetails(String theDocbasName,
            IDfTime theStartTime, IDfTime theEndTime,
            String theTransformationType, boolean isIncludingArchived)
            throws DfException
    {
        // theResult is closed in one of two places, chosen by isIncludingArchived; see the
        // archived branch and the finally block.
        IDfCollection theResult = null;
        IDfSessionManager theSessionManager = null;
        IDfList theCTSRequestDetailsIdList = new DfList();
        IDfSession theSession = null;

        try
        {
            // The session manager is kept because it is needed both to build the get-job service
            // and to release the session at the end.
            theSessionManager = getSessionManager();
            theSession = getSession(theDocbasName);

            IDfClientX clientX = new DfClientX();
            IDfClient client = clientX.getLocalClient();
            // The get-job service is created from the local client with this service's session
            // manager, so its lookups go through the same manager.
            ICTSGetJobService theGetJobService = (ICTSGetJobService) client
                    .newService(ICTSGetJobService.class.getName(),
                            theSessionManager);

            //Create DQL statement on the response object using the passed
            // statistics
            StringBuffer theDql = new StringBuffer();

            theDql.append("select");
            String theSeparator = " ";
            // With a single name in the list, the loop below produces "select r_object_id".
            List<String> theAttrNameList = new ArrayList<String>();

            theAttrNameList.add("r_object_id");

            for (String attrName : theAttrNameList)
            {

                theDql.append(theSeparator);
                theDql.append(attrName);
            }

            theDql.append(" from ");
            theDql.append("dm_cts_response");

            //need to add one day to end date for 'sign_off_time' restriction
            theEndTime = addDayToEndDate(theEndTime);

            // Both bounds are formatted with the same pattern that DATE() is told to parse. The
            // upper bound is the shifted end time, so an end date on day 15 covers everything up
            // to and including midnight at the start of day 16.
            theDql
                    .append(" where queueitem_signed_off_time >= DATE('")
                    .append(
                            theStartTime
                                    .asString("mm/dd/yyyy hh:mi:ss")).append("','")
                    .append("mm/dd/yyyy hh:mi:ss").append("')").append(
                            " and  queueitem_signed_off_time <= DATE('").append(
                            theEndTime
                                    .asString("mm/dd/yyyy hh:mi:ss")).append("','")
                    .append("mm/dd/yyyy hh:mi:ss").append("')");
            // The type filter goes after the date range because it starts with " and ".
            appendTransformationType(theDql, theTransformationType);

            // execute the query against the active objects

            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theDql.toString());

            //for debugs
            DfLogger.debug(this, "Report DQL Statement: " + theDql.toString(),
                    null, null);

            // The ids come back in a collection that must be closed; each id is resolved one at a
            // time below.
            theResult = theQuery
                    .execute(theSession, IDfQuery.DF_EXEC_QUERY);

            while (theResult.next())
            {
                IDfId theId = theResult.getId("r_object_id");
                ICTSResponse theReponseObject = null;

                // A failure to load one response is logged and that id is skipped, so a single bad
                // entry does not abort the whole report.
                try
                {
                    theReponseObject = theGetJobService.getJobInfo(theId
                            .getId());
                }
                catch (Exception theError)
                {
                    DfLogger.error(this,
                            "Error while getting response object for id: "
                                    + theResult.getId("r_object_id"), null,
                            theError);
                }

                // A null response is also skipped, so the list holds only loaded objects.
                if (theReponseObject != null)
                {
                    theCTSRequestDetailsIdList.append(theReponseObject);
                }
            }//while()

            if (isIncludingArchived)
            {
                // In the archived case, the first collection is closed here, before the archive
                // query runs on the same session. The finally block then skips closing it again.
                theResult.close();
            }

            if (isIncludingArchived)
            {
                // The archive query gets the already-shifted end time, so both queries cover the
                // same range. Archive objects are appended after the active responses in the same
                // list.
                getArchivedObjects(theSession, theCTSRequestDetailsIdList,
                        theStartTime ,theEndTime, theTransformationType);
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "Error while getting cts response objects",
                    null, e);
            // A DfException is rethrown unchanged. Any other exception is wrapped below with the
            // original as its cause.
            throw e;
        }
        catch (Exception e)
        {
            String errMsg = "Error while getting cts response objects";
            DfLogger.error(this, errMsg, null, e);
            throw new DfException(errMsg, e);
        }
        finally
        {
            if (!isIncludingArchived)
            {
                if (theResult != null)
                    theResult.close();
            }

            // The session goes back to the manager it came from, whether or not the query
            // succeeded.
            if (theSession != null)
                theSessionManager.release(theSession);
        }

        // The list is empty when no row matches or when every lookup failed.
        return theCTSRequestDetailsIdList;

    }

    /**
     * Appends to theCTSRequestDetailsIdList every archived request signed off between the given
     * times. It uses the caller's session and does not release it. The caller is expected to pass
     * an end time that has already been widened by addDayToEndDate.
     */
    private void getArchivedObjects(IDfSession theSession,
            IDfList theCTSRequestDetailsIdList, IDfTime theStartTime,
            IDfTime theEndTime, String theTransformationType) throws DfException
    {
        IDfCollection theResult = null;
        try
        {
            StringBuffer theDql = new StringBuffer();

            theDql.append("select r_object_id");
            theDql.append(" from ");
            theDql.append("dmc_cts_request_archiving");

            theDql.append(" where queueitem_signed_off_time >= DATE('")
                    .append(
                            theStartTime
                                    .asString("mm/dd/yyyy hh:mi:ss")).append("','").append(
                            "mm/dd/yyyy hh:mi:ss").append("')")
                    .append(" and  queueitem_signed_off_time <= DATE('")
                    .append(
                            theEndTime
                                    .asString("mm/dd/yyyy hh:mi:ss")).append("','").append(
                            "mm/dd/yyyy hh:mi:ss").append("')");
            appendTransformationType(theDql, theTransformationType);

            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theDql.toString());

            theResult = theQuery.execute(theSession,
                    IDfQuery.DF_EXEC_QUERY);

            while (theResult.next())
            {
                //Make the object from id and use it to get the information
                IDfId theObjectId = theResult.getId("r_object_id");
                ICTSResponseArchive theResponseArchiveObj = null;

                // A row without an id is skipped instead of being passed to getObject.
                if (theObjectId != null)
                {
                    // The cast assumes each archive row loads as an ICTSResponseArchive. A
                    // ClassCastException is caught and rethrown below.
                    theResponseArchiveObj = (ICTSResponseArchive) theSession
                            .getObject(theObjectId);
                }

                if (theResponseArchiveObj != null)
                {
                    theCTSRequestDetailsIdList.append(theResponseArchiveObj);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a DfException, is rethrown as a new DfException that carries
            // only the original message text.
            throw new DfException("Error while getting archived objects: "
                    + e.getMessage());
        }
        finally
        {
            if (theResult != null)
            {
                theResult.close();
            }
        }
    }

    /**
     * Restricts the query to the given transformation type, if one is given.
     */
    private void appendTransformationType(StringBuffer theDql,
            String theTransformationType)
    {
        // A null or empty type adds no filter. Single quotes are doubled so the value stays one
        // DQL literal; for example a'b becomes a''b.
        if (theTransformationType != null && theTransformationType.length() > 0)
        {
            theDql.append(" and transformation_type = '").append(
                    theTransformationType.replace("'", "''")).append("'");
        }
    }

    /**
     * Returns the start of the day following the given end date.
     */
    private IDfTime addDayToEndDate(IDfTime theEndDate)
    {
        //create calender object to add day

        GregorianCalendar theGregCalender = new GregorianCalendar(theEndDate
                .getYear(), theEndDate.getMonth() - 1, theEndDate.getDay());

        // The calendar is built from year, month minus one (Calendar months start at zero) and
        // day, with the time left at midnight. A roll on DAY_OF_YEAR does not carry into the year,
        // so the last day of a year would wrap to the first day of the same year. The branch below
        // handles that case.
        theGregCalender.roll(Calendar.DAY_OF_YEAR, 1);

        IDfTime theNewEndDate = null;

        //check if year rollover
        if (theEndDate.getMonth() == 12 && theEndDate.getDay() == 31)
        {
            int theYear = theEndDate.getYear() + 1;
            String theNewDate = "01/01/" + theYear;

            theNewEndDate = new DfTime(theNewDate, "mm/dd/yyyy");

        }
        else
        {
            theNewEndDate = new DfTime(theGregCalender.getTime());
        }

        return theNewEndDate;
    }

    /**
     * Every version string is accepted as compatible.
     */
    public boolean isCompatible(String version)
    {
        return true;
    }

    /**
     * A fixed identifying string, returned unchanged on every call.
     */
    public String getVendorString()
    {
        return "(c) Copyright EMC, Inc. 2007.  All Rights reserved.";
    }

    /**
     * A fixed version string, independent of any input.
     */
    public String getVersion()
    {
        return "1.0";
    }

}
