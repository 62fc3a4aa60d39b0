/*
 * Stand-in for the platform's client library: a relation between a parent and a child object.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfRelation extends IDfPersistentObject
{
    void setRelationName(String name) throws DfException;

    IDfId getParentId() throws DfException;

    void setParentId(IDfId id) throws DfException;

    void setChildId(IDfId id) throws DfException;

    boolean getPermanentLink() throws DfException;

    void setPermanentLink(boolean permanent) throws DfException;

    void setEffectiveDate(IDfTime date) throws DfException;

    String getDescription() throws DfException;

    void setDescription(String description) throws DfException;
}
