package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileInnerProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileOuterProfileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A chain or sequence of inner profile entries, kept in list order and written out as a
 * ProfileChain or a ProfileSequence element.
 */
public class CTSProfileOuterProfileEntry implements ICTSProfileOuterProfileEntry, Cloneable {
    /**
     * Constructor
     * @param isChainProfile flag indicating whether the MP is of chain type
     */
    public CTSProfileOuterProfileEntry(boolean isChainProfile) {
        this.isChainProfile = isChainProfile;
        // The entry list stays null until entries are appended, inserted or set; the accessors
        // treat null as empty.
        this.innerProfileEntries = null;
    }

    /**
     * Chain profile flag accessor
     * @return chain profile flag
     */
    public boolean getIsChainProfile() {
        return isChainProfile;
    }

    /**
     * MP entries array accessor
     * @return the MP entries array accessor
     */
    public ICTSProfileInnerProfileEntry[] getInnerProfileEntries() {
        ICTSProfileInnerProfileEntry[] innerProfileEntriesReturn;
        // Never returns null. A new array is built on each call, but the entries in it are the
        // live objects.
        if (innerProfileEntries == null) {
            innerProfileEntriesReturn = new ICTSProfileInnerProfileEntry[0];
        } else {
            innerProfileEntriesReturn
                    = (ICTSProfileInnerProfileEntry[])innerProfileEntries.toArray(
                            new ICTSProfileInnerProfileEntry[innerProfileEntries.size()]);
        }
        return innerProfileEntriesReturn;
    }

    /**
     * MP entries array mutator - replaces the previous MP array
     * @param innerProfileEntries the new array of MPs for this outer MP
     */
    public void setInnerProfileEntries(ICTSProfileInnerProfileEntry[] innerProfileEntries) {
        // The array is copied into a new list, and the entries are shared, not cloned. Null clears
        // all entries.
        if (innerProfileEntries != null) {
            this.innerProfileEntries = new ArrayList();
            this.innerProfileEntries.addAll(Arrays.asList(innerProfileEntries));
        } else {
            this.innerProfileEntries = null;
        }
    }

    /**
     * Appends the inner MP entry to the inner entries array
     * @param innerProfileEntry the new inner MP entry
     */
    public void appendInnerProfileEntry(ICTSProfileInnerProfileEntry innerProfileEntry) {
        if (this.innerProfileEntries == null) {
            this.innerProfileEntries = new ArrayList();
        }
        this.innerProfileEntries.add(innerProfileEntry);
    }

    /**
     * Inserts the inner MP entry at the specified index
     * @param innerProfileEntry the new inner MP entry
     * @param index the position at which to insert the new MP entry
     */
    public void insertInnerProfileEntry(ICTSProfileInnerProfileEntry innerProfileEntry, int index) {
        // A valid index is 0..size inclusive, and size appends. Any other index makes ArrayList
        // throw IndexOutOfBoundsException, even when the list was only just created.
        if (this.innerProfileEntries == null) {
            this.innerProfileEntries = new ArrayList();
        }
        this.innerProfileEntries.add(index, innerProfileEntry);
    }

    /**
     * Removes the inner MP entry at the specified index
     * @param index the index of the entry that is to be removed
     */
    public void removeInnerProfileEntry(int index) {
        // No entries, or an index outside 0..size-1, is ignored silently, unlike insert.
        if (this.innerProfileEntries != null &&
                this.innerProfileEntries.size() > index && index >= 0) {
            this.innerProfileEntries.remove(index);
        }
    }

    /**
     * Appends XML representation to the provided node
     * @param node the parent node to which the representation will be appended
     */
    public void addToXMLNode(Node node) {
        Document doc = node.getOwnerDocument();
        Element outerProfile;
        // The chain flag alone picks the element name. This class has no setter for it.
        if (isChainProfile) {
            outerProfile = doc.createElement( CHAIN_NODE );
        } else {
            outerProfile = doc.createElement( SEQUENCE_NODE );
        }

        // Entries are written in list order, each as a child of the chain or sequence element.
        if (innerProfileEntries != null && innerProfileEntries.size() > 0) {
            for (Iterator i=innerProfileEntries.iterator(); i.hasNext();) {
                ICTSProfileInnerProfileEntry innerProfileEntry = (ICTSProfileInnerProfileEntry)i.next();
                innerProfileEntry.addToXMLNode(outerProfile);
            }
        }

        node.appendChild(outerProfile);
    }

    /**
     * Factory method for inner profile entry objects.
     * @param profilePath the path of the profile
     * @param waitOnCompletion flag indicating whether the profile workflow should wait for the
     * profile execution
     * @param useTargetFormat flag indicating whether the target format of the output file should
     * be used
     * @return the newly created inner MP entry object
     */
    public ICTSProfileInnerProfileEntry newInnerProfileEntry(
            String profilePath, boolean waitOnCompletion, boolean useTargetFormat) {
        // Only creates the entry; it is not attached until it is appended or inserted.
        return new CTSProfileInnerProfileEntry(profilePath, waitOnCompletion, useTargetFormat);
    }

    
    /**
     * This method is final, and the result is always a plain CTSProfileOuterProfileEntry, even
     * when called on a subclass.
     */
    public final Object clone() {

        try {
            super.clone();
        } catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        CTSProfileOuterProfileEntry result = new CTSProfileOuterProfileEntry(this.isChainProfile);
        result.isChainProfile = this.isChainProfile;
        result.innerProfileEntries = null;

        if (null!=this.innerProfileEntries) {

            final Iterator iter = this.innerProfileEntries.iterator();
            while(iter.hasNext()) {

                ICTSProfileInnerProfileEntry t = (ICTSProfileInnerProfileEntry)iter.next();
                // Each inner entry is cloned, so the copy shares no entry or mapping objects with
                // this one. The cast requires every entry's clone to return an
                // ICTSProfileInnerProfileEntry.
                result.appendInnerProfileEntry((ICTSProfileInnerProfileEntry)(t.clone()));
            }
        }

        return result;
    }

    protected boolean isChainProfile;
    protected ArrayList<ICTSProfileInnerProfileEntry> innerProfileEntries;

    protected static final String CHAIN_NODE                    = "ProfileChain";
    protected static final String SEQUENCE_NODE                 = "ProfileSequence";
}
