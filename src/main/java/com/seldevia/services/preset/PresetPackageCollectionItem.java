package com.seldevia.services.preset;

import com.seldevia.fc.common.DfException;

/**
 * Provides access to a single preset package summary information.
 *
 * A PresetPackageCollectionItem is obtained and managed through a PresetPackageCollection.
 *
 */
public abstract class PresetPackageCollectionItem
{
   /**
    * Gets the name of the preset package
    */
   public abstract String getObjectName() throws DfException;

   /**
    * Gets the subject of the preset package
    */
   public abstract String getDescription() throws DfException;

   /**
    * Gets the name of the user who last modified the preset package
    */
   public abstract String getLastModifier() throws DfException;

   /**
    * Gets the name of the repository where the preset package was last modified.
    */
   public abstract String getLastModifierRepository() throws DfException;

   /**
    * Gets the date the preset was last modified.
    */
   public abstract String getLastModifyDate() throws DfException;

   /**
    * Gets a named preset package object attribute for the selected preset package
    * Supports getting only the object attributes specified in the QueryConfigurator
    * used to build the collection.
    */
   public abstract String getAttr(String attributeName) throws DfException;

}
