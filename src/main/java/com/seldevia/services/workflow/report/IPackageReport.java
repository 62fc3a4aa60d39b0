/*
 * Gives indexed read access to one package's documents and notes, each list sized by its own count
 * getter.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * A package of a task report: its documents and notes.
 */
public interface IPackageReport {
    public String getPackageName() throws DfException;

    /**
     * Bounds the index taken by the getDocument getters; the same index across them describes one
     * document.
     */
    public int getDocumentCount() throws DfException;

    public IDfId getDocumentObjectId(int i) throws DfException;

    public String getDocumentObjectName(int i) throws DfException;

    public String getDocumentObjectType(int i) throws DfException;

    public String getDocumentContentType(int i) throws DfException;

    public String getDocumentVersionLabels(int i) throws DfException;

    /**
     * Bounds the index of the getNote getters; the same index across them describes one note.
     */
    public int getNoteCount() throws DfException;

    public IDfId getNoteObjectId(int i) throws DfException;

    public String getNoteWriter(int i) throws DfException;

    public IDfTime getNoteCreateDate(int i) throws DfException;

    public String getNoteMessage(int i) throws DfException;

    public boolean isNotePersistent(int i) throws DfException;

    public int getNoteFlag(int i) throws DfException;
}
