/*
 * Stand-in for the platform's client library: the export operation. execute writes a content page of each
 * object added (the node's format, page and page modifier; by default page 0 of the primary content) to the node's
 * file path, else to the destination directory under the object's name (with the format's DOS extension when the
 * name lacks it), and sets the node's file path to the file written. When the file is XML naming a local DTD
 * (<!DOCTYPE root SYSTEM "name.dtd"> or PUBLIC "..." "name.dtd"), the DTD is exported beside it, unless there
 * already: the docbase object of that name in the exported object's folder, else anywhere.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.registry.DfClientRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DfExportOperation extends DfOperation implements IDfExportOperation
{
    /** A DOCTYPE with an external DTD: its system id in group 1 or 2. */
    private static final Pattern DOCTYPE = Pattern.compile(
        "<!DOCTYPE\\s+[^\\s>\\[]+\\s+(?:SYSTEM|PUBLIC\\s+(?:\"[^\"]*\"|'[^']*'))\\s+(?:\"([^\"]*)\"|'([^']*)')");
    /** How much of a file is searched for the DOCTYPE. */
    private static final int PROLOG = 8192;

    private String destinationDirectory;

    public DfExportOperation() throws DfException
    {
        super("export");
    }

    public IDfOperationNode add(IDfVirtualDocument document) throws DfException
    {
        if (document == null)
            throw new DfException("DM_OPERATION_E_NO_OBJECT: no virtual document to add");
        return add(((DfVirtualDocument) document).root);
    }

    public String getDestinationDirectory() throws DfException
    {
        return destinationDirectory != null ? destinationDirectory
            : DfClientRegistry.getLocalRegistry().getExportDirectory();
    }

    public void setDestinationDirectory(String directory) { this.destinationDirectory = directory; }

    public boolean execute() throws DfException
    {
        return execute(nodes);
    }

    Node newNode(IDfSysObject object, boolean deep)
    {
        return new ExportNode(object, deep);
    }

    void run(Node node, boolean deep) throws DfException
    {
        ExportNode n = (ExportNode) node;
        String format = n.format == null || n.format.isEmpty() ? null : n.format;
        File file = n.filePath != null && !n.filePath.isEmpty() ? new File(n.filePath)
            : new File(getDestinationDirectory(), fileName(n.object, format));
        String path = n.object.getFileEx2(file.getAbsolutePath(), format, n.page, n.pageModifier, false);
        n.filePath = path;
        exportDtd(n.object, new File(path));
    }

    /** The object's name (its id when it has none; no path separators), with the format's extension. */
    private static String fileName(IDfSysObject object, String format) throws DfException
    {
        String name = object.getObjectName().replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.isEmpty())
            name = object.getObjectId().getId();
        IDfFormat f = object.getSession().getFormat(format != null ? format : object.getContentType());
        String extension = f == null ? "" : f.getString("dos_extension");
        if (!extension.isEmpty() && !name.toLowerCase().endsWith("." + extension.toLowerCase()))
            name += "." + extension;
        return name;
    }

    /** Exports the local DTD the file's DOCTYPE names beside the file (see the class comment). */
    private static void exportDtd(IDfSysObject object, File file) throws DfException
    {
        String prolog;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            prolog = new String(in.readNBytes(PROLOG), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new DfException("DM_OPERATION_E_CANT_READ: cannot read the exported file {0}",
                                  new Object[] {file.getPath()}, e);
        }
        Matcher m = DOCTYPE.matcher(prolog);
        if (!m.find())
            return;
        String systemId = m.group(1) != null ? m.group(1) : m.group(2);
        if (systemId.isEmpty() || systemId.contains(":") || new File(systemId).isAbsolute())
            return;
        File dtdFile = new File(file.getAbsoluteFile().getParentFile(), systemId);
        if (dtdFile.exists())
            return;
        String name = dtdFile.getName().replace("'", "''");
        IDfSysObject dtd = null;
        if (object.getFolderIdCount() > 0)
            dtd = (IDfSysObject) object.getSession().getObjectByQualification("dm_sysobject where object_name = '"
                + name + "' and folder(id('" + object.getFolderId(0).getId() + "'))");
        if (dtd == null)
            dtd = (IDfSysObject) object.getSession().getObjectByQualification("dm_sysobject where object_name = '"
                + name + "'");
        if (dtd != null)
            dtd.getFileEx2(dtdFile.getAbsolutePath(), null, 0, null, false);
    }

    static final class ExportNode extends Node implements IDfExportNode
    {
        String filePath;
        String format;
        int page;
        String pageModifier;

        ExportNode(IDfSysObject object, boolean deep)
        {
            super(object, deep);
        }

        public String getFilePath() { return filePath; }

        public void setFilePath(String filePath) { this.filePath = filePath; }

        public void setFormat(String format) { this.format = format; }

        public void setContentPageNumber(int page) { this.page = page; }

        public void setPageModifier(String pageModifier) { this.pageModifier = pageModifier; }
    }
}
