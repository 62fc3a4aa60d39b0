/*
 * Serves an archived message from its repository object. Message data set during import is
 * returned directly; otherwise the stored primary content is read into memory and parsed again on
 * each call. Attachments are listed from dm_message_attachment rows and read either from the
 * parsed message's small attachments or from an attach_ rendition. User data lives in the
 * repeating attributes user_tag and user_value, which are always changed in pairs so that equal
 * indexes belong together. Destroy removes child archives first, then route and attachment rows,
 * then the object itself.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.client.DfDocument;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.message.common.DocbaseSpecificFactory;
import com.seldevia.message.common.EmailAddressManager;
import com.seldevia.message.common.RouteData;
import com.seldevia.message.common.RouteTable;
import com.seldevia.message.common.UserData;
import com.seldevia.message.parser.IContentData;
import com.seldevia.message.parser.IDataHandler;
import com.seldevia.message.parser.impl.BinaryDataHandler;
import com.seldevia.services.message.IAttachmentData;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.services.message.IMessageArchiveDataForImport;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.IUserData;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;
import com.seldevia.services.message.internal.IMessageArchiveInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * An archived message (dm_message_archive): its primary content is the message file, its attachments
 * renditions (page modifier attach_<position>) with a dm_message_attachment row each, its embedded
 * messages child archives (virtual-document parts), its routes dm_message_route rows and its user
 * data the parallel attributes user_tag and user_value.
 */
public class MessageArchive extends DfDocument implements IMessageArchiveInternal
{
    /**
     * getAttachmentStream appends the position to this prefix, so position 3 reads the rendition
     * with modifier attach_3.
     */
    private static final String ATTACHMENT_PAGE_MODIFIER = "attach_";

    /** The message being imported, until it is stored. */
    private IMessageArchiveDataInternal m_messageData;

    /**
     * Only a non-null value set here makes getMessageData skip parsing the stored content.
     */
    public void setEmailMessageData(IMessageArchiveDataInternal messageData)
    {
        m_messageData = messageData;
    }

    public IMessageIdentities doImportMessage(IMessageArchiveDataForImport messageData, IMessageImportConfig config)
        throws MessageArchiveException
    {
        try
        {
            // The identities are built from this object's id and its message_id attribute. A
            // DfException from either is wrapped below.
            return MessagingFactory.getInstance().createMessageIdentities(getObjectId(), getMessageId());
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /** The message: as it is imported, or else parsed from the stored message file. */
    public IMessageArchiveData getMessageData() throws MessageArchiveException
    {
        // The result of parsing is not stored in the field, so every call without import data
        // parses the content again.
        if (m_messageData != null)
            return m_messageData;
        try
        {
            // The whole primary content is copied into memory before parsing, so memory use grows
            // with the message size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            getContent().transferTo(bytes);
            IDataHandler handler = new BinaryDataHandler();
            handler.setInput(bytes.toByteArray());
            return handler.doParse();
        }
        catch (Exception e)
        {
            // Any failure, including one raised by the parser, reaches callers as a
            // MessageArchiveException.
            throw new MessageArchiveException(e);
        }
    }

    public IMessageArchiveData doExportMessage(IMessageExportConfig config) throws MessageArchiveException
    {
        return getMessageData();
    }

    public IAttachmentData getAttachmentData(int position) throws MessageArchiveException
    {
        // Each call runs the attachment query again, then scans the rows for the first with that
        // position.
        IDfList list = getAttachmentDataList();
        for (int i = 0; i < list.getCount(); i++)
        {
            try
            {
                // The list holds the Attachment objects built by getAttachmentDataList, so this
                // cast matches.
                IAttachmentData attachment = (IAttachmentData) list.get(i);
                if (attachment.getAttachmentPosition() == position)
                    return attachment;
            }
            catch (DfException e)
            {
                throw new MessageArchiveException(e);
            }
        }
        // Null means no row has that position; getAttachmentStream turns this into an error.
        return null;
    }

    /** The attachments of the dm_message_attachment table, by position. */
    public IDfList getAttachmentDataList() throws MessageArchiveException
    {
        IDfList list = new DfList();
        try
        {
            // Rows are sorted by attachment_position, so the list order follows the positions.
            IDfCollection rows = query("select attachment_position, attachment_name, attachment_format from dm_message_attachment"
                + " where message_object_id = '" + getObjectId() + "' order by attachment_position");
            try
            {
                while (rows.next())
                    list.append(new Attachment(rows.getInt("attachment_position"), rows.getString("attachment_name"),
                        rows.getString("attachment_format"), getObjectId()));
            }
            finally
            {
                // The collection is closed in finally, so it is released even when reading a row
                // fails.
                rows.close();
            }
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
        return list;
    }

    public InputStream getAttachmentStream(int position) throws MessageArchiveException
    {
        try
        {
            // A position is checked against the rows first, so it fails without a row even if the
            // parsed message holds data there.
            IAttachmentData attachment = getAttachmentData(position);
            if (attachment == null)
                throw new MessageArchiveException("MessageArchiveException::[EX_NO_ATTACHMENT]error: no attachment at {0}",
                    new Object[] {String.valueOf(position)});
            // This calls getMessageData, which may parse the whole stored message just to look for
            // small attachments held inside it.
            IContentData[] small = ((IMessageArchiveDataInternal) getMessageData()).getSmallAttachments();
            for (int i = 0; i < small.length; i++)
                if (small[i].getContentPosition() == position)
                    return new ByteArrayInputStream(small[i].getDataAsByteArray());
            // Other attachments are read from the rendition in the row's format, page 0, modifier
            // attach_ plus the position; for example, position 2 reads attach_2.
            return getContentEx2(attachment.getFormatName(), 0, ATTACHMENT_PAGE_MODIFIER + position);
        }
        catch (DfException e)
        {
            // The MessageArchiveException thrown above is itself caught as a DfException. The test
            // rethrows it unchanged rather than wrapping it a second time.
            throw e instanceof MessageArchiveException ? (MessageArchiveException) e : new MessageArchiveException(e);
        }
    }

    public IDfList getUserTags() throws MessageArchiveException
    {
        IDfList tags = new DfList();
        try
        {
            // The set drops repeated tags but keeps first-seen order. For example, user_tag values
            // a, b, a give the list a, b.
            Set seen = new HashSet();
            for (int i = 0; i < getValueCount("user_tag"); i++)
                if (seen.add(getRepeatingString("user_tag", i)))
                    tags.appendString(getRepeatingString("user_tag", i));
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
        return tags;
    }

    public IDfList getUserData(String userTag) throws MessageArchiveException
    {
        IDfList data = new DfList();
        try
        {
            // Tags must match exactly, and each match takes the user_value at the same index. For
            // example, tags a, b, a with values 1, 2, 3 and userTag a give 1 and 3.
            for (int i = 0; i < getValueCount("user_tag"); i++)
            {
                if (getRepeatingString("user_tag", i).equals(userTag))
                {
                    IUserData userData = new UserData();
                    userData.setUserTag(userTag);
                    userData.setUserValue(getRepeatingString("user_value", i));
                    data.append(userData);
                }
            }
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
        return data;
    }

    public void addUserData(IDfList userData) throws MessageArchiveException
    {
        try
        {
            for (int i = 0; i < userData.getCount(); i++)
            {
                IUserData data = (IUserData) userData.get(i);
                // Appending tag and value together keeps the two attributes aligned, which
                // getUserData and findUserData rely on.
                appendString("user_tag", data.getUserTag());
                appendString("user_value", data.getUserValue());
            }
            // The object is saved once, after the whole list has been applied.
            save();
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /** Gives each tag and value of the list its new value. */
    public void updateUserData(IDfList userData) throws MessageArchiveException
    {
        try
        {
            for (int i = 0; i < userData.getCount(); i++)
            {
                IUserData data = (IUserData) userData.get(i);
                // An entry is found by its current tag and value, and only its value is replaced
                // with getUserNewValue. Items without a match are skipped.
                int index = findUserData(data);
                if (index >= 0)
                    setRepeatingString("user_value", index, data.getUserNewValue());
            }
            save();
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    public void removeUserData(IDfList userData) throws MessageArchiveException
    {
        try
        {
            for (int i = 0; i < userData.getCount(); i++)
            {
                // Each removal shifts later indexes down, so the index is looked up again for
                // every item rather than computed once up front.
                int index = findUserData((IUserData) userData.get(i));
                if (index >= 0)
                {
                    // Removing the same index from both attributes keeps them aligned.
                    remove("user_tag", index);
                    remove("user_value", index);
                }
            }
            save();
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /**
     * Returns the first index where both tag and value are equal, or -1. If a pair is repeated,
     * one call reaches only its first copy.
     */
    private int findUserData(IUserData data) throws DfException
    {
        for (int i = 0; i < getValueCount("user_tag"); i++)
            if (getRepeatingString("user_tag", i).equals(data.getUserTag())
                && getRepeatingString("user_value", i).equals(data.getUserValue()))
                return i;
        return -1;
    }

    /** Stores the routes of the list (and their addresses, when new). */
    public void addRouteData(IDfList routeData) throws MessageArchiveException
    {
        try
        {
            // One address object is built per route. The set and the manager then deduplicate,
            // save and cache those addresses, in that order, before any route row is written.
            Set addresses = new HashSet();
            for (int i = 0; i < routeData.getCount(); i++)
            {
                IMessageAddressData address = MessagingFactory.getInstance().createMessageAddressData();
                address.setAddress(((IRouteData) routeData.get(i)).getMessageAddress());
                addresses.add(address);
            }
            // The address manager is chosen by the repository name of the current session.
            EmailAddressManager addressManager = DocbaseSpecificFactory.getEmailAddressManager(getSession().getDocbaseName());
            addressManager.removeDuplicateEmailAddresses(getSession(), addresses);
            addressManager.saveEmailAddressTableEntries(getSession(), addresses);
            addressManager.cacheEmailAddressIds(addresses);
            // One route entry per list item is saved, linked to this object's id.
            for (int i = 0; i < routeData.getCount(); i++)
                RouteTable.createRouteTable(getSession(), (IRouteData) routeData.get(i), getObjectId()).saveEntry(getSession());
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /** The routes of the message, with their addresses. */
    public IDfList getRouteData() throws MessageArchiveException
    {
        IDfList list = new DfList();
        try
        {
            // The inner join on address_id drops any route whose address row is missing, and the
            // results are ordered by address text rather than route type.
            IDfCollection rows = query("select r.route_type, r.message_source, r.address_id, a.address"
                + " from dm_message_route r, dm_message_address a where r.message_object_id = '" + getObjectId()
                + "' and a.r_object_id = r.address_id order by a.address");
            try
            {
                while (rows.next())
                {
                    IRouteData route = new RouteData();
                    route.setRouteType(rows.getInt("route_type"));
                    route.setMessageSource(rows.getString("message_source"));
                    route.setMessageAddressId(rows.getString("address_id"));
                    route.setMessageAddress(rows.getString("address"));
                    list.append(route);
                }
            }
            finally
            {
                rows.close();
            }
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
        return list;
    }

    public boolean isArchiveMessage() throws MessageArchiveException
    {
        try
        {
            // The attribute's string form is compared with "1"; any other value gives false.
            return "1".equals(getString("is_archive_message"));
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /** A copy of the message (a new object, content shared), with or without its attachments' rows. */
    public IMessageArchive copyMessage(boolean copyAttachments) throws MessageArchiveException
    {
        try
        {
            // The copy is saved first so that its id exists for the new attachment rows. The rows
            // are separate objects that do not follow the copy on their own.
            IDfId copyId = saveAsNew(true);
            // When copyAttachments is false, the empty list skips the loop and the copy gets no
            // attachment rows.
            IDfList attachments = copyAttachments ? getAttachmentDataList() : new DfList();
            for (int i = 0; i < attachments.getCount(); i++)
            {
                IAttachmentData attachment = (IAttachmentData) attachments.get(i);
                IDfPersistentObject row = getSession().newObject("dm_message_attachment");
                row.setId("message_object_id", copyId);
                row.setInt("attachment_position", attachment.getAttachmentPosition());
                row.setString("attachment_name", attachment.getName());
                row.setString("attachment_format", attachment.getFormatName());
                row.save();
            }
            // The copy is fetched again from the session and cast to IMessageArchive.
            return (IMessageArchive) getSession().getObject(copyId);
        }
        catch (DfException e)
        {
            throw new MessageArchiveException(e);
        }
    }

    /** Destroys the message with its route and attachment rows and its embedded messages. */
    protected void doDestroy(boolean force, Object[] extendedArgs) throws DfException
    {
        // Child ids are collected and the collection closed before any child is destroyed, so no
        // query stays open during those destroys.
        IDfList children = new DfList();
        IDfCollection rows = query("select r_object_id from dm_message_archive where parent_message_id = '" + getObjectId() + "'");
        try
        {
            while (rows.next())
                children.append(rows.getId("r_object_id"));
        }
        finally
        {
            rows.close();
        }
        for (int i = 0; i < children.getCount(); i++)
            getSession().getObject((IDfId) children.get(i)).destroy();
        // Route and attachment rows are deleted before super.doDestroy removes this object. Each
        // returned collection is closed straight away.
        for (String table : new String[] {"dm_message_route", "dm_message_attachment"})
            new DfQuery("delete " + table + " objects where message_object_id = '" + getObjectId() + "'")
                .execute(getSession(), IDfQuery.DF_EXEC_QUERY).close();
        super.doDestroy(force, extendedArgs);
    }

    public void setFileAsRendition(String file, String format, String pageModifier, String name, String mimeType)
        throws DfException
    {
        // The file is added as a rendition of page 0, with the given page modifier and name.
        addRenditionEx2(file, format, 0, pageModifier, name);
    }

    public Calendar getSentDate() throws DfException
    {
        // Returns null when sent_date is unset, through toCalendar.
        return toCalendar(getTime("sent_date"));
    }

    public Calendar getReceiveDate() throws DfException
    {
        return toCalendar(getTime("receive_date"));
    }

    public int getTotalAttachmentCount() throws DfException
    {
        // The count is read from the attachment_count attribute, not counted from the attachment
        // rows.
        return getInt("attachment_count");
    }

    public String getSubject() throws DfException
    {
        return getString("message_subject");
    }

    public String getMessageId() throws DfException
    {
        // doImportMessage puts this value into the identities it returns.
        return getString("message_id");
    }

    private static Calendar toCalendar(IDfTime time)
    {
        // A missing or null-date time gives null rather than a Calendar.
        if (time == null || time.isNullDate())
            return null;
        // The Calendar uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time.getDate());
        return calendar;
    }

    private IDfCollection query(String dql) throws DfException
    {
        // Every read here runs as DF_READ_QUERY on this object's session. Callers must close the
        // collection, as each one in this class does in finally.
        return new DfQuery(dql).execute(getSession(), IDfQuery.DF_READ_QUERY);
    }

    /** An attachment of the message, as its dm_message_attachment row names it. */
    private static final class Attachment implements IAttachmentData
    {
        private final int m_position;
        private final String m_name;
        private final String m_format;
        private final IDfId m_messageId;

        /**
         * Built only from an attachment row in getAttachmentDataList. All fields are final, so an
         * instance never changes.
         */
        Attachment(int position, String name, String format, IDfId messageId)
        {
            m_position = position;
            m_name = name;
            m_format = format;
            m_messageId = messageId;
        }

        public String getName() { return m_name; }

        public int getAttachmentPosition() { return m_position; }

        public String getFormatName() { return m_format; }

        /** The archived message the attachment belongs to. */
        public IDfId getObjectId() { return m_messageId; }
    }
}
