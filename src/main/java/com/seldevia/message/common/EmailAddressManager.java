package com.seldevia.message.common;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.message.common.addressFormats.AddressParserFactory;
import com.seldevia.message.common.addressFormats.IAddressFormat;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.internal.IMessageAddressTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The e-mail addresses of a docbase (dm_message_address rows), each stored once and parsed into its
 * parts by the address format its type names: an address "TYPE:rest" (EX, SMTP, X400, ...) is parsed
 * by that type's format, any other as SMTP. The ids of the addresses already stored are cached.
 */
public class EmailAddressManager
{
    /**
     * Address text to the id of its stored row. Every caller of this docbase's manager shares it,
     * so each access holds its lock.
     */
    private final Map m_addressIds = new HashMap();

    /**
     * Takes out of the set the addresses without text and those already stored, giving the latter
     * their ids.
     */
    public void removeDuplicateEmailAddresses(IDfSession session, Set addresses) throws DfException
    {
        // Entries are dropped through the iterator so the loop stays valid while the set shrinks.
        for (Iterator it = addresses.iterator(); it.hasNext();)
        {
            IMessageAddressData data = (IMessageAddressData) it.next();
            // Null entries and null or empty texts are never stored.
            if (data == null || data.getAddress() == null || data.getAddress().length() == 0)
            {
                it.remove();
                continue;
            }
            String id = findAddressId(session, data.getAddress());
            // What stays in the set has no stored row yet and is what saveEmailAddressTableEntries
            // expects.
            if (id != null)
            {
                data.setAddressId(id);
                it.remove();
            }
        }
    }

    /**
     * Stores a dm_message_address row for each address of the set and gives it the row's id.
     */
    public void saveEmailAddressTableEntries(IDfSession session, Set addresses) throws DfException
    {
        for (Iterator it = addresses.iterator(); it.hasNext();)
        {
            IMessageAddressData data = (IMessageAddressData) it.next();
            IDfPersistentObject row = session.newObject("dm_message_address");
            AddressRow parts = new AddressRow(row);
            String address = data.getAddress();
            int colon = address.indexOf(':');
            String type = colon > 0 && address.substring(0, colon).matches("[A-Z0-9]+") ? address.substring(0, colon) : null;
            parts.setAddress(type == null ? address : address.substring(colon + 1));
            try
            {
                // A type without a format fails in the factory's reflective lookup. It surfaces as
                // DfException and the row is not saved.
                IAddressFormat format = AddressParserFactory.createParserInstance(type == null ? "SMTP" : type);
                format.init(parts);
                format.parseEmailAddress();
            }
            catch (ReflectiveOperationException e)
            {
                throw new DfException(e);
            }
            // The row keeps the full text with any prefix, the same text findAddressId queries by.
            row.setString("address", address);
            row.save();
            // The id is not cached here; cacheEmailAddressIds does that.
            data.setAddressId(row.getObjectId().getId());
        }
    }

    /**
     * Remembers the ids of the addresses of the set.
     */
    public void cacheEmailAddressIds(Set addresses)
    {
        // A null set does nothing, and entries without an id are skipped.
        if (addresses == null)
            return;
        for (Iterator it = addresses.iterator(); it.hasNext();)
        {
            IMessageAddressData data = (IMessageAddressData) it.next();
            if (data != null && data.getAddressId() != null)
                synchronized (m_addressIds)
                {
                    m_addressIds.put(data.getAddress(), data.getAddressId());
                }
        }
    }

    /** The id of the stored address, or null. */
    String findAddressId(IDfSession session, String address) throws DfException
    {
        synchronized (m_addressIds)
        {
            String cached = (String) m_addressIds.get(address);
            // A cached id is used only while its row still exists, so a deleted row falls through
            // to the lookup by text.
            if (cached != null && session.getIdByQualification("dm_message_address where r_object_id = '" + cached + "'").isObjectId())
                return cached;
        }
        // A miss is not cached, so an absent address is queried again each time.
        IDfId id = session.getIdByQualification("dm_message_address where address = " + DfUtil.toQuotedString(address));
        return id.isObjectId() ? id.getId() : null;
    }

    /** The parsed parts of an address, written into its row. */
    private static class AddressRow implements IMessageAddressTable
    {
        /**
         * Parsed parts go straight into the new row's attributes. The text to parse is held only
         * in memory, because it is the address without its type prefix. DfException becomes
         * IllegalStateException because the interface methods declare none.
         */
        private final IDfPersistentObject m_row;
        private String m_address;

        AddressRow(IDfPersistentObject row)
        {
            m_row = row;
        }

        private String get(String attr)
        {
            try
            {
                return m_row.getString(attr);
            }
            catch (DfException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private void set(String attr, String value)
        {
            try
            {
                m_row.setString(attr, value);
            }
            catch (DfException e)
            {
                throw new IllegalStateException(e);
            }
        }

        public String getAddress() { return m_address; }

        public void setAddress(String address) { m_address = address; }

        public String getFriendlyName() { return get("friendly_name"); }

        public void setFriendlyName(String friendlyName) { set("friendly_name", friendlyName); }

        public String getMailUser() { return get("mail_user"); }

        public void setMailUser(String mailUser) { set("mail_user", mailUser); }

        public String getPrimaryDomain() { return get("primary_domain"); }

        public void setPrimaryDomain(String primaryDomain) { set("primary_domain", primaryDomain); }

        public String getSubDomain() { return get("sub_domain"); }

        public void setSubDomain(String subDomain) { set("sub_domain", subDomain); }

        /**
         * Stored as decimal text through setString.
         */
        public void setAddrType(int addrType) { set("address_type", String.valueOf(addrType)); }
    }
}
