/*
 * Declares one inner profile called by an outer entry: its path, its wait-on-completion and
 * use-target-format flags, and the token mappings passed to it. Mappings are built by
 * newInnerTokenMapping. The entry writes itself into a DOM node and can be cloned.
 */
package com.seldevia.services.cts.df.profile;

import org.w3c.dom.Node;

/**
 * An inner profile called by a CTS profile, with its token mappings.
 */
public interface ICTSProfileInnerProfileEntry
{
    public String getPath();

    public boolean getWaitOnCompletion();

    public void setWaitOnCompletion(boolean waitOnCompletion);

    public boolean getUseTargetFormat();

    public void setUseTargetFormat(boolean useTargetFormat);

    public ICTSProfileInnerTokenMapping[] getInnerTokenMappings();

    public void setInnerTokenMappings(ICTSProfileInnerTokenMapping[] innerTokenMappings);

    public void addInnerTokenMapping(ICTSProfileInnerTokenMapping innerTokenMapping);

    public void removeInnerTokenMapping(int index);

    /**
     * Returns an int and not a boolean for a token name.
     */
    public int hasInnerTokenMapping(String innerProfileToken);

    public ICTSProfileInnerTokenMapping getInnerTokenMapping(String innerProfileToken);

    public ICTSProfileInnerTokenMapping newInnerTokenMapping(String localProfileToken, String innerProfileToken, boolean isLiteral);

    public void addToXMLNode(Node node);

    public Object clone();
}
