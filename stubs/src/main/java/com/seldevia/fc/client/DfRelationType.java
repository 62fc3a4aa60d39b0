/*
 * Stand-in for the platform's client library: the definition of a kind of relation.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfRelationType extends DfPersistentObject implements IDfRelationType
{
    public void setRelationName(String name) throws DfException { setString("relation_name", name); }

    public void setSecurityType(String securityType) throws DfException { setString("security_type", securityType); }

    public void setParentType(String typeName) throws DfException { setString("parent_type", typeName); }

    public void setChildType(String typeName) throws DfException { setString("child_type", typeName); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    public int getCopyBehavior() throws DfException { return getInt("copy_behavior"); }

    public boolean getPermanentLink() throws DfException { return getBoolean("permanent_link"); }
}
