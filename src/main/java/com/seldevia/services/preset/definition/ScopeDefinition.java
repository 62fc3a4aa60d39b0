package com.seldevia.services.preset.definition;

/**
 * Describes scope values supported by an preset item definition.
 *
 */
public interface ScopeDefinition
{
   /**
    * The name is the key for PresetPackageDefinition.getScopeDefinition and
    * PresetService.getScopeDefinition, so renaming a definition changes what those lookups find.
    */
   String copyright = "";

   /**
    * Gets the name of the scope definition.
    */
   String getName();

   /**
    * Sets the name of the scope definition.
    *
    * @param scopeName The scope definition name.
    */
   void setName(String scopeName);

   /**
    * Gets the scope definition description which may include relevant information for identifying this unique scope definition.
    */
   String getDescription();

   /**
    * Gets the scope definition label.
    */
   String getLabel();
}
