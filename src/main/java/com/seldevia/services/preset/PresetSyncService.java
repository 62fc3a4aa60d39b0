package com.seldevia.services.preset;

/**
 * Defines synchronization operations for file system management of preset
 * package configuration data.
 *
 */
public interface PresetSyncService
{
   /**
    * setContext comes first, because the paths and refresh period are read from the context.
    * startSync and stopSync bracket the sync runs.
    */
   String copyright = "";

   /**
    * @param context Initializes the preset synchronization service with context
    *                properties.
    */
   void setContext(PresetContext context) throws PresetServiceException;

   /**
    * Begins a synchronization operation between the file system and preset repository.
    */
   void startSync() throws PresetServiceException;

   /**
    * Ends a synchronization operation between the file system and preset repository.
    */
   void stopSync() throws PresetServiceException;

   /**
    * Synchronizes the file system with the preset repository.
    */
   void sync() throws PresetServiceException;
}
