package com.obbetec.util.servlet.upload;

import com.rdta.util.io.IO;
import com.obbetec.util.servlet.CrossDomainServlet;
import com.obbetec.util.servlet.InternationalizedException;
import com.obbetec.util.servlet.Output;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides manageable file uploads. Two main action codes ("a")
 * are built directly into this servlet and is required:
 * <ol>
 *  <li><code>a=start</code> - This must be a <code>GET</code> request and
 *  is intended to line up the upload.  This request should specify two additional
 *  parameters:<ul>
 *   <li><code>g</code> the grouping ID (required).</li>
 *   <li>n - if specified, this is a friendly description of the client holding
 *   this upload.</li></ul>
 *  <li><code>a=upload</code> or <code>a=resume</code> - This must be
 *  a <code>POST</code> request and do the actual upload.  The body of the request
 *  must contain the raw binary stream of data for the file.  The only required
 *  request parameter for this action is <code>id</code> which specifies the
 *  ID generated during <code>a=start</code>.</li>
 *  </ol>
 * In addition to the two main action codes, management action codes are also
 * provided:
 * <ol>
 *  <li><code>a=cancel</code> - this will instruct the server to stop
 *  accepting data for an id.  There is no guarantee that at the exact instant
 *  this request is received by the server that uploaded file is truncated.  There
 *  is no guarantee that cancel will occur before upload completes.  The only
 *  request parameter for this action is <code>id</code> which specifies the ID
 *  generated during <code>a=start</code>.</li>
 *  <li><code>a=status</code> - this will instruct the server return status
 *  information about an ID.  The only request parameter for this action is
 *  <code>id</code> which specifies the ID generated during
 *  <code>a=start</code>.</li>
 *  <li><code>a=remove</code> - this will remove the upload for an ID within
 *  the scope of the request.  The only request parameter for this action is
 *  <code>id</code>.</li>
 * </ol>
 */
public class UploadServlet extends CrossDomainServlet {
    public static enum Action {START, UPLOAD, STATUS, CANCEL, RESUME, REMOVE};
    
    private File m_tempDir;
    
    /**
     * Implements support for <code>status</code>, <code>remove</code>,
     * <code>cancel</code>, and <code>start</code>.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Action mode = getEnumerated(request, "a", Action.START, true);
        UploadManager manager = UploadManager.getInstance();
        UploadAction action;
        
        switch(mode) {
            case UPLOAD:
            case RESUME: {
                throw new UnsupportedActionException(mode.toString(), "GET");
            }
            case STATUS: {
                String id = getRequired(request, "id");
                action = manager.getAction(id);
                break;
            }
            case REMOVE: {
                String id = getRequired(request, "id");
                
                action = manager.getAction(id);
                manager.remove(action, getScope(request));
                break;
            }
            case CANCEL: {
                String id = getRequired(request, "id");
                action = manager.getAction(id);
                manager.cancel(action);
                break;
            }
            default: {
                String group = getRequired(request, "g");
                String desc = request.getParameter("n");
                
                action = manager.newAction(group, desc);
                break;
            } 
        }
        doOutput(request, response, action);
   }
    
    /**
     * Implements support for <code>upload</code> and <code>resume</code>.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Action mode = getEnumerated(request, "a", Action.UPLOAD, true);
        String id = getRequired(request, "id");
        String scope = getScope(request);
        UploadManager manager = UploadManager.getInstance();
        
        switch(mode) {
            case UPLOAD:
            case RESUME: {
                UploadAction action = manager.getAction(id);
                byte input[] = new byte[4096];
                InputStream source = request.getInputStream();
                File temp = File.createTempFile("upload_", "", m_tempDir);
                OutputStream sink = null;
                
                action.m_contentType = getContentType(request);
                
                try {
                    beginUpload(request, action);

                    temp.deleteOnExit(); // in case this container crashes
                    sink = new BufferedOutputStream(new FileOutputStream(temp), 4096);
                    
                    boolean cancelled = false;
                    int bytes = 0;
                    while((bytes = source.read(input)) > 0) {
                        sink.write(input, 0, bytes);
                        action.update(bytes);
                        cancelled = action.isCancelled();
                        if (cancelled) {
                            break;
                        }
                    }
                    action.markComplete(cancelled);
                } catch(InternationalizedException ie) {
                    action.update(ie);
                    temp.delete();
                    throw ie;
                } catch(Throwable x) {
                    action.update(x);
                    temp.delete();
                } finally {
                    IO.close(sink);
                }
                manager.markAsComplete(action, scope, temp);
                endUpload(request, action);
                doOutput(request, response, action);
                break;
            }
            default: {
                throw new UnsupportedActionException(mode.toString(), "POST");
            }
        }
    }
    
    @Override
    protected void doInit(ServletConfig config) throws ServletException {
        super.doInit(config);
        String param = config.getInitParameter("temp-dir");
        
        if (param != null) {
            m_tempDir = new File(param);
        } else {
            m_tempDir = new File(System.getProperty("java.io.tmpdir"));
        }
        if (m_tempDir.isFile()) {
            m_tempDir.delete();
        }
        if (!m_tempDir.exists()) {
            m_tempDir.mkdirs();
        }
    }
    
    /**
     * Called right before data from the {@link HttpServletRequest#getInputStream()}
     * is transferred to the server.
     *
     * @param action the upload action instance that handles this request
     * @param request the HTTP request being processed
     * @throws InternationalizedException if the POST request is invalid
     */
    protected void beginUpload(HttpServletRequest request, UploadAction action) throws InternationalizedException {
        // process anything in the request header needed here
    }
    
    /**
     * Called at the end of the upload...prior to sending the response to the client.
     *
     * @param action the upload action instance that handles this request
     * @param request the HTTP request being processed
     * @throws InternationalizedException if the POST request is invalid
     */
    protected void endUpload(HttpServletRequest request, UploadAction action) throws InternationalizedException {
        // process anything in the request header needed here
    }
    
    private void doOutput(HttpServletRequest request, HttpServletResponse response, UploadAction action) throws IOException, ServletException {
        Output type = getOutputMethod(request);
        String charset = getOutputEncoding(request);
        String jscb = getCallback(request, "callback", type == Output.JSONP);

        // write the output to the response
        response.setCharacterEncoding(charset);
        Writer stream = response.getWriter();

        switch(type) {
            case JSONP: {
                stream.write(jscb);
                stream.write('(');
            }
            case JSON: {
                action.asJSON(request.getLocale()).serialize(stream);
                if (type == Output.JSONP) {
                    stream.write(')');
                }
                break;
            }
            case XML: {
                action.asXML(stream, request.getLocale());
                break;
            }            
        }
    }
}
