/*
 * Turns the first of a set of source URLs into a local file path. A URL with no protocol or the
 * file protocol is decoded in place to an absolute path. A URL with any other protocol is
 * downloaded into the export operation's destination directory under a time-stamped name, and that
 * file's path is returned.
 */
package com.seldevia.services.cts.impl.util;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfExportOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility class for URL service
 */
public class CTSURLServiceUtils
{ 

    //	 separator for a URL
    private static final String URL_SEPARATOR = "/";
    private static final String FILE_PROTOCOL = "file";
        
    public static String retrieveSourceFile(URL[] theSourceURLs) throws DfException    
    {    	
    	String theDestFolder = null;
  	    IDfClientX clientX = new DfClientX();
   	    IDfExportOperation operation = clientX.getExportOperation();
		theDestFolder = operation.getDestinationDirectory();

        String 	theSourceFilename = null;

        // Only the first URL is used, so the array must have at least one element.
        if (theSourceURLs[0].getProtocol() == null || theSourceURLs[0].getProtocol().equalsIgnoreCase(FILE_PROTOCOL))
        {  
        	if (theSourceURLs[0].getFile() != null) { 
	         	theSourceFilename = new File(decodePath(theSourceURLs[0])).getAbsolutePath();
        	}
        }  
        else
        {
         	theSourceFilename = retrieveURL(theSourceURLs[0], theDestFolder);
        } 
        
        return theSourceFilename;
    }  	
    
    private static String decodePath(URL url)
    {
        try
        {
            // toURI decodes escapes such as %20, so file:/tmp/my%20doc.txt gives /tmp/my doc.txt.
            // The raw getFile value is the fallback when there is no path or the URL is not a
            // valid URI.
            String path = url.toURI().getPath();
            return path != null ? path : url.getFile();
        }
        catch (URISyntaxException e)
        {
            return url.getFile();
        }
    }

    private static String getFilenameFromURL(URL url)
    {
        // getFile includes any query string, which then becomes part of the name. For example, a
        // file part of /a/b.pdf gives b.pdf.
        int index = url.getFile().lastIndexOf(URL_SEPARATOR);
        return url.getFile().substring(index + 1);
    }

    private static String retrieveToDirectory(URL url, String directory)
        throws IOException
    {
        String filename = getFilenameFromURL(url);
        File theFile = new File(directory, filename);
        retrieveToFile(url, theFile.getAbsolutePath());
        return theFile.getAbsolutePath();
    }

    private static void retrieveToFile(URL url, String fullpath)
        throws IOException
    {
        InputStream is = null;
        FileOutputStream fos = null;
        try
        {
            URLConnection urlConn = url.openConnection();
            urlConn.setUseCaches(false); // bypass the cache
            is = urlConn.getInputStream();

            fos = new FileOutputStream(fullpath);

            // Copies in 256 KB chunks until read returns -1, then closes the output before the
            // input.
            byte[] bytes = new byte[256 * 1024];
            int nread;
            while ((nread = is.read(bytes, 0, bytes.length)) != -1)
            {
                fos.write(bytes, 0, nread);
            }
        }
        finally
        {
            if (fos != null)
                fos.close();
            if (is != null)
                is.close();
        }
    }
    
    private static String retrieveURL(URL theURL,String theDestinationFolder) throws DfException {
    	
    	String theFilename = "";
    	   
    	if(!theURL.getProtocol().equalsIgnoreCase(FILE_PROTOCOL))
        {
        	// The millisecond prefix keeps downloads of the same name apart, giving names like
        	// <millis>_b.pdf.
        	theFilename = System.currentTimeMillis() + "_" + getFilenameFromURL(theURL);
    	    File theFile = new File(theDestinationFolder,theFilename);
        	try
	    	{
	            retrieveToFile(theURL,theFile.getAbsolutePath());                           
	    	}
	    	catch(IOException iox)
	    	{
	    	    // A partially written file is deleted before the failure is rethrown as a
	    	    // DfException.
	    	    theFile.delete();
	    	    throw new DfException("Failed to retrieve " + theURL, iox);
	    	}
	    	theFilename = theFile.getAbsolutePath();
    	}
        
        return theFilename;
    	
    }
 }
