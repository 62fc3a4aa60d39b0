package com.seldevia.services.preset;

import com.seldevia.fc.common.DfException;

/**
 * Provides access to the details of multiple preset package objects.
 *
 * A PresetPackageCollection provides a set of PresetPackage summaries
 * retrieved from the preset repository. A PresetPackageCollection is
 * normally the result of a query for preset packages. The default summary
 * information contained in a PresetPackageCollection includes:
 * <ul>
 * <li>Name (object name)
 * <li>last modifier
 * </ul>
 * 
 *
 */
public interface PresetPackageCollection
{
   /**
    * These are the summary columns behind the PresetPackageCollectionItem getters; for example,
    * getDescription reads subject. Final fixes only the array reference, so its elements must not
    * be reassigned.
    */
   String[] DEFAULT_PACKAGE_ATTRIBUTES =
   { "r_object_id", "object_name", "last_modifier", "last_modifier_repository", "r_modify_date", "subject", "locked_by" };

   /**
    * Proceeds to the next PresetPackage item.
    */
   boolean next() throws DfException;

   /**
    * Closes the collection, freeing up resources held by the collection.
    */
   void close() throws DfException;

   /**
    * Gets the currently selected PresetPackageCollectionItem.
    */
   PresetPackageCollectionItem getItem() throws DfException;

}
