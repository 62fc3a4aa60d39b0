/*
 * Reports whether media-server and transformation support exist in a repository, and submits and
 * manages transformation requests on the dm_mediaserver queue. Support answers are cached per
 * repository name in two static maps. isCTSServiceAvailable checks the media-server flag first,
 * then probes cts_instance_info. submitRequest creates a queue item and, when synchronous, polls
 * until that item no longer matches a query. Methods given only a request id derive the repository
 * name from the id, borrow a session from the inherited session manager and release it in finally.
 */
package com.seldevia.services.dam.impl.transform;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.cts.impl.transform.ParameterContentAttributeImpl;
import com.seldevia.services.cts.impl.transform.ParameterContentImpl;
import com.seldevia.services.cts.impl.transform.ProfileParameterImpl;
import com.seldevia.services.cts.impl.transform.TransformationUtils;
import com.seldevia.services.cts.impl.util.CTSTransformServiceUtils;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.ITransformRequest;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Inherits getSessionManager from its base class; the id-only methods below use it to open
 * sessions on whichever repository the id belongs to.
 */
public class CTSService extends DfService implements ICTSService
{

    /**
     *
     * @param dfSession session
     * @return boolean return true if mediaserver installed.
     *
     */
    public boolean isMTSServiceAvailable(IDfSession dfSession)
    {
        String strDocbase = null;
        try
        {
            // The repository name is the key into both caches, so the lookup cannot proceed
            // without it.
            strDocbase = dfSession.getDocbaseName();
        }
        catch (DfException dfe)
        {
            DfLogger.error(this, "Failed to get the repository name", null, dfe);
            // Returns false without writing to the cache, so a later call tries again.
            return false;
        }

        // A null entry means this repository has not been checked yet; the map is static, so one
        // answer serves every instance.
        Boolean bEnabled = (Boolean)m_MTS_cache.get(strDocbase);
        if (bEnabled == null)
        {
            try
            {
                IDfTypedObject config = dfSession.getDocbaseConfig();
                bEnabled = config.getBoolean(MEDIASERVER_INSTALLED);
                // Only a successful read is cached; the fallback below returns false without
                // caching, so a transient failure is retried on the next call.
                m_MTS_cache.put(strDocbase, bEnabled);
            }
            catch (DfException dfe)
            {
                DfLogger.warn(this, "Failed to get richmedia_enabled: " + dfe.toString(), null, null);
                bEnabled = Boolean.FALSE;
            }
        }
        
        return bEnabled.booleanValue();
    }

    /**
     *
     * @param dfSession session
     * @return boolean return true if mediaserver installed AND configured to use CTS.
     *
     */
    public boolean isCTSServiceAvailable(IDfSession dfSession)
    {
        // Without the media-server flag the CTS probe is skipped and nothing is written to
        // m_CTS_cache.
        if (!isMTSServiceAvailable(dfSession))
        {
            return false;  //no use continue
        }

        IDfCollection coll = null;
        String strDocbase = null;
        try
        {
            strDocbase = dfSession.getDocbaseName();
        }
        catch (DfException dfe)
        {
            DfLogger.warn(this, "Failed to get the repository name", null, dfe);
            return false;
        }
        
        Boolean bEnabled = (Boolean)m_CTS_cache.get(strDocbase);
        if (bEnabled == null)
        {
            try
            {
                IDfQuery query = new DfQuery();
                // The query only tests whether cts_instance_info can be queried; no rows are read,
                // so an empty result still counts as available.
                query.setDQL("select hostname from cts_instance_info");
                coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
                // Closed at once because only the success of execute matters.
                coll.close();
                bEnabled = Boolean.TRUE;
                m_CTS_cache.put(strDocbase, bEnabled);
            }
            catch (DfException e)
            {
                // Any query failure, for example when the type does not exist, is treated as no
                // CTS support.
                DfLogger.warn(this, "Failed to check cts_instance_info", null,  e);
                try
                {
                    if (coll != null)
                    {
                        coll.close();
                    }
                }
                catch (Exception ex)
                {}
                bEnabled = Boolean.FALSE;
                // Unlike the media-server check, the negative answer is cached, so this repository
                // reports false until the class is reloaded.
                m_CTS_cache.put(strDocbase, bEnabled);
            }
        }
        
        return bEnabled.booleanValue();
    }
    
    /**
     *
     * @param dfSession session
     * @return ITransformRequest return new ITransformRequest object.  When the type exists, it will return 
     * a dm_transform_request object.
     */
    public ITransformRequest getNewTransformRequest(IDfSession dfSession) throws DfException
    {
        try
        { 
            // When the dm_transform_request type exists, the request is a persistent repository
            // object; otherwise an in-memory TransformRequest bound to this session is returned.
            if (TransformationUtils.transformRequestTypeExists(dfSession) == true)
            {
                return (ITransformRequest) dfSession.newObject("dm_transform_request");
            }
            else
            {
            	TransformRequest retVal = new TransformRequest();
            	retVal.setDfSession(dfSession);
                return retVal;
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "Failed to create a transformation request", null, e);
            throw e;
        }
    }

    /**
     *
     * @param dfSession session
     * @param objectId id of the object whose renditions are reset
     *
     */
    public void resetRenditions(IDfSession dfSession, String objectId) throws DfException
    {
        // The three lists are parallel: entry i of each gives the name, type code and value of one
        // argument, so here PAGE is 0 and PRIORITY is 5, both typed "I".
        IDfList attrList = new DfList();
        IDfList areTypes = new DfList();
        IDfList values = new DfList();

        attrList.appendString("PAGE");
        attrList.appendString("PRIORITY");
        areTypes.appendString("I");
        areTypes.appendString("I");
        values.appendString("0");
        values.appendString("5");

        IDfCollection col = null;        
        try
        {
            // Runs the REGISTER_ASSET method on the object; the returned collection is unused
            // except that it must be closed.
            col = dfSession.apply(objectId, "REGISTER_ASSET", attrList, areTypes, values);
        }
        catch (DfException e)
        {
            DfLogger.error(this, "resetRenditions failed", null, e);
            throw e;
        }
        finally
        {
            // Runs whether apply succeeded or threw, so the collection is closed before the
            // exception propagates.
            if (col != null)
            {
                col.close();
            }
        }        
    }

    /**
     *
     * @param dfSession session
     * @param request request
     *
     */
    public void submitRequest(IDfSession dfSession, ITransformRequest request, boolean notify_user, boolean synchronize, boolean deleteOnCompletion) throws DfException
    {
        CTSTransformServiceUtils theServiceUtils = new CTSTransformServiceUtils();

        try
        {
            // The returned queue item id is what the polling below looks for in dm_queue.
            String queueId = theServiceUtils.createTransformQueue(dfSession, request, notify_user, synchronize, deleteOnCompletion);

            if (synchronize)
            {
                try
                {
                    // Polling failures are only logged, so a synchronous submit still returns
                    // normally once the request was queued.
                    checkQueueItemJobProgress(dfSession, request.getMediaProfileId(), queueId);
                }
                catch (DfException ex)
                {
                    DfLogger.warn(this, "checkQueueItemJobProgress failed", null, ex);
                }
            }

            // remove the request object once it has been processed
            if(TransformationUtils.transformRequestTypeExists(dfSession)== true && deleteOnCompletion && synchronize)
            {
                // Only persistent requests are destroyed, and only after a synchronous wait;
                // asynchronous requests are left in place.
                request.destroy();
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "submitRequest failed", null, e);
            throw e;
        }

    }

    /**
     *
     * @param dfSession session
     * @param sourceObjectId source object being transformed
     * @param targetFormat target format
     * @param targetPage target page
     * @param targetPageModifier page modifier
     *
     */
    public boolean doesRenditionExists(IDfSession dfSession, String sourceObjectId, String targetFormat, int targetPage, String targetPageModifier) throws DfException
    {
        boolean exists = false;

        StringBuffer bufDql = new StringBuffer("");
        bufDql.append("SELECT r_object_id, page_modifier, page");
        bufDql.append(" FROM dmr_content ");
        // "any" matches when any value of the repeating parent_id equals the source id.
        bufDql.append("WHERE any parent_id = '").append(escapeDql(sourceObjectId)).append("'");
        bufDql.append(" AND full_format = '").append(escapeDql(targetFormat)).append("'");

        IDfCollection coll = null;        
        try
        {
            IDfQuery query = new DfQuery();
            query.setDQL(bufDql.toString());
            coll = query.execute(dfSession, DfQuery.DF_READ_QUERY);

            while (coll.next())
            {
                String existingPageModifier = coll.getString("page_modifier");
                int existingPage = coll.getInt("page");

                // Page modifiers compare case-insensitively, and a row with a null modifier never
                // matches; e.g. target "pdf", page 0, modifier "thumb" matches a row with page 0
                // and modifier "THUMB".
                if (existingPageModifier != null && existingPageModifier.equalsIgnoreCase(targetPageModifier))
                {
                    if (targetPage == existingPage)
                    {
                        exists = true;
                        // The first matching content row is enough, so the scan stops there.
                        break;
                    }
                }
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "doesRenditionExists failed", null, e);
            throw e;
        }
        finally
        {
            if (coll != null)
            {
                coll.close();
            }
        }

        return exists;
    }

    /**
     *
     * @param session session
     * @param profileId profile id
     * @param queueId id of the queue item of the request
     *
     */
    private void checkQueueItemJobProgress(IDfSession session, String profileId, String queueId) throws DfException
    {
        // Polling ends when more than TIMEOUT ms have passed or when the queue item is gone,
        // whichever comes first.
        long startTime = System.currentTimeMillis();
        boolean stopQueueMonitoring = false;

        while (stopQueueMonitoring == false)
        {
            try
            {
                long currentTime = System.currentTimeMillis();
                // The timeout is tested before the query, so even after it fires one more query
                // and one more sleep still run before the loop exits.
                if ((currentTime - startTime) > TIMEOUT) // Stop loop
                {
                    stopQueueMonitoring = true;
                }

                // Check jobs progress        
                boolean hasQueueItemExpired = hasQueueItemExpired(session, profileId, queueId);
                if (hasQueueItemExpired == true)
                {
                    stopQueueMonitoring = true;
                }

                // Sleeps after every check, including the final one, so the method always takes at
                // least one INTERVAL; with 1,000,000 ms and 10,000 ms this allows about 100 polls.
                Thread.sleep(INTERVAL);

            }
            catch (Exception x)
            {
                // Any failure, including an interrupted sleep, becomes a DfException carrying only
                // the message text.
                throw new DfException(x.getMessage());
            }
        }

        System.out.println("End of checkQueueItemJobProgress");
    }

    /**
     *
     * @param session session
     * @param profileID profile id
     * @param queueId id of the queue item
     *
     */
    private boolean hasQueueItemExpired(IDfSession session, String profileID, String queueId) throws DfException
    {
        IDfQuery query = new DfQuery();
        IDfCollection coll = null;
        try
        {

            StringBuffer queryString = new StringBuffer();
            queryString.append("select stamp,priority, date_sent from dm_queue");
            // The placeholders stay unquoted in the pattern because MessageFormat treats single
            // quotes in a pattern as escape marks; the quotes are supplied inside the argument
            // values instead.
            queryString.append(" where name={0}");
            queryString.append(" AND message like {1}");
            queryString.append(" AND stamp = {2}");
            queryString.append(" order by date_sent DESC ENABLE (RETURN_TOP 1, FORCE_ORDER)");
            // The second argument matches a profile_id="<id>" fragment anywhere in the message,
            // and the third pins the row to this exact queue item.
            Object[] args = new Object[]{
                "'dm_mediaserver'", "'%profile_id=\"" + escapeDql(profileID) + "\"%'", "'" + escapeDql(queueId) + "'"
            };

            String formattedQry = MessageFormat.format(queryString.toString(), args);
            query.setDQL(formattedQry);
            coll = query.execute(session, IDfQuery.DF_EXECREAD_QUERY);

            IDfId stamp = null;
            // RETURN_TOP 1 leaves at most one row; any row found sets stamp.
            while (coll.next())
            {
                stamp = new DfId(coll.getString("stamp"));
            }

            // True when no matching queue row remains, meaning the item has left the queue.
            boolean result = (stamp == null);
            return result;
        }
        finally
        {
            if (coll != null)
            {
                coll.close();
            }
        }
    }

    /**
     *
     * @param dfSession session
     *
     */
    public IDfFolder getUserFolder(IDfSession dfSession) throws DfException
    {
        try
        {
            String userName = dfSession.getLoginUserName();
            IDfUser theUser = dfSession.getUser(userName);
            // The folder is named after the user's object id, not the login name.
            String userId = theUser.getString("r_object_id");
            IDfFolder userFolder = dfSession.getFolderByPath("/Resources/" + userId);
            if (userFolder == null)
            {
                // Created directly under /Resources so the next call's path lookup finds it.
                userFolder = createDocbaseFolder(dfSession, userId, "/Resources");
            }
            return userFolder;
        }
        catch (DfException e)
        {
            DfLogger.error(this, "getUserFolder failed", null, e);
            throw e;
        }
    }

    /**
     * Creates an object of type IProfileParameter.
     * @return IProfileParameter
     */
    public IProfileParameter getNewProfileParameter()
    {
        return new ProfileParameterImpl();
    }

    /**
     * Creates an object of type IParameterContentAttribute.
     * @param name The name of the parameter attribute.
     * @param tokenName The token name that is to be replaced.
     * @param value The value of the parameter attribute.
     * @return IParameterContentAttribute
     */
    public IParameterContentAttribute getNewParameterContentAttribute(String name, String tokenName, String value)
    {
        return new ParameterContentAttributeImpl(name, tokenName, value);
    }

    /**
     * Creates an object of type IParameterContent.
     * @param parameterContentAttributes An array of IParameterContentAttribute.
     * @return IParameterContent
     */
    public IParameterContent getNewParameterContent(IParameterContentAttribute[] parameterContentAttributes)
    {
        return new ParameterContentImpl(parameterContentAttributes);
    }

    /**
     * Deletes a queue request.
     * @param objectId id of request
     */
    public void deleteRequest(String objectId) throws DfException
    {        
        // The id alone identifies both the repository and the queue item.
        IDfId requestId = new DfId(objectId);
        IDfSessionManager sMgr = null;
        IDfSession idfSession = null;
        IDfClient client = DfClient.getLocalClient();
        try
        {
            String strDocbase = client.getDocbaseNameFromId(requestId);            
            sMgr = this.getSessionManager();
            idfSession = sMgr.getSession(strDocbase);

            IDfQueueItem queueItem = (IDfQueueItem) idfSession.getObject(requestId);
            if (queueItem != null)
            {
                // A non-empty sign-off user means the item has already been claimed, so the method
                // returns without deleting or reporting anything.
                if (queueItem.getSignOffUser() != null && queueItem.getSignOffUser().equals("") == false)
                {
                    return;  // We're part way through processing...sorry can't delete this request.
                }

                try
                {
                    // If direct destruction fails, a delete_queue_item event is queued against the
                    // item's document instead.
                    queueItem.destroy();
                }
                catch (DfException e)
                {
                    // Remove the reference to this in the object
                    deleteNonAdminItem(objectId, queueItem.getItemId(), idfSession);
                }
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "deleteRequest failed", null, e);
            throw e;
        }
        finally
        {
            if (idfSession != null)
            {
                // A non-null session implies sMgr was set, so the release cannot hit a null
                // manager.
                sMgr.release(idfSession);
            }
        }
    }

    /**
     * Removes references to the requested queue item.
     * @param itemId id of the queue item for the request
     * @param sysObjId IDfId of the sysobject for the request
     * @param session IDfSession
     */
    private void deleteNonAdminItem(String itemId, IDfId sysObjId, IDfSession session) throws DfException
    {
        try
        {
            // sysObjId is the queue item's item_id, the document the request was about, and itemId
            // is the request's own id, passed as the last queue argument.
            IDfSysObject document = (IDfSysObject) session.getObject(sysObjId);
            // Queue entries with this event are excluded by getCTSQueueQuery, so the request
            // disappears from that listing.
            document.queue("dm_mediaserver", "delete_queue_item", 12, false, null, itemId);
        }
        catch (DfException e)
        {
            DfLogger.error(this, "deleteNonAdminItem failed", null, e);
            throw e;
        }
    }

    /**
     *
     * @param objectId id of request
     * @param priority new priority to set on request
     */
    public void changeRequestPriority(String objectId, int priority) throws DfException
    {

        IDfSessionManager sMgr = null;
        IDfSession idfSession = null;
        IDfClient client = DfClient.getLocalClient();
        IDfId requestId = new DfId(objectId);
        try
        {
            String strDocbase = client.getDocbaseNameFromId(requestId);
            sMgr = this.getSessionManager();
            idfSession = sMgr.getSession(strDocbase);

            IDfQueueItem queueItem = (IDfQueueItem) idfSession.getObject(requestId);

            queueItem.fetch(null); // make sure its fresh...
            // Set after the fetch so the save writes the new priority over the item's current
            // repository state.
            queueItem.setInt("priority", priority);
            queueItem.save();

        }
        catch (DfException e)
        {
            DfLogger.error(this, "changeRequestPriority failed", null, e);
            throw e;
        }
        finally
        {
            if (idfSession != null)
            {
                sMgr.release(idfSession);
            }
        }
    }

    /**
     * Checks if request is in a processing state. 
     *
     * @param objectId id of request
     */
    public boolean isRequestProcessing(String objectId) throws DfException
    {

        IDfId requestId = new DfId(objectId);
        IDfSessionManager sMgr = null;
        IDfSession idfSession = null;
        IDfQuery query = new DfQuery();
        IDfCollection coll = null;
        boolean result = false;
        IDfClient client = DfClient.getLocalClient();        
        try
        {
            sMgr = this.getSessionManager();
            String strDocbase = client.getDocbaseNameFromId(requestId);
            idfSession = sMgr.getSession(strDocbase);
            StringBuffer queryString = new StringBuffer();
            queryString.append("select sign_off_user from dm_queue");
            // Each doubled quote in a MessageFormat pattern yields one literal quote, so the query
            // becomes stamp='<id>' with the id escaped for DQL.
            queryString.append(" where stamp=''{0}''");

            Object[] args = new Object[]{
                escapeDql(objectId)
            };

            String formattedQry = MessageFormat.format(queryString.toString(), args);
            query.setDQL(formattedQry);
            coll = query.execute(idfSession, IDfQuery.DF_READ_QUERY);

            // Only the first row is read; if no row matches, the request counts as not processing.
            if (coll.next())
            {
                String sign_off_user = coll.getString("sign_off_user");
                // Processing means a sign-off user is recorded, the same test deleteRequest uses
                // to refuse deletion.
                result = (sign_off_user != null && sign_off_user.length() > 0);
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "isRequestProcessing failed", null, e);
            throw e;
        }
        finally
        {
            // Close errors are swallowed so the session release below still runs.
            try
            {
                if (coll != null)
                {
                    coll.close();
                }
            }
            catch (Exception e)
            {
            }

            if (idfSession != null)
            {
                sMgr.release(idfSession);
            }
        }
        return result;

    }

    /**
     * Gets the query to be used to find queue items for CTS
     * 
     * @param filter 1 to restrict the items to those sent by the user
     * @param user user
     */
    public String getCTSQueueQuery(int filter, String user)
    {
        StringBuffer queryString = new StringBuffer();
        // The object type column is a constant literal, so every row reports
        // dm_transformation_request whatever the item's real type.
        queryString.append("SELECT q.r_object_id, q.item_id, o.object_name as item_name, q.date_sent, q.sent_by, q.priority, q.message, q.sign_off_user, q.sign_off_date, q.item_type, q.content_type, q.event, 'dm_transformation_request' AS r_object_type");
        queryString.append(" FROM dmi_queue_item q, dm_sysobject o");
        // Joins each queue item to its document for the name, and hides delete_queue_item entries
        // created by deleteNonAdminItem.
        queryString.append(" WHERE (q.name='dm_mediaserver' OR q.name='dm_autorender_win31') AND q.item_id = o.r_object_id AND q.event <> 'delete_queue_item'");
        // The user restriction applies only when filter is 1 and user is non-null; any other
        // combination returns all users' items.
        if (filter == 1)
        {
            if (user != null)
            {
                queryString.append(" AND q.sent_by = '").append(escapeDql(user)).append("'");
            }
        }
        // Same priority, date and id ordering that getQueueItemPosition counts through.
        queryString.append(" ORDER BY q.priority DESC, q.date_sent ASC, q.r_object_id ASC");

        return queryString.toString();
    }

    /**
     * Gets the position of a queue item (request) against all current queued items.
     *
     * @param objectId id of queue item
     */
    public int getQueueItemPosition(final String objectId) throws DfException
    {

        IDfId requestId = new DfId(objectId);
        IDfSessionManager sMgr = null;
        IDfSession idfSession = null;
        IDfQuery query = new DfQuery();
        IDfCollection coll = null;
        int position = 0;
        IDfClient client = DfClient.getLocalClient();        
        try
        {
            sMgr = this.getSessionManager();
            String strDocbase = client.getDocbaseNameFromId(requestId);
            idfSession = sMgr.getSession(strDocbase);
            StringBuffer queryString = new StringBuffer();
            // Positions are counted over both queue names, without the document join or the
            // delete_queue_item exclusion used in getCTSQueueQuery.
            queryString.append("select stamp from dmi_queue_item");
            queryString.append(" where name='dm_mediaserver' or name='dm_autorender_win31'");
            queryString.append(" ORDER BY priority DESC, date_sent ASC, r_object_id");

            query.setDQL(queryString.toString());
            coll = query.execute(idfSession, IDfQuery.DF_READ_QUERY);

            while (coll.next())
            {
                // Positions are 1-based: if the request is the third row returned, 3 is returned.
                position++;
                String stamp = coll.getString("stamp");
                // The stamp must equal the given id exactly, character for character.
                if (stamp.equals(objectId))
                {
                    return position;
                }
            }
        }
        catch (DfException e)
        {
            DfLogger.error(this, "getQueueItemPosition failed", null, e);
            throw e;
        }
        finally
        {
            try
            {
                if (coll != null)
                {
                    coll.close();
                }
            }
            catch (Exception e)
            {
            }

            if (idfSession != null)
            {
                sMgr.release(idfSession);
            }
        }

        // Zero signals that the id was not found among the queued items.
        return 0;
    }

    private IDfFolder createDocbaseFolder(IDfSession dfSession, String path, String linkTo) throws DfException
    {
        // The path argument becomes the folder's object name and linkTo its parent, so ("abc",
        // "/Resources") yields /Resources/abc.
        IDfFolder folder = (IDfFolder) dfSession.newObject("dm_folder");
        folder.setObjectName(path);
        folder.link(linkTo);
        folder.save();
        return folder;
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted DQL literal.
     */
    private static String escapeDql(String value)
    {
        // For example O'Brien becomes O''Brien; a null input stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Gets the service name.
     * @return service name
     */
    public String getName()
    {
        return "CTS Service";
    }

    /**
     * Gets the version.
     * @return version
     */
    public String getVersion()
    {
        return "6.0";  
    }

    /**
     * Returns string holding version info.
     * @return vendor info
     */
    public String getVendorString()
    {
        return "(c) Copyright Example Software, Inc. 2006.  All Rights reserved.";
    }

    /**
     * @return always true
     */
    public boolean isCompatible(String dfcVersion)
    {
        return true;
    }

    /**
     * Upper bound in milliseconds for the synchronous wait in checkQueueItemJobProgress.
     */
    private final long TIMEOUT = 1000000; // 16.6 Minutes
    /**
     * Pause in milliseconds between queue checks.
     */
    private final long INTERVAL = 10000; // 10 Seconds
    
    /**
     * Attribute of the repository config object read as the media-server flag.
     */
    private static final String MEDIASERVER_INSTALLED = "richmedia_enabled";
    
    /**
     * Keyed by repository name; nothing here removes entries, so the first cached answer for a
     * repository is kept for the life of the class.
     */
    private static final HashMap<String, Boolean> m_MTS_cache = new HashMap<String, Boolean>(17, 1);
    
    /**
     * Same keying as m_MTS_cache; it holds both true and false answers, since failed probes are
     * cached too.
     */
    private static final HashMap<String, Boolean> m_CTS_cache = new HashMap<String, Boolean>(17, 1);
    
}
