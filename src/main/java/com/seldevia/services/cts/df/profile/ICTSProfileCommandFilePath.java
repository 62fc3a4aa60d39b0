package com.seldevia.services.cts.df.profile;

import org.w3c.dom.Node;

/**
 * A command-line file of a CTS profile: the media-plugin type and the file path.
 */
public interface ICTSProfileCommandFilePath
{
    public String getMPType();

    public String getFilePath();

    public void addToXMLNode(Node node);
}
