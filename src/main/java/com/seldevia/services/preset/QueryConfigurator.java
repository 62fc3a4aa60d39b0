package com.seldevia.services.preset;

/**
 * Defines options for creating preset package collections.
 *
 * A QueryConfigurator specifies which preset package attributes and preset
 * configuration data items to report on, and what qualification to use for
 * preset package attributes (ex: by scope, last modifier or both).
 *
 * A QueryConfigurator instance creates a collection when passed to
 * {@link PresetService#getPresetPackageCollection getPresetPackageCollection()}.
 *
 */
public abstract class QueryConfigurator
{
   /**
    * getQualificationType returns one of these codes. getQualificationTarget supplies the value
    * matched, for example a user name for QUALIFY_BY_LAST_MODIFIED_BY or a prefix for
    * QUALIFY_BY_PACKAGE_NAME_STARTS_WITH.
    */
   public static final int QUALIFY_BY_ASSIGNED_TO_SCOPE_NAME = 0;
   public static final int QUALIFY_BY_ASSIGNED_TO_SCOPE_VALUE = 1;
   public static final int QUALIFY_BY_LAST_MODIFIED_BY = 2;
   public static final int QUALIFY_BY_PACKAGE_NAME_STARTS_WITH = 3;

   /**
    * Gets the preset package attribute to order the results by.
    *
    * @return The attribute to order by. Null by default.
    */
   public String getOrderbyPackageAttribute()
   {
      // Subclasses override only the getters they need; null means no ordering is requested.
      return null;
   }

   /**
    * Gets a list of preset package attributes to be reported on by the query.
    *
    * @return A list of attributes to be reported on. Null by default.
    */
   public String[] getPresetPackageColumns()
   {
      // Null means no package columns were requested.
      return null;
   }

   /**
    * Gets a list of config scopes to be reported on by the query.
    *
    * @return A list of config scopes to be reported on. Null by default.
    */
   public String[] getConfigScopeColumns()
   {
      // Null means no scope columns were requested.
      return null;
   }

   /**
    * Gets the type of qualification to use to locate preset packages.
    *
    * One of:
    * QUALIFY_BY_ASSIGNED_TO_SCOPE_NAME, QUALIFY_BY_ASSIGNED_TO_SCOPE_VALUE, QUALIFY_BY_LAST_MODIFIED_BY, QUALIFY_BY_PACKAGE_NAME_STARTS_WITH
    *
    * Returns -1 by default.
    */
   public int getQualificationType()
   {
      // -1 matches none of the QUALIFY_BY codes, so a subclass must override this to qualify a
      // query.
      return -1;
   }

   /**
    * Gets the value to use to locate preset packages for the
    * qualification type.
    */
   public String getQualificationTarget()
   {
      // This value only has meaning together with a qualification type.
      return null;
   }
}
