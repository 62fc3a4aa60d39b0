package com.seldevia.services.preset.instance;

import java.util.List;

/**
 * A ScopeSet is a collection of scopes associated with preset data packages.
 *
 */
public interface ScopeSet
{
   /**
    * Lookups go by scope name. Check containsScopeWithName before add to keep one scope per name
    * in a set.
    */
   String copyright = "";

   /**
    * Retrieves the list of scopes contained within the ScopeSet object.
    */
   List getScopes();

   /**
    * Adds a scope object to the scope set.
    */
   void add(Scope scope);

   /**
    * Removes a scope object from the ScopeSet.
    */
   void remove(Scope scope);

   /**
    * Removes the scope with the specified name.
    */
   void removeScopeWithName(String scopeName);

   /**
    * Returns true if the scope set already contains a scope with the specified name; otherwise, false.
    */
   boolean containsScopeWithName(String scopeName);

   /**
    * Gets the scope with the specified name.
    */
   Scope getScopeWithName(String scopeName);
}
