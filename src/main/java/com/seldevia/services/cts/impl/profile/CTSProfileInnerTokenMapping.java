package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileInnerTokenMapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Maps a local profile token onto an inner profile token.
 */
public class CTSProfileInnerTokenMapping implements ICTSProfileInnerTokenMapping {
    /**
     * Constructor
     * @param localProfileToken the local profile token
     * @param innerProfileToken the inner profile token
     * @param isLiteral flag indicating whether the specified local profile token is literal
     */
    public CTSProfileInnerTokenMapping(String localProfileToken, String innerProfileToken, boolean isLiteral) {
        // No argument is checked; either token may be null.
        this.localProfileToken = localProfileToken;
        this.innerProfileToken = innerProfileToken;
        this.literal = isLiteral;
    }

    /**
     * Local profile token accessor
     * @return the local profile token
     */
    public String getLocalProfileToken() {
        return localProfileToken;
    }

    /**
     * Local profile token mutator
     * @param localProfileToken the new local profile token
     */
    public void setLocalProfileToken(String localProfileToken) {
        this.localProfileToken = localProfileToken;
    }

    /**
     * Inner profile token accessor
     * @return the inner profile token
     */
    public String getInnerProfileToken() {
        // This class has no mutator for the inner token. CTSProfileInnerProfileEntry looks
        // mappings up by this token, ignoring case.
        return innerProfileToken;
    }

    /**
     * Literal flag accessor
     * @return flag indicating whether the specified local profile token is literal
     */
    public boolean getLiteral() {
        return literal;
    }

    /**
     * Literal flag mutator
     * @param isLiteral the new literal flag value
     */
    public void setLiteral(boolean isLiteral) {
        this.literal = isLiteral;
    }

    /**
     * Appends XML representation to the provided node
     * @param node the parent node to which the representation will be appended
     */
    public void addToXMLNode(Node node) {
        Element tokenMapping = node.getOwnerDocument().createElement(INNER_TOKEN_MAPPING_NODE);
        // Null or empty tokens are left out of the element rather than written as empty
        // attributes; equalsIgnoreCase("") matches only the empty string.
        if (this.localProfileToken != null && !this.localProfileToken.equalsIgnoreCase( "" ) ) {
            tokenMapping.setAttribute(LOCAL_PROFILE_TOKEN_ATTR, this.localProfileToken );
        }
        if (this.innerProfileToken != null && !this.innerProfileToken.equalsIgnoreCase( "" ) ) {
            tokenMapping.setAttribute(INNER_PROFILE_TOKEN_ATTR, this.innerProfileToken );
        }
        // The literal flag is always written, as "true" or "false".
        tokenMapping.setAttribute(LITERAL_ATTR, Boolean.toString(this.literal) );
        node.appendChild(tokenMapping);
    }

    protected String localProfileToken;
    protected String innerProfileToken;
    protected boolean literal;

    protected static final String INNER_TOKEN_MAPPING_NODE      = "InnerTokenMapping";

    protected static final String LOCAL_PROFILE_TOKEN_ATTR     = "LocalProfileToken";
    protected static final String INNER_PROFILE_TOKEN_ATTR     = "InnerProfileToken";
    protected static final String LITERAL_ATTR                  = "Literal";
}
