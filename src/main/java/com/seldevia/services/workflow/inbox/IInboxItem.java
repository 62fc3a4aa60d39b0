/*
 * Extends ITask with getDocumentCount and four getters that take an int index, for each document's
 * content type, object id, name and type.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IInboxItem extends ITask {
    public int getDocumentCount() throws DfException;

    public String getDocumentContentType(int index) throws DfException;

    public IDfId getDocumentObjectId(int index) throws DfException;

    public String getDocumentObjectName(int index) throws DfException;

    public String getDocumentObjectType(int index) throws DfException;
}
