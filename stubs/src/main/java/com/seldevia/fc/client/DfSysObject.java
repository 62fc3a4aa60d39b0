/*
 * Stand-in for the platform's client library: a sysobject. link and unlink go through the
 * protected doLink and doUnlink hooks; a folder is named by its path or its id. Content is kept
 * by format (the primary content under a_content_type).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfSysObject extends DfPersistentObject implements IDfSysObject
{
    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public String getTitle() throws DfException { return getString("title"); }

    public void setTitle(String title) throws DfException { setString("title", title); }

    public String getTypeName() { return data.type.name; }

    public String getOwnerName() throws DfException { return getString("owner_name"); }

    public IDfId getChronicleId() throws DfException { return getId("i_chronicle_id"); }

    public IDfTime getCreationDate() throws DfException { return getTime("r_creation_date"); }

    public void link(String folderSpec) throws DfException { doLink(folderSpec, null); }

    public void unlink(String folderSpec) throws DfException { doUnlink(folderSpec, null); }

    public int getFolderIdCount() throws DfException { return getValueCount("i_folder_id"); }

    public IDfId getFolderId(int index) throws DfException { return getRepeatingId("i_folder_id", index); }

    public String getContentType() throws DfException { return getString("a_content_type"); }

    public void setContentType(String format) throws DfException { setString("a_content_type", format); }

    public ByteArrayInputStream getContent() throws DfException { return getContentEx(null, 0); }

    /** The stand-in keeps one page (page 0) per format. */
    public ByteArrayInputStream getContentEx(String format, int page) throws DfException
    {
        byte[] content = page == 0 ? data.contents.get(format == null ? getContentType() : format) : null;
        if (content == null)
            throw new DfException("DM_SYSOBJECT_E_NO_CONTENT: {0} has no content page {1} in format {2}",
                                  new Object[] {data.id, page, format == null ? getContentType() : format});
        return new ByteArrayInputStream(content);
    }

    public boolean setContent(ByteArrayOutputStream content) throws DfException
    {
        data.contents.put(getContentType(), content.toByteArray());
        setInt("r_content_size", content.size());
        return true;
    }

    protected void doLink(String folderSpec, Object[] extendedArgs) throws DfException
    {
        appendString("i_folder_id", folder(folderSpec).id);
    }

    protected void doUnlink(String folderSpec, Object[] extendedArgs) throws DfException
    {
        int i = findString("i_folder_id", folder(folderSpec).id);
        if (i < 0)
            throw new DfException("DM_SYSOBJECT_E_NOT_LINKED: {0} is not linked to {1}", new Object[] {data.id, folderSpec});
        remove("i_folder_id", i);
    }

    private ObjectData folder(String folderSpec) throws DfException
    {
        ObjectData folder = ((DfSession) getSession()).docbase().object(folderSpec);
        if (folder == null)
            folder = ((DfSession) getSession()).docbase().objectByPath(folderSpec);
        if (folder == null || !folder.type.isSubTypeOf("dm_folder"))
            throw new DfException("DM_API_E_BADPATH: no folder {0}", new Object[] {folderSpec});
        return folder;
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        String user = getSession().getLoginUserName();
        if (isNull("r_creation_date")) {
            setTime("r_creation_date", new DfTime());
            setString("r_creator_name", user);
        }
        if (getString("owner_name").isEmpty())
            setString("owner_name", user);
        if (getValueCount("r_version_label") == 0) {
            appendString("r_version_label", "1.0");
            appendString("r_version_label", "CURRENT");
        }
        setTime("r_modify_date", new DfTime());
        setString("r_modifier", user);
        super.doSave(saveLock, versionLabels, extendedArgs);
    }
}
