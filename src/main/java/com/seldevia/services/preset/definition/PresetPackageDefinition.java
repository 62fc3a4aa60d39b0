package com.seldevia.services.preset.definition;

import java.util.List;

/**
 * Defines the set of ConfigTargetDefinition that an application may configure by the preset service.
 *
 * The caller is responsible for ensuring that the definitions she/he creates do not duplicate.
 *
 */
public interface PresetPackageDefinition
{
   /**
    * The raw lists hold ConfigTargetDefinition, PresetItemDefinition and ScopeDefinition objects
    * respectively. Duplicate names are not rejected, so callers must keep them unique, or the
    * lookups by id and name become ambiguous.
    */
   String copyright = "";

   /**
    * Gets the name of this preset definition.
    */
   String getName();

   /**
    * Sets the name of this preset definition.
    */
   void setName(String presetPackageDefName);

   /**
    * Gets the set of ConfigTargetDefinition objects contained within this definition.
    */
   List getConfigTargetDefinitions();

   /**
    * Gets the set of item definitions contained within this definition.
    */
   List getItemDefinitions();

   /**
    * Gets the NLS bundle used to localize labels used by the current definition.
    */
   String getNlsBundle();

   /**
    * Sets the NLS bundle used to localize labels used by the current definition.
    */
   void setNlsBundle(String nlsBundle);

   /**
    * Gets the set of ScopeDefinition objects contained within this definition.
    * These scope definitions describe scope values supported by the preset item bindings to configuration data.
    */
   List getScopeDefinitions();

   /**
    * Finds a configuration target definition identified by the specified attribute id.
    */
   ConfigTargetDefinition getConfigTargetDefinition(String targetId);

   /**
    * Finds an item definition identified by the specified attribute id.
    */
   PresetItemDefinition getItemDefinition(String itemDefId);

   /**
    * Finds a scope definition by the identifier the parameter indicates.
    */
   ScopeDefinition getScopeDefinition(String scopeName);
}
