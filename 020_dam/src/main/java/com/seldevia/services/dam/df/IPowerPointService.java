package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfFile;

import java.io.Serializable;

/**
 * This is the interface for the PowerPoint Service
 * implementation.
 *
 * The PowerPoint Service is used to create PPT Files/Objects
 * from Slide Objects and also to extract a Slide
 * from a PPT Document
 */
public interface IPowerPointService extends IDfService, Serializable
{

	/**
	 * Create an assembly for adding powerpoint
	 * source slides
	 *
	 * @return
	 */
	public IPowerPointAssembly createEmptyAssembly();


	/**
	 * Method <code>createEmptySlideObject</code> creates an empty slide object
	 *
	 * @return <code>IDfDocument</code>
	 * @exception DfException if cannot create object
	 */
	public IDfDocument createEmptySlideObject(String objectName,
	                                          String title,
	                                          String subject,
	                                          String keywords,
	                                          String authors)
	        throws DfException;


	/**
	 * Method <code>createEmptySlideObjectEx</code> creates an empty slide object
	 * of the given type
	 *
	 * @return <code>IDfSysObject</code>
	 * @exception DfException if cannot create object
	 */
	public IDfSysObject createEmptySlideObjectEx(String objectName, String title, String subject, String keywords, String authors
			, String dctmType)
	        throws DfException;


	/**
	 * Method <code>createEmptySlideObject</code> creates an empty slide object
	 * using the given session
	 *
	 * @return <code>IDfDocument</code>
	 * @exception DfException if cannot create object
	 */
	public IDfDocument createEmptySlideObject(IDfSession inmemorySession, String objectName, String title, String subject, String keywords, String authors)
	        throws DfException;


	/**
	 * Method <code>createEmptySlideObjectEx</code> creates an empty slide object
	 * of the given type using the given session
	 *
	 * @return <code>IDfSysObject</code>
	 * @exception DfException if cannot create object
	 */
	public IDfSysObject createEmptySlideObjectEx(IDfSession inmemorySession, String objectName, String title, String subject, String keywords, String authors
			, String dctmType)
	        throws DfException;


	/**
	 * Method <code>addLowResPreviewList</code> is called to set the previews of a slide object.
	 *
	 * @param slide_id  - id of slide in need of the update
	 * @param previewFileID  - files holding the previews
	 * @exception DfException
	 */
	public void addLowResPreviewList(IDfId slide_id, IDfFile[] previewFileID) throws DfException;


	/**
	 * retrieves a file that holds the low resolution version for a slide
	 *
	 * @param docbaseObjectId
	 * @param slideIndex (the index starts from 0)
	 * @param format
	 * @return
	 */
	public String getSlidePreviewFile(IDfId docbaseObjectId, int slideIndex, String format)
	        throws DfException;


	/**
	 * Method <code>getSlidePreviewURL</code> retrieves a URL through which
	 * the preview of a slide can be accessed
	 *
	 * @param slide_id  - id of the slide object
	 * @param format
	 * @return URL of the preview
	 * @exception DfException
	 */
	public String getSlidePreviewURL(IDfId slide_id, int format)
	        throws DfException;


	/**
	 * Method <code>destroy</code> deletes a slide
	 *
	 * @param slide_id  - id of slide in need of deletion
	 * @exception DfException if cannot remove a slide
	 */
	public void destroy(IDfId slide_id) throws DfException;


	/**
	 * Method <code>destroyAllSlides</code> deletes the set of slides attached to a ppt object
	 *
	 * @param documentID - id of the ppt object
	 * @exception DfException
	 */
	public void destroyAllSlides(IDfId documentID)
	        throws DfException;


	/**
	 * Method <code>findAllOrphanedSlides</code> returns the ids of all slides
	 * that have no parent
	 *
	 * @return ids of the orphaned slides
	 * @exception DfException
	 */
	public IDfId[] findAllOrphanedSlides()
	        throws DfException;


	/**
	 * Method <code>getChildSlides</code> get all children slides of a parent (ie, a ppt object)
	 *
	 * @param parentId (ie, a ppt object)
	 * @return list of child slide ids
	 * @exception DfException
	 */
	public IDfId[] getChildSlides(IDfId parentId)
	        throws DfException;


	/**
	 * get number of child slides of a parent (ie, a ppt object)
	 *
	 * @param parentId
	 * @return
	 * @exception com.seldevia.fc.common.DfException
	 */
	public int getNumberOfChildSlides(IDfId parentId)
	        throws DfException;


	/**
	 * Method <code>getChildSlideByIndex</code> get a child slide object by index
	 *
	 * @param parentId (ie, a ppt object)
	 * @param slideIndex
	 * @return child slide id
	 * @exception DfException
	 */
	public IDfId getChildSlideByIndex(IDfId parentId, int slideIndex)
	        throws DfException;


	/**
	 * add a list of child slides into a ppt doc (ie, gather list of slides into a single ppt obj)
	 *
	 * @param parentId (ie, a ppt object)
	 * @param childIds
	 * @exception com.seldevia.fc.common.DfException
	 */
	public void addChildSlidesToPptDoc(IDfId parentId, IDfList childIds)
	        throws DfException;


	/**
	 * add a list of child slides into a ppt doc using the given session
	 *
	 * @param session
	 * @param parentId (ie, a ppt object)
	 * @param childIds
	 * @exception com.seldevia.fc.common.DfException
	 */
	public void addChildSlidesToPptDoc(IDfSession session, IDfId parentId, IDfList childIds)
	        throws DfException;


	/**
	 * get a list of parent docs id for a giving child slide id.
	 * a slide may be associated with more than one parent docs
	 *
	 * @param childId
	 * @return parent docs in the form of dm_id
	 * @exception com.seldevia.fc.common.DfException
	 */
	public IDfId[] getPowerPointParents(IDfId childId)
	        throws DfException;


	/**
	 * relate a master template to a ppt doc
	 *
	 * @param challengeID
	 * @param powerPointDoc
	 * @throws DfException
	 */
	public void createMasterTemplateToPptDocRelation(IDfId challengeID,
	                                                 IDfId powerPointDoc)
	        throws DfException;


	/**
	 * relate a master template to a ppt doc using the given session
	 *
	 * @param session
	 * @param challengeID
	 * @param powerPointDoc
	 * @throws DfException
	 */
	public void createMasterTemplateToPptDocRelation(IDfSession session,
	                                                 IDfId challengeID,
	                                                 IDfId powerPointDoc)
	        throws DfException;


	/**
	 * get all master templates
	 *
	 * @return
	 */
	public IDfId[] getAllMasterTemplates()
	        throws DfException;


	/**
	 * get the master template id for a doc
	 *
	 * @param docbaseId
	 * @return the master template id.
	 */
	public IDfId getMasterTemplate(IDfId docbaseId)
	        throws DfException;


	/**
	 * @param docbaseName
	 */
	public void setDocbase(String docbaseName);


}
