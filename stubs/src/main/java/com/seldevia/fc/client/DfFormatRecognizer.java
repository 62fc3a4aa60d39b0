/*
 * Stand-in for the platform's client library: the formats that suit a file, by its name: the
 * dm_format objects whose dos_extension is the file name's extension (after its last dot, any case),
 * by name. The suggested one is the format hint when it is among them, else the first; none suits a
 * name without extension.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfFormatRecognizer implements IDfFormatRecognizer
{
    private final IDfSession session;
    private final String fileName;
    private final String formatHint;

    public DfFormatRecognizer(IDfSession session, String fileName, String formatHint)
    {
        this.session = session;
        this.fileName = fileName;
        this.formatHint = formatHint;
    }

    public String getDefaultSuggestedFileFormat() throws DfException
    {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot <= 0 || dot == fileName.length() - 1)
            return null;
        String extension = fileName.substring(dot + 1).toLowerCase().replace("'", "''");
        IDfCollection formats = ((DfSession) session).query("select name from dm_format where lower(dos_extension) = '"
                                                            + extension + "' order by name");
        String first = null;
        try {
            while (formats.next()) {
                String name = formats.getString("name");
                if (name.equals(formatHint))
                    return name;
                if (first == null)
                    first = name;
            }
        } finally {
            formats.close();
        }
        return first;
    }
}
