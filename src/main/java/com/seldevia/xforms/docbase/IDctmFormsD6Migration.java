/*
 * Declares a module that reports whether a docbase has already been migrated, migrates it as a
 * whole, or migrates a single form by id, returning a list of ids.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfDynamicInheritance;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IDctmFormsD6Migration extends IDfModule, IDfBusinessObject, IDfDynamicInheritance
{
    public boolean hasMigrated() throws DfException;
    public void migrate() throws DfException;

    public List<IDfId> migrateForm(IDfId theId) throws DfException;
}
