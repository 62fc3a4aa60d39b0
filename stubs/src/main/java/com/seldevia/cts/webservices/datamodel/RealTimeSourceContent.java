/*
 * Stand-in for the platform's CTS web-services data model: one source content of a real-time request (file
 * input), of the content type the project names, "BinaryContent". The stand-in's requests carry none.
 */
package com.seldevia.cts.webservices.datamodel;

import java.io.Serializable;

public class RealTimeSourceContent implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String getContentType() { return "BinaryContent"; }
}
