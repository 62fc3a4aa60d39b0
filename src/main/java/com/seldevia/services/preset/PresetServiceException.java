package com.seldevia.services.preset;

/**
 * Thrown to report a system error caused by the preset service.
 *
 */
public class PresetServiceException extends Exception
{
   /**
    * Creates a PresetServiceException with the specified detail message.
    *
    * @param msgId The exception detail message.
    */
   public PresetServiceException(String msgId)
   {
      // Delegates with a null cause, so getCause returns null for exceptions built this way.
      this(msgId, null);
   }

   /**
    * Constructs a PresetServiceException with the specified detail message and cause.
    * 
    * <p>Note that the detail message associated with <code>cause</code> is
    * <i>not</i> automatically incorporated into this exception&#39;s detail
    * message.
    *
    * @param msgKey The exception detail message.
    * @param cause  The cause (which is saved for later retrieval by the
    *               {@link #getCause} method).  (A null value is permitted,
    *               and indicates that the cause is nonexistent or unknown.)
    */
   public PresetServiceException(String msgKey, Throwable cause)
   {
      // Because the cause is set through the constructor, even when it is null, a later initCause
      // call throws IllegalStateException.
      super(msgKey, cause);
   }
}
