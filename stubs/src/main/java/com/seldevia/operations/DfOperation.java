/*
 * Stand-in for the platform's client library: what the operations share. An operation keeps the objects
 * added (its nodes) and the errors of its last execute. A folder goes with its contents when deep folders
 * are set at execute or were set when it was added (as a populator sets them around its add). The
 * populators of an operation are the project's classes named, comma-separated, under "populator.<kind>"
 * (kind "copy", "delete", "export", ...) in the registry file dbor.properties; each object added is handed to each
 * populator's process, which may add further objects to the operation. An operation whose nodes hold more than
 * the object (a file path, a format) makes its own nodes (newNode) and runs on them (run).
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.populators.DfPopulator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

abstract class DfOperation implements IDfOperation
{
    static final String REGISTRY = "dbor.properties";
    private static Properties registry;

    final List<Node> nodes = new ArrayList<>();
    private final List<DfPopulator> populators = new ArrayList<>();
    private IDfList errors = new DfList();
    private boolean deepFolders;

    DfOperation(String kind) throws DfException
    {
        for (String className : registry().getProperty("populator." + kind, "").split(",")) {
            if (className.trim().isEmpty())
                continue;
            Object populator;
            try {
                populator = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new DfException("DM_OPERATION_E_POPULATOR: cannot create populator " + className.trim(), e);
            }
            if (!(populator instanceof DfPopulator))
                throw new DfException("DM_OPERATION_E_POPULATOR: {0} is no populator", new Object[] {className.trim()});
            ((DfPopulator) populator).setOperation(this);
            populators.add((DfPopulator) populator);
        }
    }

    private static synchronized Properties registry() throws DfException
    {
        if (registry == null) {
            Properties p = new Properties();
            try (InputStream in = DfOperation.class.getClassLoader().getResourceAsStream(REGISTRY)) {
                if (in != null)
                    p.load(in);
            } catch (IOException e) {
                throw new DfException("DM_OPERATION_E_REGISTRY: cannot read " + REGISTRY, e);
            }
            registry = p;
        }
        return registry;
    }

    public void setDeepFolders(boolean deepFolders) { this.deepFolders = deepFolders; }

    public boolean getDeepFolders() { return deepFolders; }

    /**
     * Adds the object (once: adding it again only records deep folders when they are set now), then hands it to
     * each populator.
     */
    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        if (object == null)
            throw new DfException("DM_OPERATION_E_NO_OBJECT: no object to add");
        for (Node n : nodes)
            if (n.object != null && n.object.getObjectId().equals(object.getObjectId())) {
                n.deep |= deepFolders;
                return n;
            }
        Node node = newNode(object, deepFolders);
        nodes.add(node);
        for (DfPopulator populator : populators)
            populator.process(object);
        return node;
    }

    /** A new node for an object added. */
    Node newNode(IDfSysObject object, boolean deep)
    {
        return new Node(object, deep);
    }

    /**
     * Runs run on each node in that order (deep: as set at its add or now), collecting the DfExceptions as errors;
     * false when there are any.
     */
    boolean execute(List<Node> order) throws DfException
    {
        errors = new DfList();
        for (Node node : order) {
            try {
                run(node, node.deep || deepFolders);
            } catch (DfException e) {
                errors.append(new DfOperationError(e));
            }
        }
        return errors.getCount() == 0;
    }

    abstract void run(Node node, boolean deep) throws DfException;

    public IDfList getErrors() { return errors; }

    /** The ids of the objects linked in the folder: of their current versions, or of all versions. */
    static List<IDfId> contents(IDfSysObject folder, boolean allVersions) throws DfException
    {
        List<IDfId> ids = new ArrayList<>();
        String dql = "select r_object_id from dm_sysobject" + (allVersions ? " (all)" : "") + " where folder(id('"
            + folder.getObjectId().getId() + "'))";
        IDfCollection c = new DfQuery(dql).execute(folder.getSession(), IDfQuery.DF_READ_QUERY);
        try {
            while (c.next())
                ids.add(c.getId("r_object_id"));
        } finally {
            c.close();
        }
        return ids;
    }

    /** Whether the object is a folder (of dm_folder or a sub type), whatever its class. */
    static boolean isFolder(IDfSysObject object) throws DfException
    {
        return object.getType().isSubTypeOf("dm_folder");
    }

    static class Node implements IDfOperationNode
    {
        final IDfSysObject object;
        boolean deep;

        Node(IDfSysObject object, boolean deep)
        {
            this.object = object;
            this.deep = deep;
        }
    }
}
