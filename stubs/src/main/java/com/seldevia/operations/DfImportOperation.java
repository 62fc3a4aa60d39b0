/*
 * Stand-in for the platform's client library: the import operation. execute makes a new object of each file
 * added, in the session set: of the node's type (dm_document by default), named as the node says (else as the
 * file), linked to the destination folder, with the file as its primary content in the node's format (else the
 * format whose dos_extension is the file's extension), its attributes set by the rules of its XML application
 * (DfXMLUtils.applyRules); then saves it.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;

public class DfImportOperation extends DfOperation implements IDfImportOperation
{
    private IDfSession session;
    private IDfId destinationFolderId;

    public DfImportOperation() throws DfException
    {
        super("import");
    }

    public IDfOperationNode add(String filePath) throws DfException
    {
        if (filePath == null || filePath.isEmpty())
            throw new DfException("DM_OPERATION_E_NO_FILE: no file to add");
        ImportNode node = new ImportNode(filePath);
        nodes.add(node);
        return node;
    }

    public void setSession(IDfSession session) { this.session = session; }

    public void setDestinationFolderId(IDfId folderId) { this.destinationFolderId = folderId; }

    public boolean execute() throws DfException
    {
        return execute(nodes);
    }

    void run(Node node, boolean deep) throws DfException
    {
        ImportNode n = (ImportNode) node;
        File file = new File(n.filePath);
        if (session == null)
            throw new DfException("DM_OPERATION_E_NO_SESSION: the import of {0} has no session",
                                  new Object[] {n.filePath});
        if (destinationFolderId == null || destinationFolderId.isNull())
            throw new DfException("DM_OPERATION_E_NO_DESTINATION: the import of {0} has no destination folder",
                                  new Object[] {n.filePath});
        if (!file.isFile())
            throw new DfException("DM_OPERATION_E_NO_FILE: {0} is no file", new Object[] {n.filePath});
        String format = n.format != null && !n.format.isEmpty() ? n.format : formatOf(file);
        IDfSysObject object = (IDfSysObject) session.newObject(
            n.typeName != null && !n.typeName.isEmpty() ? n.typeName : "dm_document");
        object.setObjectName(n.objectName != null && !n.objectName.isEmpty() ? n.objectName : file.getName());
        object.link(destinationFolderId.getId());
        object.setFileEx(file.getAbsolutePath(), format, 0, null);
        new DfXMLUtils().applyRules(object, file.getAbsolutePath());
        object.save();
        n.newObject = object;
    }

    /** The name of the format whose dos_extension is the file's extension. */
    private String formatOf(File file) throws DfException
    {
        int dot = file.getName().lastIndexOf('.');
        String extension = dot < 0 ? "" : file.getName().substring(dot + 1).replace("'", "''");
        IDfPersistentObject format = extension.isEmpty() ? null
            : session.getObjectByQualification("dm_format where dos_extension = '" + extension + "'");
        if (format == null)
            throw new DfException("DM_OPERATION_E_NO_FORMAT: no format for {0}", new Object[] {file.getPath()});
        return format.getString("name");
    }

    static final class ImportNode extends Node implements IDfImportNode
    {
        final String filePath;
        String objectName;
        String format;
        String typeName;
        IDfSysObject newObject;

        ImportNode(String filePath)
        {
            super(null, false);
            this.filePath = filePath;
        }

        public void setNewObjectName(String name) { this.objectName = name; }

        public void setFormat(String format) { this.format = format; }

        public void setDocbaseObjectType(String typeName) { this.typeName = typeName; }

        public IDfId getNewObjectId() throws DfException
        {
            return newObject == null ? DfId.DF_NULLID : newObject.getObjectId();
        }

        public IDfSysObject getNewObject() { return newObject; }
    }
}
