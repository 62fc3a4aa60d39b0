/*
 * Queues content transformations for a repository session and reads their results back.
 * createTransformQueue first saves the request. It is saved as its own object when the request
 * type exists, or else as a text document in a per-user folder under /Resources. It then sends
 * that object's id inside a single-quoted message of -name="value" pairs to the TRANSCODE_CONTENT
 * apply call, and parseMessage and validateTheValue turn such a message back into pairs. A static
 * map records, per repository, whether the dm_cts_response type exists. Other helpers import a
 * local file with a format found from its extension, read a text file, and turn a job-status XML
 * file into target info objects.
 */
package com.seldevia.services.cts.impl.util;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.cts.impl.transform.CTSTargetInfo;
import com.seldevia.services.cts.impl.transform.TransformationUtils;
import com.seldevia.services.cts.impl.transform.XMLUtils;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.services.dam.df.transform.ITransformRequestInternal;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.NodeList;

/**
 * Utility class for Transform service
 */
public class CTSTransformServiceUtils
{
    /**
     * Keyed by repository name and holding the result of the dm_cts_response type lookup, so later
     * calls for the same repository skip the query, including after a failed query cached as
     * false.
     */
    private static final HashMap<String, Boolean> cts_response_cache = new HashMap<String, Boolean>(17, (float) 1.0);
	private static final String DM_CONTENT = "DM_CONTENT";
	private static final String DM_DOCUMENT = "DM_DOCUMENT";
    
    /**
     * This method calls the TRANSCODE_CONTENT API method.
     */
    public String createTransformQueue(IDfSession dfSession, ITransformRequest request, boolean notify_user,
                                       boolean synchronize, boolean deleteOnCompletion) throws DfException
    {
        String queueId = null;

        // Save the CT transformer request object in the database
        String newRequestId;
        // When the request type exists, the request object itself is saved and its id is sent.
        // Otherwise its text rendition is stored as a dm_document, so the message always carries
        // the id of a saved object that holds the request.
        if (TransformationUtils.transformRequestTypeExists(dfSession)) {
            request.save();
            newRequestId = request.getObjectId().getId();
        }
        else {
            // create a text file for the CT transformer request		
            String filePath = request.createTextRendition();
            // The rendition text becomes the content of a new dm_document, and this document's id
            // is sent in place of the request's own id.
            IDfSysObject	textRequest = (IDfSysObject) dfSession.newObject("dm_document");
            textRequest.setObjectName("messageTextDocument.txt");
            textRequest.setTitle("Transformation Request");
            textRequest.setSubject("Text Request to transform object");
            textRequest.setContentType("text");
            textRequest.setFile(filePath);
            
            // link the Request object to user's folder
            IDfFolder userFolder = getUserFolder(dfSession);    
            // Linked to the first path of the folder named after the user's object id, which
            // getUserFolder creates on first use.
            textRequest.link(userFolder.getFolderPath(0));
            textRequest.save();
            newRequestId = textRequest.getObjectId().getId();
            
            //delete the temporary message text file 
            File file = new File(filePath);
            // After setFile and save have run, the rendition file is only a local copy. A failed
            // delete is logged at debug level and does not fail the call.
            if (file.exists()) {
            	if (!file.delete()) {
                    DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                }
            }            
        }

        // CTS deletes the request on completion only for asynchronous requests
        boolean deletedByCTS = deleteOnCompletion && !synchronize;
        // Passed deletedByCTS rather than deleteOnCompletion, so a synchronous request never gets
        // -delete_on_completion. For example, deleteOnCompletion=true with synchronize=true gives
        // false.
        IDfList transcodeApplyCall = buildTranscodeApplyCall(dfSession, request, newRequestId, notify_user,
                                                             deletedByCTS);

        IDfCollection coll = null;
        try {
            // The apply call runs against the source object, and the three inner lists must stay
            // in matching order by index.
            coll = dfSession.apply(request.getSourceObjectId(), "TRANSCODE_CONTENT", transcodeApplyCall.getList(0), // param_names
                                   transcodeApplyCall.getList(1), // param_types
                                   transcodeApplyCall.getList(2)); // param_values  

            // Only the first row is read, and its result_id becomes the returned queue id. The
            // collection is closed in finally even when reading it throws.
            coll.next();
            queueId = coll.getValue("result_id").toString();
        }
        finally {
            if (coll != null) {
                coll.close();
            }
        }
        return queueId;
    }

    /**
     * Returns the requesting user's folder, and optionally creates it. Transform Requests are linked
     * to this folder
     */
    private IDfFolder getUserFolder(IDfSession dfSession) throws DfException
    {
        // The folder is named after the login user's r_object_id rather than the user name, giving
        // /Resources/<id>. When that folder is missing, it is created under /Resources.
        String userName = dfSession.getLoginUserName();
        IDfUser theUser = dfSession.getUser(userName);
        String userId = theUser.getString("r_object_id");
        IDfFolder userFolder = dfSession.getFolderByPath("/Resources/" + userId);
        if (userFolder == null) {
        	userFolder = createDocbaseFolder(dfSession, userId, "/Resources");        
        }
        return userFolder;        
    }

    /**
     * Builds one list holding three parallel lists for the apply call: parameter names, their type
     * codes and their values, matched by index. Adding a parameter therefore means appending to
     * all three lists at the same position. The MESSAGE value is a single-quoted string of
     * -name="value" pairs ending with -arg_object_id. For example, profile P with no related
     * object, no notify and no delete gives '-profile_id="P" -render="true"
     * -arg_object_id="<newRequestId>"'. Any exception is rethrown as a DfException carrying only
     * its message.
     */
    private IDfList buildTranscodeApplyCall(IDfSession dfSession, ITransformRequest request, String newRequestId,
                                            boolean notify_user, boolean deleteOnCompletion) throws DfException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            StringBuffer shortMessage = new StringBuffer();
            sb.append("'-profile_id=\"");
            sb.append(request.getMediaProfileId());
            sb.append("\" ");            
            // A related object id turns rendering off and takes precedence, so the target page
            // modifier is sent only when there is no related object id.
            boolean render = request.getRelatedObjectId() == null;
            sb.append("-render=\"");
            sb.append(Boolean.toString(render));
            sb.append("\" ");            
            if (request.getRelatedObjectId() != null)
            {
                sb.append("-related_object_id=\"");
                sb.append(request.getRelatedObjectId());
                sb.append("\" ");    
            }
            else if (request.getTargetPageModifier() != null && !request.getTargetPageModifier().equals(""))
            {
                sb.append("-target_page_modifier=\"");
                // Double quotes are backslash-escaped first so they don't end the quoted value,
                // then single quotes are doubled so they don't end the single-quoted message. For
                // example, a"b's becomes a\"b''s.
                sb.append(escapeSingleQuote(escapeString(request.getTargetPageModifier())));
                sb.append("\" ");           
            }
            if (request.getSourcePageModifier() != null && !request.getSourcePageModifier().equals(""))
            {
                sb.append("-source_page_modifier=\"");
                sb.append(request.getSourcePageModifier());
                sb.append("\" ");           
            }

            // to take care of updating the rendition status
            if (((ITransformRequestInternal) request).getUpdateRenditionStatusFlag())
            {
                sb.append("-update_rendition_status=\"");
                sb.append("true");
                sb.append("\" ");
            }
            
            if (notify_user)
            {
                String userName = dfSession.getLoginUserName();
                sb.append("-notifier_user=\"");
                // The login user name gets the same two escapes as the target page modifier.
                sb.append(escapeSingleQuote(escapeString(userName)));
                sb.append("\" ");
            }

            // Add the "-delete_on_completion" argument if necessary.
            // this is going to be set to true only for asynchronous requests.
            if (deleteOnCompletion)
            {
                sb.append("-delete_on_completion=\"");
                sb.append("true");
                sb.append("\" ");
            }

            // shortMessage starts as a copy of the flags built so far. The -arg_object_id pair and
            // the closing quote are added later, while the value list is being filled.
            shortMessage.append(sb.toString());
            IDfList attrList1 = new DfList();
            IDfList attrList2 = new DfList();
            IDfList attrList3 = new DfList();
            IDfList transcodeApplyCall = new DfList();

            attrList1.appendString("PAGE");
            attrList1.appendString("PRIORITY");
            attrList1.appendString("SOURCE_FORMAT");
            attrList1.appendString("MESSAGE");
            attrList1.appendString("TARGET_FORMAT");

            attrList2.appendString("I");
            attrList2.appendString("I");
            attrList2.appendString("S");
            attrList2.appendString("S");
            attrList2.appendString("S");

            // PAGE is always 0. The values follow the name order PAGE, PRIORITY, SOURCE_FORMAT,
            // MESSAGE, TARGET_FORMAT.
            attrList3.appendString("0");
            attrList3.appendString(Integer.toString(request.getPriority()));
            attrList3.appendString(request.getSourceFormat());

            // the message is enclosed within single quotes
            shortMessage.append("-arg_object_id=\"");
            shortMessage.append(newRequestId);
            shortMessage.append("\"");
            // Closes the single quote opened at the start of sb, so the message starts and ends
            // with ', which parseMessage strips.
            shortMessage.append("'");

            String partialMessage = shortMessage.toString();
            attrList3.append(partialMessage);
            attrList3.appendString(request.getTargetFormat());

            transcodeApplyCall.append(attrList1);
            transcodeApplyCall.append(attrList2);
            transcodeApplyCall.append(attrList3);
            return transcodeApplyCall;
        }
        catch (Exception ex)
        {
            throw new DfException(ex.getMessage());
        }
    }   

    /**
     * Creates a dm_folder whose object name is the given name, not a full path, and links it into
     * linkTo before saving. getUserFolder passes the user id and /Resources.
     */
    private IDfFolder createDocbaseFolder(IDfSession dfSession, String path, String linkTo)
            throws DfException
    {
        IDfFolder folder = (IDfFolder) dfSession.newObject("dm_folder");
        folder.setObjectName(path);
        folder.link(linkTo);                    
        folder.save();
        return folder;
    }

    private String escapeString(String value)
    {
        // Returning the delimiters keeps each double quote as its own token, so a backslash can be
        // put before it. For example, say "hi" becomes say \"hi\".
        StringTokenizer listTokenizer = new StringTokenizer(value, "\"", true);
        StringBuffer newValue = new StringBuffer();
        while (listTokenizer.hasMoreTokens())
        {
            String tok = listTokenizer.nextToken();
            if (tok.equals("\""))
            {
                newValue.append("\\");
            }
            newValue.append(tok);
        }
        return newValue.toString();
    }

    private String escapeSingleQuote(String str)
    {
        StringBuffer ret = new StringBuffer();
        // Doubles each single quote so the value can sit inside a single-quoted literal, such as
        // the DQL query in getFormatForFilename. For example, O'Neil becomes O''Neil.
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c == '\'')
                ret.append("''");
            else
                ret.append(c);
        }
        return ret.toString();
    }

    public boolean doesCTSResponseObjectTypeExist(IDfSession theDfSession) throws DfException
    {
        IDfCollection coll = null;        
        String strDocbase = theDfSession.getDocbaseName();
        // A cached result, true or false, skips the query, so only a repository name with no entry
        // runs it.
        Boolean objectExists = (Boolean)cts_response_cache.get(strDocbase);
        if (objectExists == null) {
	        try {
	            IDfQuery query = new DfQuery();
	            query.setDQL("select name from dm_type where name='dm_cts_response'");
	            coll = query.execute(theDfSession, IDfQuery.DF_READ_QUERY);
	            // The type exists exactly when the query returns at least one row.
	            objectExists = coll.next();
	            coll.close();
                cts_response_cache.put(strDocbase, objectExists);
	        }
	        catch (DfException e) {
	            DfLogger.warn(this, "Failed to get the cm_cts_response type: " + e.toString(), null, null);	        
	            try {
	                if (coll != null) {
	                    coll.close();
	                }
	            }
	            catch (Exception ex) {      
	            }
	            // A failed query is cached as false for this repository, so it is not retried
	            // while the class stays loaded.
	            objectExists = false;
                cts_response_cache.put(strDocbase, objectExists);
	        }
        }
        return objectExists;
    }
    
    public String importFileToRepository(IDfSession theDfSession, String theFilename,
                                          ICTSRequest theRequest)
            throws DfException
    {
    
        // The object name is the text after the last File.separator. A name with no separator is
        // used whole, because lastIndexOf gives -1 and substring then starts at 0.
        String theObjectName = theFilename.substring(theFilename.lastIndexOf(File.separator) + 1);
        // This may be null when the request names a target folder that cannot be found.
        String theFolderName = getRepositoryFolderName(theDfSession, theRequest);
        String theContentType = getFormatForFilename(theDfSession, theFilename);
    
        // CTSOperationServiceUtils.importFile does the import; this method only supplies the
        // folder, name and format.
        IDfSysObject theObject = CTSOperationServiceUtils.importFile(theDfSession, theFolderName, 
        													theObjectName, theContentType, theFilename);
    
        return theObject.getObjectId().getId();
    }

    /**
     * Maps a filename to a repository format name through its extension. A filename with no dot,
     * or an extension with no match, gives UNKNOWN_FORMAT.
     */
    private String getFormatForFilename(IDfSession session, String filename)
                                                                            throws DfException
    {
        String format = "";
        int dotIndex = -1;

        if (filename != null)
            dotIndex = filename.lastIndexOf('.');
        if (dotIndex == -1)
        {
            format = "UNKNOWN_FORMAT";
        }
        else
        {
            IDfCollection coll = null;
            try
            {
                // The extension is lowercased before it is matched against dos_extension, so
                // report.PDF searches for pdf. A name ending in a dot searches for an empty
                // extension.
                String extension = filename.substring(dotIndex + 1).toLowerCase();
                String m_query = "SELECT name FROM dm_format WHERE dos_extension ='" + escapeSingleQuote(extension) + "'";
                IDfQuery query = new DfQuery();
                query.setDQL(m_query);
                coll = query.execute(session, IDfQuery.DF_EXECREAD_QUERY);

                // This may not guarantee that the extension would return only one result
                while (coll.next())
                {
                    // When several formats share the extension, the first row with a non-null name
                    // wins.
                    format = coll.getString("name");
                    if (format != null)
                        break;
                }
            }
            catch (Exception me)
            {
                throw new DfException("Exception while getting the format for file : " + filename, me);
            }
            finally
            {
                // This runs even when an exception was thrown, but that exception still
                // propagates. On a normal exit, an empty or null result falls back to
                // UNKNOWN_FORMAT.
                if (format == null || format.equals(""))
                    format = "UNKNOWN_FORMAT";

                closeCollection(coll, "getFormatForFilename");
            }
        }
        return format;
    }

    /**
     * Close failures are logged as warnings and swallowed, so closing never replaces the caller's
     * result or exception.
     */
    private void closeCollection(IDfCollection coll, String methodName)
        throws DfException
    {
        if (coll != null)
        {
            try
            {
                coll.close();
            }
            catch (Exception e)
            {
                DfLogger.warn(this, "Failed to close the collection for " +
                               methodName + ": " + e.toString(), null, null);
            }
        }
    }
    
    /**
     * Uses the local client to read the repository name held in an object id, so no session is
     * needed.
     */
    public static String getRepositoryName(String theObjectId) throws DfException
    {
        IDfClientX clientX = new DfClientX();
        IDfClient client = clientX.getLocalClient();
        return client.getDocbaseNameFromId(new DfId(theObjectId));
    }

    private String getRepositoryFolderName(IDfSession theDfSession, ICTSRequest theRequest)
        throws DfException
    {               
        String theTargetFolder = null;
        // Three outcomes are possible. A named folder that exists returns its first path, and a
        // named folder that cannot be found returns null. With no folder name, the method falls
        // back to the user's /Resources folder, creating it if missing.
        if (theRequest.getTargetFolder() != null && !theRequest.getTargetFolder().equals(""))
        {
            IDfFolder userFolder = theDfSession.getFolderByPath(theRequest.getTargetFolder());           
            if (userFolder != null) 
                return userFolder.getFolderPath(0);
        }
        else
        {
        	IDfFolder userFolder = getUserFolder(theDfSession);    
        	theTargetFolder = userFolder.getFolderPath(0);
        }
        
        return theTargetFolder;
    }

    /**
     * Reads the whole file in 4 KB chunks through FileReader, so the platform default charset
     * decodes it. An IOException becomes a DfException, and the reader is closed in finally with
     * close errors ignored.
     */
    public static String readFile(String filename) throws DfException
    {
        File file = new File(filename);
        StringBuffer strbuf = new StringBuffer();
        FileReader in = null;

        try
        {
            in = new FileReader(file);

            char buffer[] = new char[4 * 1024];
            int len;
            String s;
            while ((len = in.read(buffer)) != -1)
            {
                s = new String(buffer, 0, len);
                strbuf.append(s);
            }
        }
        catch (IOException ex)
        {
            throw new DfException("Exception while reading the file : "
                                     + filename + ex.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();                    
                }
                catch (IOException ex)
                {
                }
            }
        }

        return strbuf.toString();
    }
    
    /**
     * Returns the target informations..
     */
    public ICTSTargetInfo[] retrieveTargetInfo(IDfSession theDfSession, String theXMLFilename,
                                               boolean isAsAttachment, String targetFolder)
            throws DfException
    {    
        // read the information from the XML
        ArrayList<ICTSTargetInfo> theResultVector = new ArrayList<ICTSTargetInfo>();
        XMLUtils theUtils = new XMLUtils(theXMLFilename);
        theUtils.parseFile();
    
        // the related values     
        int theTargetFileSize = 0;
        String theTargetPageModifier = null;
        String theTargetFormat = null;    
        int thePageNumber = 0;
    
        NodeList theList = theUtils.getNodeList("JobStatus");
        if (theList != null && theList.getLength() > 0) {
        	for (int i = 0; i < theList.getLength(); i++) {
        		// A node without target_object_id adds nothing to the result.
        		String theTargetObjectId = theUtils.getNodeAttributeValue(theList.item(i), "target_object_id");
        		String targetFileSize = theUtils.getNodeAttributeValue(theList.item(i), "target_file_size");
		        if (targetFileSize != null && !targetFileSize.equals("")) {
		            // A non-numeric size or page number throws NumberFormatException out of the
		            // method.
		            theTargetFileSize = Integer.parseInt(targetFileSize);
		        }
        		if(theUtils.getNodeAttributeValue(theList.item(i), "target_page_modifier") != null) {
		            theTargetPageModifier = theUtils.getNodeAttributeValue(theList.item(i), "target_page_modifier");
		        }		    
		        if(theUtils.getNodeAttributeValue(theList.item(i), "target_format") != null) {
		            theTargetFormat = theUtils.getNodeAttributeValue(theList.item(i), "target_format");
		        }
		        String page = theUtils.getNodeAttributeValue(theList.item(i), "page_number");
		        if (page != null && !page.equals(""))  {
		            thePageNumber = Integer.parseInt(page);
		        }
		        String theCurrentProfileName = theUtils.getNodeAttributeValue(theList.item(i), "current_profile");
				if (theTargetObjectId != null) {
            		IDfId theTargetId = new DfId(theTargetObjectId);
                	// The id's type part sets the reported type (6 gives DM_CONTENT, every other
                	// value DM_DOCUMENT) and, for attachments, how the file is exported.
                	int theType = theTargetId.getTypePart();
                	String theDfType;
                	if (theType == 6) { // dmr_content 
                    	theDfType = DM_CONTENT;
                	}
                	else {
                    	theDfType = DM_DOCUMENT;
                	}
            		// With attachments, targets are exported to targetFolder and their file URL is
            		// stored. Without them, only ids and attributes are recorded, with a null URL.
            		if (isAsAttachment) {
                		System.out.println("theTargetObjectId : " + theTargetObjectId);
                	
	                	//get the query queue info for the source id
	                	if (theType == 6) { // dmr_content
	                    	// A content target is exported through the source object named by the
	                    	// QueueInfo node. If that node has no source_object_id, the target is
	                    	// skipped.
	                    	String theSourceObjectId = theUtils.getNodeAttributeValue("QueueInfo", "source_object_id"); 
	                    	if (theSourceObjectId != null) {
	                    		IDfSysObject theSysObject = (IDfSysObject)theDfSession.getObject(new DfId(theSourceObjectId));	                    	
	           					String theTargetFilename = CTSOperationServiceUtils.getExportedFile(theSysObject, 
	           									new DfId(theTargetObjectId), targetFolder);
	                        	try {
	    	                    	URL theURL = new File(theTargetFilename).toURL();
	    	            			ICTSTargetInfo theTargetInfo = new CTSTargetInfo(theTargetObjectId, null, theURL,
	    	            										theCurrentProfileName, theTargetFileSize,
	    	            										theTargetFormat, theTargetPageModifier,
	    	            										thePageNumber, theDfType);
	    	                        theResultVector.add(theTargetInfo);
	                            }
	                            catch (MalformedURLException e) {
	        							// A malformed URL is logged, and that target is left out
	        							// of the result.
	        							DfLogger.warn(this, "retrieveTargetInfo failed: " + e.toString(), null, null);        							
	                            }        						
	                    	}
						}
						else if (theType == 9 || theType == 8) { // sysobject ids
	           				// Here the target is itself a sysobject and is exported directly. In
	           				// attachment mode, type parts other than 6, 8 and 9 add nothing.
	           				IDfSysObject theSysObject = (IDfSysObject)theDfSession.getObject(new DfId(theTargetObjectId));	
	           				String theTargetFilename = CTSOperationServiceUtils.getExportedFile(theSysObject, targetFolder);
							try {
								URL theURL = new File(theTargetFilename).toURL();
	    	            		ICTSTargetInfo theTargetInfo = new CTSTargetInfo(theTargetObjectId, null, theURL,
	    	                       										theCurrentProfileName, theTargetFileSize,
	    	                      										theTargetFormat, theTargetPageModifier,
	    	                      										thePageNumber, theDfType);
	    	                    theResultVector.add(theTargetInfo);
							}
							catch (MalformedURLException e) { 
							}						
						} 
					}
					else {        		
		    	    	// construct the ICTSTargetInfo object
	        			ICTSTargetInfo theTargetInfo = new CTSTargetInfo(theTargetObjectId, null,
		            				null, theCurrentProfileName, theTargetFileSize, theTargetFormat,
		               				theTargetPageModifier, thePageNumber, theDfType);
	        			theResultVector.add(theTargetInfo);
					}
				}
    		}
        }     
        // Returns an empty array when there are no JobStatus nodes or none of them has a target
        // id.
        return theResultVector.toArray(new ICTSTargetInfo[theResultVector.size()]);
    }

    /**
     * This method removes the escape characters, which are added for double quotes (").
     * @param value String containing escape characters for double quotes(").
     * @return String without the escape characters
     */
    private static String validateTheValue(String value)
    {
        // Each token ending in a backslash loses it, so every \" turns back into ". For example,
        // a\"b splits into a\, " and b and rejoins as a"b. A backslash before any other character
        // is kept.
        StringTokenizer listTokenizer = new StringTokenizer(value, "\"", true);
        StringBuffer newValue = new StringBuffer();

        while (listTokenizer.hasMoreTokens())
        {
            String tok = listTokenizer.nextToken();
            if (tok.endsWith("\\"))
            {
                tok = tok.substring(0, tok.length() - 1);
            }
            newValue.append(tok);
        }
        return newValue.toString();
    }

    /**
     * This method parses the key-value pairs in the message.
     * @param message String containing the message containing the key-value pairs.
     *                The values are all enclosed in double quotes(")
     * @return Properties containing the key and values
     */
    public static Properties parseMessage(String message)
    {
        Properties prop = new Properties();
        String value = "";

        try
        {
            // the message is sent enclosed within single quotes
            if (message.length() > 1 && message.startsWith("'") && message.endsWith("'"))
                message = message.substring(1, message.length() - 1);
            // Spaces and = are returned as tokens. A lone space trims to an empty token and is
            // skipped, because it doesn't start with -.
            StringTokenizer listTokenizer = new StringTokenizer(message, " =", true);

            // this loop parses the tokens, to get the key and value
            while (listTokenizer.hasMoreTokens())
            {
                StringBuffer value1 = new StringBuffer();
                String tok = listTokenizer.nextToken().trim();
                if (tok.startsWith("-"))
                {
                    String name = tok;

                    tok = listTokenizer.nextToken().trim();
                    if (tok.equals("="))
                    {
                        tok = listTokenizer.nextToken();
                        // A value with no space or = inside arrives as one token, such as "x", and
                        // loses both quotes. A token ending in \" holds an escaped quote rather
                        // than the end of the value, so it takes the longer path.
                        if (tok.length() >= 2 && tok.endsWith("\"")
                            && !tok.endsWith("\\\""))
                        {
                            value = tok.substring(1, tok.length() - 1);
                        }
                        else
                        {
                            // A value with spaces spans several tokens. The opening quote is
                            // dropped, and tokens are appended until one ends in an unescaped
                            // quote. For example, -a="x y" yields the tokens "x, space and y",
                            // which give the value x y.
                            value1.append(tok.substring(1));
                            tok = listTokenizer.nextToken();

                            // token to check if the last token was an escaped double quote
                            boolean carryOn = true;                            
                            // carryOn starts true, so the loop runs at least once, and it stays
                            // true while the latest token ends in an escaped quote.
                            while ((!tok.endsWith("\"") && listTokenizer.hasMoreTokens()) || carryOn)
                            {
                                value1.append(tok);
                                tok = listTokenizer.nextToken();
                                carryOn = tok.endsWith("\\\"");
                            }
                            value1.append(tok.substring(0, tok.length() - 1));
                            value = value1.toString();
                            value = validateTheValue(value);
                        }
                    }
                    // The key is stored with its leading dash, and the value is stored with double
                    // quotes put back around it. For example, the key is -a and the stored value
                    // is "x y".
                    prop.put(name, "\"" + value + "\"");
                }
            }
        }
        catch (Exception e)
        {
        }

        // Any exception, such as running out of tokens, ends parsing, and the pairs stored before
        // it are still returned.
        return prop;
    }   
}
