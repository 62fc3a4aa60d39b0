package com.seldevia.message;

import com.seldevia.message.parser.impl.BinaryDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes message files (".emcmf", the format BinaryDataHandler describes) for tests:
 * <pre>
 *   byte[] file = MessageFiles.message("&lt;m-1@acme.example&gt;").subject("Plan")
 *       .from("alice@acme.example").to("bob@acme.example").textBody("Hi")
 *       .smallAttachment("notes.txt", "text/plain", bytes).build();
 * </pre>
 * The raw pieces (section, properties, file) make malformed files for the error paths.
 */
public final class MessageFiles
{
    /** The receive date a message gets when the test names none. */
    public static final String DEFAULT_RECEIVE_DATE = "2024-03-01T09:31:05Z";

    /**
     * Private constructor, because the class only offers static builders and writers.
     */
    private MessageFiles()
    {
    }

    /** A builder of a message with that id, received at DEFAULT_RECEIVE_DATE unless set. */
    public static Builder message(String messageId)
    {
        return new Builder(messageId);
    }

    /** A whole file: magic, version and the sections. */
    public static byte[] file(byte[]... sections)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(BinaryDataHandler.MAGIC);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the version takes exactly
        // one byte after the magic.
        out.write(BinaryDataHandler.VERSION);
        // Sections are appended unchecked and in the given order, so a call with none gives a file
        // of only magic and version, as the error paths need.
        for (byte[] section : sections)
            out.writeBytes(section);
        return out.toByteArray();
    }

    /** A section (or part): tag, 4-byte big-endian length, payload. */
    public static byte[] section(byte tag, byte[] payload)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Big-endian length of the payload alone, not counting the tag or these four bytes. For a
        // 300-byte payload the bytes are 00 00 01 2C; write(int) drops the higher bits, so no
        // masking is needed.
        int n = payload.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        out.writeBytes(payload);
        return out.toByteArray();
    }

    /** A section made of parts. */
    public static byte[] section(byte tag, byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return section(tag, out.toByteArray());
    }

    /** Properties text from key, value, key, value ...; values escaped; a null value leaves its key out. */
    public static byte[] properties(String... keysAndValues)
    {
        StringBuilder text = new StringBuilder();
        // Stepping by two with i + 1 < length drops a trailing key that has no value; keys are
        // written unescaped.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null)
                text.append(keysAndValues[i]).append('=').append(escape(keysAndValues[i + 1])).append('\n');
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A value as a properties line holds it: backslash, LF and CR escaped. */
    public static String escape(String value)
    {
        // Backslash must be replaced first; otherwise the backslashes added for LF and CR would be
        // doubled again and read back as literal text.
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Builds one message file; attachment positions count from 1 in the order they are added. */
    public static final class Builder
    {
        /**
         * Insertion order puts message_id and receive_date first; putting an existing key keeps
         * its place, while removing and re-adding moves it to the end.
         */
        private final Map<String, String> header = new LinkedHashMap<>();
        /**
         * Kept apart from the header map because folder_path may repeat, and the map holds one
         * value per key.
         */
        private final List<String> folderPaths = new ArrayList<>();
        private final List<byte[]> routes = new ArrayList<>();
        private final List<byte[]> attachments = new ArrayList<>();
        private byte[] body;
        /**
         * One counter for small, file and embedded attachments, so their positions never repeat
         * within a message.
         */
        private int position;

        private Builder(String messageId)
        {
            header.put("message_id", messageId);
            header.put("receive_date", DEFAULT_RECEIVE_DATE);
        }

        /** Any header key of the format (a null value removes it); folder_path through folderPath. */
        public Builder header(String key, String value)
        {
            // Removing a key, even message_id or receive_date, lets a test build a header without
            // it.
            if (value == null)
                header.remove(key);
            else
                header.put(key, value);
            return this;
        }

        public Builder subject(String subject)
        {
            return header("subject", subject);
        }

        /** ISO-8601 UTC, as 2024-03-01T09:30:00Z. */
        public Builder sent(String instant)
        {
            return header("sent_date", instant);
        }

        /** ISO-8601 UTC, as 2024-03-01T09:30:00Z. */
        public Builder received(String instant)
        {
            return header("receive_date", instant);
        }

        public Builder folderPath(String path)
        {
            folderPaths.add(path);
            return this;
        }

        public Builder from(String address)
        {
            // Null source and addressId make properties leave those keys out.
            return route("from", address, null, null);
        }

        public Builder to(String address)
        {
            return route("to", address, null, null);
        }

        public Builder cc(String address)
        {
            return route("cc", address, null, null);
        }

        public Builder bcc(String address)
        {
            return route("bcc", address, null, null);
        }

        /** type from, to, cc, bcc, dist or aid; source and addressId may be null. */
        public Builder route(String type, String address, String source, String addressId)
        {
            // Each route is its own section, written in call order.
            routes.add(section(BinaryDataHandler.TAG_ROUTE,
                               properties("route", type, "address", address, "source", source,
                                          "address_id", addressId)));
            return this;
        }

        public Builder textBody(String text)
        {
            return body("text", text);
        }

        public Builder htmlBody(String html)
        {
            return body("html", html);
        }

        private Builder body(String format, String content)
        {
            // A later body call replaces the earlier one, so only one body section is ever
            // written. The properties part comes before the data part, and a null content throws
            // NullPointerException.
            body = section(BinaryDataHandler.TAG_BODY,
                           section(BinaryDataHandler.PART_PROPERTIES, properties("format", format)),
                           section(BinaryDataHandler.PART_DATA, content.getBytes(StandardCharsets.UTF_8)));
            return this;
        }

        /** An attachment held inside the file; mimeType may be null. */
        public Builder smallAttachment(String name, String mimeType, byte[] bytes)
        {
            // The pre-increment makes the first attachment position 1. A null mimeType drops the
            // mime_type line.
            attachments.add(section(BinaryDataHandler.TAG_SMALL_ATTACHMENT,
                                    section(BinaryDataHandler.PART_PROPERTIES,
                                            properties("position", String.valueOf(++position), "name", name,
                                                       "mime_type", mimeType)),
                                    section(BinaryDataHandler.PART_DATA, bytes)));
            return this;
        }

        /** An attachment kept as the file fileName in the import's attachment directory; mimeType may be null. */
        public Builder fileAttachment(String name, String mimeType, String fileName)
        {
            // Unlike the other kinds, this section has no data part; the properties name the file
            // that holds the bytes.
            attachments.add(section(BinaryDataHandler.TAG_FILE_ATTACHMENT,
                                    section(BinaryDataHandler.PART_PROPERTIES,
                                            properties("position", String.valueOf(++position), "name", name,
                                                       "mime_type", mimeType, "file", fileName))));
            return this;
        }

        /** An embedded message: a complete message file (as another builder's build()). */
        public Builder embedded(String name, byte[] messageFile)
        {
            // The nested file goes in unchanged, with its own magic and version.
            attachments.add(section(BinaryDataHandler.TAG_EMBEDDED_MESSAGE,
                                    section(BinaryDataHandler.PART_PROPERTIES,
                                            properties("position", String.valueOf(++position), "name", name)),
                                    section(BinaryDataHandler.PART_DATA, messageFile)));
            return this;
        }

        public byte[] build()
        {
            List<String> headerLines = new ArrayList<>();
            header.forEach((key, value) -> {
                headerLines.add(key);
                headerLines.add(value);
            });
            for (String path : folderPaths) {
                headerLines.add("folder_path");
                headerLines.add(path);
            }
            List<byte[]> sections = new ArrayList<>();
            // Section order is always header, then routes, then the body if one was set, then
            // attachments.
            sections.add(section(BinaryDataHandler.TAG_HEADER, properties(headerLines.toArray(new String[0]))));
            sections.addAll(routes);
            if (body != null)
                sections.add(body);
            sections.addAll(attachments);
            return file(sections.toArray(new byte[0][]));
        }

        /** Writes the file there (making its folder) and returns the path. */
        public Path writeTo(Path path) throws IOException
        {
            // getParent is null for a bare file name. createDirectories does nothing if the folder
            // exists, and Files.write replaces an existing file.
            if (path.getParent() != null)
                Files.createDirectories(path.getParent());
            return Files.write(path, build());
        }
    }

    /** The sample of the example start: example/messages/sample.emcmf. */
    public static Builder sample()
    {
        return message("<sample-1@acme.example>")
            .subject("Quarterly plan")
            .sent("2024-03-01T09:30:00Z")
            .received("2024-03-01T09:31:05Z")
            .from("alice@acme.example")
            .to("bob@acme.example")
            .textBody("Hi Bob,\n\nthe quarterly plan is in the notes below.\n\nAlice\n")
            .smallAttachment("notes.txt", "text/plain",
                             "Q2: ship the archive import.\nQ3: export and search.\n".getBytes(StandardCharsets.UTF_8));
    }
}
