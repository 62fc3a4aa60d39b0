package com.seldevia.services.preset;

/**
 * Defines the context for the preset service.
 *
 * The context defines the preset services overall settings, including the
 * credentials used when accessing the preset and authentication repositories.
 */
public interface PresetContext
{
   /**
    * Specifies the version of the application configuration framework services&apos; client library
    * implementation.
    */
   String getVersion();

   /**
    * Specifies the file system path for retrieving preset items. Can be unset.
    */
   String getPresetLocalPath();

   /**
    * Specifies the location to create application configuration preset package objects,
    * using a cabinet or folder path.
    */
   String getPresetRepositoryPath();

   /**
    * Specifies the name of the repository to authenticate against. An authentication repository
    * establishes the identity to use to perform application configuration activities related to
    * a particular preset service instance.
    */
   String getAuthenticationRepository();

   /**
    * Specifies the owner of the permissions to be assigned to new preset package objects.
    */
   String getPresetPackageACLName();

   /**
    * Specifies the domain of the permissions to be assigned to new preset package objects.
    */
   String getPresetPackageACLDomain();

   /**
    * Specifies a preset repository name. Can be unset.
    */
   String getPresetRepository();

   /**
    * Specifies preset repository user. Can be unset.
    */
   String getPresetRepositoryUserName();

   /**
    * Specifies preset repository user password. Can be unset.
    */
   String getPresetRepositoryUserPassword();

   /**
    * Specifies preset repository user domain. Can be unset.
    */
   String getPresetRepositoryUserDomain();

   /**
    * Specifies the period to wait between checks to the file system
    * for preset changes to import or export.
    */
   long getRefreshPeriod();

   /**
    * Specifies the instance of the event notification api that the preset service
    * may use for triggering preset event notifications.
    */
   PresetEventNotificationService getNotificationService();

   /**
    * Specifies the instance of the synchronisation api that the preset service may
    * use for managing preset syncing between the file system and repository.
    */
   PresetSyncService getSyncService();

   /**
    * Specifies current level of tracing enabled for the preset service instance.
    */
   int getTraceLevel();
}
