package com.seldevia.services.preset.instance;

import com.seldevia.services.preset.definition.ScopeDefinition;

import java.util.List;
import java.util.Map;

/**
 * An instance of a scope object holds values related to a preset package
 * and supports updating the existing list.
 *
 */
public interface Scope
{
   /**
    * replace swaps a single value in place, while replaceAll drops every existing value first.
    * getScopeDefinition ties this scope to the definition whose name ScopeSet uses for its name
    * lookups.
    */
   String copyright = "";

   /**
    * Gets the list of scope values.
    */
   List getValues();

   /**
    * Gets the map describing the scope values.
    */
   Map getValueDescriptor();

   /**
    * Gets the scope definition corresponding to this scope instance.
    */
   ScopeDefinition getScopeDefinition();

   /**
    * Sets the scope definition corresponding to this scope instance.
    */
   void setScopeDefinition(ScopeDefinition scopeDef);

   /**
    * Adds the specified scope value to the existing scope value list.
    */
   void add(String scopeValue);

   /**
    * Adds the specified scope values to the existing scope value list.
    */
   void addAll(List scopeValues);

   /**
    * Removes the specified scope value from the existing scope value list.
    */
   void remove(String scopeValue);

   /**
    * Removes all values associated with this scope instance.
    */
   void removeAll();

   /**
    * Replaces all scope values in the existing scope value list with the newly specified scope values.
    */
   void replaceAll(List scopeValues);

   /**
    * Replaces the scope value specified in the existing scope value list, with the value corresponding to the newly specified scope value.
    */
   void replace(String toBeReplacedScopeValue, String newToBeReplacedValue);

   /**
    * Returns true if the scope&apos;s value list contains the specified value; otherwise, false.
    */
   boolean contains(String value);
}
