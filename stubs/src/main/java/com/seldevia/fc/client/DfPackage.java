/*
 * Stand-in for the platform's client library: a package. A note is a dm_note whose content is
 * its text; the package holds its id, writer and flag.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DfPackage extends DfPersistentObject implements IDfPackage
{
    public String getPackageType() throws DfException { return getString("r_package_type"); }

    public String getPortName() throws DfException { return getString("r_port_name"); }

    public int getComponentIdCount() throws DfException { return getValueCount("r_component_id"); }

    public IDfId getComponentId(int index) throws DfException { return getRepeatingId("r_component_id", index); }

    public int getNoteCount() throws DfException { return getValueCount("r_note_id"); }

    public IDfId getNoteId(int index) throws DfException { return getRepeatingId("r_note_id", index); }

    public String getNoteWriter(int index) throws DfException { return getRepeatingString("r_note_writer", index); }

    public int getNoteFlag(int index) throws DfException { return getRepeatingInt("r_note_flag", index); }

    public IDfTime getNoteCreationDate(int index) throws DfException
    {
        return note(index).getTime("r_creation_date");
    }

    public String getNoteText(int index) throws DfException
    {
        try (InputStream in = note(index).getContent()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DfException("DM_API_E_IO: cannot read note {0}: " + e, new Object[] {index});
        }
    }

    private IDfSysObject note(int index) throws DfException
    {
        if (index < 0 || index >= getNoteCount())
            throw new DfException("DM_API_E_BADINDEX: no note {0} in package {1}", new Object[] {index, data.id});
        return (IDfSysObject) getSession().getObject(getNoteId(index));
    }

    public int appendNote(String text, boolean persistent) throws DfException
    {
        int index = DfWorkflow.engine(this).appendNote(data.id, text, persistent);
        fetch(null);
        return index;
    }

    public void removeNote(int index) throws DfException
    {
        DfWorkflow.engine(this).removeNote(data.id, index);
        fetch(null);
    }
}
