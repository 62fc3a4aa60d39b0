/*
 * Stand-in for the platform's client library: a file added to an import: the object it becomes.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfImportNode extends IDfOperationNode
{
    /** The new object's name (null: the file's name). */
    void setNewObjectName(String name) throws DfException;

    /** The content's format (null: the dm_format whose dos_extension is the file's extension). */
    void setFormat(String format) throws DfException;

    /** The new object's type (null: dm_document). */
    void setDocbaseObjectType(String typeName) throws DfException;

    /** The new object's id after execute; the null id before. */
    IDfId getNewObjectId() throws DfException;

    /** The new object after execute; null before. */
    IDfSysObject getNewObject() throws DfException;
}
