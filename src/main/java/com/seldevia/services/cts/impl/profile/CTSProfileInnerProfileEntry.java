package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileInnerProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerTokenMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One inner profile within an outer chain or sequence, with its flags and the tokens mapped into
 * it.
 */
public class CTSProfileInnerProfileEntry implements ICTSProfileInnerProfileEntry, Cloneable {
    /**
     * Constructor
     * @param profilePath the path of the profile
     * @param waitOnCompletion flag indicating whether the profile workflow should wait for the profile execution
     * @param useTargetFormat flag indicating whether the target format of the output file should be used
     */
    public CTSProfileInnerProfileEntry(String profilePath, boolean waitOnCompletion, boolean useTargetFormat) {
        this.path = profilePath;
        this.waitOnCompletion = waitOnCompletion;
        this.useTargetFormat = useTargetFormat;
        // The mapping list stays null until a mapping is added or set; the accessors treat null as
        // no mappings.
        this.innerTokenMappings = null;
        this.innerProfileId = null;
    }

    /**
     * Default constructor
     * Calls the other constructor with default arguments
     */
    public CTSProfileInnerProfileEntry() {
        // The default entry has no path, and both flags are true.
        this(null, true, true);
    }

    /**
     * Profile path accessor
     * @return the profile path
     */
    public String getPath() {
        return path;
    }

    /**
     * Wait on execution flag accessor
     * @return flag indicating whether the profile workflow should wait for the profile execution
     */
    public boolean getWaitOnCompletion() {
        return waitOnCompletion;
    }

    /**
     * Wait on execution flag mutator
     * @param waitOnCompletion flag indicating whether the profile workflow should wait for the profile execution
     */
    public void setWaitOnCompletion(boolean waitOnCompletion) {
        this.waitOnCompletion = waitOnCompletion;
    }

    /**
     * Use the target format flag accessor
     * @return flag indicating whether the target format of the output file should be used
     */
    public boolean getUseTargetFormat() {
        return useTargetFormat;
    }

    /**
     * Use target format flag mutator
     * @param useTargetFormat flag indicating whether the target format of the output file should be used
     */
    public void setUseTargetFormat(boolean useTargetFormat) {
        this.useTargetFormat = useTargetFormat;
    }

    /**
     * Inner profile token mapping array accessor
     * @return the mapping array accessor
     */
    public ICTSProfileInnerTokenMapping[] getInnerTokenMappings() {
        ICTSProfileInnerTokenMapping[] innerTokenMappingsReturn;
        // Never returns null. A new array is built on each call, so callers cannot change the
        // internal list through it.
        if (innerTokenMappings == null) {
            innerTokenMappingsReturn = new ICTSProfileInnerTokenMapping[0];
        } else {
            innerTokenMappingsReturn
                    = (ICTSProfileInnerTokenMapping[])innerTokenMappings.toArray(
                            new ICTSProfileInnerTokenMapping[innerTokenMappings.size()]);
        }
        return innerTokenMappingsReturn;
    }

    /**
     * Inner profile token mapping array mutator - replaces the previous array
     * @param innerTokenMappings the new array of token mappings
     */
    public void setInnerTokenMappings(ICTSProfileInnerTokenMapping[] innerTokenMappings) {
        // Null clears all mappings. Otherwise the array is copied into a new list, so later
        // changes to the caller's array are not seen; the mapping objects themselves are shared.
        if (innerTokenMappings == null) {
            this.innerTokenMappings = null;
        } else {
            this.innerTokenMappings = new ArrayList();
            this.innerTokenMappings.addAll(Arrays.asList(innerTokenMappings));
        }
    }

    /**
     * Adds an inner profile token mapping
     * @param innerTokenMappings the token mapping to be added
     */
    public void addInnerTokenMapping(ICTSProfileInnerTokenMapping innerTokenMappings) {
        // The list is created on the first add.
        if (this.innerTokenMappings == null) {
            this.innerTokenMappings = new ArrayList();
        }
        this.innerTokenMappings.add(innerTokenMappings);
    }

    /**
     * Removes the inner profile token mapping with that index
     * @param index the index of the token mapping to be removed
     */
    public void removeInnerTokenMapping(int index) {
        // No mappings, or an index outside 0..size-1, is ignored silently rather than throwing.
        if (this.innerTokenMappings != null &&
                this.innerTokenMappings.size() > index && index >= 0) {
            this.innerTokenMappings.remove(index);
        }
    }

    /**
     * Determines whether or not the passed inner profile token has already
     * been mapped into this MP
     * @param innerProfileToken the inner profile token
     * @return the index if this inner token mapping was found or -1 if not
     */
    public int hasInnerTokenMapping(String innerProfileToken) {
        // Tokens are compared ignoring case, so "Foo" matches a mapping for "FOO". The position of
        // the first match in list order is returned.
        if (this.innerTokenMappings != null) {
            for (int i=0; i<this.innerTokenMappings.size(); i++) {
                ICTSProfileInnerTokenMapping tokenMapping = (ICTSProfileInnerTokenMapping)innerTokenMappings.get(i);
                if (tokenMapping.getInnerProfileToken().equalsIgnoreCase(innerProfileToken))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the inner profile token mapping associated
     * with the specified inner profile token
     * @param innerProfileToken the inner profile token whose mapping is to be returned
     * @return the corresponding inner token mapping or null if inner token not found
     */
    public ICTSProfileInnerTokenMapping getInnerTokenMapping(String innerProfileToken) {
        // Uses the same case-insensitive match as hasInnerTokenMapping; if several mappings share
        // a token, the first one wins.
        if (this.innerTokenMappings != null) {
            for (Iterator i = this.innerTokenMappings.iterator(); i.hasNext();) {
                ICTSProfileInnerTokenMapping tokenMapping = (ICTSProfileInnerTokenMapping)i.next();
                if (tokenMapping.getInnerProfileToken().equalsIgnoreCase(innerProfileToken))
                    return tokenMapping;
            }
        }
        return null;
    }

    /**
     * Appends XML representation to the provided node
     * @param node the parent node to which the representation will be appended
     */
    public void addToXMLNode(Node node) {
        // The node must belong to a document. The path and innerProfileId attributes are left out
        // when null; both flags are always written as "true" or "false".
        Element innerProfile = node.getOwnerDocument().createElement(INNER_PROFILE_NODE);
        if (this.path != null) {
            innerProfile.setAttribute(PATH_ATTR, this.path );
        }
        innerProfile.setAttribute(WAIT_ON_COMPLETION_ATTR, Boolean.toString(this.waitOnCompletion) );
        innerProfile.setAttribute( USE_TARGET_FORMAT_ATTR, Boolean.toString(this.useTargetFormat) );
        if (this.innerProfileId != null) {
            innerProfile.setAttribute( INNER_PROFILE_ID_ATTR, this.innerProfileId );
        }

        // Each mapping becomes a child element, in list order.
        if (this.innerTokenMappings != null && this.innerTokenMappings.size() > 0) {
            for (Iterator i=this.innerTokenMappings.iterator(); i.hasNext();) {
                ICTSProfileInnerTokenMapping tokenMapping = (ICTSProfileInnerTokenMapping)i.next();
                tokenMapping.addToXMLNode(innerProfile);
            }
        }

        node.appendChild(innerProfile);
    }

    /**
     * Factory method for inner token mapping objects.
     * @param localProfileToken the local profile token
     * @param innerProfileToken the inner profile token
     * @param isLiteral flag indicating whether the specified local profile token is literal
     * @return the newly created inner profile token mapping object
     */
    public ICTSProfileInnerTokenMapping newInnerTokenMapping(
            String localProfileToken, String innerProfileToken, boolean isLiteral) {
        // Only creates the mapping; it is not attached to this entry until addInnerTokenMapping is
        // called.
        return new CTSProfileInnerTokenMapping(localProfileToken, innerProfileToken, isLiteral);
    }

    /**
     * This method is final, and the result is always a plain CTSProfileInnerProfileEntry, even
     * when called on a subclass.
     */
    public final Object clone() {

        try {
            super.clone();
        } catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        // Every mapping is rebuilt from its local token, inner token and literal flag. The copy
        // therefore shares no list or mapping objects with this entry, and each can be edited on
        // its own.
        CTSProfileInnerProfileEntry result = new CTSProfileInnerProfileEntry(this.path, this.waitOnCompletion, this.useTargetFormat);
        result.path = this.path;
        result.innerProfileId = this.innerProfileId;
        
        if (null!=this.innerTokenMappings) {

            final Iterator iter = this.innerTokenMappings.iterator();
            while(iter.hasNext()) {

                ICTSProfileInnerTokenMapping t = (ICTSProfileInnerTokenMapping)iter.next();
                result.addInnerTokenMapping(
                        result.newInnerTokenMapping(t.getLocalProfileToken(), t.getInnerProfileToken(), t.getLiteral()));
            }
        }

        return result;
    }

    protected String path;
    protected boolean waitOnCompletion;
    protected boolean useTargetFormat;
    protected String innerProfileId;
    protected ArrayList<ICTSProfileInnerTokenMapping> innerTokenMappings;

    protected static final String INNER_PROFILE_NODE            = "InnerProfile";

    protected static final String PATH_ATTR                    = "path";
    protected static final String WAIT_ON_COMPLETION_ATTR      = "waitOnCompletion";
    protected static final String USE_TARGET_FORMAT_ATTR       = "useTargetFormat";
    protected static final String INNER_PROFILE_ID_ATTR        = "innerProfileId";
    
    protected static final String INNER_TOKEN_MAPPING_NODE      = "InnerTokenMapping";

    protected static final String LOCAL_TOKEN_ATTR              = "LocalProfileToken";
    protected static final String INNER_TOKEN_ATTR              = "InnerProfileToken";
    protected static final String LITERAL_ATTR                  = "Literal";
}
