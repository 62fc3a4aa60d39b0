/*
 * Stand-in for the platform's sync library: the local folder of a sync service. One file an
 * object, named by its object_name (characters a file name cannot hold as '_'; a name another object
 * already has gets "_<id>" after it). The index file .sync-index (one line an object: id, i_vstamp, file
 * name, object_name, tab-separated) holds what the last synchronize mirrored, across runs.
 */
package com.seldevia.util.synchronization;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FolderDestination implements ISyncDestination
{
    static final String INDEX = ".sync-index";

    final File dir;
    private final Map<String, Entry> index = new LinkedHashMap<>();

    FolderDestination(String localPath) throws SyncServiceException
    {
        dir = new File(localPath).getAbsoluteFile();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new SyncServiceException("cannot make the folder " + dir);
        File file = new File(dir, INDEX);
        try {
            if (file.isFile())
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t", 4);
                    if (f.length == 4)
                        index.put(f[0].toLowerCase(), new Entry(f[0], Integer.parseInt(f[1]), f[2], f[3]));
                }
        } catch (IOException | NumberFormatException e) {
            throw new SyncServiceException("cannot read " + file, e);
        }
    }

    static final class Entry
    {
        final String id;
        final int vstamp;
        final String fileName;
        final String objectName;

        Entry(String id, int vstamp, String fileName, String objectName)
        {
            this.id = id;
            this.vstamp = vstamp;
            this.fileName = fileName;
            this.objectName = objectName;
        }
    }

    synchronized Entry entry(String id) { return index.get(id.toLowerCase()); }

    File file(Entry entry) { return new File(dir, entry.fileName); }

    public synchronized List<ISyncObject> list()
    {
        List<ISyncObject> objects = new ArrayList<>();
        for (Entry e : index.values())
            objects.add(new SyncService.SyncObject(e.id));
        return objects;
    }

    private Entry known(ISyncObject object) throws SyncServiceException
    {
        Entry e = object == null ? null : entry(object.getId());
        if (e == null)
            throw new SyncServiceException("no object " + object + " in " + dir);
        return e;
    }

    public String getAbsoluteFilePath(ISyncObject object) throws SyncServiceException
    {
        return file(known(object)).getPath();
    }

    public InputStream getContent(ISyncObject object) throws SyncServiceException
    {
        File file = file(known(object));
        try {
            return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new SyncServiceException("cannot read " + file, e);
        }
    }

    /** Writes the object's file (replacing its old one) and indexes it. */
    synchronized void put(String id, String objectName, int vstamp, byte[] content) throws IOException
    {
        Entry old = index.remove(id.toLowerCase());
        String base = objectName.isEmpty() ? id : objectName.replaceAll("[\\\\/:*?\"<>|\\t\\n\\r]", "_");
        String name = base;
        for (Entry e : index.values())
            if (e.fileName.equalsIgnoreCase(name))
                name = base + "_" + id;
        if (old != null && !old.fileName.equals(name))
            Files.deleteIfExists(file(old).toPath());
        File tmp = new File(dir, INDEX + ".tmp");
        Files.write(tmp.toPath(), content);
        Files.move(tmp.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        index.put(id.toLowerCase(), new Entry(id, vstamp, name, objectName));
    }

    /** Deletes the object's file and takes it off the index. */
    synchronized void remove(String id) throws IOException
    {
        Entry old = index.remove(id.toLowerCase());
        if (old != null)
            Files.deleteIfExists(file(old).toPath());
    }

    synchronized void saveIndex() throws IOException
    {
        List<String> lines = new ArrayList<>();
        for (Entry e : index.values())
            lines.add(e.id + "\t" + e.vstamp + "\t" + e.fileName + "\t" + e.objectName);
        Files.write(new File(dir, INDEX).toPath(), lines, StandardCharsets.UTF_8);
    }
}
