/*
 * Describes an IRM server record in the repository. It holds the service account name and
 * password, a Webtop URL, a user lookup service name, and a set of certificate fingerprints
 * treated as trusted.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IIRMServer extends IDfSysObject
{
    public abstract String getAccountUserName() throws DfException;

    public abstract void setAccountUserName(String userName) throws DfException;

    /**
     * Unlike the other accessors, this getter declares no DfException.
     */
    @Deprecated
    public abstract String getAccountPassword();

    public abstract void setAccountPassword(String password) throws DfException;

    public abstract String getWebtopURL() throws DfException;

    public abstract void setWebtopURL(String url) throws DfException;

    public abstract String getUserLookupService() throws DfException;

    public abstract boolean isTrustedFingerprint(String fingerprint) throws DfException;

    public abstract void addTrustedFingerprint(String fingerprint) throws DfException;
}
