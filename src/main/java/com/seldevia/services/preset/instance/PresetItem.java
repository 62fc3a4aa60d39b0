package com.seldevia.services.preset.instance;

import java.util.List;

/**
 * Models a collection of ItemData objects associated with a PresetItemDefinition.
 *
 */
public interface PresetItem
{
   /**
    * An item is keyed by its package definition name plus its item definition id, because item ids
    * repeat across definitions. getItemDataIndex locates entries in the list returned by
    * getItemData.
    */
   String copyright = "";

   /**
    * Returns the identifier of the associated PresetItemDefinition object.
    */
   String getItemDefinitionId();

   /**
    * Sets the identifier of the associated PresetItemDefinition object.
    */
   void setItemDefinitionId(String itemDefId);

   /**
    * Returns the identifier of the package definition used to identify the configuration data.
    */
   String getPackageDefinitionName();

   /**
    * Sets the package definition identifier used to identify the configuration data.
    */
   void setPackageDefinitionName(String packageDefName);

   /**
    * Gets the list of ItemData defining presets for this item.
    */
   List getItemData();

   /**
    * Retrieves the ItemData object corresponding to the specified binding identifier.
    */
   ItemData getItemData(String bindingDefId);

   /**
    * Removes the ItemData objects from this presetItem object.
    */
   void removeItemData();

   /**
    * Gets the index of the ItemData object in this PresetItem&apos;s ItemData
    * list that corresponds to the specified binding id.
    */
   int getItemDataIndex(String bindingDefId);
}
