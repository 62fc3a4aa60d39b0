/*
 * Extends ITransformRequest with the options of a CTS job: transformation type, source URLs,
 * cleanup flags, whether and where results are stored, zipping, and versioning of the result. Each
 * option is held by a getter and setter pair, and getNewProfileParameter returns an
 * IProfileParameter. Several accessors declare no DfException, among them the delete-on-completion
 * and notify-user pairs, getSourceURLs and the version-up setters.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.ITransformRequest;

import java.net.URL;

/**
 * A CTS transformation request (a transform request with the CTS job options).
 */
public interface ICTSRequest extends ITransformRequest
{
    public String getTransformationType() throws DfException;

    public void setTransformationType(String transformationType) throws DfException;

    /**
     * This flag is separate from isDeleteSourceOnCompletion below, and neither its getter nor its
     * setter declares DfException.
     */
    public boolean isDeleteOnCompletion();

    public void setDeleteOnCompletion(boolean theDeleteOnCompletion);

    public boolean isNotifyUser();

    public void setNotifyUser(boolean theNotifyUser);

    public boolean isDeleteSourceOnCompletion() throws DfException;

    public void setDeleteSourceOnCompletion(boolean deleteSourceOnCompletion) throws DfException;

    /**
     * The getter declares no DfException, but its setter does. The add and transform services also
     * accept source URLs as a separate argument.
     */
    public URL[] getSourceURLs();

    public void setSourceURLs(URL[] theSourceURLs) throws DfException;

    /**
     * ICTSResponse names the matching flag StoreResultInRepo.
     */
    public boolean isStoreResultInDocbase() throws DfException;

    public void setStoreResultInDocbase(boolean storeResultInDocbase) throws DfException;

    public String getTargetFolder() throws DfException;

    public void setTargetFolder(String theTargetFolder) throws DfException;

    public boolean isZipOutput() throws DfException;

    public void setZipOutput(boolean theZipOutput) throws DfException;

    /**
     * This boolean getter is named get rather than is, unlike the other flags here.
     */
    public boolean getVersionUp() throws DfException;

    public void setVersionUp(boolean theValue);

    public String getVersionUpObjectName() throws DfException;

    public void setVersionUpObjectName(String theVersionUpObjectName);

    /**
     * The checkin version is an int, and its setter takes it as theVpn.
     */
    public int getVersionUpCheckinVersion() throws DfException;

    public void setVersionUpCheckinVersion(int theVpn);

    public String getVersionUpVersionLabels() throws DfException;

    public void setVersionUpVersionLabels(String newVersionLabels);

    /**
     * This getter has no is or get prefix. Its setter is setDeletePlaceHolderOnError.
     */
    public boolean deletePlaceHolderOnError() throws DfException;

    public void setDeletePlaceHolderOnError(boolean theValue);

    public IProfileParameter getNewProfileParameter();
}
