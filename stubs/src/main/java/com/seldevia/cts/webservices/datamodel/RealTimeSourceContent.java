/*
 * Stand-in for the platform's CTS web-services data model: one source content of a real-time request, its
 * bytes held here (the content type the project names, "BinaryContent").
 */
package com.seldevia.cts.webservices.datamodel;

import java.io.Serializable;

public class RealTimeSourceContent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private byte[] value;

    public String getContentType() { return "BinaryContent"; }

    public byte[] getValue() { return value; }

    public void setValue(byte[] value) { this.value = value; }
}
