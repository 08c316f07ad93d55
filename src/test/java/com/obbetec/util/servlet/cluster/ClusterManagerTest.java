package com.obbetec.util.servlet.cluster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetec.util.json.JSONItem;
import com.rdta.util.log.NullLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs only inside ../shared/loopback: it multicasts. The test plays node 0.
 */
public class ClusterManagerTest {

    private static final String CLUSTER = "test-cluster";

    /**
     * What the listener hears, as "sender message". It hears each message after the manager has handled it.
     */
    private final BlockingQueue<String> m_heard = new LinkedBlockingQueue<String>();

    /**
     * The packets node 0 sent; Broadcast takes their number as the low half of the id.
     */
    private long m_packets;

    private final BroadcastListener m_listener = new BroadcastListener() {
        @Override
        public void onMessageReceived(long sender, JSONItem msg) {
            m_heard.add(sender + " " + msg);
        }
    };

    /**
     * An event of node 0 at 127.0.0.1, signed with the cluster's name as ClusterManager signs:
     * the sequence number, the sender, the type and the address.
     */
    private static String event(String type, int proto, long seq, String cluster) throws Exception {
        final MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(cluster.getBytes("ASCII"));
        sha.update(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(seq).putLong(0).array());
        sha.update((type + "127.0.0.1").getBytes("ASCII"));
        return "{\"proto\":" + proto + ",\"src\":0,\"type\":\"" + type + "\",\"props\":{\"ip\":\"127.0.0.1\",\"sig\":\""
                + Base64.getEncoder().encodeToString(sha.digest()) + "\",\"seq\":\"" + seq + "\"}}";
    }

    /**
     * Sends the message as node 0 in one datagram with Broadcast's header, then waits until it is heard.
     */
    private void deliver(String message) throws Exception {
        final byte[] json = message.getBytes("UTF-8");
        final ByteBuffer packet = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        packet.putLong(0, ++this.m_packets).putShort(9, (short) json.length).position(16);
        packet.put(json);
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.send(new DatagramPacket(packet.array(), 1024, InetAddress.getByName(Broadcast.ADDRESS), Broadcast.PORT));
        }
        await("0 " + message);
    }

    /**
     * Waits until a message that holds the text is heard.
     */
    private void await(String text) throws Exception {
        for (String heard; (heard = this.m_heard.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (heard.contains(text)) {
                return;
            }
        }
        throw new AssertionError("Not heard: " + text);
    }

    @Test
    public void testNodeStartsAndShutsDown() throws Exception {
        final ClusterManager manager = ClusterManager.getInstance();
        manager.startup(CLUSTER, NullLog.getInstance());
        Broadcast.getInstance().add(this.m_listener);
        try {
            deliver(event("STARTUP", 1, 1, "another-cluster"));
            deliver(event("STARTUP", 2, 2, CLUSTER));
            assertNull(manager.nodeForHash(0));

            final String startup = event("STARTUP", 1, 3, CLUSTER);
            deliver(startup);
            assertTrue(manager.nodeForHash(0).isAlive());
            await("\"type\":\"WAVE\"");

            deliver(event("SHUTDOWN", 1, 4, "another-cluster"));
            assertTrue(manager.nodeForHash(0).isAlive());
            // signed as a startup, sent as a shutdown
            deliver(event("STARTUP", 1, 5, CLUSTER).replace("STARTUP", "SHUTDOWN"));
            assertTrue(manager.nodeForHash(0).isAlive());
            deliver(event("SHUTDOWN", 1, 6, CLUSTER));
            assertFalse(manager.nodeForHash(0).isAlive());
            // the startup sent again
            deliver(startup);
            assertFalse(manager.nodeForHash(0).isAlive());
        } finally {
            Broadcast.getInstance().remove(this.m_listener);
            manager.shutdown();
            BroadcastTest.awaitMonitorsEnded();
        }
    }
}
