package com.obbetec.util.servlet.cluster;

import static org.junit.Assert.assertEquals;

import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONObject;
import com.obbetec.util.json.JSONString;
import com.rdta.util.log.NullLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs only inside ../shared/loopback: it multicasts.
 */
public class BroadcastTest {

    /**
     * Waits until the monitor threads of Broadcast have ended after its shutdown. A monitor
     * still running when Broadcast starts again would take up the new socket.
     */
    static void awaitMonitorsEnded() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Cluster-Broadcast-Monitor")) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void testShortAndLongMessagesAreHeard() throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        final BroadcastListener listener = new BroadcastListener() {
            @Override
            public void onMessageReceived(long sender, JSONItem msg) {
                heard.add(sender + " " + msg);
            }
        };
        final Broadcast broadcast = Broadcast.getInstance();
        broadcast.startup(7, NullLog.getInstance());
        broadcast.add(listener);
        try {
            final JSONObject message = new JSONObject();
            message.put("text", new JSONString("short"));
            broadcast.send(message);
            assertEquals("7 " + message, heard.poll(10, TimeUnit.SECONDS));

            final StringBuilder text = new StringBuilder();
            while (text.length() < 2500) {
                text.append("\u00e9t\u00e9 ").append(text.length()).append(' ');
            }
            message.put("text", new JSONString(text));
            // Twice, so that the second one is received into a buffer the first one used.
            for (int i = 0; i < 2; i++) {
                broadcast.send(message);
                assertEquals("7 " + message, heard.poll(10, TimeUnit.SECONDS));
            }
        } finally {
            broadcast.remove(listener);
            broadcast.shutdown();
            awaitMonitorsEnded();
        }
    }
}
