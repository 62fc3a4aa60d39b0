/*
 * Checked exception, since it extends Exception, that the page-modification operations declare.
 * Its constructors pass an optional message and cause to Exception.
 */
package com.seldevia.services.imaging.pagemodification;

public class PageModificationException extends Exception
{
  public PageModificationException()
  {
  }

  public PageModificationException(String message)
  {
    super(message);
  }

  public PageModificationException(Throwable e)
  {
    super(e);
  }

  public PageModificationException(String message, Throwable e)
  {
    super(message, e);
  }
}
