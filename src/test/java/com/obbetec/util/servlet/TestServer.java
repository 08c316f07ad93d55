package com.obbetec.util.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs servlets in embedded Jetty on a free port of 127.0.0.1 and calls them over HTTP.
 */
public final class TestServer {

    static {
        // Lets HttpURLConnection send Origin and Access-Control-Request-Headers.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    private final Server m_server = new Server(new InetSocketAddress("127.0.0.1", 0));

    private final ServletContextHandler m_context = new ServletContextHandler();

    /**
     * Maps a servlet, with init parameters given as name, value pairs.
     */
    public TestServer add(String path, Servlet servlet, String... initParameters) {
        final ServletHolder holder = new ServletHolder(servlet);
        for (int i = 0; i < initParameters.length; i += 2) {
            holder.setInitParameter(initParameters[i], initParameters[i + 1]);
        }
        this.m_context.addServlet(holder, path);
        return this;
    }

    public TestServer start() throws Exception {
        this.m_server.setHandler(this.m_context);
        this.m_server.start();
        return this;
    }

    public void stop() throws Exception {
        this.m_server.stop();
    }

    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + ((ServerConnector) this.m_server.getConnectors()[0]).getLocalPort() + pathAndQuery;
    }

    /**
     * Sends a request, with headers given as name, value pairs, and waits for the answer.
     */
    public HttpURLConnection call(String method, String pathAndQuery, byte[] body, String... headers) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url(pathAndQuery)).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        connection.getResponseCode();
        return connection;
    }

    /**
     * GETs and answers the body.
     */
    public String get(String pathAndQuery, String... headers) throws IOException {
        return body(call("GET", pathAndQuery, null, headers));
    }

    public static String body(HttpURLConnection connection) throws IOException {
        return read((connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream());
    }

    /**
     * Reads a stream, or none, to its end as UTF-8 and closes it.
     */
    public static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            final byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
