/*
 * Static helpers shared by the message handlers: they turn exceptions into DfException or
 * MessageArchiveException, produce an indented text listing of a virtual document tree, and map
 * file names or MIME types to repository format names. getFormatName keeps a static Hashtable
 * cache from MIME type to format name that all calls and threads share, so once a MIME type has
 * been resolved, later lookups for it are answered from memory.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.message.common.Util;
import com.seldevia.services.message.MessageArchiveException;

import java.util.Hashtable;

public class MailMessageUtil {

    /**
     * Looks only at ex and its direct cause; otherwise a new DfException copies just the message
     * and the stack trace.
     */
    public static DfException convertToDfException(Exception ex) {
        if(ex instanceof DfException) {
            return (DfException)ex;
        }

        Throwable childEx = ex.getCause();
        if(childEx instanceof DfException) {
            return (DfException)childEx;
        }

        DfException dfEx = new DfException();
        dfEx.setMessage(ex.getMessage());
        dfEx.setStackTrace(ex.getStackTrace());

        return dfEx;
    }

    /**
     * Checked in order: ex itself, then a DfException wrapped with its own message (errMsg
     * unused), then the direct cause; errMsg is used only when none of these applies.
     */
    public static MessageArchiveException convertToMessageArchiveException(String errMsg, Throwable ex) {
        if(ex instanceof MessageArchiveException) {
            return (MessageArchiveException)ex;
        }

        if(ex instanceof DfException) {
            return new MessageArchiveException(ex.getMessage(),ex);
        }

        Throwable childEx = ex.getCause();
        if(childEx instanceof MessageArchiveException) {
            return (MessageArchiveException)childEx;
        }


        return new MessageArchiveException(errMsg, ex);
    }

    /**
     * Looks one level deep: returns ex when it is itself a DfException or MessageArchiveException,
     * else a direct cause of either type, else ex.
     */
    public static Exception getRootCause(Exception ex) {
        if(ex instanceof DfException) {
            return ex;
        }

        if(ex instanceof MessageArchiveException) {
            return ex;
        }

        Throwable childEx = ex.getCause();
        if(childEx instanceof DfException) {
            return (DfException)childEx;
        }

        if(childEx instanceof MessageArchiveException) {
            return (MessageArchiveException)childEx;
        }

        return ex;
    }

    /**
     * Depth-first: the node's selected object comes first, then each child; children that are
     * virtual documents recurse with a raised level, and the others are printed at the current
     * level.
     */
    public static String getVDMInfo(IDfVirtualDocumentNode node, IDfSession session, int level) throws DfException {
        StringBuffer ret = new StringBuffer();
        ret.append(getObjectInfo(node.getSelectedObject(), level));

        int childCnt = node.getChildCount();

        for(int i = 0; i < childCnt; i++) {
            IDfVirtualDocumentNode child = node.getChild(i);
            IDfSysObject chilObject = child.getSelectedObject();
            if(chilObject.isVirtualDocument()) {
                ++level;
                ret.append(getVDMInfo(child, session, level));
            }
            else {
                ret.append(getObjectInfo(chilObject, level));
            }
        }

        return ret.toString();
    }

    public static String getFormatType(String fName) {

        // Check for possible exceptions here as this will not cause any harm.
        try {
            // The extension is the text after the last dot, or the whole name when there is none;
            // a null name throws inside the try and ends as "binary".
            String ext =
                fName.substring(fName.lastIndexOf('.') + 1);
            // Interning lets the == checks against string literals compare contents; matching is
            // case-sensitive, so "notes.txt" maps to "crtext", "a.PDF" to "binary", and only
            // uppercase "LOG" maps to "crtext".
            ext = ext.intern();
            if( ext == "pdf")
                return "pdf";
            else if( ext == "txt" || ext == "LOG")
                return "crtext";
            else if( ext == "doc")
                 return "msw8";
        }
        catch (Exception e) {
            DfLogger.getLogger(MailMessageUtil.class).debug("failed to get format type");
        }

        return "binary";
    }

    private static String getObjectInfo(IDfSysObject sysObject, int level) throws DfException {
        StringBuffer ret = new StringBuffer();

        // One tab per level, then the id, name and first version label on one newline-terminated
        // line.
        for(int i = 0; i < level; i++) {
            ret.append('\t');
        }

        ret.append("Object Id: ").
            append(sysObject.getObjectId()).
            append(" Node Name: ").
            append(sysObject.getObjectName()).
            append(" Version: ").
            append(sysObject.getVersionLabel(0));

        return ret.toString() + "\n";
    }

    /**
     * Filled from both branches of getFormatName and never cleared in this class; Hashtable
     * synchronises each get and put.
     */
    private static Hashtable m_knownFormatForMime = new Hashtable();
    /**
     * A non-null formatName takes precedence over mimeType: it is returned as passed in if the
     * session knows the format, else "binary"; with both null the result is also "binary".
     */
    public static String getFormatName(String mimeType, String formatName, IDfSession session) throws DfException {
        String retFormatName = "binary";

        try {
            if(formatName != null) {
                String unescapedFormatName = Util.unescapeString(formatName);
                // The regex matches a backslash followed by a single quote and turns it into two
                // single quotes.
                unescapedFormatName = unescapedFormatName.replaceAll("\\\\'", "''");
                IDfFormat sharedFormat = (IDfFormat)session.getFormat(unescapedFormatName);
                if(sharedFormat != null) {
                    retFormatName = formatName;
                    // Caches the name under the format's own MIME type, so a later mimeType-only
                    // call can skip the query.
                    m_knownFormatForMime.put(sharedFormat.getMIMEType(), retFormatName);
                }
                return retFormatName;
            }
            else if(mimeType != null) {
                Object cachedFormatName = m_knownFormatForMime.get(mimeType);
                if(cachedFormatName != null) {
                    return (String)cachedFormatName;
                }

                 // Builds a qualification such as dm_format where mime_type = 'application/pdf';
                 // the extra 64 is room for the fixed text.
                 StringBuffer qualification = new StringBuffer(mimeType.length() + 64);
                 qualification.append("dm_format where mime_type = '");
                 // escape single quotes so the value stays a literal in the query
                 qualification.append(mimeType.replace("'", "''")).append("'");

                 IDfFormat sharedFormat = (IDfFormat)session.getObjectByQualification(qualification.toString());
                 if(sharedFormat != null) {
                         retFormatName = sharedFormat.getName();

                         m_knownFormatForMime.put(mimeType, retFormatName);
                         return retFormatName;
                 }
                 else {
                    // With no matching format, the MIME type itself is returned and nothing is
                    // cached, so the query runs again on the next call.
                    return mimeType;
                 }
            }
        }
        catch (DfException e) {
            // A DfException is logged and rethrown unchanged; any other exception is logged and
            // wrapped.
            DfLogger.getLogger(MailMessageUtil.class).warn("failed to get the format object for mimeType "+mimeType, e);
            throw e;
        }
        catch (Exception e) {
            DfLogger.getLogger(MailMessageUtil.class).warn("failed to get the format object for mimeType " + mimeType, e);
            throw convertToMessageArchiveException(e.getLocalizedMessage(), e);
        }

        return retFormatName;
    }

}
