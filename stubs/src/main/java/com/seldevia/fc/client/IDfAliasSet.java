/*
 * Stand-in for the platform's client library: an alias set (dm_alias_set), parallel rows of alias
 * name, value, category and description.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfAliasSet extends IDfPersistentObject
{
    /** The index of the alias of that name, or -1. */
    int findAliasIndex(String aliasName) throws DfException;

    String getAliasDescription(int index) throws DfException;

    int getAliasCategory(int index) throws DfException;

    void setAliasValue(int index, String value) throws DfException;
}
