/*
 * Stand-in for the platform's client library: the definition of a kind of relation.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfRelationType extends IDfPersistentObject
{
    void setRelationName(String name) throws DfException;

    void setSecurityType(String securityType) throws DfException;

    void setParentType(String typeName) throws DfException;

    void setChildType(String typeName) throws DfException;

    void setDescription(String description) throws DfException;

    /** copy_behavior: what a copy of the parent does with the relation (the stand-in only stores it). */
    int getCopyBehavior() throws DfException;

    /** permanent_link: whether the relations of this kind are permanent. */
    boolean getPermanentLink() throws DfException;
}
