/*
 * Lets a repository business object hold an IRM profile. The profile is assigned and read by
 * object ID, resolved to the full profile, removed, and used to reach the IRM server.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IIRMProfileAware extends IDfBusinessObject
{
    public abstract void setIRMProfile(IDfId profileId) throws DfException;

    public abstract IDfId getIRMProfileId() throws DfException;

    public abstract IIRMProfile getIRMProfile() throws DfException;

    public abstract void removeIRMProfile() throws DfException;

    public abstract IIRMServer getServer() throws DfException;
}
