/*
 * Unchecked page-access failure whose four constructors pass an optional message and cause
 * straight through to RuntimeException.
 */
package com.seldevia.services.imaging.pageaccess;

public class PageAccessRuntimeException extends RuntimeException
{
  public PageAccessRuntimeException()
  {
  }

  public PageAccessRuntimeException(String message)
  {
    super(message);
  }

  public PageAccessRuntimeException(Throwable e)
  {
    super(e);
  }

  public PageAccessRuntimeException(String message, Throwable e)
  {
    super(message, e);
  }
}
