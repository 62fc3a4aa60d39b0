/*
 * Checked exception that the page-modification methods declare; all four constructors hand the
 * message and cause unchanged to Exception.
 */
package com.seldevia.services.imaging.pagemodification;

public class PageModificationException extends Exception
{
   public PageModificationException()
   {
      super();
   }

   public PageModificationException(String msg)
   {
      super(msg);
   }

   public PageModificationException(Throwable t)
   {
      super(t);
   }

   public PageModificationException(String msg, Throwable t)
   {
      super(msg, t);
   }
}
