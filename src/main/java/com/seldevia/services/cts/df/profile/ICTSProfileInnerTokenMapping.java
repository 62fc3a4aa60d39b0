package com.seldevia.services.cts.df.profile;

import org.w3c.dom.Node;

/**
 * Maps a token of a CTS profile (or a literal) to a token of an inner profile.
 */
public interface ICTSProfileInnerTokenMapping
{
    public String getLocalProfileToken();

    public void setLocalProfileToken(String localProfileToken);

    public String getInnerProfileToken();

    /**
     * When true, CTSProfile takes the local token as a fixed output format for
     * doc_token_targetFormat. A missing Literal attribute reads as false.
     */
    public boolean getLiteral();

    public void setLiteral(boolean isLiteral);

    public void addToXMLNode(Node node);
}
