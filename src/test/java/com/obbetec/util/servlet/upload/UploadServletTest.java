/*
 * Runs an embedded test server with two upload servlets and checks them over HTTP: an ordinary
 * one, and one whose beginUpload always throws. Each request names its action in parameter a, the
 * upload in id and the output format in o. Other parameters are ak, and g and n when an upload
 * starts. The helper start() opens an upload and returns its id, and post() sends a body for it.
 * testManagedUpload hooks a listener into the UploadManager singleton so it can check the complete
 * and removed events. One server is started before all tests and stopped after them.
 */
package com.obbetec.util.servlet.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetec.util.servlet.InternationalizedException;
import com.obbetec.util.servlet.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class UploadServletTest {

    /**
     * Refuses every upload before a byte is stored.
     */
    public static final class RefusingUploadServlet extends UploadServlet {
        /**
         * The arguments given here come back in the status message that
         * testStatusOfAFailedUploadIsXML checks: "Action [upload] is not supported for HTTP
         * [test]."
         */
        @Override
        protected void beginUpload(HttpServletRequest request, UploadAction action) throws InternationalizedException {
            throw new UnsupportedActionException("upload", "test");
        }
    }

    /**
     * Records the events of the group "photos".
     */
    static final class RecordingListener implements UploadListener {

        /**
         * Each event adds two entries, a text line and then the File, so the complete event fills
         * indices 0 and 1 and the removed event fills 2 and 3.
         */
        final List<Object> m_events = new ArrayList<Object>();

        @Override
        public String getGroup() { return "photos"; }

        @Override
        public void onUploadComplete(String filename, String person, String uid, File file, String type, long start, long end) {
            this.m_events.add("complete " + filename + " " + person + " " + uid + " " + type);
            this.m_events.add(file);
        }

        @Override
        public void onUploadRemoved(String filename, String person, File file) {
            this.m_events.add("removed " + filename + " " + person);
            this.m_events.add(file);
        }
    }

    private static TestServer s_server;

    @BeforeClass
    public static void start() throws Exception {
        // Both servlets live on the same server, which start() returns so the setup can be
        // chained.
        s_server = new TestServer().add("/upload", new UploadServlet()).add("/refusing", new RefusingUploadServlet()).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    private static String start(String path) throws Exception {
        // Reads the id out of the JSON reply with a regex; g=photos is the group that
        // RecordingListener.getGroup returns.
        final Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(s_server.get(path + "?a=start&g=photos&n=cat.jpg"));
        assertTrue(id.find());
        return id.group(1);
    }

    private static String post(String pathAndQuery, String body) throws Exception {
        // The body is sent as UTF-8 with type image/jpeg, and the listener then sees that type in
        // the complete event.
        return TestServer.body(s_server.call("POST", pathAndQuery, body.getBytes("UTF-8"), "Content-Type", "image/jpeg"));
    }

    @Test
    public void testManagedUpload() throws Exception {
        final RecordingListener listener = new RecordingListener();
        // UploadManager is a singleton that every test shares, so the finally block removes the
        // listener to keep it from recording events from later tests.
        UploadManager.getInstance().add(listener);
        try {
            final String id = start("/upload");
            // "hello" is 5 bytes in UTF-8, which is why transferred is "5".
            assertEquals("{\"id\":\"" + id + "\",\"state\":\"COMPLETE\",\"transferred\":\"5\"}", post("/upload?a=upload&ak=alice&id=" + id, "hello"));
            assertEquals("complete cat.jpg alice " + id + " image/jpeg", listener.m_events.get(0));
            final File file = (File) listener.m_events.get(1);
            assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            assertEquals("<upload id=\"" + id + "\" state=\"COMPLETE\" transferred=\"5\"/>", s_server.get("/upload?a=status&o=xml&id=" + id));

            // A different ak (bob) than the uploader's (alice) can remove the upload, and it is
            // bob that the removed event reports. With o=jsonp the JSON is wrapped in the name
            // given as callback.
            assertEquals("cb({\"id\":\"" + id + "\",\"state\":\"REMOVED\",\"transferred\":\"5\"})",
                    s_server.get("/upload?a=remove&o=jsonp&callback=cb&ak=bob&id=" + id));
            // Removing an upload also deletes its stored file.
            assertFalse(file.exists());
            assertEquals("removed cat.jpg bob", listener.m_events.get(2));
            assertEquals(file, listener.m_events.get(3));

            final String canceled = start("/upload");
            // ids are random (UUIDs of version 4), not counted up from the one before
            assertEquals(4, UUID.fromString(canceled).version());
            assertEquals("{\"id\":\"" + canceled + "\",\"state\":\"CANCELED\",\"transferred\":\"0\"}", s_server.get("/upload?a=cancel&id=" + canceled));
        } finally {
            UploadManager.getInstance().remove(listener);
        }
    }

    @Test
    public void testUploadErrors() throws Exception {
        // Every failure is shown as an error element whose code attribute holds the message key
        // and whose text holds the formatted message.
        assertEquals("<error code=\"error.upload-no-id\">Upload identifier [0] not found.</error>", s_server.get("/upload?a=status&id=0&o=xml"));
        assertEquals("<error code=\"error.unsupported-upload-action\">Action [UPLOAD] is not supported for HTTP [GET].</error>",
                s_server.get("/upload?a=upload&id=0&o=xml"));
        assertEquals("<error code=\"error.unsupported-upload-action\">Action [STATUS] is not supported for HTTP [POST].</error>",
                post("/upload?a=status&id=0&ak=alice&o=xml", ""));
        // With ak missing, only part of the reply is checked: that it names the required argument.
        assertTrue(post("/upload?a=upload&id=0&o=xml", "").contains("Argument [ak] required."));
    }

    @Test
    public void testStatusOfAFailedUploadIsXML() throws Exception {
        final String id = start("/refusing");
        // The refusing servlet rejects the upload, yet the id is still known afterwards, so a
        // status request still answers for it.
        assertTrue(post("/refusing?a=upload&ak=alice&id=" + id, "hello").contains("error.unsupported-upload-action"));
        final String status = s_server.get("/refusing?a=status&o=xml&id=" + id);
        // Parsing the reply with a DOM parser shows that it is well-formed XML, not only that it
        // holds the right text.
        final Element upload = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(status.getBytes("UTF-8"))).getDocumentElement();
        assertEquals("ERROR", upload.getAttribute("state"));
        // Nothing was stored, because beginUpload threw before any byte was taken.
        assertEquals("0", upload.getAttribute("transferred"));
        assertEquals("Action [upload] is not supported for HTTP [test].",
                ((Element) upload.getElementsByTagName("error").item(0)).getAttribute("message"));
    }
}
