/*
 * Stand-in for the platform's CTS web-services data model: one source content of a real-time request.
 * contentType says where the bytes are: "BinaryContent" (held here, see getValue), "FileContent" (a local
 * file path in getLocation) or "UrlContent" (a URL in getLocation). format is the content's format name.
 */
package com.seldevia.cts.webservices.datamodel;

import java.io.Serializable;

public class RealTimeSourceContent implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String BINARY_CONTENT = "BinaryContent";
    public static final String FILE_CONTENT = "FileContent";
    public static final String URL_CONTENT = "UrlContent";

    private String contentType = FILE_CONTENT;
    private String format;
    private String location;
    private byte[] value;

    public String getContentType() { return contentType; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    public String getFormat() { return format; }

    public void setFormat(String format) { this.format = format; }

    public String getLocation() { return location; }

    public void setLocation(String location) { this.location = location; }

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
