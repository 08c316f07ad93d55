package com.obbetec.util.servlet.upload;

import com.obbetec.util.servlet.InternationalizedException;

/**
 * Exception thrown when an attempt is made to invoke an upload action over the
 * wrong HTTP method.
 */

public class UnsupportedActionException extends InternationalizedException
{
  /**
   * Instantiate a new exception.
   *
   * @param action The action.
   * @param method The HTTP method.
   */
  public UnsupportedActionException(final String action, final String method)
  {
    super("error.unsupported-upload-action",
          "Action [{0}] is not supported for HTTP [{1}].",
          new Object[] {action, method});
  }
}
