/*
 * Stand-in for the platform's client library: a package of a workflow activity (dmi_package):
 * its documents (r_component_id) and notes. appendNote and removeNote are server operations.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfPackage extends IDfPersistentObject
{
    String getPackageType() throws DfException;

    String getPortName() throws DfException;

    int getComponentIdCount() throws DfException;

    IDfId getComponentId(int index) throws DfException;

    int getNoteCount() throws DfException;

    IDfId getNoteId(int index) throws DfException;

    String getNoteWriter(int index) throws DfException;

    /** Bit 1: persistent; bit 2: added at the current activity. */
    int getNoteFlag(int index) throws DfException;

    IDfTime getNoteCreationDate(int index) throws DfException;

    String getNoteText(int index) throws DfException;

    /** Adds a note written by the session user; returns its index. */
    int appendNote(String text, boolean persistent) throws DfException;

    void removeNote(int index) throws DfException;
}
