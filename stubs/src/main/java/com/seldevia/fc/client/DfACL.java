/*
 * Stand-in for the platform's client library: an ACL. Its rows are parallel values, one an accessor:
 * r_accessor_name, r_accessor_permit (the basic level), r_accessor_xpermit (the extended permits as
 * bits, see DfPermit) and r_is_group. Saved without a name, an ACL is named dm_<its id>; without a
 * domain, its domain is the session user. A name is unique within a domain.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

import java.util.List;

public class DfACL extends DfPersistentObject implements IDfACL
{
    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public String getDomain() throws DfException { return getString("owner_name"); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    public void setACLClass(int aclClass) throws DfException { setInt("acl_class", aclClass); }

    public IDfList getPermissions() throws DfException
    {
        IDfList permits = new DfList();
        List<Object> names = data.values("r_accessor_name");
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            permits.append(new DfPermit(name, 0, DfPermit.BASIC.get(level(i) - 1)));
            for (int b = 0; b < DfPermit.EXTENDED.size(); b++)
                if ((xpermit(i) & 1 << b) != 0)
                    permits.append(new DfPermit(name, 1, DfPermit.EXTENDED.get(b)));
        }
        return permits;
    }

    public void grantPermit(IDfPermit permit) throws DfException
    {
        if (permit.getPermitType() == 0)
            grant(permit.getAccessorName(), basic(permit.getPermitValueString()), null);
        else
            grant(permit.getAccessorName(), 0, permit.getPermitValueString());
    }

    /**
     * Sets the accessor's basic level (when permit is 1 .. 7) and adds the extended permits named (a
     * comma-separated list, or null); a new accessor starts at None.
     */
    public void grant(String accessor, int permit, String extended) throws DfException
    {
        if (permit < 0 || permit > DfPermit.BASIC.size())
            throw new DfException("DM_ACL_E_BAD_PERMIT: bad permit {0} for {1}", new Object[] {permit, accessor});
        int bits = bits(extended);
        int i = row(accessor);
        if (i < 0) {
            i = data.values("r_accessor_name").size();
            data.append("r_accessor_name", accessor);
            data.append("r_accessor_permit", 1);
            data.append("r_accessor_xpermit", 0);
            data.append("r_is_group", !accessor.startsWith("dm_") && group(accessor) != null);
        }
        if (permit > 0)
            data.setAt("r_accessor_permit", i, permit);
        data.setAt("r_accessor_xpermit", i, xpermit(i) | bits);
    }

    /** Takes the extended permits named from the accessor, or, for none named (null), the accessor's row. */
    void revoke(String accessor, String extended) throws DfException
    {
        int i = row(accessor);
        if (i < 0)
            return;
        if (extended != null && !extended.trim().isEmpty()) {
            data.setAt("r_accessor_xpermit", i, xpermit(i) & ~bits(extended));
            return;
        }
        for (String attr : List.of("r_accessor_name", "r_accessor_permit", "r_accessor_xpermit", "r_is_group"))
            data.values(attr).remove(i);
    }

    /** Revoking a basic permit takes the accessor's row; an extended one, that permit. */
    void revokePermit(IDfPermit permit) throws DfException
    {
        revoke(permit.getAccessorName(), permit.getPermitType() == 0 ? null : permit.getPermitValueString());
    }

    /** Takes the rows of another ACL. */
    void copyPermits(DfACL from)
    {
        for (String attr : List.of("r_accessor_name", "r_accessor_permit", "r_accessor_xpermit", "r_is_group")) {
            data.values(attr).clear();
            data.values(attr).addAll(from.data.values(attr));
        }
    }

    /**
     * The basic level the ACL gives a user: the highest of the rows naming the user, a group holding the
     * user, dm_world, and dm_owner when the user owns the object; None when no row applies.
     */
    int permitOf(String user, boolean owner)
    {
        int best = 1;
        List<Object> names = data.values("r_accessor_name");
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            ObjectData group = name.startsWith("dm_") ? null : group(name);
            if (name.equals(user) || name.equals("dm_world") || owner && name.equals("dm_owner")
                || group != null && group.values("i_all_users_names").contains(user))
                best = Math.max(best, level(i));
        }
        return best;
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        if (getObjectName().isEmpty())
            data.set("object_name", "dm_" + data.id);
        if (getDomain().isEmpty())
            data.set("owner_name", getSession().getLoginUserName());
        for (ObjectData o : docbase().objectsOf("dm_acl"))
            if (!o.id.equals(data.id) && o.get("object_name").equals(getObjectName())
                && o.get("owner_name").equals(getDomain()))
                throw new DfException("DM_ACL_E_NAME_EXISTS: an ACL {0} of domain {1} exists already",
                                      new Object[] {getObjectName(), getDomain()});
        super.doSave(saveLock, versionLabels, extendedArgs);
    }

    private int row(String accessor)
    {
        return data.values("r_accessor_name").indexOf(accessor);
    }

    private int level(int row)
    {
        return Math.max(1, (Integer) ObjectData.convert(data.values("r_accessor_permit").get(row), TypeDef.INTEGER));
    }

    private int xpermit(int row)
    {
        List<Object> x = data.values("r_accessor_xpermit");
        return row < x.size() ? (Integer) ObjectData.convert(x.get(row), TypeDef.INTEGER) : 0;
    }

    private ObjectData group(String name)
    {
        for (ObjectData g : docbase().objectsOf("dm_group"))
            if (name.equals(g.get("group_name")))
                return g;
        return null;
    }

    private static int basic(String name) throws DfException
    {
        int level = DfPermit.level(name);
        if (level == 0)
            throw new DfException("DM_ACL_E_BAD_PERMIT: bad basic permit {0}", new Object[] {name});
        return level;
    }

    private static int bits(String names) throws DfException
    {
        int bits = 0;
        for (String name : names == null ? new String[0] : names.split(",")) {
            if (name.trim().isEmpty())
                continue;
            int bit = DfPermit.bit(name);
            if (bit == 0)
                throw new DfException("DM_ACL_E_BAD_XPERMIT: bad extended permit {0}", new Object[] {name});
            bits |= bit;
        }
        return bits;
    }
}
