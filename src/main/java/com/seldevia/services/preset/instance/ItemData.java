package com.seldevia.services.preset.instance;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;

import java.util.List;

/**
 * Contained within the preset data dictionary for retrieving and populating the preset records associated with a specific scope definition.
 *
 */
public interface ItemData
{
   /**
    * Operation codes for setModifyOperation range from 0 to 4. INSERT is 0, which is also Java's
    * default int value, so an implementation that keeps the operation in an unassigned int field
    * reports INSERT. The before, after, replace and remove operations act on the node located
    * through the ConfigTargetDefinition named by getBindingDefinitionId.
    */
   String copyright = "";

   /**
    * Inserts the node containing the inserted configuration data, before the node identified by the preset binding definition.
    */
   int INSERT_BEFORE = 1;

   /**
    * Inserts the node containing the inserted configuration data, after the node identified by the preset binding definition.
    */
   int INSERT_AFTER = 2;

   /**
    * Replaces the node identified by the preset binding definition, with the inserted configuration data.
    */
   int REPLACE = 3;

   /**
    * Removes the node identified by the preset binding definition from the existing configuration data.
    */
   int REMOVE = 4;

   /**
    * Inserts the node containing the inserted configuration data, relative to the path specified in the associated binding definition.
    */
   int INSERT = 0;

   /**
    * Returns the list of ConfigTargetDefinition objects associated with this item data.
    */
   List getConfigTargetDefinitions();

   /**
    * Gets the configuration data.
    */
   String getConfigData();

   /**
    * Sets the configuration data.
    *
    * @param configData The configuration data in a string format.
    */
   void setConfigData(String configData);

   /**
    * Gets the modification operation.
    */
   int getModifyOperation();

   /**
    * Sets the modification operation.
    *
    * @param modifyOperation One of:<ul>
    * <li>{@link #INSERT}
    * <li>{@link #INSERT_BEFORE}
    * <li>{@link #INSERT_AFTER}
    * <li>{@link #REPLACE}
    * <li>{@link #REMOVE}
    * </ul>
    */
   void setModifyOperation(int modifyOperation);

   /**
    * Returns the version reference used in the in-memory data Dictionary.
    */
   String getVersion();

   /**
    * Sets the version reference for the in-memory data Dictionary entry.
    */
   void setVersion(String version);

   /**
    * Returns the identifier of the ConfigTargetDefinition to be used in modifying the configuration data for the ItemData.
    */
   String getBindingDefinitionId();

   /**
    * Sets the target definition identifier to use in modifying configuration data.
    */
   void setBindingDefinitionId(String bindingDefId);

   /**
    * Returns the ConfigTargetDefinition associated with this ItemData based on the input id.
    */
   ConfigTargetDefinition getConfigTargetDefinition(String bindingId);
}
