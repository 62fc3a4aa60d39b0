/*
 * Exception reporting that a named file or directory is missing; the no-argument form leaves the
 * message null.
 */
package com.seldevia.services.imaging.pageaccess;

public class PageAccessFileOrPathNotFoundException extends PageAccessException
{
    public PageAccessFileOrPathNotFoundException()
    {
    }

    public PageAccessFileOrPathNotFoundException(
            String fileOrPathName, boolean isPathName)
    {
        // For example, ("pages/a.tif", false) gives "File pages/a.tif does not exist."
        super((isPathName ? "Path " : "File ") + fileOrPathName
                + " does not exist.");
    }
}
