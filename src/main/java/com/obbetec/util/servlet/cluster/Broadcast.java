/*
 * Sends and receives JSON messages over UDP multicast on a fixed group and port, splitting a
 * serialized message too large for one packet into fragments and rebuilding it on receipt. startup
 * opens a listening socket joined to the group, a sending socket and a monitor thread that runs
 * run(), which reads packets, reassembles fragments, parses the JSON and hands each message to
 * every registered BroadcastListener. Each 1024-byte packet starts with a 16-byte header: an
 * 8-byte id at offset 0, a flag byte at offset 8 and a 2-byte payload length at offset 9. startup
 * must come before send, and shutdown ends the thread and closes both sockets.
 */
package com.obbetec.util.servlet.cluster;

import com.rdta.util.LongObjectMap;
import com.rdta.util.Stack;
import com.rdta.util.UnsyncByteBuffer;
import com.rdta.util.io.NativeReader;
import com.rdta.util.io.NativeWriter;
import com.rdta.util.log.Log;
import com.obbetec.util.json.JSONException;
import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONNull;
import com.obbetec.util.json.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Broadcast
        implements Runnable, Thread.UncaughtExceptionHandler
{

    public static final String ADDRESS = "224.12.12.13";

    public static final int PORT = 3399;

    /**
     * Guards startup, shutdown and send, so the sockets and m_sequence are changed by one thread
     * at a time.
     */
    private final Object m_sync = new Object();

    /**
     * Non-null only between a successful startup and shutdown; startup and shutdown use it as the
     * started flag, and run only receives while it is set.
     */
    private MulticastSocket m_listen;

    private MulticastSocket m_send;

    private InetAddress m_address;

    private Log m_log;

    private Thread m_thread;

    /**
     * Fragments of messages still being reassembled, keyed by the full 64-bit packet id that every
     * fragment of one message shares.
     */
    private final LongObjectMap<UnsyncByteBuffer> m_partial =
            new LongObjectMap<UnsyncByteBuffer>();

    /**
     * Pool of reusable byte buffers shared by send and the monitor thread; every access locks the
     * stack itself.
     */
    private final Stack<UnsyncByteBuffer> m_buffers =
            new Stack<UnsyncByteBuffer>();

    private final List<BroadcastListener> m_listeners =
            new ArrayList<BroadcastListener>();

    /**
     * Per-message counter, placed in the low 32 bits of each packet id.
     */
    private long m_sequence;

    /**
     * Placed in the high 32 bits of each packet id, so receivers can tell which node sent a
     * packet.
     */
    private long m_nodeId;

    private Broadcast() {
    }

    public static Broadcast getInstance() {
        return INSTANCE;
    }

    /**
     * The node id is the first four bytes of the local host's address read as an unsigned int and
     * then cast to int, so it can be negative; if the host cannot be resolved the random value
     * stays.
     */
    public final void startup(Log log) {
        int nodeId = (int) (Math.random() * Integer.MAX_VALUE);
        try {
            nodeId = (int) NativeReader.getInstance(true).
                    implReadUnsignedInt(InetAddress.getLocalHost().
                    getAddress(), 0);
        }
        catch (UnknownHostException uhe) {
            if (log.isLoggingEnabledForFatal()) {
                log.fatal("[ClusterManager::startup]: " +
                        "unable to resolve a unique node ID.");
            }
        }
        startup(nodeId, log);
    }

    /**
     * Calling this while already started does nothing. On an IOException it closes whatever was
     * opened and leaves m_listen null, so startup can be tried again.
     */
    public void startup(long nodeId, Log log) {
        synchronized (m_sync) {
            if (m_listen == null) {
                m_log = log;
                m_nodeId = nodeId;
                try {
                    m_listen = new MulticastSocket(PORT);
                    m_send = new MulticastSocket();
                    m_address = InetAddress.getByName(ADDRESS);
                    m_listen.joinGroup(m_address);
                    m_thread = new Thread(this, "Cluster-Broadcast-Monitor");
                    m_thread.setUncaughtExceptionHandler(this);
                    m_thread.start();
                }
                catch (IOException ioe) {
                    if (log.isLoggingEnabledForFatal()) {
                        log.fatal("Failed to startup broadcast.", ioe);
                    }
                    if (m_send != null) {
                        m_send.close();
                    }
                    if (m_listen != null) {
                        m_listen.close();
                        m_listen = null;
                    }
                }
            }
        }
    }

    /**
     * The thread is interrupted before the sockets close, so the SocketException that the close
     * raises in run's blocked receive finds the interrupt flag set and the loop returns instead of
     * logging.
     */
    public void shutdown() {
        synchronized (m_sync) {
            if (m_listen != null) {
                m_partial.clear();
                m_thread.interrupt();
                try {
                    m_listen.leaveGroup(m_address);
                }
                catch (IOException ioe) {
                    if (m_log.isLoggingEnabledForError()) {
                        m_log.error("Failed to leave broadcast.", ioe);
                    }
                }
                finally {
                    m_send.close();
                    m_listen.close();
                    m_listen = null;
                }
            }
        }
    }

    /**
     * Locking the list makes this wait for any dispatch in progress in onMessageReceived.
     */
    public final void add(BroadcastListener listener) {
        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public final void remove(BroadcastListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /**
     * Serializes msg as UTF-8 into a pooled buffer and sends it as one packet or as a run of
     * fragments under a single id. The buffer returns to the pool in the finally block even when
     * serializing or sending fails.
     */
    public final void send(JSONItem msg) throws IOException {
        UnsyncByteBuffer json;
        synchronized (m_buffers) {
            json = m_buffers.isEmpty()
                    ? new UnsyncByteBuffer(1024)
                    : m_buffers.pop();
        }
        try {
            synchronized (m_sync) {
                // clear() empties the buffer before serializing, because a pooled buffer still
                // holds its previous message.
                OutputStreamWriter writer = new OutputStreamWriter(json, "UTF-8");
                json.clear();
                msg.serialize(writer);
                writer.flush();
                // One 1024-byte packet is reused for every fragment; the receiver reads the length
                // field, not the datagram length.
                DatagramPacket dp = new DatagramPacket(
                    new byte[1024],
                    1024,
                    m_address,
                    PORT);
                int offset = 0;
                int remaining = json.getLength();
                int flag = 0;
                // Every fragment of this message gets the same id, since it is computed once per
                // send.
                long id = (m_nodeId << 32) | ++m_sequence;
                byte[] buf = dp.getData();
                byte[] raw = json.getArray();
                WRITER.implWriteLong(id, buf, 0);
                // Zeroes header bytes 8 to 15 (flag, length and unused bytes) before any fragment
                // is written.
                Arrays.fill(buf, HEADER >> 1, HEADER, (byte) 0);
                // Worked case: a 2500-byte message exceeds MESSAGE_LEN (1008), so two INCOMPLETE
                // packets of 1008 bytes go out, leaving 484, which goes in a final COMPLETED
                // packet.
                if (remaining > MESSAGE_LEN) {
                    flag = COMPLETED;
                    while (remaining > MESSAGE_LEN) {
                        buf[HEADER >> 1] = INCOMPLETE;
                        WRITER.implWriteShort(MESSAGE_LEN, buf, (HEADER >> 1) + 1);
                        System.arraycopy(
                                raw, offset, buf, HEADER, MESSAGE_LEN);
                        m_send.send(dp);
                        offset += MESSAGE_LEN;
                        remaining -= MESSAGE_LEN;
                    }
                }
                // flag is still 0 when the whole message fits in one packet, so it goes out
                // unflagged and the receiver delivers it directly.
                buf[HEADER >> 1] = (byte) flag;
                WRITER.implWriteShort(remaining, buf, (HEADER >> 1) + 1);
                System.arraycopy(raw, offset, buf, HEADER, remaining);
                m_send.send(dp);
                // Keeps the counter within 32 bits so it fits the low half of the id.
                m_sequence &= 0xffffffffL;
            }
        }
        finally {
            synchronized (m_buffers) {
                m_buffers.push(json);
            }
        }
    }

    /**
     * msg starts as the JSONNull instance and stays so when decoding or parsing fails; listeners
     * only see a result whose isDefined is true. Dispatch holds the listener lock, so add and
     * remove wait until every listener has returned.
     */
    private void onMessageReceived(long sender, byte[] raw, int off, int len) {
        JSONItem msg = JSONNull.getInstance();
        try {
            ByteArrayInputStream bais =
                new ByteArrayInputStream(raw, off, len);
            msg = Utilities.parse(new InputStreamReader(bais, "UTF-8"));
        }
        catch (UnsupportedEncodingException uee) {
            assert (false) : "UTF-8 is always supported.";
        }
        catch (IOException ioe) {
            if (m_log.isLoggingEnabledForError()) {
                m_log.error("Failed to create JSON object.", ioe);
            }
        }
        catch (JSONException je) {
            if (m_log.isLoggingEnabledForError()) {
                m_log.error("Packet contained invalid JSON.", je);
            }
        }
        if (msg != null && msg.isDefined()) {
            synchronized (m_listeners) {
                int s = m_listeners.size();
                for (int i = 0; i < s; i++) {
                    m_listeners.get(i).onMessageReceived(sender, msg);
                }
            }
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // One receive buffer and packet serve the whole loop; every fragment's payload is copied
        // out or delivered before the next receive overwrites it.
        byte[] raw = new byte[1024];
        DatagramPacket dp = new DatagramPacket(raw, raw.length);
        int flushed = 0;
        int pc = 0;
        while (true) {
            boolean received = false;
            try {
                if (m_listen != null) {
                    m_listen.receive(dp);
                    received = true;
                }
            }
            catch (SocketException se) {
                // An interrupt here means shutdown closed the socket, so the thread ends; any
                // other socket error is logged and the loop continues.
                if (m_thread.isInterrupted()) {
                    return;
                }
                else {
                    if (m_log.isLoggingEnabledForError()) {
                        m_log.error("Failed on packet receive.", se);
                    }
                }
            }
            catch (IOException ioe) {
                if (m_log.isLoggingEnabledForError()) {
                    m_log.error("Failed on packet receive.", ioe);
                }
            }
            // Also ends the loop when the interrupt arrives without a receive error, for example
            // once shutdown has set m_listen to null.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (received) {
                long id = READER.implReadLong(raw, 0);
                // The arithmetic shift keeps the sign, restoring the node id set in startup even
                // when that id is negative.
                long origin = id >> 32;
                byte flag = raw[HEADER >> 1];
                int len = READER.implReadShort(raw, (HEADER >> 1) + 1);
                // COMPLETED is tested first; the flag byte is negative as a byte, but masking with
                // 0x80 still isolates the bit.
                if ((flag & COMPLETED) == COMPLETED) {
                    UnsyncByteBuffer json = m_partial.get(id);
                    if (json != null) {
                        json.append(raw, HEADER, len);
                        onMessageReceived(
                            origin,
                            json.getArray(),
                            0,
                            json.getLength());
                        m_partial.remove(id);
                        synchronized (m_buffers) {
                            m_buffers.push(json);
                        }
                    }
                    else {
                        // A final fragment with no earlier ones stored, for example after they
                        // were lost or flushed, is dropped.
                        if (m_log.isLoggingEnabledForWarning()) {
                            m_log.warn("Partial message received - ignoring.");
                        }
                    }
                }
                else if ((flag & INCOMPLETE) == INCOMPLETE) {
                    // The first fragment of a message takes a pooled buffer, or a new 4096-byte
                    // one, cleared and stored under the message id.
                    UnsyncByteBuffer json = m_partial.get(id);
                    if (json == null) {
                        synchronized (m_buffers) {
                            json = m_buffers.isEmpty()
                                    ? new UnsyncByteBuffer(4096)
                                    : m_buffers.pop();
                        }
                        json.clear();
                        m_partial.put(id, json);
                    }
                    json.append(raw, HEADER, len);
                    // Records the packet count at the latest fragment, marking the start of the
                    // quiet period for flushing.
                    flushed = pc;
                }
                else {
                    // An unflagged packet holds a whole message, delivered straight from the
                    // receive buffer at the payload offset.
                    onMessageReceived(origin, raw, HEADER, len);
                }
                pc++;
                // Worked case: if the last fragment arrived at packet 100, unfinished messages are
                // discarded once 65536 more packets pass with no new fragment, when pc reaches
                // 65637.
                if (pc - flushed > FLUSH_INTERVAL) {
                    flushed = pc;
                    m_partial.clear();
                }
            }
        }
    }

    /**
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
     */
    public void uncaughtException(Thread t, Throwable e) {
        // Only logs; the monitor thread has already ended and is not restarted.
        if (m_log.isLoggingEnabledForFatal()) {
            m_log.fatal("Uncaught exception in broadcast monitor.", e);
        }
    }

    /**
     * The single instance handed out by getInstance.
     */
    private static final Broadcast INSTANCE = new Broadcast();

    private static final NativeReader READER =
            NativeReader.getInstance(true);

    private static final NativeWriter WRITER =
            NativeWriter.getInstance(true);

    /**
     * Flag bit for a fragment that more fragments follow.
     */
    private static final int INCOMPLETE = 0X40;

    /**
     * Flag bit for the last fragment of a split message.
     */
    private static final int COMPLETED = 0X80;

    /**
     * Header size in bytes; half of it (8) is also the flag byte's offset, with the 2-byte length
     * right after.
     */
    private static final int HEADER = 0X10;

    /**
     * Payload bytes per packet: 1024 minus the 16-byte header, 1008.
     */
    private static final int MESSAGE_LEN = 1024 - HEADER;

    /**
     * 65536 packets with no new fragment before partial messages are dropped.
     */
    private static final int FLUSH_INTERVAL = 0X10000;

}
