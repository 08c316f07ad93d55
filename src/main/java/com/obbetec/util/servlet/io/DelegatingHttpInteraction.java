package com.obbetec.util.servlet.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Delegates all method calls to a configurable delegate instance.
 */

public abstract class DelegatingHttpInteraction implements HttpInteraction
{
  private final HttpInteraction m_delegate;

  /**
   * Instantiate a new interaction which uses the specified delegate.
   *
   * @param delegate The interaction all calls are delegated to.
   */
  public DelegatingHttpInteraction(final HttpInteraction delegate)
  {
    m_delegate = delegate;
  }

  @Override
  public void begin(String path) throws IOException
  {
    m_delegate.begin(path);
  }

  @Override
  public void addHeader(final String name, final String value) throws IOException
  {
    m_delegate.addHeader(name, value);
  }

  @Override
  public InputStream get() throws IOException
  {
    return m_delegate.get();
  }

  @Override
  public InputStream post(final InputStream istream) throws IOException
  {
    return m_delegate.post(istream);
  }

  @Override
  public String getHeader(final String name) throws IOException
  {
    return m_delegate.getHeader(name);
  }

  @Override
  public int getResponseCode() throws IOException
  {
    return m_delegate.getResponseCode();
  }

  @Override
  public void end() throws IOException
  {
    m_delegate.end();
  }
}
