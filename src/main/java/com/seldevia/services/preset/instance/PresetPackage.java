package com.seldevia.services.preset.instance;

import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetServiceException;

import java.util.List;

/**
 * An instance of the preset package represents the in-memory image of
 * configuration data contained within a preset repository.
 *
 */
public interface PresetPackage
{
   /**
    * A package from newPresetPackage has no repository object until it is saved, and then
    * setObjectId ties it to one. setConfigData, getConfigData and removeConfigData address data by
    * item id plus package definition name, because item ids are unique only per definition.
    * bindingDefId selects the ConfigTargetDefinition, and modOp takes one of the ItemData
    * operation codes.
    */
   String copyright = "";

   /**
    * Gets the preset package object name.
    */
   String getName();

   /**
    * Sets the preset package object name.
    */
   void setName(String presetPackageName);

   /**
    * Gets the preset package object subject.
    */
   String getDescription();

   /**
    * Sets the preset package object subject.
    */
   void setDescription(String subject);

   /**
    * Gets the ScopeSet to which to apply a preset package.
    */
   ScopeSet getConfigScope();

   /**
    * Sets the ScopeSet to which to apply a preset package.
    */
   void setConfigScope(ScopeSet scopeSet);

   /**
    * Gets the name of the user who last modified the preset package.
    */
   String getLastModifier();

   /**
    * Sets the name of the user who last modified the preset package.
    */
   void setLastModifier(String userName);

   /**
    * Returns the name of the repository where the authentication user modified the preset.
    */
   String getLastAuthenticationRepository();

   /**
    * Sets the name of the repository where the authentication user modified the preset.
    */
   void setLastAuthenticationRepository(String repositoryName);

   /**
    * Returns the name of the user who has currently locked the preset package.
    */
   String getLockedBy();

   /**
    * Sets the name of the user who has currently locked the preset package.
    */
   void setLockedBy(String lockedBy);

   /**
    * Gets the list of PresetItem defining presets for this package.
    */
   List getItems();

   /**
    * Returns the object id of the PresetPackage instance in the preset repository.
    */
   IDfId getObjectId();

   /**
    * Assigns an object id to a PresetPackage.
    */
   void setObjectId(IDfId objId);

   /**
    * Finds the PresetItem object which matches the specified package definition name and item definition id.
    */
   PresetItem getItem(String presetPackageDefName, String itemDefId);

   /**
    * Sets configuration data for the specified target definition.
    */
   void setConfigData(String itemDefId, String presetPackageDefName, String bindingDefId, List scopes,
                      int modOp, String version) throws PresetServiceException;

   /**
    * Returns the in-memory configuration data for the specified target definition to use in modifying the preset
    */
   String getConfigData(String itemDefId, String presetPackageDefName, String bindingDefId);

   /**
    * Removes configuration data for the specified PresetItemDefinition identifier and scope name from the in-memory PresetPackage.
    */
   void removeConfigData(String itemDefId, String presetPackageDefName, String scopeDefName)
      throws PresetServiceException;
}
