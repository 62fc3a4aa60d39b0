package com.seldevia.services.preset;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

/**
 * Provides the client facing API for dealing with presets.
 *
 * The main features enabled via the API are listed below:
 * <ul>
 * <li>Manually maintain (i.e. create, read, update, delete) preset (data)
 *     packages in the preset repository.
 * <li>Find preset packages based on the scope associated with items
 *     within the package.
 * <li>Manipulates data in the the {@link PresetPackage} within
 *     memory.
 * <li>Event notification. The API allows clients to register for the receipt
 *     of notifications of changes to the presets in a preset repository
 *     (i.e. when a preset is added, modified, removed).
 * </ul>
 *
 * A preset service exists in the content of the
 * {@link #setContext setContext}(PresetContext).
 *
 * The preset service supports access to preset packages stored in a preset repository
 * indicated via the PresetContext settings. Each preset package identified by a
 * unique object id in the preset repository.
 *
 */
public interface PresetService
{
   String copyright = "";

   /**
    * Initialize a preset service with context properties required for functioning.
    */
   void setContext(PresetContext context) throws PresetServiceException;

   /**
    * Returns an array of all PresetPackageDefinitions associated with the preset service.
    *
    * Use {@link #setContext} to initialize the service with preset definitions.
    */
   PresetPackageDefinition[] getPresetPackageDefinitions();

   /**
    * Returns the PresetPackageDefinition corresponding to he specified package
    * definition name.
    *
    * Use {@link #setContext} to initialize the service with preset definitions.
    */
   PresetPackageDefinition getPresetPackageDefinition(String presetPackageDefName);

   /**
    * Returns the scope definition corresponding to the specified
    * package definition and scope definition names.
    *
    * Use {@link #setContext} to initialize the service with preset definitions.
    *
    * @param presetPackageDefName The name of the package definition containing the
    *                             the named scope definition of interest.
    * @param scopeDefName         The name of the scope definition of interest.
    */
   ScopeDefinition getScopeDefinition(String presetPackageDefName, String scopeDefName);

   /**
    * Creates a new preset package, which is not yet associated with a preset object.
    * <code>savePresetPackage</code> must be called to persist
    * the package in the preset repository.
    */
   PresetPackage newPresetPackage() throws PresetServiceException;

   /**
    * Creates a new preset package from a template.
    * <code>savePresetPackage</code> must be called to persist
    * the package in the preset repository.
    */
   PresetPackage newPresetPackageFromTemplate(PresetPackage template) throws PresetServiceException;

   /**
    * Creates a new empty scope set.
    *
    * A scope set is empty upon creation. To use a scope set for a preset package,
    * first add the scope(s) using {@link ScopeSet#add(Scope)}.
    * To obtain an empty scope use the {@link #newScope} method.
    */
   ScopeSet newScopeSet();

   /**
    * Creates a new scope.
    *
    * A scope is empty upon creation. To use it for a preset package, first populate
    * it with data by using the scope&apos;s methods for
    * {@link Scope#add(String)}, {@link Scope#addAll(java.util.List)} and
    * {@link Scope#replace(String, String)}.
    */
   Scope newScope(ScopeDefinition scopeDefinition);

   /**
    * Retrieves the preset package that matches the specified
    * object id.
    */
   PresetPackage getPresetPackageById(IDfId presetPackageObjectId) throws PresetServiceException;

   /**
    * Retrieves the preset package that matches the specified object name.
    *
    * The function assumes the underlying repository contains a single preset
    * package with the same name.
    */
   PresetPackage getPresetPackageByName(String presetPackageName) throws PresetServiceException;

   /**
    * Retrieves the preset package that matches the specified scope.
    */
   PresetPackage getPresetPackageByScope(ScopeSet scopeSet) throws PresetServiceException;

   /**
    * Locks the preset package for editing.
    *
    * Returns true if lock is granted, otherwise false (package is locked by
    * another user.
    */
   boolean lockPresetPackage(PresetPackage thePresetPackage) throws PresetServiceException;

   /**
    * Unlocks the preset package, if the package was locked by the
    * current identity.
    *
    * @param thePresetPackage The preset package to unlock.
    * @param discardChanges If true, then discard any changes to the package
    *                       since the last time the document was checked out,
    *                       otherwise check in any changes.
    */
   boolean unlockPresetPackage(PresetPackage thePresetPackage, boolean discardChanges) throws PresetServiceException;

   /**
    * Unlocks the preset package, if the package was locked by the
    * current identity. Saves any preset changes.
    */
   boolean unlockPresetPackage(PresetPackage thePresetPackage) throws PresetServiceException;

   /**
    * Deletes a preset package(s) from the Preset Repository, matching the
    * specified object id.
    */
   void destroyPresetPackageById(IDfId presetPackageObjectId) throws PresetServiceException;

   /**
    * Deletes a preset package from the Preset Repository that matches the
    * specified object name.
    */
   void destroyPresetPackageByName(String presetPackageName) throws PresetServiceException;

   /**
    * Persists the in-memory data of the preset to the preset repository.
    *
    * Returns the object id of the saved preset package.
    *
    * @param saveChangesOnly If true, then persist changes to the existing version of the
    *                        PresetPackage object file.  Do not generate a new version
    *                        of the preset package.
    */
   IDfId savePresetPackage(PresetPackage presetPackage, boolean saveChangesOnly) throws PresetServiceException;

   /**
    * Saves the preset package under a new preset package object name.
    */
   IDfId savePresetPackageAsNew(PresetPackage presetPackage, String presetPackageName, boolean saveChangesOnly) throws PresetServiceException;

   /**
    * Returns a collection of the packages matching the
    * specified configurator.
    *
    * @param configurator Specifies which preset package attributes and config scopes to report
    *                     on, what qualification to use when retrieving preset package attributes
    *                     (ex: by scope, last modifier or both).
    */
   PresetPackageCollection getPresetPackageCollection(QueryConfigurator configurator) throws PresetServiceException;

   /**
    * Returns all preset packages.
    */
   PresetPackage[] getAllPresetPackages() throws PresetServiceException;

   /**
    * Returns the preset package for each preset package defined by the named scope
    * and package definition.
    *
    * @param scopeName The name of the scope to match against.
    * @param packageDefName The name of the package definition containing the scope
    *                       named.
    */
   PresetPackage[] getAllPresetPackagesContainingScope(String scopeName, String packageDefName) throws PresetServiceException;

   /**
    * Returns the change counter of a persistent preset package object.
    *
    * Call {@link #getPresetPackageVStamp getVStamp} to check for possible changes to the
    * preset package by another user or process since you last retrieved or saved the
    * preset package.
    *
    * @param presetPackage The preset package to check for modifications.
    */
   int getPresetPackageVStamp(PresetPackage presetPackage) throws PresetServiceException;

   /**
    * Returns a new PresetSyncService instance.
    */
   PresetSyncService newPresetSyncService();

   /**
    * Returns a new PresetEventNotificationService instance for registering
    * PresetListeners and receiving notifications of changes to preset packages.
    */
   PresetEventNotificationService newPresetEventNotificationService();

   /**
    * Updates the location scope of the specified preset package.
    */
   void updatePresetPackageLocationScope(PresetPackage presetPackage) throws DfException, PresetServiceException;

   /**
    * Updates the preset information for packages that have been deleted.
    */
   void updatePresetInfoForDeletedPackages() throws PresetServiceException;
}
