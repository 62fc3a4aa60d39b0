package com.seldevia.message.parser.impl;

import com.seldevia.message.common.RouteData;
import com.seldevia.message.parser.IContentData;
import com.seldevia.message.parser.IDataHandler;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.MessageArchiveException;
import com.seldevia.services.message.internal.IMessageArchiveDataInternal;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reads a message file (".emcmf") into a MessageArchiveData.
 *
 * <h3>The message file format, version 1</h3>
 * The file is the message. An import keeps the whole file as the primary content of the archive object
 * (getMessageData(): format "emcmf", not a reference), and an export writes that content back out as
 * {@code <messageId>.emcmf}, so an exported file reads back to the same data. Numbers are big-endian, text is UTF-8.
 * <pre>
 *   file     = magic version section*    magic: the 5 bytes "EMCMF"; version: one byte, 1
 *   section  = tag length payload        tag: one byte (an ASCII letter); length: 4 bytes, 0 to 2^31-1;
 *                                        payload: exactly length bytes. The file ends right after its last section.
 * </pre>
 * Sections of a file:
 * <pre>
 *   'H' header              exactly one, the first section: properties (header keys below)
 *   'R' route               one per address: properties (route keys below)
 *   'B' body                at most one: parts 'P' (properties: format = html | text) and 'D' (the body text)
 *   'S' small attachment    parts 'P' (attachment keys) and 'D' (its bytes): kept inside the message file
 *   'F' file attachment     part 'P' (attachment keys with file): the attachment is the file named by file in the
 *                           import's attachment directory (an export writes it there under that name)
 *   'M' embedded message    parts 'P' (attachment keys) and 'D' (a complete message file, read the same way;
 *                           at most 8 levels deep)
 * </pre>
 * Parts are sections (tag length payload) that fill the payload of their section exactly; each part at most once.
 * <p>
 * Properties are lines {@code key=value} separated by LF (a CR before the LF is dropped, empty lines are skipped).
 * In a value a backslash escapes: {@code \\} a backslash, {@code \n} a LF, {@code \r} a CR; any other backslash is an
 * error. A key stands at most once, but folder_path.
 * <pre>
 * Header keys (optional but message_id and receive_date):
 *   message_id                the message id, not empty
 *   subject
 *   sent_date, receive_date   ISO-8601 instants in UTC, as 2024-03-01T09:30:00Z
 *   message_class, doc_type, sensitivity, importance
 *                             one character each; defaults M, E, N, N
 *   size                      the message size in bytes; default the length of the file
 *   attachment_count          default the number of S, F and M sections
 *   id_timestamp, conversation_id, tracking_id, log_entry
 *   is_encrypted              true | false, default false
 *   is_archive_message        true | false, default true
 *   folder_path               a folder path to link the message to; may stand several times
 *   owner_name, acl_name, acl_domain, user_group, retainer_id, storage_type, parent_message_id
 * Route keys:
 *   route                     from | to | cc | bcc | dist | aid (IRouteData.ROUTE_TYPE_...), required
 *   address                   the address, required, not empty
 *   source                    the address as the mail system gave it; default the address
 *   address_id
 * Attachment keys:
 *   position                  a whole number from 1, unique among the S, F and M sections; required
 *   name                      required for S and F; for M default the embedded message's subject
 *   mime_type, format         the MIME type and the repository format name; optional
 *   file                      F only, required: a plain file name (no path)
 * </pre>
 * Anything else (another magic or version, an unknown tag, part or key, a section running past its end, a missing or
 * repeated piece, a bad value, text that is not UTF-8) makes doParse throw a MessageArchiveException whose message
 * starts with {@link #MALFORMED}.
 */
public class BinaryDataHandler implements IDataHandler
{
  public static final byte[] MAGIC = {'E', 'M', 'C', 'M', 'F'};
  public static final int VERSION = 1;

  public static final byte TAG_HEADER = 'H';
  public static final byte TAG_ROUTE = 'R';
  public static final byte TAG_BODY = 'B';
  public static final byte TAG_SMALL_ATTACHMENT = 'S';
  public static final byte TAG_FILE_ATTACHMENT = 'F';
  public static final byte TAG_EMBEDDED_MESSAGE = 'M';
  public static final byte PART_PROPERTIES = 'P';
  public static final byte PART_DATA = 'D';

  /** The repository format name of a message file. */
  public static final String FORMAT_NAME = "emcmf";
  /** The MIME type of a message file. */
  public static final String MIME_TYPE = "application/x-emcmf";
  /** The start of the message of a parse error. */
  public static final String MALFORMED = "MessageArchiveException::[EX_MALFORMED_MESSAGE]error: malformed message file: ";

  private static final int MAX_DEPTH = 8;
  private static final String REPEATABLE_KEY = "folder_path";
  private static final Set HEADER_KEYS = keys(new String[] {"message_id", "subject", "sent_date", "receive_date",
      "message_class", "doc_type", "sensitivity", "importance", "size", "attachment_count", "id_timestamp",
      "conversation_id", "tracking_id", "log_entry", "is_encrypted", "is_archive_message", "folder_path", "owner_name",
      "acl_name", "acl_domain", "user_group", "retainer_id", "storage_type", "parent_message_id"});
  private static final Set ROUTE_KEYS = keys(new String[] {"route", "address", "source", "address_id"});
  private static final Set BODY_KEYS = keys(new String[] {"format"});
  private static final Set ATTACHMENT_KEYS = keys(new String[] {"position", "name", "mime_type", "format"});
  private static final Set FILE_ATTACHMENT_KEYS = keys(new String[] {"position", "name", "mime_type", "format", "file"});
  /**
   * The index of a name is used as its route type, so this order has to follow the
   * IRouteData.ROUTE_TYPE_ numbers. Slot 0 is never matched, as the lookup starts at 1.
   */
  private static final String[] ROUTE_NAMES = {null, "to", "from", "cc", "bcc", "dist", "aid"};

  private byte[] m_input = null;

  public BinaryDataHandler()
  {
  }

  public void setInput(byte[] input)
  {
    // The input is copied, so changing the caller's array after setInput does not change what
    // doParse reads. A null clears the input and makes doParse throw.
    m_input = (input == null) ? null : input.clone();
  }

  public IMessageArchiveDataInternal doParse() throws MessageArchiveException
  {
    if (m_input == null)
      throw new MessageArchiveException("MessageArchiveException::[EX_NO_INPUT]error: no message file to read (no input set)");
    // The top message is read at depth 0, and each embedded level adds 1.
    return parseMessage(m_input, 0);
  }

  private MessageArchiveData parseMessage(byte[] file, int depth) throws MessageArchiveException
  {
    // At least the magic and the version byte are needed. A 6-byte file passes this check but has
    // no header section, so it fails below.
    if (file.length < MAGIC.length + 1)
      throw malformed("too short for a message file (" + file.length + " bytes)");
    for (int i = 0; i < MAGIC.length; i++)
    {
      if (file[i] != MAGIC[i])
        throw malformed("it does not start with EMCMF");
    }
    // Masked so that a version byte above 127 shows as 128 to 255 in the error, not as a negative
    // number.
    int version = file[MAGIC.length] & 0xff;
    if (version != VERSION)
      throw malformed("unsupported version " + version);

    List sections = readSections(file, MAGIC.length + 1, file.length, "file");
    // An empty list means the file holds only the magic and the version.
    if (sections.isEmpty() || ((Section) sections.get(0)).tag != TAG_HEADER)
      throw malformed("the first section is not the header");

    MessageArchiveData data = new MessageArchiveData();
    // Positions are unique within one message. An embedded message gets its own set in its own
    // parseMessage call. The size of this set is the default attachment_count.
    Set positions = new HashSet();
    boolean hasBody = false;
    Map header = null;
    for (int i = 0; i < sections.size(); i++)
    {
      Section section = (Section) sections.get(i);
      switch (section.tag)
      {
        case TAG_HEADER:
          // Only the first section can be the header, so this catches any later 'H' section.
          if (header != null)
            throw malformed("a second header");
          header = readProperties(file, section, HEADER_KEYS, "header");
          break;
        case TAG_ROUTE:
          addRoute(data, readProperties(file, section, ROUTE_KEYS, "route section"));
          break;
        case TAG_BODY:
          if (hasBody)
            throw malformed("a second body");
          hasBody = true;
          data.setMessageBody(readBody(file, section));
          break;
        case TAG_SMALL_ATTACHMENT:
          data.addSmallAttachment(readSmallAttachment(file, section, positions));
          break;
        case TAG_FILE_ATTACHMENT:
          data.addAttachment(readFileAttachment(file, section, positions));
          break;
        case TAG_EMBEDDED_MESSAGE:
          data.addEmbeddedMessage(readEmbeddedMessage(file, section, positions, depth));
          break;
        default:
          throw malformed("unknown section " + tagName(section.tag));
      }
    }
    // The header is applied only after all sections are read, because the default attachment count
    // is the number of positions seen. The message id set here also names the primary content on
    // the next line.
    applyHeader(data, header, file.length, positions.size());
    // The whole file, magic included, is the primary content at position 0. It is named after the
    // message id, so message id abc gives "abc.emcmf".
    data.setMessageData(new ContentData(0, data.getMessageId() + "." + FORMAT_NAME, MIME_TYPE, FORMAT_NAME, file));
    return data;
  }

  private void applyHeader(MessageArchiveData data, Map header, int fileLength, int attachmentCount)
      throws MessageArchiveException
  {
    // header is never null here, because the first section was checked to be the header.
    String messageId = single(header, "message_id");
    if (messageId == null || messageId.length() == 0)
      throw malformed("no message_id in the header");
    data.setMessageId(messageId);
    String receiveDate = single(header, "receive_date");
    if (receiveDate == null)
      throw malformed("no receive_date in the header");
    data.setReceiveDate(toCalendar("receive_date", receiveDate));
    String sentDate = single(header, "sent_date");
    if (sentDate != null)
      data.setSentDate(toCalendar("sent_date", sentDate));

    data.setMessageSubject(single(header, "subject"));
    data.setMessageClass(toChar(header, "message_class", 'M'));
    data.setMessageDocType(toChar(header, "doc_type", 'E'));
    data.setMessageSensitivity(toChar(header, "sensitivity", 'N'));
    data.setMessageImportance(toChar(header, "importance", 'N'));
    data.setMessageSize(toLong(header, "size", fileLength));
    // The cast keeps the value, because toLong refuses an attachment_count above
    // Integer.MAX_VALUE.
    data.setAttachmentCount((int) toLong(header, "attachment_count", attachmentCount));
    data.setIdTimestamp(single(header, "id_timestamp"));
    data.setConversationId(single(header, "conversation_id"));
    data.setTrackingId(single(header, "tracking_id"));
    data.setLogEntry(single(header, "log_entry"));
    data.setIsEncrypted(toBoolean(header, "is_encrypted", false));
    data.setIsMessageArchive(toBoolean(header, "is_archive_message", true));
    data.setOwnerName(single(header, "owner_name"));
    data.setACLName(single(header, "acl_name"));
    data.setACLDomain(single(header, "acl_domain"));
    data.setUserGroup(single(header, "user_group"));
    data.setRetainerId(single(header, "retainer_id"));
    data.setStorageType(single(header, "storage_type"));
    data.setParentMessageID(single(header, "parent_message_id"));

    // folder_path maps to a List, not a String, so it must never go through single().
    List folders = (List) header.get(REPEATABLE_KEY);
    for (int i = 0; folders != null && i < folders.size(); i++)
      data.addFolderPath((String) folders.get(i));

  }

  private void addRoute(MessageArchiveData data, Map props) throws MessageArchiveException
  {
    String route = required(props, "route", "route section");
    String address = required(props, "address", "route section");
    int type = -1;
    for (int i = 1; i < ROUTE_NAMES.length; i++)
    {
      // The names are unique, so at most one of them matches.
      if (ROUTE_NAMES[i].equals(route))
        type = i;
    }
    if (type < 0)
      throw malformed("unknown route type '" + route + "' (from, to, cc, bcc, dist or aid)");

    IRouteData routeData = new RouteData();
    routeData.setRouteType(type);
    routeData.setMessageAddress(address);
    String source = single(props, "source");
    // Without source, the address is stored as the source too.
    routeData.setMessageSource((source == null) ? address : source);
    routeData.setMessageAddressId(single(props, "address_id"));

    switch (type)
    {
      case IRouteData.ROUTE_TYPE_TO:
        data.addToAddress(routeData);
        break;
      case IRouteData.ROUTE_TYPE_FROM:
        data.addFromAddress(routeData);
        break;
      case IRouteData.ROUTE_TYPE_CC:
        data.addCcAddress(routeData);
        break;
      case IRouteData.ROUTE_TYPE_BCC:
        data.addBccAddress(routeData);
        break;
      case IRouteData.ROUTE_TYPE_DIST_LIST:
        data.addDistAddress(routeData);
        break;
      // With the indices following the constants, only types 1 to 6 reach this switch, and the one
      // left for default is aid.
      default:
        data.addAidAddress(routeData);
    }
  }

  private MessageBody readBody(byte[] file, Section section) throws MessageArchiveException
  {
    Section[] parts = readParts(file, section, true);
    String format = required(readProperties(file, parts[0], BODY_KEYS, "body section"), "format", "body section");
    if (!MessageBody.FORMAT_HTML.equals(format) && !MessageBody.FORMAT_TEXT.equals(format))
      throw malformed("unknown body format '" + format + "' (html or text)");
    // parts[1] is always set here, because readParts was asked for the data part.
    return new MessageBody(text(file, parts[1].from, parts[1].to, "body"), format);
  }

  private IContentData readSmallAttachment(byte[] file, Section section, Set positions)
      throws MessageArchiveException
  {
    Section[] parts = readParts(file, section, true);
    String where = "small attachment section";
    Map props = readProperties(file, parts[0], ATTACHMENT_KEYS, where);
    int position = position(props, positions, where);
    return new ContentData(position, required(props, "name", where), single(props, "mime_type"),
        single(props, "format"), copy(file, parts[1]));
  }

  private IContentData readFileAttachment(byte[] file, Section section, Set positions)
      throws MessageArchiveException
  {
    Section[] parts = readParts(file, section, false);
    String where = "file attachment section";
    Map props = readProperties(file, parts[0], FILE_ATTACHMENT_KEYS, where);
    int position = position(props, positions, where);
    String fileName = required(props, "file", where);
    // A separator, "." or ".." could name something outside the attachment directory, so only a
    // plain name is accepted.
    if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.equals(".") || fileName.equals(".."))
      throw malformed("the attachment file '" + fileName + "' is not a plain file name");
    return new ContentData(position, required(props, "name", where), single(props, "mime_type"),
        single(props, "format"), fileName);
  }

  private IContentData readEmbeddedMessage(byte[] file, Section section, Set positions, int depth)
      throws MessageArchiveException
  {
    // The top message has depth 0, so messages may nest down to depth 8. An M section inside a
    // depth-8 message is refused.
    if (depth + 1 > MAX_DEPTH)
      throw malformed("embedded messages nested deeper than " + MAX_DEPTH);
    Section[] parts = readParts(file, section, true);
    String where = "embedded message section";
    Map props = readProperties(file, parts[0], ATTACHMENT_KEYS, where);
    int position = position(props, positions, where);
    // The child is parsed from its own copy, since parseMessage expects the magic at index 0. The
    // same bytes also become the child's content data.
    byte[] bytes = copy(file, parts[1]);
    MessageArchiveData child;
    try
    {
      child = parseMessage(bytes, depth + 1);
    }
    catch (MessageArchiveException e)
    {
      // The child's error already starts with MALFORMED. That prefix is cut off so the rethrown
      // message carries it only once. Any other message is kept whole.
      String detail = e.getMessage().startsWith(MALFORMED) ? e.getMessage().substring(MALFORMED.length())
                                                          : e.getMessage();
      throw malformed("in the embedded message at position " + position + ": " + detail);
    }
    String name = single(props, "name");
    // Without a name the subject is used, which is null when the embedded header has no subject.
    return new ContentData(position, (name == null) ? child.getMessageSubject() : name, child, bytes);
  }

  // The parts 'P' (required) and 'D' (required when withData, else not allowed) of a section.
  private Section[] readParts(byte[] file, Section section, boolean withData) throws MessageArchiveException
  {
    String where = tagName(section.tag) + " section";
    List list = readSections(file, section.from, section.to, where);
    Section[] parts = new Section[2];
    for (int i = 0; i < list.size(); i++)
    {
      Section part = (Section) list.get(i);
      // 'D' is accepted only when the section carries data. In an F section it is an unexpected
      // part.
      int index = (part.tag == PART_PROPERTIES) ? 0 : (part.tag == PART_DATA && withData) ? 1 : -1;
      if (index < 0)
        throw malformed("unexpected part " + tagName(part.tag) + " in the " + where);
      if (parts[index] != null)
        throw malformed("a second part " + tagName(part.tag) + " in the " + where);
      parts[index] = part;
    }
    if (parts[0] == null)
      throw malformed("no properties part in the " + where);
    if (withData && parts[1] == null)
      throw malformed("no data part in the " + where);
    return parts;
  }

  private List readSections(byte[] file, int from, int to, String where) throws MessageArchiveException
  {
    List sections = new ArrayList();
    int at = from;
    while (at < to)
    {
      // A section head is the tag byte plus the four length bytes, 5 bytes in all.
      if (to - at < 5)
        throw malformed("a section head is cut off at byte " + at + " of the " + where);
      byte tag = file[at];
      // Four bytes, big-endian: 00 00 01 02 gives 258.
      int length = ((file[at + 1] & 0xff) << 24) | ((file[at + 2] & 0xff) << 16) | ((file[at + 3] & 0xff) << 8)
                   | (file[at + 4] & 0xff);
      int start = at + 5;
      // Written as a subtraction so that a length near 2^31 cannot overflow start + length. A
      // length word with its top bit set reads as negative and is refused as well.
      if (length < 0 || length > to - start)
        throw malformed("section " + tagName(tag) + " at byte " + at + " runs past the end of the " + where);
      sections.add(new Section(tag, start, start + length));
      at = start + length;
    }
    return sections;
  }

  // The properties of a section: key to String, or to a List of Strings for the repeatable key.
  private Map readProperties(byte[] file, Section section, Set allowed, String where)
      throws MessageArchiveException
  {
    String text = text(file, section.from, section.to, where);
    Map props = new LinkedHashMap();
    String[] lines = text.split("\n", -1);
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      // Only one CR before the LF is dropped. A CR meant to be part of a value is written as \r.
      if (line.endsWith("\r"))
        line = line.substring(0, line.length() - 1);
      if (line.length() == 0)
        continue;
      int eq = line.indexOf('=');
      // eq is -1 when there is no '=' and 0 when the key is empty. The first '=' splits the line,
      // so "subject=a=b" gives the value "a=b".
      if (eq <= 0)
        throw malformed("line '" + line + "' of the " + where + " is not key=value");
      String key = line.substring(0, eq);
      if (!allowed.contains(key))
        throw malformed("unknown key '" + key + "' in the " + where);
      String value = unescape(line.substring(eq + 1), key);
      // Only the header key set holds folder_path, so this branch is taken for the header alone.
      if (REPEATABLE_KEY.equals(key) && allowed == HEADER_KEYS)
      {
        List values = (List) props.get(key);
        if (values == null)
          props.put(key, values = new ArrayList());
        values.add(value);
      }
      else if (props.put(key, value) != null)
        throw malformed("key '" + key + "' twice in the " + where);
    }
    return props;
  }

  private int position(Map props, Set positions, String where) throws MessageArchiveException
  {
    String value = required(props, "position", where);
    int position;
    try
    {
      // Integer.parseInt also accepts a leading sign, so "+2" is position 2. Values beyond the int
      // range fail as not whole numbers.
      position = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      throw malformed("attachment position '" + value + "' is not a whole number");
    }
    if (position < 1)
      throw malformed("attachment position " + position + " is below 1");
    if (!positions.add(Integer.valueOf(position)))
      throw malformed("attachment position " + position + " twice");
    return position;
  }

  private static String single(Map props, String key)
  {
    return (String) props.get(key);
  }

  private static String required(Map props, String key, String where) throws MessageArchiveException
  {
    String value = single(props, key);
    // An empty value counts as missing.
    if (value == null || value.length() == 0)
      throw malformed("no " + key + " in the " + where);
    return value;
  }

  private static char toChar(Map props, String key, char defaultValue) throws MessageArchiveException
  {
    String value = single(props, key);
    if (value == null)
      return defaultValue;
    // One character means one UTF-16 char, so a character outside the Basic Multilingual Plane is
    // refused.
    if (value.length() != 1)
      throw malformed(key + " '" + value + "' is not one character");
    return value.charAt(0);
  }

  private static long toLong(Map props, String key, long defaultValue) throws MessageArchiveException
  {
    String value = single(props, key);
    if (value == null)
      return defaultValue;
    try
    {
      long number = Long.parseLong(value);
      // Negatives and oversized counts go through the same catch, so every range error gives one
      // message.
      if (number < 0 || ("attachment_count".equals(key) && number > Integer.MAX_VALUE))
        throw new NumberFormatException();
      return number;
    }
    catch (NumberFormatException e)
    {
      throw malformed(key + " '" + value + "' is not a whole number in range");
    }
  }

  private static boolean toBoolean(Map props, String key, boolean defaultValue) throws MessageArchiveException
  {
    String value = single(props, key);
    if (value == null)
      return defaultValue;
    if (!value.equals("true") && !value.equals("false"))
      throw malformed(key + " '" + value + "' is not true or false");
    return value.equals("true");
  }

  private static Calendar toCalendar(String key, String value) throws MessageArchiveException
  {
    try
    {
      // The calendar is set to GMT so its fields show the UTC time given in the file. The instant
      // is cut to whole milliseconds.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      calendar.setTimeInMillis(Instant.parse(value).toEpochMilli());
      return calendar;
    }
    catch (DateTimeParseException e)
    {
      throw malformed(key + " '" + value + "' is not an ISO-8601 UTC instant such as 2024-03-01T09:30:00Z");
    }
  }

  private static String unescape(String value, String key) throws MessageArchiveException
  {
    // A value with no backslash is returned unchanged.
    if (value.indexOf('\\') < 0)
      return value;
    StringBuffer out = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '\\')
      {
        // A backslash at the very end reads as 0 and is refused like any unknown escape.
        char next = (i + 1 < value.length()) ? value.charAt(++i) : 0;
        if (next == '\\')
          c = '\\';
        else if (next == 'n')
          c = '\n';
        else if (next == 'r')
          c = '\r';
        else
          throw malformed("a bad backslash escape in the value of " + key);
      }
      out.append(c);
    }
    return out.toString();
  }

  private static String text(byte[] file, int from, int to, String where) throws MessageArchiveException
  {
    try
    {
      // A decoder set to REPORT is used because new String(bytes, UTF_8) would replace bad bytes
      // silently instead of failing.
      return StandardCharsets.UTF_8.newDecoder()
                                   .onMalformedInput(CodingErrorAction.REPORT)
                                   .onUnmappableCharacter(CodingErrorAction.REPORT)
                                   .decode(ByteBuffer.wrap(file, from, to - from))
                                   .toString();
    }
    catch (CharacterCodingException e)
    {
      throw malformed("text that is not UTF-8 in the " + where);
    }
  }

  private static byte[] copy(byte[] file, Section part)
  {
    byte[] bytes = new byte[part.to - part.from];
    System.arraycopy(file, part.from, bytes, 0, bytes.length);
    return bytes;
  }

  private static String tagName(byte tag)
  {
    // Printable ASCII other than space is shown quoted, and anything else as hex. The mask makes
    // byte 0x80 print as 80 rather than ffffff80.
    return (tag >= 0x21 && tag < 0x7f) ? "'" + (char) tag + "'" : "0x" + Integer.toHexString(tag & 0xff);
  }

  private static MessageArchiveException malformed(String detail)
  {
    return new MessageArchiveException(MALFORMED + detail);
  }

  private static Set keys(String[] names)
  {
    Set set = new HashSet();
    for (int i = 0; i < names.length; i++)
      set.add(names[i]);
    return set;
  }

  // A section or part: its tag and the bounds of its payload in the file.
  private static class Section
  {
    final byte tag;
    final int from;
    final int to;

    Section(byte tag, int from, int to)
    {
      this.tag = tag;
      this.from = from;
      this.to = to;
    }
  }
}
