/*
 * Joins the business-object and document contracts into one serializable collection type and holds
 * shared string constants. These name the collection, video bin and temporary collection types,
 * the collection and favorite relation types, and a temporary sub-folder.
 */
package com.seldevia.services.dam.df.collection;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;

import java.io.Serializable;

/**
 *	This interface represents the collection business object within Documentum.
 */
public interface IDmCollection extends IDfBusinessObject, IDfDocument, Serializable
{
	String DM_COLLECTION_TYPE_NAME = "dmc_content_collection";
	String DM_VIDEO_BIN_TYPE_NAME = "dmc_video_bin";
	String DM_TEMP_COLLECTION_TYPE_NAME = "dmc_temp_collection";
	String DM_COLLECTION_RELATION_TYPE_NAME = "dmc_coll_relation";
	String DM_FAVORITE_COLLECTION_RELATION_TYPE_NAME = "dmc_fav_col_relation";
	String TEMP_SUB_FOLDER_NAME = "activedownload";
}
