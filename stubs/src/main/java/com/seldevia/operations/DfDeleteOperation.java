/*
 * Stand-in for the platform's client library: the delete operation. execute destroys the objects added,
 * the last added first, so that what a populator adds for an object (an owner's attachments folder) goes
 * before the object itself. A deep folder (see DfOperation) goes with its contents (all versions, down to
 * the last level, each through its own class); any other folder must be empty. Version
 * deletion policy 2 destroys all versions of each object (destroyAllVersions), any other value the
 * version added (destroy). An object no longer stored (destroyed already by another's hook) is skipped.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DfDeleteOperation extends DfOperation implements IDfDeleteOperation
{
    private static final int ALL_VERSIONS = 2;

    private int versionDeletionPolicy;

    public DfDeleteOperation() throws DfException
    {
        super("delete");
    }

    public void setVersionDeletionPolicy(int policy) { this.versionDeletionPolicy = policy; }

    public boolean execute() throws DfException
    {
        List<Node> order = new ArrayList<>(nodes);
        Collections.reverse(order);
        return execute(order);
    }

    void run(Node node, boolean deep) throws DfException
    {
        delete(node.object, deep);
    }

    private void delete(IDfSysObject object, boolean deep) throws DfException
    {
        if (object.isNew())
            return;
        if (isFolder(object)) {
            List<IDfId> contents = contents(object, true);
            if (!contents.isEmpty() && !deep)
                throw new DfException("DM_FOLDER_E_DESTROY_NON_EMPTY: the folder {0} is not empty",
                                      new Object[] {object.getObjectId().getId()});
            for (IDfId id : contents) {
                IDfSysObject child;
                try {
                    child = (IDfSysObject) object.getSession().getObject(id);
                } catch (DfIdNotFoundException e) {
                    continue;
                }
                delete(child, true);
            }
        }
        if (versionDeletionPolicy == ALL_VERSIONS)
            object.destroyAllVersions();
        else
            object.destroy();
    }
}
