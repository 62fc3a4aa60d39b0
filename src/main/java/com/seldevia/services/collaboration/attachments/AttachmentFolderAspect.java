/*
 * Extends a folder so that saving it as a new object attaches the "dmc_attachmentfolder_aspect"
 * aspect, and any save can also push the folder's ACL down to its contents. Setting the
 * pseudo-property "syncAcl" through setString records a sync mode instead of storing a value.
 * Changing acl_name or acl_domain first captures the ACL that was in place before the change.
 * After the folder saves, doSave walks the contents recursively and gathers every failure into one
 * DfException. The three state fields are cleared once the try block is entered, whether or not it
 * fails.
 */
package com.seldevia.services.collaboration.attachments;

import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.aspect.IDfAspects;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.collaboration.IAttachmentFolder;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AttachmentFolderAspect extends DfFolder
  implements IAttachmentFolder, IDfBusinessObject
{
  public String getVendorString()
  {
    return "EMC|Documentum";
  }

  public String getVersion()
  {
    return "22.2.0000.0051";
  }

  public boolean isCompatible(String compatibleVersion)
  {
    return IDfBusinessObjectImpl.isCompatible(compatibleVersion);
  }

  public boolean supportsFeature(String featureLabel)
  {
    return featureLabel.equals("AttachmentFolderAspect");
  }

  protected IDfId doSaveAsNew(boolean overrideType, boolean retainTypeCache, Object[] args)
    throws DfException
  {
    IDfId retval = super.doSaveAsNew(overrideType, retainTypeCache, args);
    IDfSysObject object = (IDfSysObject)getSession().getObject(retval);
    // A result of -1 is taken to mean the aspect is absent, so it is attached only once.
    int index = object.findString("r_aspect_name", "dmc_attachmentfolder_aspect");
    if(index == -1)
    {
        ((IDfAspects)object).attachAspect("dmc_attachmentfolder_aspect", new AttachmentFolderAspectClosure(this));
    }
    return retval;
  }

  
  protected void doSetString(String propName, int index, String value, Object[] args)
    throws DfException
  {
    // Returns before super is called, so "syncAcl" is never written to the object and only steers
    // the next doSave.
    if (propName.equals("syncAcl"))
    {
      m_syncAcl = value;
      return;
    }

    // Runs before super applies the new value, so getACLName still returns the ACL that was in
    // place before the change.
    if ((propName.equals("acl_name")) || (propName.equals("acl_domain")))
    {
      saveOriginalACLInfo();
    }

    super.doSetString(propName, index, value, args);
  }

  protected void doSave(boolean overrideLock, String strOverrideVersion, Object[] args)
    throws DfException
  {
    super.doSave(overrideLock, strOverrideVersion, args);
    try
    {
      // If super.doSave throws, this try is never entered and the fields keep their values.
      if (m_syncAcl != null)
      {
        RelatedObjectUpdateExceptionHolder exc = new RelatedObjectUpdateExceptionHolder();

        // "unchanged" updates only children that still carry the original ACL, "all" updates every
        // child, and any other value updates nothing.
        if (m_syncAcl.equals("unchanged"))
        {
          syncContainerAcl(this, exc, false);
        }
        else if (m_syncAcl.equals("all"))
        {
          syncContainerAcl(this, exc, true);
        }

        // Per-object failures do not stop the walk; they are reported together here, keyed by
        // object id.
        if (exc.getSubExceptionCount() > 0)
        {
          DfException ex = new DfException();
          ex.setMessage("RelatedObjectUpdateException");
          IDfProperties props = ex.getProperties();
          props.put("objectIds", exc.getIdList());
          props.put("exceptions", exc.getExceptionList());
          throw ex;
        }
      }
    }
    finally
    {
      resetAclVariables();
    }
  }

  /**
   * Collects ids and decisions first and closes the collection before fetching any object. It
   * recurses into every subfolder whether or not that subfolder was updated, always comparing
   * against this folder's original ACL.
   */
  private void syncContainerAcl(IDfFolder folder, RelatedObjectUpdateExceptionHolder exc, boolean force)
    throws DfException
  {
    IDfCollection col = null;
    HashMap ids = new HashMap();
    ArrayList arrayIds = new ArrayList();
    try
    {
      col = folder.getContents("r_object_id, acl_name, acl_domain");

      while (col.next())
      {
        IDfTypedObject o = col.getTypedObject();
        String acl_name = o.getString("acl_name");
        String acl_domain = o.getString("acl_domain");
        IDfId object_id = o.getId("r_object_id");
        // If no ACL change was set before the save, both originals are null, so with force false
        // no child matches.
        Boolean val = Boolean.valueOf((force) || ((acl_name.equals(this.m_originalACLName)) && (acl_domain.equals(this.m_originalACLDomain))));

        ids.put(object_id, val);
        arrayIds.add(object_id);
      }
    }
    catch (Exception e)
    {
      // A failed query skips this folder's whole subtree and records the folder's id.
      exc.addSubException(folder.getObjectId(), e);
      return;
    }
    finally
    {
      if (col != null)
      {
        col.close();
      }
    }

    Iterator it = arrayIds.iterator();
    while (it.hasNext())
    {
      IDfId currentObjId = (IDfId)it.next();
      IDfSysObject obj = (IDfSysObject)getSession().getObject(currentObjId);

      if (((Boolean)ids.get(currentObjId)).booleanValue())
      {
        try
        {
          obj.setACLName(getACLName());
          obj.setACLDomain(getACLDomain());
          obj.saveLock();
        }
        catch (Exception e)
        {
          // The failure is recorded, and a failed subfolder is still descended into below.
          exc.addSubException(currentObjId, e);
        }
      }

      if ((obj instanceof IDfFolder))
      {
        syncContainerAcl((IDfFolder)obj, exc, force);
      }
    }
  }

  private void saveOriginalACLInfo()
    throws DfException
  {
    // Keeps only the first capture, so setting acl_name and then acl_domain still records the pair
    // as it was before either change.
    if (this.m_originalACLName == null)
    {
      this.m_originalACLName = getACLName();
      this.m_originalACLDomain = getACLDomain();
    }
  }

  private void resetAclVariables()
    throws DfException
  {
    this.m_originalACLName = null;
    this.m_originalACLDomain = null;
    this.m_syncAcl = null;
  }

  private String m_syncAcl;
  private String m_originalACLName;
  private String m_originalACLDomain;
  private static final String SYNC_ACL = "syncAcl";
  private static final String ACL_NAME = "acl_name";
  private static final String ACL_DOMAIN = "acl_domain";
  private static final String OBJECT_ID = "r_object_id";
  private static final String SYNC_UNCHANGED = "unchanged";
  private static final String SYNC_ALL = "all";
  private static final String RELATED_OBJECT_UPDATE_EXCEPTION_MESSAGE = "RelatedObjectUpdateException";
  private static final String IDS_PROPERTY_NAME = "objectIds";
  private static final String EXCEPTION_PROPERTY_NAME = "exceptions";
}
