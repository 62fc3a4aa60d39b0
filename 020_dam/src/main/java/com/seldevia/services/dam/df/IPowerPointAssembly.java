package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

/**
 * This interface is for appending source slides
 * to this assembly. There are two way to append slides
 * to this assembly:<br/>
 * 1) appending a list of source slides at once<br/>
 * 2) appending one source slide at a time<br/>
 * <br/>
 * NOTE: there is no way to find out if a slide is in this
 * assembly
 */
public interface IPowerPointAssembly extends Serializable
{

	/**
	 * set a master template for this assembly
	 *
	 * @param templateId
	 */
	public void setMasterTemplate(IDfId templateId);

	/**
	 * get the current set master template
	 *
	 * @return IDfId of the master template.
	 * This might be NULL if it is not yet set
	 */
	public IDfId getMasterTemplate();

	/**
	 * append a source slide to this assembly
	 *
	 * @param slideId
	 * @param slideIndex (NOTE: start from 0)
	 * @return index of the appended slide
	 */
	public int appendSlide(IDfId slideId, int slideIndex);

	/**
	 * get the slide count
	 *
	 * @return
	 */
	public int getSlideCount();

	/**
	 * get the slide list
	 *
	 * @return
	 */
	public IPowerPointSourceSlide[] getSlideList();

	/**
	 * when a docbase object is generated, this method
	 * can be called to create a ppt rendition inside
	 * docbase
	 *
	 * @param pptObjectId
	 * @param session
	 * @throws DfException
	 */
	public void generateNewPptRendition(IDfId pptObjectId, IDfSession session)
	        throws DfException;
}
