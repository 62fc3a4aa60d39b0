/*
 * Stand-in for the platform's client library: a relation; destroying either end destroys it.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class DfRelation extends DfPersistentObject implements IDfRelation
{
    public void setRelationName(String name) throws DfException { setString("relation_name", name); }

    public IDfId getParentId() throws DfException { return getId("parent_id"); }

    public void setParentId(IDfId id) throws DfException { setId("parent_id", id); }

    public void setChildId(IDfId id) throws DfException { setId("child_id", id); }

    public boolean getPermanentLink() throws DfException { return getBoolean("permanent_link"); }

    public void setPermanentLink(boolean permanent) throws DfException { setBoolean("permanent_link", permanent); }

    public void setEffectiveDate(IDfTime date) throws DfException { setTime("effective_date", date); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }
}
