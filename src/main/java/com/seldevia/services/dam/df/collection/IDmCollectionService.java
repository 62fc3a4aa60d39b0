package com.seldevia.services.dam.df.collection;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Serializable;
import java.util.List;

/**
 *  This interface specifies the methods provided by the dam directive 
 *  processing service for processing a collection.
 */
public interface IDmCollectionService extends IDfService, Serializable
{
	/**
	 * This text carries no code or limit value, so matching it means comparing the full string,
	 * misspelling included. Like any interface String constant, it is copied into callers at
	 * compile time, so a rewording reaches them only once they are recompiled. The methods below
	 * take and return raw Lists, so the compiler does not check element types, and a wrong element
	 * type surfaces only at run time.
	 */
	public static final String MSG_MAX_FAVORITE_REACHED = "The user has already had the maximun number of favorite collections.";
	
   /**
    * add renditions (objects) to a collection
    * @param  a list of rendition ids
    * @param  session
    * @return void
    * @exception DfException
    */
   public void addRenditionsToCollection(List renditions, IDfId collectionId, IDfSession session) throws DfException;

   /**
    * remove renditions (objects) from a collection
    * @param  a list of rendition ids
    * @param  session
    * @return void
    * @exception DfException
    */
   public void removeRenditionsFromCollection(List renditions, IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * set a collection as a favorite collection
    * @param  user id of the owner of the favorite collection
    * @param  session
    * @return void
    * @exception DfException
    */
   public void setCollectionAsFavorite(IDfId userId, IDfId collectionId, boolean addToFirst, int appletVersion, IDfSession session) throws DfException;

   /**
    * remove collection from favorite
    * @param  user id of the owner of the favorite collection
    * @param  session
    * @return void
    * @exception DfException
    */
   public void removeCollectionFromFavorite(IDfId userId, IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * get the list of favorite collections and push the default collection 
    * to the top; the list only contains collection name and id
    * @param  user id of the owner of the favorite collection
    * @param  session
    * @return a list of favorite collections
    * @exception DfException
    */
   public List ListAllFavoriteCollections(IDfId userId, IDfSession session) throws DfException;

   /**
    * Get a list of all renditions of a collection in an ArrayList
    * @param  collection id
    * @param  session
    * @return a list of all renditions in a collection
    * @exception DfException
    */
   public List listAllRenditionsOfCollection(IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * check if the collection contains the rendition object specified
    * @param  collection id
    * @param  rendition info
    * @param  session
    * @return boolean
    * @exception DfException
    */
   public boolean collectionContainsRendition(IDfId collectionId, RenditionInfo renditionInfo, IDfSession session) throws DfException;
   
   /**
    * check if the collection is empty
    * @param  collection id
    * @param  session
    * @return boolean
    * @exception DfException
    */
   public boolean isEmptyCollection(IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * remove all renditions from a collection
    * @param  collection id
    * @param  session
    * @return void
    * @exception DfException
    */
   public void removeAllFromCollection(IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * create a collection
    * @param  session
    * @param  name of the collection, can't be null
    * @param  it's temp if isTemporary is true
    * @return collection id
    * @exception DfException
    */
   public IDfId createCollection(IDfSession session, String name, boolean isTemporary) throws DfException;
   
   /**
    * destroy the collection; remove all the renditions in the collection first,
    * then destroy the collection object
    * @param  collection id
    * @param  session
    * @return void
    * @exception DfException
    */
   public void destroyCollection(IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * set a collection as the active collection, i.e. specify the id of the active
    * collection
    * @param  user id
    * @param  collection id
    * @param  session
    * @return void
    * @exception DfException
    */
   public void setActiveCollection(IDfId activeUserId, IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * get the active collection
    * @param  user id
    * @param  session
    * @return collection id
    * @exception DfException
    */
   public IDfId getActiveCollection(IDfId activeUserId, IDfSession session) throws DfException;
   
   /**
    * check if userA's collection is user B's favorite
    * @param  user id of the owner of the favorite collection
    * @param  session
    * @return boolean
    * @exception DfException
    */
   public boolean isFavoriteCollection (IDfId userId, IDfId collectionId, IDfSession session) throws DfException;
   
   /**
    * replace one rendition with another in a collection, all the trimming info is
    * copied too
    * @param  rendition to be removed
    * @param  rendition to be added
    * @param  collection id
    * @param  session
    * @param  when are we going to publish the change? 0 = immediately
    * @return void
    * @exception DfException
    */
   public void replaceRenditionInCollection(RenditionInfo oldRenditionInfo, RenditionInfo newRenditionInfo, IDfId collectionId, IDfSession session, int publishTime) throws DfException;

   /**
    * get all the temporary collections
    * @param  session
    * @return list of temporary collections (DfCollection objects)
    * @exception DfException
    */
   public List getAllTemporaryCollections(IDfSession session) throws DfException;
   	
   /**
    * representative_id of all the relations in list are reordered
    * @param   formatted_equation_list - <Relationship Id - Index>
    * @param repeating attributes, to allow for more unique reordering equations
    * @return void
    * @exception DfException
    */
   public void reorderItems( List formatted_equation_list, String session_name ) throws DfException;
   
   /**
    * get the streaming urls of the items in a collection
    * @param  collection id
    * @param  session
    * @return a list of streaming urls
    * @exception DfException
    */
   public List getStreamingUrls(IDfId collectionId, IDfSession session) throws DfException;
}
