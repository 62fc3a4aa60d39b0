package com.seldevia.services.richtext.priv;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

/**
 * The interface for a rich text aspect.
 * 
 */
public interface IRichTextAspect {

    /**
     * Save a new object with a rich text aspect.
     *
     * @param targObject
     *            The target object
     */
    public void saveNewObject(IDfSysObject targObject) throws DfException;
}
