/*
 * Page-access exception for a missing file or path.
 */
package com.seldevia.services.imaging.pageaccess;

public class PageAccessFileOrPathNotFoundException extends PageAccessException
{
  public PageAccessFileOrPathNotFoundException()
  {
  }

  public PageAccessFileOrPathNotFoundException(String detail, boolean isPathNotFound)
  {
    // For example, detail "a.tif" with isPathNotFound false gives "File a.tif does not exist."
    super((isPathNotFound ? "Path " : "File ") + detail + " does not exist.");
  }
}
