/*
 * Declares the outer part of a CTS profile as an indexed list of inner-profile entries, with
 * append, insert-at-index and remove-at-index, a factory for new entries, DOM output and cloning.
 * Whether the entries form a chain can only be read.
 */
package com.seldevia.services.cts.df.profile;

import org.w3c.dom.Node;

/**
 * The outer-profile part of a CTS profile: the inner profiles it calls (chained or not).
 */
public interface ICTSProfileOuterProfileEntry
{
    public boolean getIsChainProfile();

    public ICTSProfileInnerProfileEntry[] getInnerProfileEntries();

    public void setInnerProfileEntries(ICTSProfileInnerProfileEntry[] innerProfileEntries);

    public void appendInnerProfileEntry(ICTSProfileInnerProfileEntry innerProfileEntry);

    public void insertInnerProfileEntry(ICTSProfileInnerProfileEntry innerProfileEntry, int index);

    public void removeInnerProfileEntry(int index);

    public ICTSProfileInnerProfileEntry newInnerProfileEntry(String profilePath, boolean waitOnCompletion, boolean useTargetFormat);

    public void addToXMLNode(Node node);

    public Object clone();
}
