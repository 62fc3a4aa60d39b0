package com.seldevia.services.subscriptions;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Subscriptions class is a service for the subscriptions component. The
 * <code>install</code> method installs the relation type. The
 * <code>uninstall</code> method removes the relation type.
 *
 * @version 1.2
 */
public class Subscriptions extends DfService
        implements ISubscriptions, ISyncList, Serializable
{
    /**
     * Initial capacities only. StringBuffer grows past them when a query is longer.
     */
    private static final int QUERY_STRING_BUFFER_SIZE = 400;
    private static final int FOLDER_QUERY_STRING_BUFFER_SIZE = 1200;


    //
    // Methods defined by ISubscriptions interface
    //

    /**
     * Invalidate the internal cache for the specified docbase.
     *
     * @param docbase
     *            The name of the docbase for which the cache will be cleared
     */
    public void clearCache(String docbase)
    {
        invalidateCache(docbase);
    }

    /**
     * Is the binary compatible with the a service with the specified version
     * indicated by the string parameter.
     *
     * @param strVersion
     *            The version of a service
     */
    public boolean isCompatible(String strVersion)
    {
        // The versions are compared as numbers, not strings. For example "1.10" parses as 1.1,
        // which is at most 1.2, so it is compatible. A non-numeric version throws
        // NumberFormatException.
        if (strVersion == null) return false;
        return (Double.parseDouble(strVersion) <=
                 Double.parseDouble(getVersion()));
    }

    /**
     * Return the vendor string of the subscriptions service.
     */
    public String getVendorString()
    {
        return "(c) Copyright EMC Corporation 2002-2006. All Rights reserved";
    }

    /**
     * Return the version string of the subscriptions service.
     */
    public String getVersion()
    {
        return "1.2";
    }

    /**
     * Install the subscriptions type into the specified docbase. Multiple
     * invocations of this method with the same docbase have no effect.
     *
     * @param docbase
     *            The name of the docbase where the subscription type should
     *            be installed.
     */
    public void install(String docbase)
    {
        // Relies on the cached isInstalled() answer. After a successful save, m_bInstalled is set
        // so later checks for the same docbase skip the query.
        if (!isInstalled(docbase)) {
            IDfSession sessionObj = null;
            try {
                sessionObj = getSession(docbase);
                IDfRelationType relationType = (IDfRelationType)
                    sessionObj.newObject("dm_relation_type");
                relationType.setSecurityType("NONE");
                relationType.setRelationName(STR_RELATION_TYPE);
                relationType.setParentType("dm_sysobject");
                relationType.setChildType("dm_user");
                relationType.setDescription("User subscriptions");
                relationType.save();
                m_bInstalled = Boolean.TRUE;
            } catch (DfException e) {
                throw new WrapperException("Failed to create relation type", e);
            } finally {
                try {
                    if (sessionObj != null) {
                        releaseSession(sessionObj);
                    }
                } catch (DfServiceException e) {
                    throw new WrapperException("Failed to release session", e);
                }
            }
        }
    }

    /**
     * Uninstall the subscription type in the specified docbase. Multiple
     * invocations of this method with the same docbase have no effect.
     *
     * @param docbase
     *            The name of the docbase where the subscription type should
     *            be removed.
     */
    public void uninstall(String docbase)
    {
        // Looks the relation type up by name and destroys it. m_bInstalled is then cleared for the
        // docbase cached by isInstalled().
        if (isInstalled(docbase)) {
            IDfSession sessionObj = null;
            try {
                sessionObj = getSession(docbase);
                IDfRelationType relationType = (IDfRelationType)
                    sessionObj.getObjectByQualification(
                        "dm_relation_type where relation_name = '" +
                        STR_RELATION_TYPE + "'");
                relationType.destroy();
                m_bInstalled = Boolean.FALSE;
            } catch (DfException e) {
                throw new WrapperException("Failed to create relation type", e);
            } finally {
                try {
                    if (sessionObj != null) {
                        releaseSession(sessionObj);
                    }
                } catch (DfServiceException e) {
                    throw new WrapperException("Failed to release session", e);
                }
            }
        }
    }

    /**
     * @return True if the service is already installed into the docbase.
     */
    public boolean isInstalled(String docbase)
    {
        // The answer is cached for one docbase at a time. Asking about a different docbase
        // replaces the cached docbase and runs the query again.
        if (m_bInstalled == null ||
            !isSameDocbase(docbase, m_strInstalledDocbase)) {
            m_bInstalled = Boolean.FALSE;
            m_strInstalledDocbase = docbase;
            // Check to see if the relation type already exists
            IDfSession sessionObj = null;
            IDfCollection col = null;
            try {
                sessionObj = getSession(docbase);
                IDfQuery qry = new DfQuery();
                String dql = "select relation_name from dm_relation_type " +
                             "where relation_name like '" +
                             STR_RELATION_TYPE + "'";
                qry.setDQL(dql);
                col = qry.execute(sessionObj, IDfQuery.DF_READ_QUERY);
                // Any returned row means the relation type exists.
                if (col.next()) {
                    // The relation type already exists
                    m_bInstalled = Boolean.TRUE;
                }
            } catch (DfException e) {
                throw new WrapperException("Failed to read relation", e);
            } finally {
                try {
                    if (col != null) {
                        col.close();
                    }
                } catch (DfException e) {
                    throw new WrapperException("Failed to close collection", e);
                } finally {
                    try {
                        if (sessionObj != null) {
                            releaseSession(sessionObj);
                        }
                    } catch (DfServiceException e) {
                        throw new WrapperException(
                                "Failed to release session", e);
                    }
                }
            }
        }
        return m_bInstalled.booleanValue();
    }

    /**
     * Subscribe the current user to the specified document specified by
     * object ID, without location information.
     *
     * <br>&nbsp;
     *
     * @param sDocbase
     *            The docbase in which the subscription should be created
     * @param sObjectId
     *            The object id of the object that would be subscribed to.
     * @exception WrapperException
     *            Failed to create the relation
     *
     * @see #subscribeFromLocation(String, String, String)
     */
    public void subscribe(String sDocbase, String sObjectId)
    {
        // Same as subscribeFromLocation with no location stored.
        subscribeFromLocation(sDocbase, sObjectId, null);
        return;
    }

    /**
     * Subscribe the current user to the specified document specified by
     * object ID. It takes the location of the document that would be put
     * into the subscriptions.
     *
     * <br>&nbsp;
     *
     * @param sDocbase
     *            The docbase in which the subscription should be created
     * @param sObjectId
     *            The object id of the object that would be subscribed to.
     * @param sLocation
     *            The location of the object, stored with the subscription.
     *            May be null.
     * @exception WrapperException
     *            Failed to create the relation
     *
     * @see #subscribeUser(java.lang.String, java.lang.String, java.lang.String)
     * @see #subscribeUserFromLocation(String, String, String, String)
     */
    public void subscribeFromLocation(String sDocbase, String sObjectId,
                                      String sLocation)
    {
        try {
            // A null user name means the subscription is made for the current session user.
            subscribeUserFromLocation(null, sDocbase, sObjectId, sLocation);
        } catch (DfException e) {
            throw new WrapperException("Failed to subscribe", e);
        }
    }

    /**
     * Subscribe a given user to the specified document specified by object id.
     * <br>&nbsp;
     *
     * @param sUserName
     *            The user name of the user that this should be subscribed as.
     *            If null, it defaults to the currently logged in user.
     * @param sDocbase
     *            The docbase in which the subscription should be created
     * @param sObjectId
     *            The object id of the object that would be subscribed to.
     * @returns true if new relation was created, false if already existed.
     * @exception DfException
     *            Failed to create the relation
     *
     * @see #subscribeUserFromLocation(String, String, String, String)
     */
    public boolean subscribeUser(String sUserName, String sDocbase,
                                  String sObjectId)
                       throws DfException
    {
        return subscribeUserFromLocation(sUserName, sDocbase, sObjectId,
                                         null);
    }

    /**
     * Subscribe a given user to the specified document specified by object id.
     * <br>&nbsp;
     *
     * @param sUserName
     *            The user name of the user that this should be subscribed as.
     *            If null, it defaults to the currently logged in user.
     * @param sDocbase
     *            The docbase in which the subscription should be created
     * @param sObjectId
     *            The object id of the object that would be subscribed to.
     * @param sLocation
     *            The location of the object, stored with the subscription.
     *            May be null.
     * @returns true if new subscription was created, false if already existed.
     * @exception DfException
     *            Failed to create the relation
     *
     * @see #subscribeUser(String, String, String)
     * @see #subscribeFromLocation(String, String, String)
     */
    public boolean subscribeUserFromLocation(String sUserName, String sDocbase,
                                             String sObjectId, String sLocation)
                       throws DfException
    {
        // Returns true only when a new relation was saved. When a subscription already exists it
        // returns false and creates nothing.
        String sRelId = null;
        boolean bReturn = false;

        IDfSession sessionObj = null;
        try {
            // Besides returning the id, findRelationId refreshes or removes the cache entry when
            // the lookup is for the current user.
            sRelId = findRelationId(sUserName, sDocbase, sObjectId, sLocation);
            if (sRelId != null) {
                // If the relation id is found, it implies one exists.
                // Since we cannot create two relations with the same
                // parent-child-relation_type, skip the creation. If
                // it is not creating a relation on behalf of someone else,
                // invalidate the cache so that we can do isSubscribed().
                if (sUserName == null || sUserName.length() == 0) {
                    invalidateCache(sDocbase);
                }
            } else {
                // Create the relation here in a session for the docbase.
                sessionObj = getSession(sDocbase);

                // Create a permanent link
                IDfRelation relObj = (IDfRelation)
                        sessionObj.newObject("dm_relation");
                relObj.setRelationName(STR_RELATION_TYPE);
                relObj.setParentId(new DfId(sObjectId));
                relObj.setChildId(sessionObj.getUser(sUserName).getObjectId());
                relObj.setPermanentLink(true);
                relObj.setEffectiveDate(new DfTime());
                if (sLocation == null) {
                    sLocation = "";
                }

                //
                // When subscribing on behalf of another user, the name of
                // the current user is stored in the description as well,
                // so that it is known who created the subscription.
                //

                String sEffUser = sessionObj.getUser(null).getUserName();
                // The description holds at most 254 characters. For another user it stores the
                // location, DELIMITER and the name of the user creating the subscription. For the
                // current user it stores the location alone.
                if (sUserName != null && sUserName.length() != 0) {
                    // Example: a creator name of 6 characters leaves 254 - 6 - 1 = 247 characters
                    // for the location.
                    final int requiredSpaceForNonCurrUser = 254
                            - sEffUser.length()
                            - DELIMITER.length();
                    // Each pass drops everything up to and including the first dot. For example
                    // "a.b.c" becomes "b.c". Only a dotless string is cut to its last characters,
                    // so the loop always ends within the limit.
                    while (sLocation.length() > requiredSpaceForNonCurrUser) {
                        // Truncate the folder path; without a dot left,
                        // keep the trailing characters.
                        int dot = sLocation.indexOf('.');
                        sLocation = dot < 0 ? sLocation.substring(
                                sLocation.length() - requiredSpaceForNonCurrUser)
                                : sLocation.substring(dot + 1);
                    }
                    // The cache is not touched here, because it only holds the current user's
                    // subscriptions.
                    relObj.setDescription(sLocation + DELIMITER + sEffUser);
                    relObj.save();
                } else {
                    while (sLocation.length() > 254) {
                        // Truncate the folder path; without a dot left,
                        // keep the trailing characters.
                        int dot = sLocation.indexOf('.');
                        sLocation = dot < 0 ? sLocation.substring(
                                sLocation.length() - 254)
                                : sLocation.substring(dot + 1);
                    }
                    relObj.setDescription(sLocation);
                    relObj.save();

                    // Update the internal cache with the truncated folder
                    // information.

                    getCache(sDocbase).put(
                            sObjectId, sLocation + DELIMITER + sEffUser);
                }

                bReturn = true;
            }
        } finally {
            if (sessionObj != null) {
                releaseSession(sessionObj);
            }
        }

        return bReturn;
    }

    /**
     * Unsubscribe a user to the specified document specified by object id.
     *
     * @param sDocbase
     *            The docbase where the subscription should be turned off.
     * @param sObjectId
     *            The object id of the object to be unsubscribed.
     * @exception WrapperException
     *            Failed to turn off the subscription.
     */
    public void unsubscribe(String sDocbase, String sObjectId)
    {
        // Only the current user's subscription is looked up and removed. No relation found means
        // nothing happens.
        String sRelId = null;
        IDfSession sessionObj = null;
        try {
            // Determine the relation id
            sRelId = findRelationId(null, sDocbase, sObjectId, null);

            if (sRelId != null) {
                // Turn off the relation
                sessionObj = getSession(sDocbase);
                IDfRelation relObj = (IDfRelation)
                        sessionObj.getObject(new DfId(sRelId));
                if (relObj != null) {
                    // Remove the relation and its cache entry.
                    relObj.destroy();
                    getCache(sDocbase).remove(sObjectId);
                }
            }
        } catch (DfException e) {
            throw new WrapperException("Failed to unsubscribe", e);
        } finally {
            try {
                if (sessionObj != null) {
                    releaseSession(sessionObj);
                }
            } catch (DfServiceException e) {
                throw new WrapperException("Failed to release session", e);
            }
        }
    }

    /**
     * Causes the Subscriptions object to return subscriptions for the
     * specified user from then on.  Overrides the default behavior of
     * returning subscriptions for the current user.
     *
     * @param strUserName
     *          The user name of the desired subscriber.
     */
    public void setSubscriber(String strUserName)
    {
        // "USER" is passed through unquoted so the generated DQL compares with the current-user
        // keyword. Any other name is escaped and quoted as a literal. A null name throws
        // NullPointerException.
        m_strSubscriber = strUserName;
        // Add single quotes if necessary
        if (!m_strSubscriber.equals("USER")) {
            m_strSubscriber = "'" + DfUtil.escapeQuotedString(m_strSubscriber) + "'";
        }
    }

    /**
     * Gets the subscriber for whom subscriptions are being retrieved.
     *
     * @return The name of the subscriber.
     */
    public String getSubscriber()
    {
        return m_strSubscriber;
    }

    /**
     * Get a query that returns attributes of subscribed objects, sorted by
     * object name.  The object of type <code>strObjectType</code> are
     * examined for the specified <code>strAttributes</code>.  The query
     * results can be used directly, like so:
     * <pre>
     *    String strQuery = getSubscribedObjectsQuery("dm_document",
     *                                                new String[] {"dog_name"});
     *    DfQuery query = new DfQuery();
     *    query.setDQL(strQuery);
     *    IDfCollection result = query.execute(session, IDfQuery.DF_READ_QUERY);
     * </pre>
     *
     * @param strObjectType
     *          Specifies the type of object for which the query should be
     *          created.
     * @param strAttributes
     *          An array of attributes to return.
     *
     * @return A DQL query string that can be passed to the execute() method
     *          of the DfQuery class.
     */
    public String getSubscribedObjectsQuery(String strObjectType,
                                            String[] strAttributes)
    {
        // Determine that object type if none was specified
        if (strObjectType == null) {
            strObjectType = "dm_sysobject";
        }

        // Column layout: the selected attributes (given ones plus the required ones), then
        // upper(object_name), then isfolder.
        StringBuffer buf = new StringBuffer(QUERY_STRING_BUFFER_SIZE);

        List attrVector = buildDqlSelectAttributesString(buf, strAttributes, "f");

        buf.append(", upper(f.object_name), '0' as isfolder from ");
        buf.append(strObjectType);
        buf.append(" f, dm_user u, dm_relation r where r.relation_name='");
        buf.append(STR_RELATION_TYPE);
        buf.append("' and u.user_name = " + m_strSubscriber);
        buf.append(" and u.r_object_id = r.child_id");
        buf.append(" and r.parent_id = f.r_object_id ");
        buf.append(" order by ");

        // Position size()+1 is upper(object_name), so rows sort by name ignoring case, with ties
        // broken by r_object_id. For example, three attribute columns give "order by 4,<position
        // of r_object_id>".
        buf.append(""+(attrVector.size()+1));
        buf.append(","+(attrVector.indexOf("r_object_id")+1));

        return buf.toString();
    }

    /**
     * Get a query that returns attributes of subscribed objects
     * filtered by the object_name.
     * <br>&nbsp;
     *
     * @param strObjectType
     *            Specifies the type of object for which the query should be
     *            created.
     * @param strAttributes
     *            An array of attributes to return
     * @param strObjNameFilter
     *            The value to filter the object name by.  This value is
     *            case-insensitive. Use null or empty string to not add
     *            this filter.
     *
     * @return A DQL query string that can be passed to the execute() method
     *         os the DfQuery class.
     */
    public String getSubscribedObjectsLikeQuery(String strObjectType,
                                                String[] strAttributes,
                                                String strObjNameFilter)
    {
        // Determine that object type if none was specified
        if (strObjectType == null) {
            strObjectType = "dm_sysobject";
        }

        // If filter string is empty, do the generic way by calling the general method.
        if (strObjNameFilter == null || strObjNameFilter.length() < 1) {
            return getSubscribedObjectsQuery(strObjectType, strAttributes);
        }

        // The filter is uppercased to match upper(f.object_name) and escaped for the quoted
        // literal. The '%' appended after it makes this a prefix match.
        String strObjNameFilterUpper =
            DfUtil.escapeQuotedString(strObjNameFilter.toUpperCase());

        String strQueryFrag3 = " and upper(f.object_name) like '";
        String strQueryFrag4 = "%' ";
        String strQueryFrag5 = ", upper(f.object_name), '0' as isfolder from ";

        StringBuffer buf = new StringBuffer(QUERY_STRING_BUFFER_SIZE);

        List attrVector = buildDqlSelectAttributesString(buf, strAttributes, "f");

        buf.append(strQueryFrag5);
        buf.append(strObjectType);
        buf.append(" f, dm_user u, dm_relation r where" +
                   " r.relation_name='");
        buf.append(STR_RELATION_TYPE);
        buf.append("' and u.user_name = " + m_strSubscriber);
        buf.append(" and u.r_object_id = r.child_id");
        buf.append(" and r.parent_id = f.r_object_id ");
        buf.append(strQueryFrag3);
        buf.append(strObjNameFilterUpper);
        buf.append(strQueryFrag4);

        buf.append(" order by ");

        buf.append(""+(attrVector.size()+1));
        buf.append(","+(attrVector.indexOf("r_object_id")+1));

        return buf.toString();
    }

    /**
     * Get a query that returns attributes of subscribed objects, sorted by
     * object name.  The objects of type <code>strObjectType</code> are
     * examined for the specified <code>strAttributes</code>.  The query
     * will also contain the subscribed cabinets and folders. The method also
     * adds a isfolder attribute to the results so that when using a collection,
     * you would know whether a retrieved object is a folder/cabinet or not.
     * The query results can be used directly, like so:
     * <pre>
     *    String strQuery = getSubscribedObjectsQuery("dm_document",
     *                                                new String[] {"dog_name"});
     *    DfQuery query = new DfQuery();
     *    query.setDQL(strQuery);
     *    IDfCollection result = query.execute(session, IDfQuery.DF_READ_QUERY);
     * </pre>
     *
     * <br>&nbsp;
     *
     * @param strObjectType
     *          Specifies the type of object for which the query should be
     *          created.
     * @param strAttributes
     *          an array of attributes to return
     * @param shouldExcludeFolders
     *          If true, add a condition "and not TYPE(dm_folder)" to
     *          exclude folders from the result set.
     *
     * @return
     *          a DQL query string that can be passed to the execute() method
     *          of the DfQuery class.
     */
    public String getFolderIncludedSubscribedObjectsQuery(
                                                 String strObjectType,
                                                 String[] strAttributes,
                                                 boolean shouldExcludeFolders)
    {
        return getFolderIncludedSubscribedObjectsQueryHelper(
                        strObjectType, strAttributes, shouldExcludeFolders);
    }


    /**
     * Get a query that returns attributes of subscribed objects, sorted by
     * object name, always excluding folders from the non-folder part.
     * The object of type <code>strObjectType</code> are
     * examined for the specified <code>strAttributes</code>.  The query
     * will also contain the subscribed cabinets and folders. The method also
     * adds a isfolder attribute to the results so that when using a collection,
     * you would know whether a retrieved object is a folder/cabinet or not.
     * The query results can be used directly, like so:
     * <pre>
     *    String strQuery = getSubscribedObjectsQuery("dm_document",
     *                                                new String[] {"dog_name"});
     *    DfQuery query = new DfQuery();
     *    query.setDQL(strQuery);
     *    IDfCollection result = query.execute(session, IDfQuery.DF_READ_QUERY);
     * </pre>
     *
     * <br>&nbsp;
     *
     * @param strObjectType
     *          Specifies the type of object for which the query should be
     *          created.
     * @param strAttributes
     *          an array of attributes to return
     *
     * @return
     *          a DQL query string that can be passed to the execute() method
     *          of the DfQuery class.
     */
    public String getFolderIncludedSubscribedObjectsQuery(
            String strObjectType, String[] strAttributes)
    {
        return getFolderIncludedSubscribedObjectsQueryHelper(
                strObjectType, strAttributes, true);
    }

    /**
     * Builds a union. The first part returns subscribed folders with the literal sort key 1. The
     * second part returns the other subscribed objects of strObjectType with sort key 2. Ordering
     * by column 1 therefore lists folders before other objects.
     */
    private String getFolderIncludedSubscribedObjectsQueryHelper(
                         String strObjectType,
                         String[] strAttributes,
                         boolean shouldExcludeFolders)
    {
        // Determine that object type if none was specified
        if (strObjectType == null)
            strObjectType = "dm_sysobject";

        // The ordered collection of all the attributes that are ultimately
        // retrieved from the query.
        List attrVector = null;

        // A set of attributes to be retrieved from the query; the first
        // entry is a literal sort key for each part of the union.
        String[] attributes = null;
        // The literal "1" is placed in column 1 and goes into the select list without an alias
        // prefix. It also counts in attrVector. Example: strAttributes {"title"} gives attributes
        // {"1","title"} and five attrVector entries, so the name column is 6.
        if (strAttributes == null || strAttributes.length == 0) {
            attributes = new String[1];
            attributes[0] = "1";
        }
        else {
            attributes = new String[strAttributes.length + 1];
            attributes[0] = "1";
            System.arraycopy(strAttributes, 0, attributes, 1,
                strAttributes.length);
        }

        StringBuffer buffer =
            new StringBuffer(FOLDER_QUERY_STRING_BUFFER_SIZE);

        attrVector = buildDqlSelectAttributesString(buffer, attributes, "c");

        buffer.append(", upper(c.object_name), '1' as isfolder from ");
        buffer.append("dm_sysobject c, dm_user u, dm_relation r where r.relation_name='");
        buffer.append(STR_RELATION_TYPE);
        buffer.append("' and u.user_name = " + m_strSubscriber);
        buffer.append(" ");
        buffer.append(" and u.r_object_id = r.child_id ");
        buffer.append(" and r.parent_id = c.r_object_id ");
        buffer.append(" and TYPE(dm_folder) ");

        // When strObjectType is itself a folder or cabinet type, the folder part already covers it
        // and the second part is left out.
        if ((!strObjectType.equalsIgnoreCase("dm_cabinet")) &&
            (!strObjectType.equalsIgnoreCase("dm_folder")))
        {
            //
            // Primitives after folders/cabinets
            //
            buffer.append(" union ");

            // The second part is built from the same attribute list as the first, so its columns
            // line up with the first part as the union requires, and attrVector from the first
            // part still gives the right positions.
            attributes[0] = "2";

            buildDqlSelectAttributesString(buffer, attributes, "s");

            buffer.append(", upper(s.object_name), '0' as isfolder from ");
            buffer.append(strObjectType);
            buffer.append(" s, dm_user u, dm_relation r where r.relation_name='");
            buffer.append(STR_RELATION_TYPE);
            buffer.append("' and u.user_name = " + m_strSubscriber);
            buffer.append(" ");
            buffer.append(" and u.r_object_id = r.child_id");
            buffer.append(" and r.parent_id = s.r_object_id");
            // With shouldExcludeFolders false, a subscribed folder can appear in both parts, once
            // with sort key 1 and once with 2.
            if (shouldExcludeFolders)
                buffer.append(" and not TYPE(dm_folder)");
        }

        buffer.append(" order by 1,");
        buffer.append(Integer.toString(attrVector.size() + 1));
        buffer.append(',');
        buffer.append(
            Integer.toString(attrVector.indexOf("r_object_id") + 1));

        return buffer.toString();
    }

    /**
     * Determine whether the object is subscribed.
     * <br>&nbsp;
     *
     * @see #subscribe(String, String)
     *
     * @param sDocbase
     *            The docbase which should contain the object to be checked.
     * @param sObjectId
     *            The object id of the object to find out.
     * @return TRUE if the object is subscribed. FALSE otherwise.
     */
    public boolean isSubscribed(String sDocbase, String sObjectId)
    {
        // Answers for the current user only, from the cache. The cache is read from the docbase on
        // first use and after clearCache.
        return (getCache(sDocbase).get(sObjectId) != null);
    }

    /**
     * Determine the location the object was subscribed from.
     *
     * @param sDocbase
     *            The docbase which should contain the object to be checked.
     * @param sObjectId
     *            The object id of the object to find out.
     * @return The folder path of the object if it was subscribed to using
     *         the location information; null if the object was not
     *         subscribed or no location information was recorded.
     */
    public String getSubscribedLocation(String sDocbase, String sObjectId)
    {
        String sCacheValue = null;
        String sReturn = null;
        sCacheValue = (String) getCache(sDocbase).get(sObjectId);
        if (sCacheValue == null) {
            return null;
        }
        // The location is the text before the first DELIMITER. An empty location is reported as
        // null.
        sReturn = sCacheValue.substring(0, sCacheValue.indexOf(DELIMITER));

        // Make null values go through as null and not empty strings
        if ("".equals(sReturn)) {
            sReturn = null;
        }

        return sReturn;
    }

    /**
     * Determine who made the subscription.
     *
     * @param sDocbase
     *            The docbase which should contain the object to be checked.
     * @param sObjectId
     *            The object id of the object to find out.
     * @return The user_name of the user who made the subscription
     */
    public String getSubscriptionCreatorName(String sDocbase, String sObjectId)
    {
        // Precondition: the object is subscribed, because the cached value is used without a null
        // check. The creator is the text after the first DELIMITER.
        String sCacheValue = (String) getCache(sDocbase).get(sObjectId);
        return sCacheValue.substring(
                        sCacheValue.indexOf(DELIMITER) + DELIMITER.length());
    }

    /**
     * Determine whether sync is supported for the docbase.
     * <br>&nbsp;
     *
     * @param strDocbaseName
     *            The docbase to check.
     * @return TRUE, if sync is supported. FALSE, otherwise.
     * @exception WrapperException
     *            Failed to determine the sync capability.
     */
    public boolean isSyncSupported(String strDocbaseName)
    {
        // Cached for one docbase at a time, like isInstalled. It is false whenever subscriptions
        // are not installed. Otherwise it is true only if dm_sync_list_relation exists as a
        // subtype of dm_relation.
        if (m_bSyncSupported == null ||
            !isSameDocbase(strDocbaseName, m_strSyncDocbase))
        {
            m_bSyncSupported = Boolean.FALSE;
            m_strSyncDocbase = strDocbaseName;
            if (isInstalled(strDocbaseName))
            {
                // Check to see if the sync relation type exists
                IDfSession sessionObj = null;
                IDfCollection dfCollection = null;
                try
                {
                    sessionObj = getSession(strDocbaseName);

                    IDfQuery dfQuery = new DfQuery();
                    String strQueryString =
                        "select name from dm_type where super_name='" +
                        "dm_relation" +
                        "' and name='" +
                        "dm_sync_list_relation" + "'";

                    dfQuery.setDQL(strQueryString);
                    dfCollection = dfQuery.execute(sessionObj, IDfQuery.DF_READ_QUERY);

                    if (dfCollection.next()) {
                    // The relation type already exists
                    m_bSyncSupported = Boolean.TRUE;
                    }
                } catch (DfException e) {
                    throw new WrapperException("Query for " +
                        "dm_sync_list_relation" + " failed", e);
                } finally {
                    try {
                        // Closes the collection only if it is still open.
                        if (dfCollection != null &&
                            dfCollection.getState() != IDfCollection.DF_CLOSED_STATE)
                        {
                            dfCollection.close();
                        }
                    } catch (DfException e) {
                        throw new WrapperException("Failed to close collection", e);
                    } finally {
                        try {
                            if (sessionObj != null) {
                                releaseSession(sessionObj);
                            }
                        } catch (DfException e) {
                            throw new WrapperException("Failed to release session", e);
                        }
                    }
                }
            }
        }

        return m_bSyncSupported.booleanValue();
    }

    /**
     * Returns the level of sync supported by the docbase.  If the docbase
     * doesn't support sync then 0 is returned.
     * <br>&nbsp;
     *
     * @param strDocbaseName
     *            The docbase to check.
     * @return The level of sync supported by the docbase.
     * @exception WrapperException
     *            Failed to determine the sync capability.
     */
    public int getSupportedSyncLevel(String strDocbaseName)
    {
        // Reads offline_sync_level from dm_docbase_config. If that query throws, it retries
        // against dm_offline_config. It returns 0 when sync is unsupported, when both queries
        // fail, or when no row comes back.
        int iResult = 0;

        IDfSession sessionObj = null;
        IDfCollection dfCollection = null;

        if (isSyncSupported(strDocbaseName))
        {
            try
            {
                sessionObj = getSession(strDocbaseName);

                IDfQuery dfQuery = new DfQuery();
                String strQuery =
                    "select offline_sync_level from dm_docbase_config";
                dfQuery.setDQL(strQuery);

                try
                {
                    dfCollection = dfQuery.execute(sessionObj, IDfQuery.DF_READ_QUERY);
                }
                catch (Exception e)
                {
                    if (dfCollection != null)
                    {
                        try
                        {
                            if (dfCollection.getState() !=
                                IDfCollection.DF_CLOSED_STATE)
                            {
                                dfCollection.close();
                            }
                        }
                        catch (Exception e2) { }

                        dfCollection = null;
                    }
                }

                // A null collection here means the first query failed.
                if (dfCollection == null)
                {
                    // Fall back to the offline configuration object
                    strQuery =
                        "select offline_sync_level from dm_offline_config";
                    dfQuery.setDQL(strQuery);

                    try
                    {
                        dfCollection = dfQuery.execute(sessionObj, IDfQuery.DF_READ_QUERY);
                    }
                    catch (Exception e)
                    {
                        if (dfCollection != null)
                        {
                            try
                            {
                                if (dfCollection.getState() !=
                                    IDfCollection.DF_CLOSED_STATE)
                                {
                                    dfCollection.close();
                                }
                            }
                            catch (Exception e2) { }

                            dfCollection = null;
                        }
                    }
                }

                // Both queries failing leaves iResult at 0.
                if (dfCollection != null)
                {
                    if (dfCollection.next())
                    {
                        iResult =
                            dfCollection.getInt("offline_sync_level");
                    }

                    dfCollection.close();
                }
            }
            catch (DfException e)
            {
                if (dfCollection != null)
                {
                    try
                    {
                        if (dfCollection.getState() !=
                            IDfCollection.DF_CLOSED_STATE)
                        {
                            dfCollection.close();
                        }
                    }
                    catch (Exception e2) { }
                    dfCollection = null;
                }
                throw new WrapperException(
                    "Failed to retrieve supported sync level", e);
            }
            finally
            {
                try
                {
                    if (sessionObj != null)
                    {
                        releaseSession(sessionObj);
                    }
                }
                catch (DfServiceException e)
                {
                    throw new WrapperException("Failed to release session", e);
                }
            }
        }

        return iResult;
    }

    /**
     * Adds an object to the user's sync list.  If the object is already
     * subscribed to, its subscription will be switched to be of the
     * sync type.
     * <br>&nbsp;
     *
     * @param sDocbase
     *            The docbase which should contain the object to be checked.
     * @param sObjectId
     *            The object id of the object to add.
     * @exception WrapperException
     */
    public void addToSyncList(String sDocbase, String sObjectId)
    {
        // An existing plain subscription is replaced by a sync relation with available_offline
        // set. An existing sync relation only has the flag set again.
        IDfSession sessionObj = null;
        try
        {
            // See if object is already subscribed
            String sRelId = findRelationId(null, sDocbase, sObjectId, null);

            boolean bCreateNewSyncRel = false;
            IDfPersistentObject relObj = null;

            sessionObj = getSession(sDocbase);
            if (sRelId != null)
            {
                // A subscription exists.  If it is not a sync relation,
                // unsubscribe from the object first and create a new sync
                // subscription.
                relObj = findSyncListRelation(sessionObj, sObjectId);
                if (relObj == null)
                {
                    // unsubscribe opens its own session and removes the cache entry. The entry is
                    // written again after the new relation is saved.
                    unsubscribe(sDocbase, sObjectId);
                    bCreateNewSyncRel = true;
                }
            }
            else
            {
                bCreateNewSyncRel = true;
            }

            if (bCreateNewSyncRel)
            {
                // Create a sync relation object link with the object
                relObj = (IDfRelation)
                    sessionObj.newObject("dm_sync_list_relation");

                ((IDfRelation)relObj).setRelationName(
                    STR_RELATION_TYPE);
                ((IDfRelation)relObj).setParentId(new DfId(sObjectId));
                ((IDfRelation)relObj).setChildId(
                    sessionObj.getUser(null).getObjectId());
                ((IDfRelation)relObj).setPermanentLink(true);
                ((IDfRelation)relObj).setEffectiveDate(new DfTime());
                ((IDfRelation)relObj).setBoolean(
                    "available_offline", true);
                // The cache value "/" + user is an empty location followed by the current user as
                // creator, matching the location + DELIMITER + creator form.
                relObj.save();

                // Update the subscription cache
                getCache(sDocbase).put(sObjectId,
                "/" + sessionObj.getUser(null).getUserName());
            }
            else
            {
                //
                // Just set the available offline flag on the sync
                // relation.
                //
                relObj.setBoolean("available_offline",
                    true);
                relObj.save();
            }
        }
        catch (DfException e)
        {
            throw new WrapperException("Failed to add object to user's sync list", e);
        }
        finally
        {
            try
            {
                if (sessionObj != null)
                {
                    releaseSession(sessionObj);
                }
            }
            catch (DfServiceException e)
            {
                throw new WrapperException("Failed to release session", e);
            }
        }
    }

    /**
     * Removes an object from the user's sync list.
     * <br>&nbsp;
     *
     * @param sDocbase
     *            The docbase which should contain the object.
     * @param sObjectId
     *            The object id of the object to remove.
     * @exception WrapperException
     */
    public void removeFromSyncList(String sDocbase, String sObjectId)
    {
        // The relation is kept, so the object stays subscribed; only its offline flag is cleared.
        // No sync relation means nothing happens.
        IDfSession sessionObj = null;
        try
        {
            sessionObj = getSession(sDocbase);
            IDfPersistentObject relObj = findSyncListRelation(sessionObj, sObjectId);
            if (relObj != null)
            {
                //
                // Just clear the available offline flag on the sync
                // relation.
                //
                relObj.setBoolean("available_offline", false);
                relObj.save();
            }
        }
        catch (DfException e)
        {
            throw new WrapperException("Failed to remove item from sync list", e);
        }
        finally
        {
            try
            {
                if (sessionObj != null)
                {
                    releaseSession(sessionObj);
                }
            }
            catch (DfServiceException e)
            {
                throw new WrapperException("Failed to release session", e);
            }
        }
    }

    /**
     * Checks if the object is part of the user's sync list.
     * <br>&nbsp;
     *
     * @param sDocbase
     *            The docbase which should contain the object.
     * @param sObjectId
     *            The object id of the object to check.
     * @returns TRUE if the object is in the user's sync list,
     * FALSE otherwise.
     *
     * @exception WrapperException
     */
    public boolean isInSyncList(String sDocbase, String sObjectId)
    {
        IDfSession sessionObj = null;
        IDfPersistentObject relObj = null;
        boolean bResult = false;

        try
        {
            sessionObj = getSession(sDocbase);
            // Objects without a sync relation are reported as not in the sync list.
            relObj = findSyncListRelation(sessionObj, sObjectId);
            if (relObj != null)
            {
                bResult = relObj.getBoolean(
                    "available_offline");
            }
        }
        catch (Exception e)
        {
            throw new WrapperException(
                "Failed to get '" + "available_offline" + "' attribute",
                e);
        }
        finally
        {
            try
            {
                if (sessionObj != null)
                {
                    releaseSession(sessionObj);
                }
            }
            catch (DfServiceException e)
            {
                throw new WrapperException("Failed to release session", e);
            }
        }

        return bResult;
    }

    /**
     * Get a query that returns attributes of objects in the user's
     * sync list, sorted by object name.  The object of type
     * <code>strObjectType</code> are examined for the specified
     * <code>strAttributes</code>.  The query results can be used
     * directly, like so:
     * <pre>
     *    String strQuery = getSubscribedObjectsQuery("dm_document",
     *                                                new String[] {"dog_name"});
     *    DfQuery query = new DfQuery();
     *    query.setDQL(strQuery);
     *    IDfCollection result = query.execute(session, IDfQuery.DF_READ_QUERY);
     * </pre>
     *
     * <br>&nbsp;
     *
     * @param strObjectType
     *          Specifies the type of object for which the query should be
     *          created.
     * @param strAttributes
     *          an array of attributes to return
     *
     * @return
     *          a DQL query string that can be passed to the execute() method
     *          of the DfQuery class.
     */
    public String getSyncListObjectsQuery(String strObjectType,
                                          String[] strAttributes)
    {
        // Determine that object type if none was specified
        if (strObjectType == null)
        {
            strObjectType = "dm_sysobject";
        }

        // Sync list queries always use the current user (USER), not m_strSubscriber. They only
        // return relations with available_offline set.
        StringBuffer buf = new StringBuffer(QUERY_STRING_BUFFER_SIZE);

        List attrVector =
            buildDqlSelectAttributesString(buf, strAttributes, "s");

        buf.append(", upper(s.object_name), '0' as isfolder from ");
        buf.append(strObjectType);
        buf.append(" s, dm_user u, ");
        buf.append("dm_sync_list_relation");
        buf.append(" r");
        buf.append(" where r.relation_name='");
        buf.append(STR_RELATION_TYPE);
        buf.append("' and r.available_offline=1");
        buf.append(" and u.user_name=USER and u.r_object_id=r.child_id");
        buf.append(" and r.parent_id=s.r_object_id ");
        buf.append(" order by ");

        buf.append(Integer.toString(attrVector.size() + 1));
        buf.append(",");
        buf.append(Integer.toString(
            attrVector.indexOf("r_object_id") + 1));

        return buf.toString();
    }

    /**
     * Get a query that returns attributes of objects in the user's
     * sync list filtered by the object name.
     *
     * <br>&nbsp;
     *
     * @param strObjectType
     *            Specifies the type of object for which the query
     *            should be created.
     * @param strAttributes
     *            An array of attributes to return
     * @param strObjNameFilter
     *            The value to filter the object name by.  This value
     *            is case-insensitive. Use null or empty string to not
     *            add this filter.
     *
     * @return
     *          A DQL query string that can be passed to the execute() method
     *          os the DfQuery class.
     */
    public String getSyncListObjectsLikeQuery(String strObjectType,
                                              String[] strAttributes,
                                              String strObjNameFilter)
    {
        // Determine that object type if none was specified
        if (strObjectType == null)
        {
            strObjectType = "dm_sysobject";
        }

        // If filter string is empty, do the generic way
        // by calling the general method.
        if (strObjNameFilter == null || strObjNameFilter.length() < 1)
        {
            return getSyncListObjectsQuery(strObjectType,
                strAttributes);
        }

        String strObjNameFilterUpper =
            DfUtil.escapeQuotedString(strObjNameFilter.toUpperCase());

        StringBuffer buffer =
            new StringBuffer(QUERY_STRING_BUFFER_SIZE);

        List attrVector =
            buildDqlSelectAttributesString(buffer, strAttributes, "s");

        buffer.append(", upper(s.object_name), '0' " +
                             "as isfolder from ");
        buffer.append(strObjectType);
        buffer.append(" s, dm_user u, ");
        buffer.append("dm_sync_list_relation");
        buffer.append(" r");
        buffer.append(" where r.relation_name='");
        buffer.append(STR_RELATION_TYPE);
        buffer.append("' and r.available_offline=1");
        buffer.append(" and u.user_name=USER and u.r_object_id=r.child_id");
        buffer.append(" and r.parent_id=s.r_object_id");
        buffer.append(" and upper(s.object_name) like '");
        buffer.append(strObjNameFilterUpper);
        buffer.append("%' order by ");

        buffer.append(Integer.toString(attrVector.size() + 1));
        buffer.append(",");
        buffer.append(Integer.toString(attrVector.indexOf("r_object_id") + 1));

        return buffer.toString();
    }

    /**
     * Get a query that returns attributes of folders, cabinets and
     * objects in the user's sync list sorted by object name. The
     * query returns information similar to the one returned by
     * getFolderIncludedSubscribedObjectsQuery().
     *
     * <br>&nbsp;
     *
     * @param strObjectType
     *          Specifies the type of object for which the query should be
     *          created.
     * @param strAttributes
     *          An array of attributes to return.
     *
     * @return
     *          a DQL query string that can be passed to the execute() method
     *          of the DfQuery class.
     */
    public String getFolderIncludedSyncListObjectsQuery(
        String strObjectType,
        String[] strAttributes)
    {
        // Determine that object type if none was specified
        if (strObjectType == null)
        {
            // Three-part union sorted by the literal in column 1: cabinets (1), folders that are
            // not cabinets (2), then other objects of strObjectType that are not folders (3). The
            // third part is left out when strObjectType is a cabinet or folder type.
            strObjectType = "dm_sysobject";
        }

        // The ordered collection of all the attributes that are
        // ultimately retrieved from the query.
        List attrVector = null;

        // A set of attributes to be retrieved from the query; the first
        // entry is a literal sort key for each part of the union.
        String[] attributes = null;
        if (strAttributes == null || strAttributes.length == 0)
        {
            attributes = new String[1];
            attributes[0] = "1";
        }
        else
        {
            attributes = new String[strAttributes.length + 1];
            attributes[0] = "1";
            System.arraycopy(strAttributes, 0, attributes, 1,
                strAttributes.length);
        }

        StringBuffer buffer =
            new StringBuffer(FOLDER_QUERY_STRING_BUFFER_SIZE);

        attrVector =
            buildDqlSelectAttributesString(buffer, attributes, "c");

        buffer.append(", upper(c.object_name), '1' " +
                             "as isfolder from ");
        buffer.append("dm_cabinet c, dm_user u, ");
        buffer.append("dm_sync_list_relation");
        buffer.append(" r");
        buffer.append(" where r.relation_name='");
        buffer.append(STR_RELATION_TYPE);
        buffer.append("' and r.available_offline=1");
        buffer.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=c.r_object_id");

        //
        // Folders after cabinets.
        //

        buffer.append(" union ");

        attributes[0] = "2";
        // Each part is built from the same attribute list, so reassigning attrVector keeps the
        // same column positions.
        attrVector =
            buildDqlSelectAttributesString(buffer, attributes, "f");

        buffer.append(", upper(f.object_name), '1' as isfolder from ");
        buffer.append("dm_folder f, dm_user u, ");
        buffer.append("dm_sync_list_relation");
        buffer.append(" r");
        buffer.append(" where r.relation_name='");
        buffer.append(STR_RELATION_TYPE);
        buffer.append("' and r.available_offline=1");
        buffer.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=f.r_object_id");
        buffer.append(" and not TYPE(dm_cabinet)");

        if ((!strObjectType.equalsIgnoreCase("dm_cabinet")) &&
            (!strObjectType.equalsIgnoreCase("dm_folder")))
        {
            //
            // Primitives after folders/cabinets
            //
            buffer.append(" union ");

            attributes[0] = "3";
            attrVector =
                buildDqlSelectAttributesString(buffer, attributes, "s");

            buffer.append(", upper(s.object_name), '0' " +
                                 "as isfolder from ");
            buffer.append(strObjectType);
            buffer.append(" s, dm_user u, ");
            buffer.append("dm_sync_list_relation");
            buffer.append(" r");
            buffer.append(" where r.relation_name='");
            buffer.append(STR_RELATION_TYPE);
            buffer.append("' and r.available_offline=1");
            buffer.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=s.r_object_id");
            buffer.append(" and not TYPE(dm_folder)");
        }

        buffer.append(" order by 1,");
        buffer.append(Integer.toString(attrVector.size() + 1));
        buffer.append(",");
        buffer.append(Integer.toString(
            attrVector.indexOf("r_object_id") + 1));

        return buffer.toString();
    }

    //
    // Private class functions
    //

    /**
     * Find the relation id to see whether the relation has already existed.
     * <br>&nbsp;
     *
     * @param sUserName the user that should be looked up, null for current
     * @param sDocbase the docbase to search
     * @param sObjectId the object to find relations for
     * @param sLocation the location stored in the cache for the current user
     * @return the relation id, null if not found
     */
    private String findRelationId(String sUserName, String sDocbase,
                          String sObjectId, String sLocation)
    {
        // If user is blank or null, then use current user
        String sEffUser;
        // An empty or null name uses the DQL current-user keyword; any other name is escaped and
        // quoted.
        if (sUserName == null || sUserName.length() == 0)
            sEffUser = "USER";
        else
            sEffUser = "'"+DfUtil.escapeQuotedString(sUserName)+"'";

        // This is a qualification, not a full query: getObjectByQualification returns the first
        // matching relation, or null.
        StringBuffer sbQuery = new StringBuffer(QUERY_STRING_BUFFER_SIZE);

        // A DQL query is used so that lookups for users other than the
        // current one also work.
        sbQuery.append(
                "dm_relation, dm_user u where relation_name='");
        sbQuery.append(STR_RELATION_TYPE);
        sbQuery.append("' and u.user_name = " + sEffUser +
                   " and u.r_object_id = child_id");
        sbQuery.append(" and parent_id = '");
        sbQuery.append(DfUtil.escapeQuotedString(sObjectId)).append('\'');

        String sRelId = null;
        IDfPersistentObject relObj = null;
        String sQuery = sbQuery.toString();
        IDfSession sessionObj = null;
        String sCurrUser;
        try {
            sessionObj = getSession(sDocbase);
            sCurrUser = sessionObj.getUser(null).getUserName();
            relObj = sessionObj.getObjectByQualification(sQuery);
            if (relObj != null) {
                sRelId = relObj.getObjectId().getId();
            }
        } catch (DfException e) {
            throw new WrapperException("Failed to find relation", e);
        } finally {
            try {
                if (sessionObj != null) {
                    releaseSession(sessionObj);
                }
            } catch (DfServiceException e) {
                throw new WrapperException("Failed to release session", e);
            }
        }

        //
        // If relation id is found (i.e., the relation exists), insert the
        // location into the subscriptions cache; otherwise remove the
        // entry.  The cache is only updated for lookups on behalf of the
        // current user.
        if (sRelId != null) {
            // The cache is only changed for lookups for the current user. A found relation is
            // cached with the given location (empty when null) and the current user as creator. So
            // unsubscribe and addToSyncList, which pass null, leave an empty location in the
            // cache.
            if ("USER".equals(sEffUser)) {
                if (sLocation == null) {
                    sLocation = "";
                }
                getCache(sDocbase).put(sObjectId,
                                       sLocation + DELIMITER + sCurrUser);
            }
        } else {
            if ("USER".equals(sEffUser)) {
                getCache(sDocbase).remove(sObjectId);
            }
        }

        // Return the id
        return sRelId;
    }

    /**
     * Returns the current user's sync relation for the object, or null when there is none.
     */
    private IDfPersistentObject findSyncListRelation(IDfSession session,
                                                     String strObjectId)
    {
        StringBuffer buf = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
        buf.append(
            "dm_sync_list_relation");
        buf.append(
            " r, dm_user u where relation_name='");
        buf.append(STR_RELATION_TYPE);
        buf.append(
            "' and u.user_name=USER and u.r_object_id=child_id and parent_id='");
        buf.append(DfUtil.escapeQuotedString(strObjectId));
        buf.append("'");

        String query = buf.toString();
        IDfPersistentObject object = null;

        try
        {
            object = session.getObjectByQualification(query);
        }
        catch (DfException e)
        {
            throw new WrapperException(
                "Failed to find sync list relation", e);
        }

        return object;
    }

    /**
     * Given an array of attributes, build the select clause of a DQL query
     * with each column prefixed by the table alias (eg. "f.object_name").
     *
     * @param buf the buffer the select clause is appended to
     * @param strAttributes the attributes to select; null entries are skipped
     * @param alias the table alias
     * @return the ordered list of selected columns
     */
    private java.util.List buildDqlSelectAttributesString(StringBuffer buf,
                                                  String[] strAttributes,
                                                  String alias)
    {
        // r_object_id, object_name and r_object_type are always selected exactly once. They are
        // added here unless the caller already lists them.
        Set reqSet = new HashSet(21);
        // Keep a set of required attributes (aka. hint list) so that
        // we know which attrs to automatically add to the query.
        reqSet.add("r_object_id");
        reqSet.add("object_name");
        reqSet.add("r_object_type");

        // save the ordered set of attributes (columns) retrieved
        java.util.List attrVector = new ArrayList();

        String strColumnPrefix = "";
        if (alias != null && alias.length() > 0) {
            strColumnPrefix = alias + '.';
        }

        int iColumnsAdded = 0;
        buf.append("select distinct ");
        if (strAttributes != null && strAttributes.length > 0) {
            for( int i = 0; i < strAttributes.length; i++ ) {
                // strip out null entries
                if( strAttributes[i] == null )
                    continue;

                if (iColumnsAdded > 0)
                    buf.append(",");

                iColumnsAdded++;
                // attrVector gets the trimmed lowercase name for position lookups, while the
                // select list gets the entry exactly as passed. Each entry must be non-empty after
                // trimming, or charAt(0) throws.
                String sAttrNameLower = strAttributes[i].toLowerCase().trim();

                attrVector.add(sAttrNameLower);

                // see if the first char can start an identifier
                if( !Character.isJavaIdentifierStart(
                    sAttrNameLower.charAt(0) ) ) {
                    // literal values such as sort keys get no prefix
                    buf.append(strAttributes[i]);
                } else {
                    buf.append(strColumnPrefix);
                    buf.append(strAttributes[i]);
                    // remove from set of required attributes
                    // (we need to subtract our attr list from the required
                    //  list so that we don't include two columns in the dql)
                    reqSet.remove(sAttrNameLower);
                }
            }
        }

        // add the remaining required attributes
        for (Iterator i = reqSet.iterator(); i.hasNext(); ) {
            if (iColumnsAdded > 0)
                buf.append(",");

            iColumnsAdded++;

            String attrName = (String)i.next();

            buf.append(strColumnPrefix);
            buf.append(attrName);
            attrVector.add(attrName);
        }

        buf.append(' ');

        return attrVector;
    }

    /**
     * Returns subscription information for use by the service. It uses a
     * cache that's associated with Subscription class.
     * <br>&nbsp;
     *
     * @param strDocbase
     *            The docbase which is the key for the cache.
     * @return HashMap containing the subscription information
     */
    private Map getCache(String strDocbase)
    {
        // Find out whether the cache had already been created
        boolean bValid = true;
        // One map per docbase. Invalidation is lazy: a marked docbase is read again from the
        // docbase on its next lookup, and the mark is then cleared.
        Map mapReturn = (Map) m_mapCache.get(strDocbase);
        if (mapReturn != null && m_setCacheInvalidatedDocbases.contains(strDocbase)) {
            bValid = false;
        }

        if (mapReturn == null || !bValid) {
            // Read the cache from the database
            mapReturn = readCache(strDocbase);
            // Insert this into the hash map
            m_mapCache.put(strDocbase, mapReturn); // Overwrite old cache

            // Mark the cache as valid again
            if (!bValid) {
                m_setCacheInvalidatedDocbases.remove(strDocbase);
            }
        }

        return mapReturn;
    }

    /**
     * Notifies the Subscriptions implementation that a subscription
     * has potentially been created or deleted.  Because of this,
     * future cache lookups for this docbase will result in
     * re-reading the listing from the database.
     *
     * @param sDocbase the docbase that contain the subscription
     */
    private void invalidateCache(String sDocbase)
    {
        // Indicate the cache has been invalidated
        m_setCacheInvalidatedDocbases.add(sDocbase);
    }

    /**
     * Compares two docbase names, treating two nulls as equal.
     */
    private static boolean isSameDocbase(String a, String b)
    {
        return (a == null ? b == null : a.equals(b));
    }

    /**
     * Reads the subscription cache.
     * <br>&nbsp;
     *
     * @param strDocbase
     *            The docbase to read.
     * @return HashMap containing the cache information.
     */
    private Map readCache(String strDocbase)
    {
        // Reads only the current user's subscription relations and maps parent_id to description.
        String DQL_CACHE_FETCH_STR =
                "select r.parent_id, description from dm_relation r, dm_user u " +
                " where r.relation_name='" + STR_RELATION_TYPE +
                "' and u.user_name = USER and u.r_object_id = r.child_id";
       Map mapCache = new HashMap(17); // not pre-populated
        IDfCollection collection = null;
        IDfSession sessionObj = null;
        try {
            // Relate a query object
            sessionObj = getSession(strDocbase); // For current user
            String sCurrUser = sessionObj.getUser(null).getUserName();
            IDfQuery qry = new DfQuery();
            qry.setDQL(DQL_CACHE_FETCH_STR);

            // Execute the query
            collection = qry.execute(sessionObj, IDfQuery.DF_READ_QUERY);
            while (collection.next()) {
                String sId = collection.getString(
                        "parent_id");
                String sLocation = collection.getString(
                        "description");
                if (sLocation == null) {
                    sLocation = "";
                }

                // Descriptions written for the current user carry no creator, so the current user
                // is appended. For example "a.b" becomes "a.b" + DELIMITER + the current user
                // name.
                if (sLocation.indexOf(DELIMITER) == -1) {
                    // Descriptions without a creator belong to the current user
                    sLocation += (DELIMITER + sCurrUser);
                }

                mapCache.put(sId, sLocation);
            }
        } catch (DfException e) {
            throw new WrapperException("Failed to update cache", e);
        } finally {
            try {
                if (collection != null) {
                    collection.close();
                }
            } catch (DfException e) {
                throw new WrapperException("Failed to close collection", e);
            } finally {
                try {
                    if (sessionObj != null) {
                        releaseSession(sessionObj);
                    }
                } catch (DfServiceException e) {
                    throw new WrapperException("Failed to release session", e);
                }
            }
        }

        // Return the cache
        return mapCache;
    }

    //
    // Private class data members
    //
    // Cache used to support the "is this subscribed" check.
    private Map              m_mapCache = new HashMap(17);

    // Cache validation
    private Set              m_setCacheInvalidatedDocbases = new HashSet(3);

    // Used to indicate whether the type is already installed
    private Boolean          m_bInstalled = null;

    // The docbase for which m_bInstalled was determined
    private String           m_strInstalledDocbase = null;

    // Used to indicate whether the docbase supports sync
    private Boolean          m_bSyncSupported = null;

    // The docbase for which m_bSyncSupported was determined
    private String           m_strSyncDocbase = null;

    // Name of the user whose subscriptions are being queried.
    // By default this takes on the static value USER.  Use the
    // setSubscriber() method to change the user to another
    // supplied value.
    private String m_strSubscriber = "USER";

    /**
     * Separates location and creator in descriptions and cache values. Readers always split on its
     * first occurrence.
     */
    private static final String DELIMITER = "/";

    private static final String STR_RELATION_TYPE = "dm_subscription";

    /**
     * The exception to wrap all DFC exceptions thrown by this implementation.
     */
    public class WrapperException extends RuntimeException
    {
        /**
         * The message goes to the superclass, and the caught exception is kept in m_except rather
         * than passed on as the cause. The RuntimeException constructor runs before m_except is
         * assigned, so the first fillInStackTrace always records this exception's own trace.
         */
        public WrapperException(String msg, Throwable except)
        {
            super(msg);
            m_except = except;
            return;
        }

        /**
         * After construction this delegates to the wrapped exception, so refilling changes that
         * exception's trace, not this one's.
         */
        public Throwable fillInStackTrace()
        {
            return (m_except == null ? super.fillInStackTrace() :
                m_except.fillInStackTrace());
        }

        public String getLocalizedMessage()
        {
            return (m_except == null ? super.getLocalizedMessage() :
                m_except.getLocalizedMessage());
        }

        public String getMessage()
        {
            String strMsg = super.getMessage();
            // The message given to the constructor wins. The wrapped exception's message is used
            // only when that message is null or empty.
            if (strMsg == null || strMsg.length() == 0)
                strMsg = (m_except == null ? "" : m_except.getMessage());

            return strMsg;
        }

        public void printStackTrace()
        {
            if (m_except == null)
                super.printStackTrace();
            else
                m_except.printStackTrace();
        }

        public void printStackTrace(PrintStream ps)
        {
            if (m_except == null)
                super.printStackTrace(ps);
            else
                m_except.printStackTrace(ps);
        }

        public void printStackTrace(PrintWriter pw)
        {
            if (m_except == null)
                super.printStackTrace(pw);
            else
                m_except.printStackTrace(pw);
        }

        public String toString()
        {
            return (m_except == null ? super.toString() : m_except.toString());
        }

        public Throwable getException()
        {
            return m_except;
        }

        public String getDetails()
        {
            return m_strDetails;
        }

        /**
         * Contains the underlying exception that was caught.
         */
        private Throwable    m_except = null;

        /**
         * Record a message that gives specific details about the exception.
         */
        private String       m_strDetails = null;
    }

}
