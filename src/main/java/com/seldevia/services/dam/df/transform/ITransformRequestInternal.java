package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

/**
 * This interface is used to provide for a communication internal between objects implementing
 * certain interfaces.
 */

public interface ITransformRequestInternal extends Serializable {

    /**
     * Sets whether to do the checkout and checkin actions on the parent sysobject.
     * @param value
     */
    public void setDoCheckoutCheckin(boolean value);
    /**
     * Gets whether to do the checkout and checkin actions on the parent sysobject.
     * @return
     */
    public boolean getDoCheckoutCheckin();
    
    /**
     * In case the request is super-sided (=in case the result of the request is supposed to be 
     * added on the parent object) this flag defines if the request should be responsible for updating
     * the result status of the request.
     * @param value
     */
    public void setUpdateRenditionStatusFlag(boolean value);
    /**
     * In case the request is super-sided (=in case the result of the request is supposed to be 
     * added on the parent object) this flag defines if the request should be responsible for updating
     * the result status of the request.
     */
    public boolean getUpdateRenditionStatusFlag();
}
