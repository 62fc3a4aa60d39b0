package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * Entry point for queuing and managing transform requests. Because it extends Serializable, each
 * implementation is serialized with its state. Any field it keeps must therefore be serializable
 * or transient, or serialization fails with NotSerializableException. The request-id methods
 * accept either a DQL string or a plain object id, so an implementation has to tell the two apart
 * from the string alone. The FILTER_ constants are 1 and 16, not consecutive values.
 * getCTSQueueQuery receives them as a plain int, and the interface itself does not restrict that
 * int to these two values.
 */
public interface ICTSService extends IDfService, Serializable
{

    // ---------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------

    /**
     * Used to filter the Queue Items returned by getCTSQueueQuery()
     */

    final static int FILTER_OWN = 1;

    /**
     * Used to filter the Queue Items returned by getCTSQueueQuery()
     */

    final static int FILTER_ALL = 16;

    // ---------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------

    public boolean isCTSServiceAvailable(IDfSession paramIDfSession);
	/**
	 * Check if the MTS service is available.
	 */
    public boolean isMTSServiceAvailable(IDfSession paramIDfSession);
	/**
	 * Creates a new ITransformRequest object based on the specified parameters and queue it for processing.<br>
	 * This method will check if the profile provided is valid, and will automatically mark the request as 'outdated' if 
	 * a request for the same profile, source page, target page, parameters, requestor and isDefaultProxy already exists.
	 */
    public void submitRequest(IDfSession paramIDfSession, ITransformRequest paramITransformRequest, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
            throws DfException;

    /**
     * Deletes renditions for this object. Will not delete Primary and Thumbnail renditions.
     */

    public void resetRenditions(IDfSession paramIDfSession, String paramString)
            throws DfException;

	/**
	 * The doesRenditionExists() method is used to test whether a rendition of the given parameters has already been requested and queued.
	 */

    public boolean doesRenditionExists(IDfSession paramIDfSession, String paramString1, String paramString2, int paramPage, String paramString3)
            throws DfException;

	/**
	 * Retrieves a new ITransformRequest object. You have to set all the relevant values to the request.
	 */
    public ITransformRequest getNewTransformRequest(IDfSession paramIDfSession)
            throws DfException;

	/**
	 * Returns the folder for a given user, that is used to store the queue items for CTS/ADTS to proccess.
	 */

    public IDfFolder getUserFolder(IDfSession paramIDfSession)
            throws DfException;

	/**
	 * Retrieves a new empty IProfileParameter object
	 */

    public IProfileParameter getNewProfileParameter();

	/**
	 * Retrieves a new empty IParameterContentAttribute object
	 */

    public IParameterContentAttribute getNewParameterContentAttribute(String paramString1, String paramString2, String paramString3);

	/**
	 * Retrieves a new empty IParameterContent object, containing the specified attributes
	 */
    public IParameterContent getNewParameterContent(IParameterContentAttribute[] paramArrayOfIParameterContentAttribute);

	/**
	 * Marks the DQL queue items as deleted.<br>
	 * Accepts both DQL and a plain R_OBJECT_ID as requestId.
	 */
    public void deleteRequest(String paramString)
            throws DfException;

	/**
	 * Changes the priority of a request on the queue. This will affect the position of the queue item in the queue as well.<br>
	 * Accepts both DQL and a plain R_OBJECT_ID as requestId.
	 */
    public void changeRequestPriority(String paramString, int paramInt)
            throws DfException;

	/**
	 * Checks if the current request is being processed.<br>
	 * Accepts both DQL and a plain R_OBJECT_ID as requestId.
	 */
    public boolean isRequestProcessing(String paramString)
            throws DfException;
	/**
	 * Provides the DQL statement to select the queue items, filtered by one of the FILTER_ constants.
	 */
    public String getCTSQueueQuery(int paramInt, String paramString);
	/**
	 * Returns the position of the request inside the queue.<br>
	 * Accepts both DQL and a plain R_OBJECT_ID as requestId.
	 */
    public int getQueueItemPosition(String paramString)
            throws DfException;

}
