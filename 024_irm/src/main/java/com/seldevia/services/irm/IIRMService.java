/*
 * Declares the public IRM contract as an IDfService: checks on formats and on whether a repository
 * object has protected content or an IRM action, reading, setting and removing an object's profile
 * id, protecting a document from a file path, and fetching activity records. Each method can throw
 * DfException.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;

public interface IIRMService extends IDfService
{

    public abstract boolean isSupportedFormat(IDfSession session, String format) throws DfException;

    public abstract boolean isProtectedFormat(IDfSession session, String format) throws DfException;

    public abstract boolean hasProtectedContent(IDfSysObject sysObject) throws DfException;

    public abstract boolean hasIRMAction(IDfSysObject sysObject, int action) throws DfException;

    /**
     * Overloaded with the next method so that callers can pass either an object id or a loaded
     * IDfSysObject, and both return the profile as an IDfId.
     */
    public abstract IDfId getObjectIRMProfile(IDfSession session, IDfId objectId) throws DfException;

    public abstract IDfId getObjectIRMProfile(IDfSession session, IDfSysObject sysObject) throws DfException;

    public abstract void setObjectIRMProfile(IDfSession session, IDfSysObject sysObject, IDfId profileId)
        throws DfException;

    public abstract void setObjectIRMProfile(IDfSession session, IDfId objectId, IDfId profileId) throws DfException;

    public abstract void protectDocument(IDfSysObject document, String filePath, IDfSysObject profile)
        throws DfException;

    public abstract void removeObjectIRMProfile(IDfSession session, IDfId objectId) throws DfException;

    /**
     * Returns a raw Collection, so the element type is not fixed by this signature.
     */
    public abstract Collection getIRMActivity(IDfSession session, IDfId objectId) throws DfException;

}
