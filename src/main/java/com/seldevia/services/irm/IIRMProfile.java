/*
 * Describes an IRM profile stored as a repository object. It holds a reference to an IRM server
 * plus four boolean flags for old versions, content replacement, immediate protection and other
 * formats. Each flag has a matching getter and setter, and each of these methods can throw
 * DfException.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IIRMProfile extends IDfSysObject
{
    public abstract boolean getDisableOldVersions() throws DfException;

    public abstract void setDisableOldVersions(boolean disableOldVersions) throws DfException;

    /**
     * The server is set by object ID but read back as a resolved IIRMServer object.
     */
    public abstract IIRMServer getServer() throws DfException;

    public abstract void setServer(IDfId serverId) throws DfException;

    public abstract boolean getReplaceContent() throws DfException;

    public abstract void setReplaceContent(boolean replaceContent) throws DfException;

    public abstract boolean getProtectImmediately() throws DfException;

    public abstract void setProtectImmediately(boolean protectImmediately) throws DfException;

    public abstract boolean getPreventOtherFormats() throws DfException;

    public abstract void setPreventOtherFormats(boolean preventOtherFormats) throws DfException;
}
