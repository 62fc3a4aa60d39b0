package com.seldevia.services.workflow.common;

import java.util.ResourceBundle;

/**
 * Centralized class for resources (properties, copyright, property etc).
 *
 */
public class WfCommonResources {

   public static final String COPYRIGHT = "Copyright "+"\u00a9"+" 2002-2007. Example Vendor Ltd.  All Rights Reserved."; //$NON-NLS-2$

   private static ResourceBundle s_resourceBundle = null;


    public static final String ACTIVITY_INFO_IGNORE_ATTR = "ACTIVITY_INFO_IGNORE_ATTR";

    public static final String TO_BE_RESOLVED_FROM_PROCESS_DATA= "TO_BE_RESOLVED_FROM_PROCESS_DATA";


    public WfCommonResources() {
   }

   /**
    * Returns string from property file looked up by given resource key.
    * 
    * @param resourceKey - resource key used to look up string in property file
    * @return string.
    */
   public static String getString(String resourceKey) {

      // An unknown key throws MissingResourceException.
      return getResourceBundle().getString(resourceKey);
   }
          /**
    * Get resource bundle with thread safeness.
    * 
    * @return <code>ResourceBundle</code>.
    */
   public static synchronized ResourceBundle getResourceBundle() {

      if (s_resourceBundle == null) {

         // Loaded once for the default locale at first use and cached; the base name is this
         // class's fully qualified name.
         s_resourceBundle = ResourceBundle.getBundle(WfCommonResources.class.getName());
      }

      return s_resourceBundle;
   }


}
