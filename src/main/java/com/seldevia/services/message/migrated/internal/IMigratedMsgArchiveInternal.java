/*
 * Reads and writes the e-mail properties of a message migrated from a mail store. One map-based
 * pair reads all of them or populates them at once, and typed getters read single properties.
 */
package com.seldevia.services.message.migrated.internal;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;

import java.util.Map;

/**
 * An archived message migrated from a mail store (the aspect dmc_migrated_msg_archive): its e-mail
 * properties, read from and written to the aspect's attributes.
 */
public interface IMigratedMsgArchiveInternal
{
    /**
     * Returns the properties as a map keyed by name, with plain Object values;
     * populateEmailMetadata takes the same map shape for the write direction.
     */
    public Map<String, Object> getEmailProperties() throws DfException;

    public void populateEmailMetadata(Map<String, Object> emailMetadata) throws DfException;

    public int getMsgContentPageNumber() throws DfException;

    public String getMessageSubject() throws DfException;

    public String getMessageClass() throws DfException;

    public String getMessageId() throws DfException;

    public IDfTime getMessageSendDate() throws DfException;

    public IDfTime getMessageReceivedDate() throws DfException;

    /**
     * From here to getAttachmentCount the getters return boxed types (Integer, Double, Boolean),
     * so null is a possible result, unlike the int of getMsgContentPageNumber.
     */
    public Integer getMessageSensitivity() throws DfException;

    public Integer getMessageImportance() throws DfException;

    public Double getOutlookMessageSize() throws DfException;

    public Boolean isMessageSigned() throws DfException;

    public Integer getAttachmentCount() throws DfException;

    /**
     * Each address list comes back as one String, not as a collection of addresses.
     */
    public String getToAddressesAsString() throws DfException;

    public String getFromAddressesAsString() throws DfException;

    public String getCcAddressesAsString() throws DfException;

    public String getBccAddressesAsString() throws DfException;
}
