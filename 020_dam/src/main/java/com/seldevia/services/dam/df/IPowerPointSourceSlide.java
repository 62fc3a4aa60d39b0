package com.seldevia.services.dam.df;

import com.seldevia.fc.common.IDfId;

import java.io.Serializable;

public interface IPowerPointSourceSlide extends Serializable
{

	/**
	 * get the document id of the source doc
	 * @return
	 */
	public IDfId getSourceDocId();


	/**
	 * get the slide index within the source doc
	 * NOTE: the slide index start from 0.
	 *
	 * @return
	 */
	public int getSourceIndex();


	/**
	 * get the slide index within this assembly
	 * NOTE: the slide index start from 0.
	 *
	 * @return
	 */
	public int getTargetIndex();

}
