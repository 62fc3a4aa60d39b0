package com.seldevia.services.imaging.pageaccess;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfService;

/**
 * This interface is used to access document pages for viewing or modification.
 *
 */
public interface IPageAccess extends IDfService
{
   /**
    * Method: init
    *
    * Initializes the service for the given module and configuration.
    *
    * @param   moduleName The module name.
    * @param   configurationId The configuration id.
    * @return  The success/failure of initialization.
    * @exception PageAccessException  Either an initialization failure or a
    *            configuration error.
    */

   public boolean init(String moduleName, String configurationId)
             throws PageAccessException;

   /**
    * Method: isPageServingEnabled
    *
    * This method is used to check whether a document can be processed (e.g.,
    * converted) by this service.
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @return Whether or not the object can be processed
    * @exception PageAccessException
    */

   public boolean isPageServingEnabled(String objectId)
             throws PageAccessException;

   /**
    * Method: isPageServingEnabledEx
    *
    * This method is used to check whether a document can be rendered using
    * the specified format.
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @param format
    *           The render format name.
    * @return Whether or not the object can be processed
    * @exception PageAccessException
    */

   public boolean isPageServingEnabledEx(String objectId, String format)
             throws PageAccessException;

   /**
    * Method: getPageCount
    *
    * This method is used to get page count for a specific object
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @return A int representing the number.
    * @exception PageAccessException
    */

   public int getPageCount(String objectId) throws PageAccessException;

   /**
    * Method: getPageCountEx
    *
    * This method is used to get page count for a specific object
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @param format
    *           The render format name.
    * @return A int representing the number.
    * @exception PageAccessException
    */

   public int getPageCountEx(String objectId, String format)
             throws PageAccessException;

   /**
    * Method: getImageFileUrls
    *
    * This method should return the stuff to view a specific object
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @return An enumeration of URLs pointing to the images.
    * @exception PageAccessException
    */

   public IDfEnumeration getImageFileUrls(String objectId, boolean htmlEnable)
             throws PageAccessException;

   /**
    * Method: getImageFileUrlsEx
    *
    * This method should return the stuff to view a specific object
    *
    * @param objectId
    *           The object ID for the object to be examined
    * @return An enumeration of URLs pointing to the images.
    * @exception PageAccessException
    */

   public IDfEnumeration getImageFileUrlsEx(String objectId, String formatType,
                                            String baseUrl, boolean htmlEnable)
             throws PageAccessException;
}
