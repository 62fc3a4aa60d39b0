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
   An implementation of the ISubscriptions interface.
   These correspond to the set of objects in a repository
   represented by dm_relation objects with parent_id corresponding
   to the retrieved objects and child_id corresponding to the
   user specified by the current setter.

   @see ISubscriptions
   @see DfService
 */
public class Subscriptions extends DfService implements ISubscriptions, ISyncList, Serializable {
////////////////////////////////////////////////////////////////
	// This class is serializable.
	//
	static private final int QUERY_STRING_BUFFER_SIZE = 400;
	static private final int FOLDER_QUERY_STRING_BUFFER_SIZE = 1200;
	/** The relation type string.  Currently must be dm_subscription */
	static private final String STR_RELATION_TYPE = "dm_subscription";

	/** A map from docbase names to internal subscriptions cache for that docbase */
	private Map m_mapCache = new HashMap(17);

    /** Set of docbases for which to invalidate the cache */
    private Set m_setCacheInvalidatedDocbases = new HashSet(3);

	/** Whether the subscriptions dm_relation_type has been installed in the repository */
	private Boolean m_bInstalled = null;
	/** The docbase to which m_bInstalled refers */
	private transient String m_strInstalledDocbase = null;
	/** Whether sync is supported */
	private Boolean m_bSyncSupported = null;

/**
 * The current subscriber.
 * The token must be "USER" for the current repository session users;
 * otherwise, (it must be a valid user name)
 * assumed to be enclosed in single quotes if necessary.
 * The current user is assumed to be usable as an SQL token
 */
	private String m_strSubscriber = "USER";

/**
 * Marks the cache of the given docbase as invalid.
 * Implementation of the IService method.
 */
	public void clearCache( String docbase ) {
		invalidateCache( docbase );
	}

/**
 * Returns true if the given interface version is not newer than this
 * service's version.
 * Implementation of the IService method.
 */
	public boolean isCompatible(String interfaceVersion) {
		if ( interfaceVersion != null )
			return Double.parseDouble(interfaceVersion) <= Double.parseDouble(getVersion());
		else
			return false;
	}
/**
 * Returns a vendor string for this service implementation.
 * Implementation of the IService method.
 * @return the vendor string
 */
	public String getVendorString() {
		return "(c) Copyright Example Corp. 2002-2003. All Rights reserved";
	}
/**
 * Returns the version number for this service implementation.
 * The version is specified on the format <major.minor>.
 * Implementation of the IService method.
 * @return the version string
 */
	public String getVersion() {
		return "1.1";
	}

/**
 Creates a dm_relation_type object with the
 relation name "dm_subscription",
 security type "NONE",
 parent type "dm_sysobject",
 and child type "dm_user".
 Implementation of the IInstaller method.

 @param docbase the name of the docbase in which to create
   the subscriptions relations type
 @exception WrapperException wraps a DfException if something goes wrong.
 */
	public void install(String docbase) {
		if (!isInstalled(docbase)) {
			IDfSession mysession = null;
			try {
				mysession = getSession(docbase);
				IDfRelationType obj =
				(IDfRelationType)mysession.newObject("dm_relation_type");
				obj.setSecurityType("NONE");
				obj.setRelationName(STR_RELATION_TYPE);
				obj.setParentType("dm_sysobject");
				obj.setChildType("dm_user");
				obj.setDescription("User subscriptions");
				obj.save();
				m_bInstalled = Boolean.TRUE;
			} catch (DfException e) {
				throw new WrapperException(this,"Failed to create relation type",e);
			} finally {
				try {
					if (mysession != null)
						releaseSession(mysession);
				} catch (DfServiceException e) {
					throw new WrapperException(this,"Failed to release session",e);
				}
			}
		}
	}

/**
 Destroys the dm_relation_type object with the
 relation name "dm_subscription".
 Implementation of the IInstaller method.

 @param docbase the name of the docbase in which to destroy
   the subscriptions relations type
 @exception WrapperException wraps a DfException if something goes wrong.
 */
	public void uninstall(String docbase) {
		if (isInstalled(docbase)) {
			IDfSession mysession = null;
			try {
				mysession = getSession(docbase);
				IDfRelationType obj =
				(IDfRelationType)mysession.getObjectByQualification("dm_relation_type where relation_name = "+ '\'' +
				STR_RELATION_TYPE+ '\'');
				obj.destroy();
				m_bInstalled = Boolean.FALSE;
			} catch (DfException e) {
				throw new WrapperException(this,"Failed to create relation type",e);
			} finally {
				try {
					if (mysession != null)
						releaseSession(mysession);
				} catch (DfServiceException e) {
					throw new WrapperException(this,"Failed to release session",e);
				}
			}
		}
	}
/**
 * Returns true if the subscriptions service has been installed in the repository.
 * Implementation of the IManagedInstaller method.
 *
 * @param docbase the name of the docbase in which we want to
   know whether the subscriptions relations type exists
 * @exception WrapperException wraps a DfException if something goes wrong
   querying the repository.
 * @return whether the subscriptions relations type is installed
 */
	public boolean isInstalled(String docbase) {
		// If we already have results for this docbase, we're done.
		if ( m_bInstalled == null || m_strInstalledDocbase == null || !m_strInstalledDocbase.equals(docbase) ) {
			m_bInstalled = Boolean.FALSE;
			m_strInstalledDocbase = docbase;
			IDfSession mysession = null;
			IDfCollection col = null;
			try {
				mysession = getSession(docbase);
				IDfQuery query = new DfQuery();
				query.setDQL("select relation_name from dm_relation_type where relation_name like " +
					'\'' + STR_RELATION_TYPE + '\'');
				col = query.execute(mysession,IDfQuery.DF_READ_QUERY);
				if (col.next())
					m_bInstalled = Boolean.TRUE;
			} catch (DfException e) {
				throw new WrapperException(this,"Failed to read relation",e);
			} finally{
				try {
					if (col != null)
						col.close();
				} catch (DfException e) {
					throw new WrapperException(this,"Failed to close collection",e);
				}
				finally {
					try {
						if (mysession != null)
							releaseSession(mysession);
					} catch (DfServiceException e) {
						throw new WrapperException(this,"Failed to release session",e);
					}
				}
			}
		}
		return m_bInstalled.booleanValue();
	}


/**
 * Creates a dm_relation of relation type "dm_subscription"
 * between the setSubscriber() user
 * and the object specified by the object_id.
 * The user is identified by their user name.
 * Implementation of the ISubscribable method.
 * Assumes that the current setSubscriber is USER or a user name efficiently
 * identifiable by the database.
 *
 * @param docbase the docbase in which we're creating the subscription
 * @param object_id the id of the object being subscribed to
 * @exception WrapperException wraps a DfException if something goes wrong.
 * @see #setSubscriber
 */
	public void subscribe(String docbase, String object_id) {
		subscribeFromLocation(docbase,object_id,null);
	}
/**
 * Like subscribe, but associates with the relation a location from which the
 * object can be retrieved.
 * Return value is void.
 * Assumes that the current setSubscriber is USER or a user name efficiently
 * identifiable by the database.
 *
 * @param docbase the docbase in which we're creating the subscription
 * @param object_id the id of the object being subscribed to
 * @param location the location string
 * @exception WrapperException wraps a DfException if something goes wrong.
 * @see #setSubscriber
 */
	public void subscribeFromLocation(String docbase,String object_id, String location) {
		IDfSession mysession = null;
		try {
			if ((findRelationId(docbase, object_id,location)) != null)
			    invalidateCache(docbase);
			else{
				mysession = getSession(docbase);
				IDfRelation obj =
				(IDfRelation)mysession.newObject("dm_relation");
				obj.setRelationName(STR_RELATION_TYPE);
				obj.setParentId(new DfId(object_id));
				obj.setChildId(mysession.getObjectByQualification("dm_user where user_name = " + m_strSubscriber).getObjectId());
				obj.setPermanentLink(true);
				obj.setEffectiveDate(new DfTime());
				// Store it in the description.
				//
				if (location==null)
					location = "";
				// Chop off leading dot-separated segments until it fits the description;
				// without a dot left, keep the trailing characters.
				//
				while( location.length() > 254 ) {
					int dot = location.indexOf('.');
					location = dot < 0 ? location.substring(location.length()-254) : location.substring(dot+1);
				}
				obj.setDescription(location);
				obj.save();
				getCache(docbase).put(object_id,location);
			}
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to subscribe",e);
		} finally {
			try {
				if (mysession != null)
					releaseSession(mysession);
			} catch (DfServiceException e) {
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
	}

/**
 * Removes the subscription represented by a dm_relation of relation type
 * "dm_subscription" between the setSubscriber() user and the object
 * identified by the object_id.
 * Implementation of the ISubscribable method.
 *
 * @param docbase the docbase from which to remove the subscription
 * @param object_id the id of the objecte being unsubscribed from
 * @exception WrapperException wraps a DfException if something goes wrong.
 */
	public void unsubscribe(String docbase, String object_id) {
		IDfSession mysession = null;
		try {
			String strId = findRelationId(docbase,object_id,null);
			if (strId == null)
				return;
			mysession = getSession(docbase);
			IDfRelation obj =
			(IDfRelation)mysession.getObject(new DfId(strId));
			if (obj != null) {
				obj.destroy();
				Map cache = getCache(docbase);
				cache.remove(object_id);
			}
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to unsubscribe",e);
		} finally {
			try {
				if (mysession != null)
					releaseSession(mysession);
			} catch (DfServiceException e) {
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
	}

/**
 * Sets the subscriber for the relations when objects are subscribed and unsubscribed.
 * Implementation of the ISubscribable method.
 *
 * @param s either "USER" or a user name
 */
	public void setSubscriber(String s) {
		m_strSubscriber = s;
		// Surround user name in single quotes, doubling any quotes inside it.
		//
		if (!m_strSubscriber.equals("USER")) {
			m_strSubscriber = "'" + m_strSubscriber.replace("'", "''") + "'";
		}
	}
/**
 * Returns the subscriber
 * Implementation of the ISubscribable method.
 *
 * @return either "USER" or a user name
 */
	public String getSubscriber() {
		return m_strSubscriber;
	}

/**
 * Returns the query to obtain the current subscriptions objects.
 * The selected attributes are the supplied ones in the given order,
 * followed by any of r_object_id, object_name and r_object_type not among them.
 * The orderings are on the upper-cased object name followed by r_object_id.
 * The query finds only objects subscribed to by the current subscriber.
 * This is a simple DFC query, not a Family of queries.
 * Implementation of the ISubscribable method.
 *
 * @param type the type of the objects being queried
 * @param attrs the attributes of the objects being queried
 * @return the query string
 */
	public String getSubscribedObjectsQuery(String type, String[] attrs) {
		if (type == null)
			type = "dm_sysobject";
		StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
		// NB: must return all of the attrs in the specified order,
		// followed by the required attributes not among them.
		//
		List list = buildDqlSelectAttributesString(querystr,attrs,"f");
		querystr.append(", upper(f.object_name), '0' as isfolder from ");
		querystr.append(type);
		querystr.append(" f, dm_user u, dm_relation");
		querystr.append(" r where r.relation_name="
			+ '\''+ STR_RELATION_TYPE +'\''+ " and "
			+"u.user_name = "+ m_strSubscriber);
		querystr.append(" and u.r_object_id = r.child_id");
		querystr.append(" and r.parent_id = f.r_object_id ");
		querystr.append(" order by ");
		// The upper-cased name column follows the listed attributes;
		// positions are one-based.
		//
		querystr.append(
			Integer.toString(list.size() + 1));
		querystr.append(',');
		querystr.append(Integer.toString(
				1+list.indexOf("r_object_id")));
		return querystr.toString();
	}

/**
 * Returns object query string perhaps further restricted by an object
 * name prefix pattern.
 * This is a simple DQL query with the constraint that the subscriber
 * is the current subscriber, perhaps also extended to include a prefix matching
 * of only objects whose name begins with the given prefix.
 * This is a simple DFC query, not a Family of queries.
 *
 * @param type the type of the objects being queried
 * @param attrs the attributes of the objects being queried
 * @param arg the name prefix
 * @return the query string
 * @see #getSubscribedObjectsQuery
 * @see #setSubscriber
 */

	public String getSubscribedObjectsLikeQuery(String type, String[] attrs, String arg) {
		if (type == null)
			type = "dm_sysobject";
		String strQueryString;
		if ((arg == null) || (arg.length() < 1))
			strQueryString = getSubscribedObjectsQuery(type,attrs);
		else {
			arg = arg.toUpperCase();
			StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
			// NB: must return all of the attrs in the specified order,
			// followed by the required attributes not among them.
			//
			List list = buildDqlSelectAttributesString(querystr,attrs,"f");
			querystr.append(", upper(f.object_name), '0' as isfolder from ");
			querystr.append(type);
			querystr.append(" f, dm_user u, dm_relation");
			querystr.append(" r where r.relation_name="
				+ '\''+ STR_RELATION_TYPE +'\''+ " and "
				+"u.user_name = "+ m_strSubscriber);
			querystr.append(" and u.r_object_id = r.child_id");
			querystr.append(" and r.parent_id = f.r_object_id ");
			querystr.append(" and upper(f.object_name) like ");
			querystr.append('\''+ arg.replace("'", "''") + "%' ");
			querystr.append(" order by ");
			// The upper-cased name column follows the listed attributes;
			// positions are one-based.
			//
			querystr.append(
				Integer.toString(list.size() + 1));
			querystr.append(',');
			querystr.append(Integer.toString(
				1+list.indexOf("r_object_id")));
			strQueryString = querystr.toString();
		}
		return strQueryString;
	}
/**
 * Returns the query to obtain the current subscriptions objects but with the
 * subscribed cabinets and folders included.
 * The orderings are on the folder flag, the upper-cased object name and r_object_id.
 * The query finds only objects subscribed to by the current subscriber.
 * This is a simple DFC query, not a Family of queries.
 *
 * @param type the type of the objects being queried
 * @param attrs the attributes of the objects being queried
 * @param noFolder whether to leave folders out of the non-folder part
 * @return the query string
 * @see #getSubscribedObjectsQuery
 * @see #setSubscriber
 */

	public String getFolderIncludedSubscribedObjectsQuery(String type, String[] attrs, boolean noFolder) {
		return getFolderIncludedSubscribedObjectsQueryHelper(type,attrs,noFolder);
	}
/**
 * Same as the three-argument form with folders left out of the non-folder part.
 */
 	public String getFolderIncludedSubscribedObjectsQuery(String type, String[] attrs) {
 		return getFolderIncludedSubscribedObjectsQueryHelper(type, attrs, true);
 	}

 	private String getFolderIncludedSubscribedObjectsQueryHelper(String type, String[] attrs,boolean noFolder){
		if (type == null)
			type = "dm_sysobject";
		StringBuffer querystr = new StringBuffer(FOLDER_QUERY_STRING_BUFFER_SIZE);
		// NB: must return the part number followed by all of the attrs,
		// in the specified order.
		//
		List list=null;

		String newAttrs[]=null;
		if(attrs==null || attrs.length==0)
		{
			newAttrs=new String[1];
			newAttrs[0]="1";
		}
		else{
			newAttrs=new String[attrs.length+1];
			newAttrs[0]="1";
			System.arraycopy(attrs,0,newAttrs,1,attrs.length);
		}

		list = buildDqlSelectAttributesString(querystr,newAttrs,"c");
		querystr.append(", upper(c.object_name), '1' as isfolder from dm_sysobject c, dm_user u, dm_relation");
		querystr.append(" r where r.relation_name="
			+ '\''+ STR_RELATION_TYPE +'\''+ " and "
			+"u.user_name = "+ m_strSubscriber + " ");
		querystr.append(" and u.r_object_id = r.child_id ");
		querystr.append(" and r.parent_id = c.r_object_id ");
		querystr.append(" and TYPE(dm_folder) ");
		if (type.equalsIgnoreCase("dm_cabinet") || type.equalsIgnoreCase("dm_folder"))
		{
			// nothing to do
		}
		else
		{
			querystr.append(" union ");

			newAttrs[0]="2";
			buildDqlSelectAttributesString(querystr,newAttrs,"s");
			querystr.append(", upper(s.object_name), '0' as isfolder from ");
			querystr.append(type);
			querystr.append(" s, dm_user u, dm_relation");
			querystr.append(" r where r.relation_name="
				+ '\''+ STR_RELATION_TYPE +'\''+ " and "
				+"u.user_name = "+ m_strSubscriber + " ");
			querystr.append(" and u.r_object_id = r.child_id");
			querystr.append(" and r.parent_id = s.r_object_id");
			if(noFolder)
				querystr.append(" and not TYPE(dm_folder)");
		}
		querystr.append(" order by 1,");
		// The upper-cased name column follows the listed attributes;
		// positions are one-based.
		//
		querystr.append(Integer.toString(1+list.size()));
		querystr.append(',');
		querystr.append(Integer.toString(1+list.indexOf("r_object_id")));
		return querystr.toString();
	}
/**
 Returns true if the current object is subscribed
 to by the current session user, otherwise false.
 Implementation of the ISubscribable method.

 @param docbase the name of the docbase
 @param object_id the object id of the retrieved object
 @return true if the current object is subscribed to by the
   current subscriber, otherwise false
 @exception WrapperException wraps a DfException if something goes wrong
 @see #setSubscriber
 @see #getCache
 */
	public boolean isSubscribed(String docbase, String object_id) {
		return getCache(docbase).get(object_id) != null;
	}

/**
 Returns the repository location from which the
 definitive version of the current object is to be retrieved,
 or null if it is the current repository.

 @param docbase the name of the docbase
 @param object_id the object id of the retrieved object
 @return the location of the current object (or the current docbase)
 @exception WrapperException wraps a DfException if something goes wrong
 @see #subscribeFromLocation
 @see #setSubscriber
 @see #getCache
 */
	public String getSubscribedLocation(String docbase, String object_id) {
 		String strReturn = (String)(getCache(docbase).get(object_id));
		if ("".equals(strReturn))
			strReturn = null;
		return strReturn;
	}

	/**
	* Returns true if version supports Sync list functionality as
	* indicated by the presence of the dm_sync_list_relation type
	*/
	public boolean isSyncSupported(String docbase) {
		// If we already have results, we're done.
		//
		if ( m_bSyncSupported == null ) {
			m_bSyncSupported = Boolean.FALSE;
			if (isInstalled( docbase )) {
				IDfSession mysession = null;
				IDfCollection col = null;
				try {
					mysession = getSession(docbase);
					IDfQuery query = new DfQuery();
					query.setDQL("select name from dm_type where super_name='dm_relation' and name='dm_sync_list_relation'");
					col = query.execute(mysession,IDfQuery.DF_READ_QUERY);
					if (col.next())
						m_bSyncSupported = Boolean.TRUE;
				} catch (DfException e) {
					throw new WrapperException(this,"Query for dm_sync_list_relation failed",e);
				} finally{
					try {
						// State 2: the collection is already closed.
						if (col != null && col.getState() != IDfCollection.DF_CLOSED_STATE)
							col.close();
					} catch (DfException e) {
						throw new WrapperException(this,"Failed to close collection",e);
					}
					finally {
						try {
							if (mysession != null)
								releaseSession(mysession);
						} catch (DfException e) {
							throw new WrapperException(this,"Failed to release session",e);
						}
					}
				}
			}
		}
		return m_bSyncSupported.booleanValue();
	}
	public int getSupportedSyncLevel(String docbase)
	{
		int maxLevel = 0;
		IDfSession mysession = null;
		IDfCollection col = null;

		if( isSyncSupported(docbase) )
		{
			try
			{
				mysession = getSession(docbase);
				IDfQuery query = new DfQuery();
				query.setDQL("select offline_sync_level from dm_docbase_config");
				try{
					col = query.execute(mysession,IDfQuery.DF_READ_QUERY);
				}
				catch(Exception e){
					if(col!=null){
						try{
							if(col.getState() != IDfCollection.DF_CLOSED_STATE)
								col.close();
						}
						catch(Exception e1){
						}
						col=null;
					}
				}
				// Fall back to the older configuration type.
				if(col==null){
					query.setDQL("select offline_sync_level from dm_offline_config");
					try{
						col = query.execute(mysession,IDfQuery.DF_READ_QUERY);
					}
					catch(Exception e){
						if(col!=null){
							try{
								if(col.getState() != IDfCollection.DF_CLOSED_STATE)
									col.close();
							}
							catch(Exception e1){
							}
							col=null;
						}
					}
				}
				if(col!=null){
					if (col.next())
						maxLevel = col.getInt("offline_sync_level");
					col.close();
				}
			} catch (DfException e) {
				if (col!=null) {
					try{
						if(col.getState() != IDfCollection.DF_CLOSED_STATE)
							col.close();
					}
					catch(Exception e1){
					}
					col=null;
				}
				throw new WrapperException(this,"Failed to retrieve supported sync level",e);
			} finally{
				try {
					if (mysession != null)
						releaseSession(mysession);
				} catch (DfServiceException e) {
					throw new WrapperException(this,"Failed to release session",e);
				}
			}
		}
		return maxLevel;
	}
	/**
	* Adds the object with the given id to the user's offline sync list
	*/
	public void addToSyncList(String docbase, String object_id)
	{
		IDfSession mysession = null;
		try {
			String strId = findRelationId(docbase, object_id,null);
			boolean b_needNewRelation = false;

			IDfPersistentObject obj = null;
			mysession = getSession(docbase);
			if (strId!=null)
			{
				obj = findSyncListRelation(mysession,object_id);
				if(obj == null)
				{
					unsubscribe(docbase,object_id);
					b_needNewRelation = true;  //it was already subscribed as normal, now we have to try to add it to the sync list
				}
			}
			else
			{
				b_needNewRelation = true;
			}

			if(b_needNewRelation)
			{
				obj = (IDfRelation)mysession.newObject("dm_sync_list_relation");
				((IDfRelation)obj).setRelationName(STR_RELATION_TYPE);
				((IDfRelation)obj).setParentId(new DfId(object_id));
				((IDfRelation)obj).setChildId(mysession.getUser(null).getObjectId());
				((IDfRelation)obj).setPermanentLink(true);
				((IDfRelation)obj).setEffectiveDate(new DfTime());
				obj.setBoolean("available_offline",true);
				obj.save();
				getCache(docbase).put(object_id,"");
			}
			else
			{
				obj.setBoolean("available_offline",true);
				obj.save();
			}

		} catch (DfException e) {
			throw new WrapperException(this,"Failed to add object to user's sync list",e);
		} finally {
			try {
				if (mysession != null)
					releaseSession(mysession);
			} catch (DfServiceException e) {
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
	}
	/**
	* Removes the object with the given id from the user's offline sync list
	*/
	public void removeFromSyncList(String docbase, String object_id)
	{
		IDfSession mysession = null;
		try {
			mysession = getSession(docbase);
			IDfPersistentObject obj = findSyncListRelation(mysession,object_id);
			if (obj != null)
			{
				obj.setBoolean("available_offline",false);
				obj.save();
			}
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to remove item from sync list",e);
		} finally {
			try {
				if (mysession != null)
					releaseSession(mysession);
			} catch (DfServiceException e) {
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
	}
	/**
	* Returns true if the object with the given id belongs to the user's sync list
	*/
	public boolean isInSyncList(String docbase, String object_id)
	{
		IDfSession mysession = null;
		IDfPersistentObject obj = null;
		boolean result = false;
		try{
			mysession = getSession(docbase);
			obj= findSyncListRelation(mysession,object_id);
			if(obj!=null)
			{
				result = obj.getBoolean("available_offline");
			}
		}catch(Exception e){
			throw new WrapperException(this,"Failed to get 'available_offline' attribute",e);
		}finally{
			try{
				if(mysession!=null)
					releaseSession(mysession);
			}catch(DfServiceException e){
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
		return result;
	}
	/**
	* Returns the query for the user's offline sync list objects of the specified object type
	* The result will include the specified attributes
	*/
	public String getSyncListObjectsQuery(String type,String[] attrs)
	{
		if (type == null)
			type = "dm_sysobject";
		StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);

		List list = buildDqlSelectAttributesString(querystr,attrs,"s");
		querystr.append(", upper(s.object_name), '0' as isfolder from ");
		querystr.append(type);
		querystr.append(" s, dm_user u, dm_sync_list_relation r");
		querystr.append(" where r.relation_name=");
		querystr.append('\'');
		querystr.append(Subscriptions.STR_RELATION_TYPE);
		querystr.append('\'');
		querystr.append(" and r.available_offline=1");
		querystr.append(" and u.user_name=USER and u.r_object_id=r.child_id");
		querystr.append(" and r.parent_id=s.r_object_id ");
		querystr.append(" order by ");
		querystr.append(Integer.toString(list.size() + 1));
		querystr.append(",");
		querystr.append(Integer.toString(list.indexOf("r_object_id") + 1));
		return querystr.toString();
	}
	/**
	* Returns the query for the user's offline sync list objects of the specified type
	* The objects must have names that begin with the given prefix
	* The result will include the specified attributes
	*/
	public String getSyncListObjectsLikeQuery(String type,String[] attrs,String prefix)
	{
		if (type == null)
			type = "dm_sysobject";
		String strReturn = null;
		if ((prefix == null) || (prefix.length() < 1))
			strReturn = getSyncListObjectsQuery(type,attrs);
		else {
			prefix = prefix.toUpperCase();
			StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
			List list = buildDqlSelectAttributesString(querystr,attrs,"s");
			querystr.append(", upper(s.object_name), '0' as isfolder from ");
			querystr.append(type);
			querystr.append(" s, dm_user u, dm_sync_list_relation");
			querystr.append(" r");
			querystr.append(" where r.relation_name=");
			querystr.append('\'');
			querystr.append(Subscriptions.STR_RELATION_TYPE);
			querystr.append('\'');
			querystr.append(" and r.available_offline=1");
			querystr.append(" and u.user_name=USER and u.r_object_id=r.child_id");
			querystr.append(" and r.parent_id=s.r_object_id");
			querystr.append(" and upper(s.object_name) like ");
			querystr.append('\''+ prefix.replace("'", "''") + "%"+'\'');
			querystr.append(" order by ");
			querystr.append(Integer.toString(list.size() + 1));
			querystr.append(",");
			querystr.append(Integer.toString(list.indexOf("r_object_id") + 1));
			strReturn = querystr.toString();

		}
		return strReturn;
	}
	/**
	* Returns the query for the user's offline sync list objects with cabinets and folders included
	* The result will include the specified attributes
	*/
	public String getFolderIncludedSyncListObjectsQuery(String type,String[] attrs)
	{
		if (type == null)
			type = "dm_sysobject";
		StringBuffer querystr = new StringBuffer(FOLDER_QUERY_STRING_BUFFER_SIZE);

		List list = null;
		String newAttrs[] = null;
		if(attrs == null || attrs.length==0)
		{
			newAttrs=new String[1];
			newAttrs[0]="1";
		}
		else
		{
			newAttrs=new String[attrs.length + 1];
			newAttrs[0]="1";
			System.arraycopy(attrs,0,newAttrs,1,attrs.length);
		}

		buildDqlSelectAttributesString(querystr,newAttrs,"c");
		querystr.append(", upper(c.object_name), '1' as isfolder from dm_cabinet c, dm_user u, dm_sync_list_relation r");
		querystr.append(" where r.relation_name=");
		querystr.append('\'');
		querystr.append(Subscriptions.STR_RELATION_TYPE);
		querystr.append('\'');
		querystr.append(" and r.available_offline=1");
		querystr.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=c.r_object_id");
		querystr.append(" union ");

		newAttrs[0]="2";
		list = buildDqlSelectAttributesString(querystr,newAttrs,"f");
		querystr.append(", upper(f.object_name), '1' as isfolder from dm_folder f, dm_user u, dm_sync_list_relation r");
		querystr.append(" where r.relation_name=");
		querystr.append('\'');
		querystr.append("dm_subscription");
		querystr.append('\'');
		querystr.append(" and r.available_offline=1");
		querystr.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=f.r_object_id");
		querystr.append(" and not TYPE(dm_cabinet)");
		if (type.equalsIgnoreCase("dm_cabinet") || type.equalsIgnoreCase("dm_folder"))
		{
			//nothing to do
		}
		else
		{
			querystr.append(" union ");

			newAttrs[0]="3";
			list = buildDqlSelectAttributesString(querystr,newAttrs,"s");
			querystr.append(", upper(s.object_name), '0' as isfolder from ");
			querystr.append(type);
			querystr.append(" s, dm_user u, dm_sync_list_relation r");
			querystr.append(" where r.relation_name=");
			querystr.append('\'');
			querystr.append(Subscriptions.STR_RELATION_TYPE);
			querystr.append('\'');
			querystr.append(" and r.available_offline=1");
			querystr.append(" and u.user_name=USER and u.r_object_id=r.child_id and r.parent_id=s.r_object_id");
			querystr.append(" and not TYPE(dm_folder)");
		}
		querystr.append(" order by 1,");
		querystr.append(Integer.toString(list.size() + 1));
		querystr.append(",");
		querystr.append(Integer.toString(list.indexOf("r_object_id") + 1));
		return querystr.toString();
	}
	/**
	* Returns the id of an existing relation between the current subscriber and the object with the given id
	*/
	private String findRelationId(String docbase,String objectId, String description) {
		StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
		querystr.append("dm_relation, dm_user u where relation_name="
			+ '\'' + STR_RELATION_TYPE +'\'' +" and u.user_name = " + m_strSubscriber + " and u.r_object_id = child_id");
		querystr.append(" and parent_id = '"+ objectId.replace("'", "''") +'\'');
		String strQual = querystr.toString();

		String strReturn=null;
		IDfSession mysession = null;
		try {
			mysession = getSession(docbase);
			IDfPersistentObject obj =
			mysession.getObjectByQualification(strQual);
			if (obj != null) {
				strReturn = obj.getObjectId().getId();
			}
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to find relation",e);
		} finally {
			try {
				if (mysession != null)
					releaseSession(mysession);
			} catch (DfServiceException e) {
				throw new WrapperException(this,"Failed to release session",e);
			}
		}
		if (strReturn!=null)
		{
			if (description==null)
				description = "";
			getCache(docbase).put(objectId,description);
		}
		else
		{
			Map cache = getCache(docbase);
			cache.remove(objectId);
		}
		return strReturn;
	}

	/**
	* Returns the sync list relationship between the current user and the object with the given id
	*/
	private IDfPersistentObject findSyncListRelation(IDfSession mysession, String objectId) {
		StringBuffer querystr = new StringBuffer(QUERY_STRING_BUFFER_SIZE);
		querystr.append("dm_sync_list_relation r, dm_user u where relation_name=");
		querystr.append('\'');
		querystr.append(Subscriptions.STR_RELATION_TYPE);
		querystr.append('\'');
		querystr.append(" and u.user_name=USER and u.r_object_id=child_id and parent_id=");
		querystr.append('\'');
		querystr.append(objectId.replace("'", "''"));
		querystr.append('\'');
		String strQual = querystr.toString();

		IDfPersistentObject obj = null;
		try {
			obj = mysession.getObjectByQualification(strQual);
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to find sync list relation",e);
		}
		return obj;
	}



/**
 Utility routine that builds up a comma-separated list of
 attribute names in the buffer, returning a List of the
 attributes found (which is the one to use to access them).
 This routine gains a bit by allowing attribute names that
 are not simple Java identifiers (used directly without the alias),
 but loses a bit by requiring set semantics in the interface
 (to dodge trouble.)
 The attributes r_object_id, object_name, and r_object_type
 are included in the list as well.

 @param sb the query string being constructed
 @param attrs the attributes of the retrieved object being queried
 @param alias the alias prefixed to the attribute names, if any
 @return the list of attributes found
 @see #getSubscribedObjectsQuery
 @see #getSubscribedObjectsLikeQuery
 */
	private List buildDqlSelectAttributesString(StringBuffer sb, String[] attrs, String alias) {
		Set set = new HashSet(21);
		set.add("r_object_id");
		set.add("object_name");
		set.add("r_object_type");
		List list = new ArrayList();
		String aliasWithDot=(alias!=null && alias.length()>0) ? new StringBuffer().append(alias).append('.').toString() : "";
		int c = 0;
		sb.append("select distinct ");
		if (attrs != null && attrs.length > 0) {
			for (int i = 0; i < attrs.length; i++) {
				String s = attrs[i];
				if (s != null) {
					if (c >0) sb.append(",");
					c++;
					s = s.toLowerCase().trim();
					list.add(s );
					if( ! Character.isJavaIdentifierStart(s.charAt(0)))
						sb.append( attrs[i] );
					else {
						sb.append(aliasWithDot);
						sb.append(attrs[i] );
						set.remove(s);
					}
				}
			}
		}
		Iterator it = set.iterator();
		while (it.hasNext()) {
			if (c >0) sb.append(",");
			c++;
			//Note: this bypasses any java case sensitivity checks, but it really
			// doesn't matter since toLowerCase() was applied previously to all
			// the actual input attribute names included in the above set. (Whew.)
			//
			String s = (String) it.next();
			sb.append(aliasWithDot);
			sb.append(s);
			list.add(s);
		}
		sb.append(' ');
		return list;
	}
/**
 Returns the cache of subscriptions (regardless of whether the subscriptions
 relations type is registered in the repository).
 This routine checks whether the cache needs to be
 invalidated.  It reads the cache on the fly if necessary.

 @param docbase the name of the docbase
 @return the cache map
 @see #isInstalled
 @see #readCache
 */
 	private Map getCache(String docbase) {
 		Map map = (Map) m_mapCache.get( docbase );
		boolean bValid = true;
		if( (map != null) && m_setCacheInvalidatedDocbases.contains( docbase ) )
			bValid = false;
		if (( map == null ) || !bValid) {
			map = readCache( docbase );
			m_mapCache.put( docbase, map );
			if( !bValid ) {
				m_setCacheInvalidatedDocbases.remove( docbase );
			}
		}
 		return map;
 	}

/**
 Marks the cache for the given docbase as invalid (since it may be getting stale),
 so that it gets reread the next time that it's read.

 @param docbase the name of the docbase
 @see #getCache
 @see #m_setCacheInvalidatedDocbases
 */
 	private void invalidateCache( String docbase ){
 		m_setCacheInvalidatedDocbases.add( docbase );
 	}

/**
 Returns a cache of subscriptions for the given docbase.
 The map contains the object ids of the objects subscribed to
 in the form of a Map with the set of keys representing the
 ids of all objects subscribed to.
 Uses the query "select r.parent_id, description from dm_relation r, dm_user u where r.relation_name='dm_subscription' and u.user_name = USER and u.r_object_id = r.child_id".
 This is the hashmap used to compute isSubscribed.

 @param docbase the docbase in which to create the cache
 @return the cache map
 @see #isSubscribed
 @see #getCache
 */
 	private Map readCache( String docbase ){
 		String strQueryString = "select r.parent_id, description from dm_relation r, dm_user u "
			+" where r.relation_name='dm_subscription' and u.user_name = USER and u.r_object_id = r.child_id";

		Map mapReturn = new HashMap(17);
		IDfSession mysession = null;
		IDfCollection col = null;
		try {
			mysession = getSession( docbase );
			IDfQuery query = new DfQuery();
			query.setDQL(strQueryString);
			col = query.execute(mysession,IDfQuery.DF_READ_QUERY);
			while (col.next()) {
				String s = col.getString("parent_id");
				String strDescription = col.getString("description");
				if (strDescription == null)
					strDescription = "";
				mapReturn.put( s , strDescription );
			}
		} catch (DfException e) {
			throw new WrapperException(this,"Failed to update cache",e);
		} finally{
			try {
				if (col != null)
					col.close();
			} catch (DfException e) {
				throw new WrapperException(this,"Failed to close collection",e);
			}
			finally {
				try {
					if (mysession != null)
						releaseSession(mysession);
				} catch (DfServiceException e) {
					throw new WrapperException(this,"Failed to release session",e);
				}
			}
		}
		return mapReturn;
 	}

/**
 * Wrapper for service-level exceptions.
 * Usually wraps a DfException
 */
	static public class WrapperException extends RuntimeException {
		/** The wrapped exception. */
		private Throwable m_except = null;
		/** A detail string. */
		private String    m_strDetails = null;

		/** Constructs an instance wrapping an exception. */
		public WrapperException( Subscriptions service, String strDetail, Throwable except ) {
			super( strDetail );
			m_except = except;
		}

		/** Supports the Throwable base class API. */
		public Throwable fillInStackTrace() {
			return m_except == null ? super.fillInStackTrace() : m_except.fillInStackTrace();
		}

		/** Supports the Throwable base class API. */
		public String getLocalizedMessage() {
			return m_except == null ? super.getLocalizedMessage() : m_except.getLocalizedMessage();
		}

		/** Supports the Throwable base class API. */
		public String getMessage() {
			String strMsg = super.getMessage();
			if ( strMsg == null  ||  strMsg.length() == 0 ) {
				strMsg = m_except == null ?  "" : m_except.getMessage();
			}
			return strMsg;
		}

		/** Supports the Throwable base class API. */
		public void printStackTrace() {
			if ( m_except == null )
				super.printStackTrace();
			else
				m_except.printStackTrace();
		}

		/** Supports the Throwable base class API. */
		public void printStackTrace(PrintStream ps) {
			if ( m_except == null )
				super.printStackTrace(ps);
			else
				m_except.printStackTrace(ps);
		}

		/** Supports the Throwable base class API. */
		public void printStackTrace(PrintWriter pw) {
			if ( m_except == null )
				super.printStackTrace(pw);
			else
				m_except.printStackTrace(pw);
		}

		/** Supports the Throwable base class API. */
		public String toString() {
			return m_except == null ? super.toString() : m_except.toString();
		}

		/** Returns the wrapped exception. */
		public Throwable getException() { return m_except; }

		/** Returns the detail string. */
		public String getDetails() { return m_strDetails; }
	} //class WrapperException
} //class Subscriptions
