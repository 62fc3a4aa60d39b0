package com.seldevia.services.richtext.priv;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.richtext.IRichTextManager;

/**
 * An internal interface for the rich text manager.
 * 
 */
public interface IRichTextManagerInternal extends IRichTextManager {

    /**
     * Copy the rich text contents from one document to another. The target document must be an
     * aspect-decorated document.
     * 
     * @param sourceDoc
     *            (IDfId) - The source document
     * @param targDoc
     *            (IDfId) - The target document
     */
    public void copyRichText(IDfId sourceDoc, IDfId targDoc) throws DfException;
}
