package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.impl.transform.TransformRequest;

import java.net.URL;

/**
 * <p>
 * CTS transformation request. Adds the CTS specific request settings
 * to {@link TransformRequest} and implements the common interface ICTSRequest.
 * </p>
 *
 */
public class CTSRequest extends TransformRequest implements ICTSRequest{

    /**
     * The CTS_ keys below are written and read through the inherited setString/setBoolean and
     * getString/getBoolean, so these settings live in the base request's attributes rather than in
     * fields of this class.
     */
    protected static final String CTS_DELETE_SOURCE = "delete_source_on_completion";
    protected static final String CTS_ZIP_OUTPUT = "zip_output";
    protected static final String CTS_TRG_FOLDER = "target_folder";
    protected static final String CTS_STORE_RESULT = "store_result_in_repo";
    protected static final String CTS_TRANSFORM_TYPE = "transformation_type";
    
    /**
     * These three values are kept only in this instance. They are never passed to setBoolean or
     * setString, so nothing that works from the request attributes alone will see them.
     */
    private boolean _myNotifyUser = false;
    /**
     * Defaults to true, so isDeleteOnCompletion() returns true unless setDeleteOnCompletion(false)
     * was called.
     */
    private boolean _myDeleteOnCompletion = true;
    private URL[] _mySourceURLs = null;    
    
    /**
     * Returns the transformation type for this request.
     *
     * @return String  attribute value of "transformation_type".
     */
    public String getTransformationType() throws DfException {
        return getString(CTS_TRANSFORM_TYPE);
    }

    /**
     * Sets the transformation type for this request.
     *
     * @param transformationType String value for the attribute
     * "transformation_type".
     */
    public void setTransformationType(String transformationType)
            throws DfException {
        setString(CTS_TRANSFORM_TYPE,transformationType);
    }

    /**
     * Sets the flag for deleting the outcome after the transformation
     * has completed.
     *
     * @param theDeleteOnCompletion <code>true</code> if the outcome should be
     * deleted after completion or <code>false</code> if the outcome should be
     * kept.
     */
    public void setDeleteOnCompletion(boolean theDeleteOnCompletion)  {
        _myDeleteOnCompletion = theDeleteOnCompletion;
    }

    /**
     * Sets the flag for notifying the current user about the completion of
     * the transformation.
     *
     * @param theNotifyUser <code>true</code> if the user should be notified,
     * otherwise <code>false</code>.
     */
    public void setNotifyUser(boolean theNotifyUser) {
        _myNotifyUser = theNotifyUser;
    }

    /**
     * Sets the flag for deleting the source objects on completion.
     *
     * @param deleteSourceOnCompletion true if the source objects should be deleted,
     * otherwise false
     */
    public void setDeleteSourceOnCompletion(boolean deleteSourceOnCompletion)
            throws DfException {
        setBoolean(CTS_DELETE_SOURCE, deleteSourceOnCompletion);
    }

    /**
     * Sets the sources for this request.
     *
     * @param theSourceURLs URLs of the transformation sources.
     */
    public void setSourceURLs(URL[] theSourceURLs)
            throws DfException {
        // Stores the caller's array reference as given, so later changes to its elements show
        // through getSourceURLs(). Null is accepted.
        this._mySourceURLs = theSourceURLs;
    }

    /**
     * Sets the flag for storing the transformation results.
     *
     * @param storeResultInDocbase <code>true</code> if the outcome should be
     * stored,
     * otherwise <code>false</code>.
     */
    public void setStoreResultInDocbase(boolean storeResultInDocbase) throws DfException {
        setBoolean(CTS_STORE_RESULT, storeResultInDocbase);
    }

    /**
     * Sets the target folder for this request.
     *
     * @param theTargetFolder id of the target folder.
     */
    public void setTargetFolder(String theTargetFolder)
            throws DfException {
        setString(CTS_TRG_FOLDER,theTargetFolder);
    }

    /**
     * Setting the version up option for checked out update profiles
     * during the current request.
     *
     * @param theValue boolean.
     */
    public void setVersionUp(boolean theValue){
        // Each version-up and placeholder setter assigns the inherited field and then calls
        // setIsParamChanged(true). The matching getter calls initFromXML() before reading that
        // field. A new setter of this kind should keep both steps in this order.
        m_versionUp = theValue;
        setIsParamChanged(true);
    }

    /**
     * Setting the name for the objects during the version up process.
     *
     * @param theVersionUpObjectName string.
     */
    public void setVersionUpObjectName(String theVersionUpObjectName){
        m_versionUpObjectName = theVersionUpObjectName;
        setIsParamChanged(true);
    }

    /**
     * Setting the check-in version.
     *
     * @param theVpn integer.
     */
    public void setVersionUpCheckinVersion(int theVpn){
        m_versionUpCheckinVersion = theVpn;
        setIsParamChanged(true);
    }

    /**
     * A comma separated list of version labels. Will be applied after successfull
     * checkin operation. The lables must be separated by commas.
     *
     * @param newVersionLabels string.
     */
    public void setVersionUpVersionLabels(String newVersionLabels){
        m_versionUpCheckinVersionLabels = newVersionLabels;
        setIsParamChanged(true);
    }

    /**
     * Sets the flag for zipping the transformation results.
     *
     * @param theZipOutput <code>true</code> if the target files should be zipped,
     * otherwise <code>false</code>.
     */
    public void setZipOutput(boolean theZipOutput) throws DfException {
        setBoolean(CTS_ZIP_OUTPUT,theZipOutput);
    }

    /**
     * Returns the URLs of the transformation sources.
     *
     * @return URL array of the sources.
     */
    public URL[] getSourceURLs()  {
        // Returns the stored reference itself, or null if setSourceURLs was never called.
        return _mySourceURLs;
    }

    /**
     * Returns a flag that tells whether the sources objects will be deleted
     * on completion.
     *
     * @return true if sources will be deleted on completion, otherwise false.
     *
     * @throws DfException in case there is a system error, such as the user not
     * having enough privileges or the underlying repository being down.
     */
    public boolean isDeleteSourceOnCompletion() throws DfException {
        return getBoolean(CTS_DELETE_SOURCE);
    }

    /**
     * Returns the id of the target folder of the target objects.
     *
     * @return the id of the target folder.
     */
    public String getTargetFolder() throws DfException {
        return getString(CTS_TRG_FOLDER);
    }

    /**
     * Reads the key written by setStoreResultInDocbase.
     */
    public boolean isStoreResultInDocbase() throws DfException {
        return getBoolean(CTS_STORE_RESULT);
    }

    /**
     * Reads the key written by setZipOutput.
     */
    public boolean isZipOutput() throws DfException {
        return getBoolean(CTS_ZIP_OUTPUT);
    }

    /**
     * Returns the value of {@link #setVersionUp(boolean)}.
     *
     * @return true if version up will be performed, otherwise false.
     *
     * @throws DfException in case the request XML can't be read or other
     * repository related errors.
     */
    public boolean getVersionUp() throws DfException  {
        // Unlike the setter, this getter can throw DfException, because it runs initFromXML()
        // before returning the field.
        initFromXML();
        return m_versionUp;
    }
    /**
     * Returns the value of {@link #setVersionUpObjectName(String)}.
     *
     * @return string.
     *
     * @throws DfException in case the request XML can't be read or other
     * repository related errors.
     */
    public String getVersionUpObjectName() throws DfException {
        initFromXML();
        return m_versionUpObjectName;
    }

    /**
     * Returns the value of {@link #setVersionUpCheckinVersion(int)}.
     *
     * @return int.
     *
     * @throws DfException in case the request XML can't be read or other
     * repository related errors.
     */
    public int getVersionUpCheckinVersion() throws DfException {
        initFromXML();
        return m_versionUpCheckinVersion;
    }

    /**
     * Returns the value of {@link #setVersionUpVersionLabels(String)} .
     *
     * @return string.
     *
     * @throws DfException in case the request XML can't be read or other
     * repository related errors.
     */
    public String getVersionUpVersionLabels() throws DfException {
        initFromXML();
        return m_versionUpCheckinVersionLabels;
    }

    /**
     * Returns the deleteOnCompletion flag that was set by the setDeleteOnCompletion
     * method or the default value (true) if it was not explicitly set.
     *
     * @return true if the transformation results should be deleted on completion,
     *         otherwise false.
     */
    public boolean isDeleteOnCompletion()  {
        // No initFromXML() or attribute lookup here, so this never throws and returns only the
        // in-memory value.
        return _myDeleteOnCompletion;
    }

    /**
     * Returns the setting for notifying the user.
     *
     * @return <code>true</code> if the current user will be notified,
     * otherwise <code>false</code>.
     */
    public boolean isNotifyUser() {
        return _myNotifyUser;
    }


    /**
     * Overrides the base factory so that profile parameters created for this request are
     * ProfileParameterImpl. Each call returns a new instance.
     */
    @Override
    public IProfileParameter getNewProfileParameter() {
        return new ProfileParameterImpl();
    }

    /**
     * Setting the delete option for place holders on error.
     *
     * @param theValue boolean.
     */
    public void setDeletePlaceHolderOnError(boolean theValue){
        m_destroyPlaceHolderOnError = theValue;
        setIsParamChanged(true);
    }

    /**
     * Returns the deletePlaceHolderOnError flag.
     *
     * @return <code>true</code> if place holders are deleted on error,
     * otherwise <code>false</code>.
     */
    public boolean deletePlaceHolderOnError() throws DfException {
        // Same pattern as getVersionUp(): initFromXML() runs first, and its DfException passes to
        // the caller.
        initFromXML();
        return m_destroyPlaceHolderOnError;
    }
}
