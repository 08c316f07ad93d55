package com.obbetec.util.servlet.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to perform remote inter-node HTTP requests. In many cases, this interface
 * may be implemented by extending {@link DelegatingHttpInteraction}, which
 * in turn can delegate to a different implementation or modify the behavior
 * of an existing implementation.
 */
public interface HttpInteraction
{
  /**
   * Set the relative path of the servlet for which you are making the HTTP request.
   * If the path does not begin with 'http:', the default supplied path will be
   * prefixed by the local host name.
   *
   * @param path The relative path (i.e. {@code /tl/node/} or the full
   * domain (i.e. {@code http://localhost:8080/tl/node/}) for the servlet
   * that will be called.
   * @throws IOException If the path is malformed or {@code null}.
   */
  void begin(String path) throws IOException;

  /**
   * Add a request header.
   *
   * @param name The name of the request header.
   * @param value The value of the request header.
   * @throws IOException If the headers are already locked
   */
  void addHeader(String name, String value) throws IOException;

  /**
   * Perform an HTTP GET. No data will be written to the request.
   *
   * @return The response as an {@link InputStream}. Streams should be closed by consumer.
   * @throws IOException On IO error.
   */
  InputStream get() throws IOException;

  /**
   * Perform an HTTP POST. The specified content will be copied to the request.
   *
   * @param istream The source data wrapped in an InputStream.
   * @return The response as an {@link InputStream}. Streams should be closed by consumer.
   * @throws IOException On IO error.
   */
  InputStream post(InputStream istream) throws IOException;

  /**
   * Get a response header.
   *
   * @param name The name of the response header.
   * @return The response header.
   * @throws IOException On IO error.
   */
  String getHeader(String name) throws IOException;

  /**
   * Get the response code for the last request.
   *
   * @return The response code.
   * @throws IOException On IO error.
   */
  int getResponseCode() throws IOException;

  /**
   * Terminate this interaction.
   */
  void end() throws IOException;
}
