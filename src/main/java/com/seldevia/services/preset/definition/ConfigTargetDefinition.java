package com.seldevia.services.preset.definition;

/**
 * Defines the location were the client application stores its preset data (i.e. within the preset package object)
 *
 */
public interface ConfigTargetDefinition
{
   /**
    * ItemData.getBindingDefinitionId refers to a target by its id, not its name. The id must
    * therefore stay unique within its package definition, and changing it detaches existing item
    * data.
    */
   String copyright = "";

   /**
    * Gets the ID of the config target definition.
    */
   String getId();

   /**
    * Sets the ID of the configuration target definition, this identifier is unique within its containing package.
    */
   void setId(String id);

   /**
    * Gets the name of the configuration target definition.
    */
   String getName();

   /**
    * Sets the name of the configuration target definition.
    */
   void setName(String name);

   /**
    * Gets the location where to retrieve/store data on the client.
    */
   String getInputSource();

   /**
    * Sets the location where to store/retrieve data on the client.
    */
   void setInputSource(String inputSource);

   /**
    * Gets the path expression describing what parts of the configuration data is of interest.
    */
   String getPathExpression();

   /**
    * Sets the path expression which describes what part of config data is of interest.
    */
   void setPathExpression(String pathExpression);
}
