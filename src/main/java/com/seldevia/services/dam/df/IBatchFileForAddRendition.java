package com.seldevia.services.dam.df;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfFile;

import java.io.Serializable;

/**
 *
 * This interface extends Serializable object and provides the function to generate
 * a batch file from a list of files and properties. It is used to create a batch
 * file for adding renditions through IStoryboardService.
 */
public interface IBatchFileForAddRendition extends Serializable
{
  /**
   *  Add a file to the batch file list.
   * @param file binary content file for the batch
   * @param pageModifier The page modifier of the page.
   * @param properties The content attribute values of the page.
   * @exception DfException may be thrown if the file cannot be added.
   */
  void addFile(IDfFile file, String pageModifier, IContentAttrValue[] properties) throws DfException;

  /**
   * @return the count of the added files.
   */
  int getNumberOfFilesAdded();

	/**
	 * Generate a batch file with files and properties added previously through addFile() method.
	 * @param batchDir The directory where the batch file will reside
	 * @return the generated batch file
	 */
	IDfFile generateBatchFile( String batchDir)  throws DfException;
}
