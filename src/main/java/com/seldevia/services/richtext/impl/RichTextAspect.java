/*
 * Keeps a repository object's rich-text child objects, related to it by the rich-text relation, in
 * step with the object itself. Children are loaded lazily into one cached list by
 * getRichTextObjects, and children created through the manager are queued in the same list by
 * saveNewObject. Changes to permissions raise m_updateacl so that doSave copies the parent's ACL
 * to the children. Checkout, cancel, checkin and save-as-new are repeated on the children, save
 * and revert drop the cache, and full-text export adds each child's text to the parent's index
 * document.
 */
package com.seldevia.services.richtext.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.shared.RichTextSysObject;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextAttributes;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.services.richtext.priv.IRichTextAspect;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rich text aspect
 */
public class RichTextAspect extends DfSysObject implements IRichTextAspect, IRichTextAttributes
{

   /**
    * Queues a child that is not yet saved; doSave later saves it, gives it the parent's ACL and
    * owner, and relates it to the parent. The contains check (by equals) keeps a second call with
    * the same object from queuing it twice.
    */
   public void saveNewObject(IDfSysObject object) throws DfException
   {
      if (!m_objects.contains(object))
      {
         m_objects.add(object);
      }
   }

   /**
    * The base setter runs first. Only for an object that is already persisted, an attribute in
    * m_overridenAttributes is copied to every child, and a change to a world, group or owner
    * permit only sets the ACL flag. New parents skip both because doSave sets ACL and owner on new
    * children anyway.
    */
   protected void doSetString(String attrName, int repeatingElement, String value, Object[] extraArgs)
           throws DfException
   {
      super.doSetString(attrName, repeatingElement, value, extraArgs);
      if (!isNew())
      {
         if (m_overridenAttributes.contains(attrName))
         {
            // This may query the repository to fill the cache before the loop runs.
            for (IDfSysObject object : getRichTextObjects())
            {
               object.setString(attrName, value);
            }
         }
         else if (attrName.equals("world_permit") || attrName.equals("group_permit") || attrName.equals("owner_permit"))
         {
            m_updateacl = true;
         }
      }
   }

   /**
    * Each direct permission change below only raises the flag, and the next doSave copies the
    * parent's ACL to existing children.
    */
   public void grant(String sUserOrGroup, int iPermit, String sExtPermit) throws DfException
   {
      super.grant(sUserOrGroup, iPermit, sExtPermit);
      m_updateacl = true;
   }

   public void revoke(String sAuditUserName, String sExtPermit) throws DfException
   {
      super.revoke(sAuditUserName, sExtPermit);
      m_updateacl = true;
   }

   public void revokePermit(IDfPermit permit) throws DfException
   {
      super.revokePermit(permit);
      m_updateacl = true;
   }

   public void grantPermit(IDfPermit permit) throws DfException
   {
      super.grantPermit(permit);
      m_updateacl = true;
   }

   /**
    * The parent is checked out first and only its id is returned. Children get the same arguments,
    * and if one throws, the parent stays checked out.
    */
   public IDfId checkoutEx(String docRef, String format, String allowedTypesCSV) throws DfException
   {
      IDfId id = super.checkoutEx(docRef, format, allowedTypesCSV);
      for (IDfSysObject object : getRichTextObjects())
      {
         object.checkoutEx(docRef, format, allowedTypesCSV);
      }

      return id;
   }

   /**
    * Only delegates; children are not touched in this method.
    */
   public void cancelCheckoutEx(boolean revert, String objectids, String suppressCSV) throws DfException
   {
      super.cancelCheckoutEx(revert, objectids, suppressCSV);
   }

   /**
    * Each child's checkout is cancelled with revert false, passing on the ids and suppress list;
    * the prune flag is not passed to the children.
    */
   protected void doCancelCheckout(boolean prune, String objectids, String suppressCSV, Object[] args)
           throws DfException
   {
      super.doCancelCheckout(prune, objectids, suppressCSV, args);
      for (IDfSysObject object : getRichTextObjects())
      {
         object.cancelCheckoutEx(false, objectids, suppressCSV);
      }
   }

   /**
    * After the parent is checked in, each child's lock is released and the children are copied as
    * new objects related to the new version, so each version keeps its own set of rich-text
    * children.
    */
   public IDfId checkinEx(boolean isInternal, String sFileOrURL, String sNewVersionLabels, String sFormat,
                          String sOtherNewPageModifiers, String sExtraArgs) throws DfException
   {
      IDfId objID = super.checkinEx(isInternal, sFileOrURL, sNewVersionLabels, sFormat, sOtherNewPageModifiers,
              sExtraArgs);
      IDfSysObject newSysObj = (IDfSysObject) getSession().getObject(objID);
      for (IDfSysObject object : getRichTextObjects())
      {
         object.cancelCheckout();
      }

      RichTextManager.copyRichTextObjects(getRichTextObjects(), newSysObj);

      return objID;
   }

   /**
    * Reads the relation from the repository each time rather than the cache, so queued unsaved
    * children are missing. The list is empty when the permit on the parent is below 3.
    */
   public List<String> getRichTextAttributeNames() throws DfException
   {
      IDfList ids = RichTextManager.getRichTextObjects(getSession(), getObjectId());
      ArrayList<String> names = new ArrayList<String>();
      for (int i = 0; i < ids.getCount(); i++)
      {
         IDfSysObject obj = (IDfSysObject) getSession().getObject((IDfId) ids.get(i));
         names.add(obj.getObjectName());
      }

      return names;
   }

   /**
    * Goes through the rich-text manager service, which opens its own session from this object's id
    * and looks the name up as an attribute first.
    */
   public IRichText getRichText(String name) throws DfException
   {
      IRichTextManager rtManager = (IRichTextManager) DfClient.getLocalClient().newService(
              IRichTextManager.class.getName(), getSessionManager());

      return rtManager.getRichText(name, getObjectId());
   }

   /**
    * A caller may pass the target session as args[1]; the new copy is fetched from that session so
    * the copied children are related to it there.
    */
   protected IDfId doSaveAsNew(boolean relative, boolean setName, Object[] args) throws DfException
   {
      IDfId id = super.doSaveAsNew(relative, setName, args);
      IDfSession session;
      if ((args != null) && (args.length > 1) && ((args[1] instanceof IDfSession)))
      {
         session = (IDfSession) args[1];
      }
      else
      {
         session = getSession();
      }

      IDfSysObject newSysObj = (IDfSysObject) session.getObject(id);
      RichTextManager.copyRichTextObjects(getRichTextObjects(), newSysObj);

      return id;
   }

   protected void doUseACL(String domainName, Object[] args) throws DfException
   {
      super.doUseACL(domainName, args);
      m_updateacl = true;
   }

   /**
    * The list is read before the base save; for a parent that is still new this returns just the
    * queued children without a query.
    */
   protected void doSave(boolean keepLock, String checkinVersionLabels, Object[] args) throws DfException
   {
      List<IDfSysObject> list = getRichTextObjects();

      super.doSave(keepLock, checkinVersionLabels, args);

      for (IDfSysObject object : list)
      {
         boolean isNew = object.isNew();
         if (isNew)
         {
            // When the session user is not the parent's owner, a new child is saved once before
            // its ACL and owner are set; either way it ends up saved with the parent's ACL and
            // owner.
            if (!getSession().getLoginUserName().equals(getOwnerName()))
            {
               object.save();
            }
            object.setACL(getACL());
            object.setOwnerName(getOwnerName());
            object.save();
         }
         else if (m_updateacl)
         {
            // Existing children take the parent's ACL only when a permission change raised the
            // flag.
            object.setACL(getACL());
         }
         // With keepLock, dirty children are saved with saveLock so they stay checked out like the
         // parent. A clean child that still holds a lock is released only when the lock is not
         // kept.
         if (object.isDirty())
         {
            if (keepLock)
            {
               object.saveLock();
            }
            else
            {
               object.save();
            }
         }
         else if ((object.getLockOwner() != null) && (object.getLockOwner().length() > 0) && !(keepLock))
         {
            object.cancelCheckout();
         }

         if (isNew)
         {
            // A new child is related to the parent only after it has been saved.
            addChildRelative(RichTextManager.DMC_RICHTEXT_RELATION, object.getObjectId(), null, false, null);
         }
      }

      // Dropping the cache and setting the load flag makes the next access re-query, which then
      // also finds the children that were just related.
      m_updateacl = false;
      m_loadobjects = true;
      m_objects.clear();
   }

   protected void doRevert(boolean objectOnly, Object[] args) throws DfException
   {
      super.doRevert(objectOnly, args);
      m_updateacl = false;
      // Only children already loaded or queued are reverted, since m_objects is used directly
      // without a query; objectOnly reverts just their ACL.
      for (IDfSysObject object : m_objects)
      {
         if (objectOnly)
         {
            object.revertACL();
         }
         else
         {
            object.revert();
         }
      }
      m_objects.clear();
      m_loadobjects = true;
   }

   /**
    * Finds or creates the dmftdoc root and its dmftcustom element, then appends one richtext
    * element typed dmstring per related child, holding that child's text. Children are created
    * with full-text indexing off, so their text reaches the index through the parent.
    */
   protected void customExportForIndexing(IDfFtExportContext exportContext) throws DfException
   {
      super.customExportForIndexing(exportContext);
      Document document = exportContext.getDocument();
      NodeList docTags = document.getElementsByTagName("dmftdoc");
      Element root = docTags.getLength() > 0 ? (Element) docTags.item(0) : null;

      if (root == null)
      {
         root = document.createElement("dmftdoc");
         document.appendChild(root);
      }
      NodeList customTags = root.getElementsByTagName("dmftcustom");
      Element customElement = customTags.getLength() > 0 ? (Element) customTags.item(0) : null;
      if (customElement == null)
      {
         customElement = document.createElement("dmftcustom");
         root.appendChild(customElement);
      }

      IDfList children = RichTextManager.getRichTextObjects(getSession(), getObjectId());
      for (int i = 0; i < children.getCount(); i++)
      {
         IDfSysObject object = (IDfSysObject) getSession().getObject((IDfId) children.get(i));
         IRichText content = new RichTextSysObject(object);
         Element newCustom = document.createElement("richtext");
         String contentASText = content.getContentAsText();
         newCustom.appendChild(document.createTextNode(contentASText));
         newCustom.setAttribute("dmtype", "dmstring");
         customElement.appendChild(newCustom);

      }

   }

   /**
    * A new parent has no persisted relations, so it never queries and only sees queued children.
    */
   private boolean isQueryNeeded()
   {
      if (isNew())
      {
         return false;
      }

      return m_loadobjects;
   }

   /**
    * Queried children are appended to m_objects, which may already hold queued ones. Clearing the
    * flag makes later calls return the cached list until save or revert sets it again.
    */
   private List<IDfSysObject> getRichTextObjects() throws DfException
   {
      if (isQueryNeeded())
      {
         IDfList ids = RichTextManager.getRichTextObjects(getSession(), getObjectId());
         for (int i = 0; i < ids.getCount(); i++)
         {
            IDfSysObject object = (IDfSysObject) getSession().getObject((IDfId) ids.get(i));
            m_objects.add(object);
         }
         m_loadobjects = false;
      }

      return m_objects;
   }

   /**
    * Names of attributes that doSetString copies from the parent to each child.
    */
   private static Set newStringAttrib()
   {
      Set set = new TreeSet();
      set.add("acl_domain");
      set.add("acl_name");
      set.add("owner_name");
      set.add("group_name");
      set.add("a_controlling_app");
      return set;
   }

   /**
    * Raised by permission changes, read and cleared by doSave, cleared by doRevert.
    */
   private boolean m_updateacl = false;
   private boolean m_loadobjects = true;
   /**
    * Shared list of loaded and queued children; getRichTextObjects returns it directly, so callers
    * iterate the live list.
    */
   private List<IDfSysObject> m_objects = new LinkedList<IDfSysObject>();
   static private Set m_overridenAttributes = newStringAttrib();
}
