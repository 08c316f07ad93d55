/*
 * Implements the interaction on top of one HttpURLConnection. begin opens a connection and stores
 * it. addHeader sets request properties on that connection, get or post send the request and
 * return the response body, and getHeader and getResponseCode read the reply. end drops the
 * reference to the connection. Every method except begin uses m_connection, so begin must be
 * called first in each interaction. The copy buffer is created once and reused across interactions
 * on the same instance.
 */
package com.obbetec.util.servlet.io;

import com.rdta.util.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Default {@link HttpInteraction} implementation built using {@link HttpURLConnection}
 * instances.
 */

public class DefaultHttpInteraction implements HttpInteraction
{
  private HttpURLConnection m_connection;
  private byte[] m_buffer;

  @Override
  public void begin(String path) throws IOException
  {
    if (!path.startsWith("http:") && !path.startsWith("https:"))
      path = "http://" + InetAddress.getLocalHost().getHostName() + path;

    m_connection = (HttpURLConnection) new URL(path).openConnection();
  }

  @Override
  public void addHeader(final String name, final String value) throws IOException
  {
    m_connection.addRequestProperty(name, value);
  }

  @Override
  public InputStream get() throws IOException
  {
    return m_connection.getInputStream();
  }

  @Override
  public InputStream post(final InputStream istream) throws IOException
  {
    if (m_buffer == null)
      m_buffer = new byte[4096];

    m_connection.setDoInput(true);
    m_connection.setDoOutput(true);
    // The output stream is closed in the finally block even if copying fails, and the response is
    // requested only after that close.
    OutputStream ostream = m_connection.getOutputStream();

    try
    {
      int read;

      while ((read = istream.read(m_buffer)) > 0)
        ostream.write(m_buffer, 0, read);
    }
    finally
    {
      IO.close(ostream);
    }

    return m_connection.getInputStream();
  }

  @Override
  public String getHeader(final String name) throws IOException
  {
    return m_connection.getHeaderField(name);
  }

  @Override
  public int getResponseCode() throws IOException
  {
    return m_connection.getResponseCode();
  }

  @Override
  public void end() throws IOException
  {
    // drop the reference to the connection
    m_connection = null;
  }
}
