/*
 * Moves content between a repository and the local file system through the client library's export
 * and import operations. Each public method builds a fresh operation and runs execute(). On
 * failure, it gathers every operation error into one DfException message. The content-id overload
 * first looks up the rendition row whose id matches, then passes that row's format, page and page
 * modifier to the private export helper. All methods are static and keep no state between calls.
 */
package com.seldevia.services.cts.impl.util;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperationError;

import java.io.File;

public class CTSOperationServiceUtils 
{
	/**
	 * Exports the object's primary content and returns the file path its export node reports. The
	 * export goes into theTempDir when that is non-null and non-empty, otherwise into the
	 * operation's default directory.
	 */
	public static String getExportedFile(IDfSysObject theObject,
			 							 String theTempDir) throws DfException
	{
		 String fileName = null;
		 IDfSession session = null;
		 
		 try
		 {
			 if( theObject != null)
				 session = theObject.getSession();
				 
		     IDfExportOperation exportOperation = (IDfExportOperation)new DfClientX().getExportOperation();
  		
			 if( theTempDir != null && !theTempDir.equals(""))
				exportOperation.setDestinationDirectory(theTempDir);
			 IDfExportNode          exportNode  = null;
			 
			 // The node is kept so that its file path can be read once execute() succeeds.
			 exportNode = (IDfExportNode) exportOperation.add(theObject);
			
		     boolean success = exportOperation.execute();
			 if (!success) 
			 {
			 	// Each error message is appended after a newline, so errors "A" and "B" give
			 	// "\nA\nB".
			 	IDfList errorList = exportOperation.getErrors();
			 	String          message   = "";
			 	IDfOperationError error = null;
			 
			 	for(int i = 0; i < errorList.getCount(); i++) 
			 	{
					error = (IDfOperationError)errorList.get(i);
					message = message + "\n" + error.getMessage();
			 	}
			 	throw new DfException( "Export of file failed in getExportedFile Error Message: " + message);
			 } 
			 else 
			 {
			 	fileName = exportNode.getFilePath();
			 }   
			 return fileName;
		 }
		 catch (DfException e)
		 {
			 // Any DfException from the try block, including the one built just above, is wrapped
			 // again, so the final message carries both prefixes.
			 throw new DfException( "getExportedFile of file failed " + " Error Message: " + e.getMessage());
		 }
	}
		
 	/**
 	 * This method retrieves the content of the specified content object id
 	 * @param sysObject
 	 * @param theContentId
 	 * @param theTempDir
 	 */	
	 public static String getExportedFile ( IDfSysObject sysObject, IDfId theContentId,
              								String theTempDir) throws DfException
	  {
		 String fileName = null;
         String strRenditionFormat = null;
         String thePageModifier = null;
         int theRenditionPage = 0;
         boolean isFound = false;
         IDfCollection coll = null;
		 try
		 {
             // Only the four columns read below are requested, and the loop stops at the first
             // rendition whose r_object_id equals the content id.
             coll = sysObject.getRenditions("r_object_id, full_format, page, page_modifier");
             while(coll.next())
             {
                 if(coll.getString("r_object_id").equals(theContentId.getId()))
                 {
                 strRenditionFormat = coll.getString("full_format");
                 String strRenditionPage = coll.getString("page");
                 theRenditionPage = 0;
                 thePageModifier = coll.getString("page_modifier");
                 if(strRenditionPage != null)
                 {
					 try
					 {
					 	// A page value such as "2" becomes 2, while a non-numeric value falls back
					 	// to page 0 instead of failing the lookup.
					 	theRenditionPage = Integer.parseInt( strRenditionPage );
					 }
					 catch( Exception e)
					 {
						  theRenditionPage = 0;
					 }
                 }
				 isFound = true;
                 break;
                 }
             }
	     }
	     finally
	     {
             // The collection is closed in finally so that it is released even when a read throws.
             if(coll != null)
                coll.close();
	     }
         // When no rendition matches, nothing is exported and null is returned.
         if(isFound)
         	fileName = getExportedFileEx2(theTempDir, sysObject, strRenditionFormat, theRenditionPage, thePageModifier);
         
         return fileName;
	}
	 
 	// import a content file
	public static IDfSysObject importFile(	IDfSession session, 
									 		String destinationFolder, 
									 		String objectName, 
									 		String contentType,
									 		String filePath)  throws DfException
	{
		 IDfSysObject sysObject = null;
		 String docbaseName = "";
		 
		 try
		 {
		 	// A null session is rejected before any operation is built, and the resulting
		 	// exception is wrapped by the catch below like any other.
		 	if ( session == null)
		 		throw new DfException( "Invalid session");
		 
		 	docbaseName =  session.getDocbaseName();
		 	// create client-x import operation
		 	IDfClientX clientx = new DfClientX();
		 	IDfImportOperation importOperation = clientx.getImportOperation();
		 	// use session
		 	importOperation.setSession(session);
		 	// get the destination folder ID
		 	IDfFolder folder = (IDfFolder)session.getObjectByPath(destinationFolder);
		 	// destinationFolder is a repository path, resolved to a folder whose id becomes the
		 	// import target.
		 	importOperation.setDestinationFolderId(folder.getObjectId());
		  
		 	File oFile = new File( filePath );
		 	IDfImportNode importNode = null;	  
		 	// add the file
		 
		 	if( oFile.isFile() )
		 	{
			 	// A file is added only when the path names an existing regular file; its node then
			 	// gets the given object name and format.
			 	importNode = (IDfImportNode)importOperation.add(filePath);
			  
			 	importNode.setNewObjectName(objectName);
			 	importNode.setFormat(contentType);
		 	}
		  
		 	// execute the operation
		 	boolean success = importOperation.execute();
		 
		 	if (!success) 
		 	{
			 	IDfList errorList = importOperation.getErrors();
			 	String          message   = "";
			 	IDfOperationError error = null;
			 
		      	for(int i = 0; i < errorList.getCount(); i++) 
		      	{
		         	error = (IDfOperationError)errorList.get(i);
		         	message = message + "\n" + error.getMessage();
		      	}
		      	throw new DfException( "Import of file failed in importFile for docbase: " + docbaseName + "objectName: " + objectName +  "Error Message: " + message);
		 	} 
		 	else 
		 	{
		      	// get the newly imported object
		      	sysObject = (IDfSysObject)importNode.getNewObject();
		 	}   
		  	return sysObject;
		 }
		 catch (DfException e)
		 {
			// Wrapping again repeats the docbase and object name in the outer message.
			throw new DfException("importFile of file failed in importFile for docbase: " + docbaseName + "objectName: " + objectName + "Error Message: " + e.getMessage());
		 }
	}
	
	 /**
	  * Exports one specific rendition of doc to tempDir, chosen by format, page number and an
	  * optional page modifier.
	  */
	 private static String getExportedFileEx2(String tempDir, IDfSysObject doc, String srcFormat, 
	                                          int pageNumber, String pageModifier) throws DfException
	  	{
		 String fileName = null;
		 String docbaseName = "";
		 String objectName = "";
		 // The docbase and object name are read up front only to enrich the failure message, and
		 // they stay empty when doc is null.
		 if(doc != null)
         {
		 	IDfSession session = doc.getSession();
		 	docbaseName =  session.getDocbaseName();
		 	objectName = doc.getObjectName();
         }
		  
		IDfClientX clientx = new DfClientX();
		IDfExportOperation exportOperation = clientx.getExportOperation();
		exportOperation.setDestinationDirectory(tempDir);
		IDfExportNode exportNode = null;   
		// A virtual document is added through its virtual-document view bound to the CURRENT
		// label, so the export node wraps that view rather than the plain object.
		if(doc != null && doc.isVirtualDocument())
		{
			IDfVirtualDocument vDoc = doc.asVirtualDocument("CURRENT", false);
			exportNode = (IDfExportNode)exportOperation.add(vDoc);
		}
		else
		{
			exportNode = (IDfExportNode)exportOperation.add(doc);
		}
		exportNode.setFormat(srcFormat);
		exportNode.setContentPageNumber(pageNumber);
		// A null page modifier leaves the node's own setting untouched.
		if(pageModifier != null)
			exportNode.setPageModifier(pageModifier);
		
	    boolean success = exportOperation.execute();
		if (!success) 
		{
		 	IDfList errorList = exportOperation.getErrors();
		 	String          message   = "";
		 	IDfOperationError error = null;
		 
	      	for(int i = 0; i < errorList.getCount(); i++) 
	      	{
	         	error = (IDfOperationError)errorList.get(i);
	         	message = message + "\n" + error.getMessage();
	      	}
	      	throw new DfException( "Export of file failed in getExportedFileEx2 for docbase: " + docbaseName + "objectName: " + objectName + "Error Message: " + message);
		} 
		else 
		{
			fileName = exportNode.getFilePath();
		}   
		return fileName;
		}

}
