package com.seldevia.tools.docbase;

import com.seldevia.fc.common.DfException;

/**
 * 
 * The attribute interface class
 *
 */
public interface IDctmAttr
{
    /**
     * Get the attribute name
     * 
     * @return
     * @throws DfException
     */
    public String getName() throws DfException;
    /**
     * Set the attribute name
     * 
     * @param name
     * @throws DfException
     */
    public void setName(String name) throws DfException;
    
    /**
     * Get attribute value length
     * 
     * @return
     * @throws DfException
     */
    public int getLength() throws DfException;
    /**
     * Set attribute value length
     * 
     * @param length
     * @throws DfException
     */
    public void setLength(int length) throws DfException;
    
    /**
     * Get the attribute type
     * 
     * @return
     * @throws DfException
     */
    public int getType() throws DfException;
    /**
     * Set the attribute type
     * 
     * @param type
     */
    public void setType(int type) throws DfException;

    /**
     * Check if it is repeatable attribute
     * 
     * @return
     * @throws DfException
     */
    public boolean isRepeating() throws DfException;
    
    /**
     * Set if it is repeatable attribute
     * 
     * @param repeat
     * @throws DfException
     */
    public void setRepeating(boolean repeat) throws DfException;

    /**
     * Check if it is Full Text Indexable attribute
     * 
     * @return
     * @throws DfException
     */
    public boolean isFTIndexed() throws DfException;

    /**
     * Set the attribute is Full Text Indexable or not.
     * 
     * @param ftindexed
     * @throws DfException
     */
    public void setFTIndexed(boolean ftindexed) throws DfException;

    /**
     * Sets whether the attribute is inherited from a supertype rather than declared on its own
     * type.
     */
    public void setInherited(boolean isInherited) throws DfException;
    
    public boolean isInherited() throws DfException;
    
    /**
     * Flags the attribute as newly defined rather than already existing.
     */
    public void setNew(boolean isNew) throws DfException;
    
    public boolean isNew() throws DfException;

    /**
     * Flags a change to an existing attribute's definition.
     */
    public void setModified(boolean isModified) throws DfException;
    
    public boolean isModified() throws DfException;
    
    /**
     * Tracks a change to the full-text-indexed setting separately from other modifications; see
     * setFTIndexed.
     */
    public void setFTIndexModified(boolean isModified) throws DfException;
    
    public boolean isFTIndexModified() throws DfException;

    /**
     * Builds the query text for this attribute and returns it as a StringBuffer the caller may
     * append to.
     */
    public StringBuffer generateQuery() throws DfException;
}
