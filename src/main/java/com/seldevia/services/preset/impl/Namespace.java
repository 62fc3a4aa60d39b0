/*
 * Links namespaces into a parent chain, each with a name and a repository path segment. It
 * declares the find, save, delete, lock and unlock operations on named resources, which subclasses
 * implement using a GlobalRepositoryService.
 */
package com.seldevia.services.preset.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.instance.PresetPackage;

import java.io.IOException;
import java.util.List;

public abstract class Namespace
{
   void setParent(Namespace ns)
   {
      m_ns = ns;
   }

   /**
    * The value stored here is what getId returns.
    */
   void setName(String strId)
   {
      m_strName = strId;
   }

   public String getId()
   {
      return m_strName;
   }

   void setPath(String strPath)
   {
      m_strRepositoryPath = strPath;
   }

   public String getRepositoryPath()
   {
      return m_strRepositoryPath;
   }

   /**
    * Builds the path recursively: the parent's full path comes first, then this namespace's own
    * segment, with no separator inserted. For example, a parent path "/a" and own path "/b" give
    * "/a/b". A null own segment is appended as the text "null".
    */
   public String getFullRepositoryPath() {
       String strFullPath = "";

       if ( m_ns != null ) {
           strFullPath += m_ns.getFullRepositoryPath();
       }

       strFullPath += getRepositoryPath();
       return strFullPath;
   }

   public abstract PresetPackage findResource(GlobalRepositoryService repositoryService, String resourceName, String resourceVers) throws DfException;
   public abstract IDfId saveResource(GlobalRepositoryService repositoryService, String resourceName, String resourceVerions, PresetPackage resource, List<String> labels, PresetContext presetContext) throws DfException, IOException;
   public abstract void deleteResource(GlobalRepositoryService repositoryService, String resourceName) throws DfException;
   public abstract boolean lockResource(GlobalRepositoryService repositoryService, String resourceName, String lockOwner) throws DfException;
   public abstract boolean unlockResource(GlobalRepositoryService repositoryService, String resourceName, String lockOwner, boolean releaseOwnership) throws DfException;



   // private data members
   private Namespace m_ns                     = null;
   private String    m_strName                = null;
   private String    m_strRepositoryPath      = null;
}
