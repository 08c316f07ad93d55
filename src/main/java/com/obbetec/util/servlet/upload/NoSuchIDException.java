package com.obbetec.util.servlet.upload;

import com.obbetec.util.servlet.InternationalizedException;

/**
 * Exception thrown when an upload identifier is not valid.
 */
class NoSuchIDException extends InternationalizedException
{
  NoSuchIDException(final String id)
  {
    super("error.upload-no-id", "Upload identifier [{0}] not found.", new Object[] {id});
  }
}
