/*
 * Exception for message archive operations; each constructor forwards to a DfException
 * constructor, and each one that takes a message swaps a null message for a single space.
 */
package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;

public class MessageArchiveException extends DfException
{
  public MessageArchiveException() {
  }

  public MessageArchiveException(Throwable throwable) {
    super(throwable);
  }

  // a null message is replaced by a single space
  public MessageArchiveException(String message) {
    super((message == null) ? " " : message);
  }

  public MessageArchiveException(String message, Throwable throwable) {
    super((message == null) ? " " : message, throwable);
  }

  public MessageArchiveException(String message, Object params[]) {
    super((message == null) ? " " : message, params);
  }

  /**
   * Returns getMessage() alone, so the printed form carries no class-name prefix.
   */
  public String toString() {
    return getMessage();
  }
}
