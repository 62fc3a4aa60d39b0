package com.seldevia.services.preset.definition;

import java.util.List;

/**
 * Defines the item binding to a user-interface produce (i.e. user-interface component, structure, etc).
 *
 */
public interface PresetItemDefinition
{
   /**
    * Ids are unique only within one package definition, so finding an item by id also needs the
    * package definition name, as PresetPackage.getItem and PresetItem take.
    */
   String copyright = "";

   /**
    * Returns the set of scope definitions that configuration items do not support.
    */
   List getInvalidScopeDefinitions();

   /**
    * Gets the ID which identifies the preset item definition (e.g. a user-interface component, structure, etc).
    */
   String getId();

   /**
    * Sets the ID which identifies the preset item definition. This string identifies the preset item
    * (internal usage). The ID is unique within its preset definition, but not necessarily across
    * different definitions.
    */
   void setId(String id);

   /**
    * Gets the label which the client uses to identifies the preset item definition. This string
    * identifies the preset item in the user interface.
    */
   String getLabel();

   /**
    * Gets a verbose description about the preset item definition.
    */
   String getDescription();
}
