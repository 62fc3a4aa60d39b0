/*
 * Unchecked exception for page-access failures, so callers need not declare it; all four
 * constructors hand the message and cause unchanged to RuntimeException.
 */
package com.seldevia.services.imaging.pageaccess;

public class PageAccessRuntimeException extends RuntimeException
{
   public PageAccessRuntimeException()
   {
      super();
   }

   public PageAccessRuntimeException(String msg)
   {
      super(msg);
   }

   public PageAccessRuntimeException(Throwable t)
   {
      super(t);
   }

   public PageAccessRuntimeException(String msg, Throwable t)
   {
      super(msg, t);
   }
}
