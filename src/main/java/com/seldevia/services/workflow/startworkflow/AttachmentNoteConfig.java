/*
 * Holds the text and persistence flag of one attachment note, plus a creation time taken when the
 * two-argument constructor runs.
 */
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.common.DfcUtil;

import java.io.Serializable;

public class AttachmentNoteConfig
    implements Serializable
{
    private static final long serialVersionUID = 9001126098362885060L;
    private String m_noteText;
    private boolean m_bPersistent;
    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    private transient IDfTime m_creationDate;

    /**
     * A note built this way is persistent and has no text.
     */
    public AttachmentNoteConfig()
    {
        m_bPersistent = true;
    }

    public AttachmentNoteConfig(String noteText, boolean persistence)
    {
        m_bPersistent = true;
        m_noteText = noteText;
        m_bPersistent = persistence;
        m_creationDate = DfcUtil.getTime();
    }

    public String getNoteText()
    {
        return m_noteText;
    }

    public boolean isPersistent()
    {
        return m_bPersistent;
    }

    public IDfTime getNoteCreationDate()
    {
        return DfcUtil.getTime();
    }
}
