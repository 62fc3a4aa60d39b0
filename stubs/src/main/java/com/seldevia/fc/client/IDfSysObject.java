/*
 * Stand-in for the platform's client library: a document-like object: name, folders, content.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IDfSysObject extends IDfPersistentObject
{
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getTitle() throws DfException;

    void setTitle(String title) throws DfException;

    String getTypeName() throws DfException;

    String getOwnerName() throws DfException;

    IDfId getChronicleId() throws DfException;

    IDfTime getCreationDate() throws DfException;

    void link(String folderSpec) throws DfException;

    void unlink(String folderSpec) throws DfException;

    int getFolderIdCount() throws DfException;

    IDfId getFolderId(int index) throws DfException;

    String getContentType() throws DfException;

    void setContentType(String format) throws DfException;

    ByteArrayInputStream getContent() throws DfException;

    /** A content page in a format (null: the primary format). */
    ByteArrayInputStream getContentEx(String format, int page) throws DfException;

    boolean setContent(ByteArrayOutputStream content) throws DfException;
}
