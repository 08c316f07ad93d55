package com.obbetec.util.servlet.ntlm;

import com.obbetec.util.servlet.InternationalizedException;

/**
 * Exception thrown when an invalid NTLM response is detected.
 */

public class InvalidNTLMResponse extends InternationalizedException
{
  /**
   * Instantiate a new exception.
   */
  public InvalidNTLMResponse()
  {
    super("error.invalid-ntlm-response", "Invalid response detected in NTLM challenge.", new Object[0]);
  }
}
