/*
 * Declares a checked exception whose four constructors pass an optional message and cause
 * unchanged to Exception.
 */
package com.seldevia.services.imaging.pageaccess;

public class PageAccessException extends Exception
{
  public PageAccessException()
  {
  }

  public PageAccessException(String message)
  {
    super(message);
  }

  /**
   * With only a cause, Throwable sets the message to the cause's toString, or null when the cause
   * is null.
   */
  public PageAccessException(Throwable e)
  {
    super(e);
  }

  public PageAccessException(String message, Throwable e)
  {
    super(message, e);
  }
}
