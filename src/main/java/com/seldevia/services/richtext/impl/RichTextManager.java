/*
 * Service that creates, finds, deletes, tests and copies named rich text for a repository object.
 * A name that is an attribute of the object is treated as attribute-backed rich text; any other
 * name refers to a hidden dmc_richtext child object, related by dmc_richtext_relation and matched
 * by object name. The public methods that take ids open a session for the object's repository and
 * release it in finally, while the static helpers use a caller's session and also serve the
 * aspect. Creating the first child attaches the rich-text aspect, which then saves and relates the
 * queued child when the parent is saved.
 */
package com.seldevia.services.richtext.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfPersistentObjectInternal;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.impl.ISysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;
import com.seldevia.services.collaboration.shared.RichTextAttribute;
import com.seldevia.services.collaboration.shared.RichTextSysObject;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.services.richtext.priv.IRichTextAspect;
import com.seldevia.services.richtext.priv.IRichTextManagerInternal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RichTextManager extends DfService implements IRichTextManager, IRichTextManagerInternal
{
   public static final String DMC_RICHTEXT_RELATION = "dmc_richtext_relation";
   public static final String DMC_RICHTEXT_ASPECT = "dmc_richtext_aspect";
   public static final String DMC_RICHTEXT_ATTRIB_ASPECT = "dmc_richtext_attribute_aspect";
   /**
    * Folder that every new rich-text child is linked into.
    */
   public static final String RICHTEXTFOLDER = "/System/Richtext";

   public String getVersion()
   {
      return "6.7.1000.0031";
   }

   public String getVendorString()
   {
      return "EMC|Documentum";
   }

   public boolean isCompatible(String sVersion)
   {
      return IDfBusinessObjectImpl.isCompatible(sVersion);
   }

   /**
    * indexOf matches by substring rather than by whole feature name, so "getRichText" matches, and
    * so does "RichText".
    */
   public boolean supportsFeature(String sFeature)
   {
      return FEATURES.indexOf(sFeature) != -1;
   }

   /**
    * Loads the object in its own session and creates the rich text. saveLock on the parent then
    * persists the change while keeping the lock.
    */
   public IRichText createRichText(String name, IDfId objectID) throws DfException
   {
      IRichText rtObject = null;
      IDfSession session = getSession(objectID);
      try
      {
         IDfSysObject without = (IDfSysObject) session.getObject(objectID);
         rtObject = createRichText(name, without);
         without.saveLock();
      }
      finally
      {
         releaseSession(session);
      }

      return rtObject;
   }

   /**
    * Does not save anything itself: the new child is queued on the aspect and persisted only when
    * the parent is saved. Its content starts as an empty stream in the richtext format.
    */
   public IRichText createRichText(String name, IDfSysObject object) throws DfException
   {
      if (object.hasAttr(name))
      {
         return new RichTextAttribute(name, object);
      }
      // The duplicate check runs only when the aspect is already attached; a matching attribute
      // name was returned above.
      if ((hasAspectAttatched(object) == true) && (getRichTextId(name, object) != null))
      {
         throw new DfException("DMC_RICHTEXT_E_ALREADY_EXISTS", new Object[]{name});
      }
      IDfSysObject rtObject = (IDfSysObject) object.getSession().newObject("dmc_richtext");
      rtObject.setObjectName(name);
      rtObject.setContentType("richtext");
      rtObject.setContentEx(new ByteArrayOutputStream(), "richtext", 0);

      //do not show to users, but still accessible.
      rtObject.setHidden(true);

      //do not index anything on its own;
      rtObject.setFullText(false);

      rtObject.link(RICHTEXTFOLDER);

      IRichTextAspect aspect;
      // Without the aspect it is attached now; otherwise the object is fetched again from the
      // session so it can be cast to the aspect interface.
      if (hasAspectAttatched(object) == false)
      {
         aspect = (IRichTextAspect) ((IDfSysObject) ((IDfPersistentObjectInternal) object).attachAspect(DMC_RICHTEXT_ASPECT));
      }
      else
      {
         aspect = (IRichTextAspect) object.getSession().getObject(object.getObjectId());
      }

      aspect.saveNewObject(rtObject);
      return new RichTextSysObject(rtObject);
   }

   /**
    * Returns null when no child has the name, including when the parent's permit is below 3, since
    * getRichTextId then returns null.
    */
   public IRichText getRichText(String name, IDfId objectId) throws DfException
   {
      IRichText robj = null;
      IDfSession session = getSession(objectId);
      try
      {
         IDfSysObject object = (IDfSysObject) session.getObject(objectId);

         if (object.hasAttr(name))
         {
            robj = new RichTextAttribute(name, object);
         }
         else
         {

            IDfId id = getRichTextId(name, object);

            if (id == null)
            {
               return null;
            }

            IDfSysObject rrobj = (IDfSysObject) session.getObject(id);
            robj = new RichTextSysObject(rrobj);
         }
      }
      finally
      {
         releaseSession(session);
      }

      return robj;
   }

   public IDfList getRichTextObjects(IDfId objectID) throws DfException
   {
      IDfSession session = getSession(objectID);
      IDfList ids = null;
      try
      {
         ids = getRichTextObjects(session, objectID);
      }
      finally
      {
         releaseSession(session);
      }

      return ids;
   }

   /**
    * Returns an empty list when the permit on the parent is below 3; otherwise it returns every
    * child id over the relation, and the collection is closed even on failure.
    */
   public static IDfList getRichTextObjects(IDfSession session, IDfId objectID) throws DfException
   {
      IDfList ids = new DfList();
      IDfSysObject object = (IDfSysObject) session.getObject(objectID);
      if (object.getPermit() < 3)
      {
         return ids;
      }
      IDfCollection results = object.getChildRelatives(DMC_RICHTEXT_RELATION);
      try
      {
         while (results.next())
         {
            ids.appendId(results.getId("child_id"));
         }
      }
      finally
      {
         results.close();
      }

      return ids;
   }

   /**
    * An attribute is cleared through RichTextAttribute. A child is unrelated first and then
    * destroyed. An unknown name throws DfException when the dmc_richtext type is missing and
    * IllegalArgumentException otherwise.
    */
   public void deleteRichText(String name, IDfId objectId) throws DfException
   {
      IDfSession session = getSession(objectId);
      try
      {
         IDfSysObject without = (IDfSysObject) session.getObject(objectId);

         if (without.hasAttr(name))
         {
            RichTextAttribute attr = new RichTextAttribute(name, without);
            attr.delete();
         }
         else
         {
            IDfId richId = getRichTextId(name, without);

            if (richId == null)
            {
               IDfType jtype = session.getType("dmc_richtext");
               if (jtype == null)
               {
                  throw new DfException("DM_DFC_E_CLASS_NOT_FOUND");
               }
               else
               {
                  throw new IllegalArgumentException();
               }
            }
            without.removeChildRelative(DMC_RICHTEXT_RELATION, richId, null);
            IDfPersistentObject richTextObject = session.getObject(richId);
            richTextObject.destroy();
         }
      }
      finally
      {
         releaseSession(session);
      }
   }

   /**
    * For an attribute, true only for a non-empty value; otherwise true when a child with that name
    * is found.
    */
   public boolean hasRichText(String name, IDfId objectId) throws DfException
   {
      IDfSession session = getSession(objectId);
      try
      {
         IDfSysObject object = (IDfSysObject) session.getObject(objectId);

         if (object.hasAttr(name))
         {
            return object.getString(name).length() > 0;
         }
         else
         {
            IDfId id = getRichTextId(name, object);

            return id != null;
         }


      }
      finally
      {
         releaseSession(session);
      }

   }

   /**
    * The session follows the target's repository. An attribute is copied into the target object;
    * otherwise the child's id is looked up by name and copied as a whole object.
    */
   public void copyRichText(String name, IDfId fromId, IDfId toId) throws DfException
   {
      IDfSession session = getSession(toId);
      try
      {
         // get from object
         IDfSysObject fromObject = (IDfSysObject) session.getObject(fromId);

         if (fromObject.hasAttr(name))
         {
            RichTextAttribute rta = new RichTextAttribute(name, fromObject);
            IDfSysObject obj = (IDfSysObject) session.getObject(toId);
            rta.copyTo(obj);
         }
         else
         {
            IDfId richId = getRichTextId(name, fromObject);

            copyRichText(richId, toId);
         }


      }
      finally
      {
         releaseSession(session);
      }
   }

   /**
    * Wraps the single source object in a list so it shares the copy path.
    */
   public void copyRichText(IDfId fromId, IDfId toId) throws DfException
   {
      IDfSession session = getSession(toId);
      try
      {
         // get to object
         IDfSysObject to = (IDfSysObject) session.getObject(toId);

         List<IDfSysObject> list = new ArrayList<IDfSysObject>();
         list.add((IDfSysObject) session.getObject(fromId));
         copyRichTextObjects(list, to);
      }
      finally
      {
         releaseSession(session);
      }
   }


   /**
    * Each source child takes the target's ACL name, ACL domain and owner, is saved as a new object
    * in the target's session, and is then related to the target. For example, two children give
    * two copies and two relations. The aspect is attached afterwards if it is missing.
    */
   static public void copyRichTextObjects(Iterable<IDfSysObject> objectList, IDfSysObject toObject)
           throws DfException
   {
      for (IDfSysObject object : objectList)
      {
         object.setACLName(toObject.getACLName());
         object.setACLDomain(toObject.getACLDomain());
         object.setOwnerName(toObject.getOwnerName());
         IDfId objID = ((ISysObject) object).saveAsNew(false, false, false, toObject.getSession());
         // Reverts the source so the ACL and owner set on it above do not persist on it.
         object.revert();
         toObject.addChildRelative(RichTextManager.DMC_RICHTEXT_RELATION, objID, null, false, null);
      }

      if (hasAspectAttatched(toObject) == false)
      {
         IDfPersistentObject obj = ((IDfPersistentObjectInternal) toObject).attachAspect(DMC_RICHTEXT_ASPECT);
         obj.save();
      }
   }

   /**
    * Compares each attached aspect name with the rich-text aspect name.
    */
   static boolean hasAspectAttatched(IDfSysObject object) throws DfException
   {
      IDfList aspects = ((IDfSysObjectInternal) object).getAspects();
      for (int i = 0; i < aspects.getCount(); i++)
      {
         if (DMC_RICHTEXT_ASPECT.equals(aspects.get(i)))
         {
            return true;
         }
      }
      return false;
   }


   private IDfSession getSession(IDfId fromId) throws DfException
   {
      // Picks the repository from the id, so objects in different repositories get matching
      // sessions.
      return getSessionManager().getSession(DfClient.getLocalClient().getDocbaseNameFromId(fromId));
   }

   /**
    * Scans the children in relation order and returns the first whose object name equals the name
    * exactly, with case counting. It returns null when the permit is below 3, the same limit
    * getRichTextObjects uses.
    */
   private IDfId getRichTextId(String name, IDfSysObject object) throws DfException
   {
      if (object.getPermit() < 3)
      {
         return null;
      }
      IDfSession session = object.getSession();
      IDfCollection coll = object.getChildRelatives(DMC_RICHTEXT_RELATION);
      try
      {
         while (coll.next())
         {
            IDfId id = coll.getId("child_id");
            IDfSysObject rrobj = (IDfSysObject) session.getObjectWithCaching(id, null, null, "5", false, false);

            if (rrobj.getObjectName().equals(name))
            {
               return rrobj.getObjectId();
            }
         }
      }
      finally
      {
         coll.close();
      }

      return null;
   }

   /**
    * Searched by supportsFeature as one plain string.
    */
   private static final String FEATURES = "createRichText, getRichText, getRichTextObjects, deleteRichText, hasRichText, copyRichText";
}
