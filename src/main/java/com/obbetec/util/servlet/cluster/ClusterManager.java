/*
 * Keeps a map of cluster nodes by exchanging signed JSON events over Broadcast. startup joins the
 * group, records this node and announces STARTUP; a node that receives STARTUP records the
 * newcomer and answers with WAVE so the newcomer learns of it, and SHUTDOWN marks the sender dead.
 * Each event's props carry a SHA-1 signature over the cluster name, a sequence number, the sender
 * id, the event type and the sender's ip, which receivers recompute with their own cluster name. A
 * message is acted on only if it passes ClusterMessageSchema, its signature matches and its
 * sequence exceeds the last one accepted from that sender.
 */
package com.obbetec.util.servlet.cluster;

import com.rdta.util.ByteArrayReference;
import com.rdta.util.CharArrayReference;
import com.rdta.util.LongObjectMap;
import com.rdta.util.MutableBoolean;
import com.rdta.util.NullIterator;
import com.rdta.util.SimpleIntParser;
import com.rdta.util.io.Base64Decoder;
import com.rdta.util.io.Base64Encoder;
import com.rdta.util.io.NativeReader;
import com.rdta.util.io.NativeWriter;
import com.rdta.util.log.Log;
import com.rdta.util.log.NullLog;
import com.obbetec.util.json.ConstraintType;
import com.obbetec.util.json.JSONInt;
import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONObject;
import com.obbetec.util.json.JSONString;
import com.obbetec.util.json.SchemaHandler;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ClusterManager
        implements BroadcastListener
{

    public static final int PROTO_VERSION = 1;

    /**
     * Known nodes keyed by node id, including this node under m_nodeId.
     */
    private LongObjectMap<ClusterNode> m_nodes;

    /**
     * redundancy level.
     */
    private int m_redundancy;

    /**
     * Node id
     */
    private final long m_nodeId;

    private Log m_log;

    /**
     * ASCII bytes of the cluster name, set by startup; signing and checking read it, so startup
     * must come first.
     */
    private byte[] m_clusterName;

    /**
     * Not thread-safe, so every use locks on it, which also guards m_sequence, m_sequences and
     * m_longBuf.
     */
    private final MessageDigest m_digest;

    /**
     * Seeded with the current time in milliseconds, so a restarted node normally starts above the
     * numbers its previous run sent, which receivers' replay check requires.
     */
    private long m_sequence;

    /**
     * The last sequence number taken from each sender.
     */
    private final LongObjectMap<Long> m_sequences = new LongObjectMap<Long>();

    /**
     * Eight-byte scratch for writing longs into the digest, used only under the m_digest lock.
     */
    private final byte[] m_longBuf;

    private ClusterManager() {
        // The id is the first four bytes of the local host's address masked to a non-negative int;
        // if the host cannot be resolved the random value stays.
        long id = (int) (Math.random() * Integer.MAX_VALUE);
        try {
            id = NativeReader.getInstance(true).implReadInt(
                    InetAddress.getLocalHost().getAddress(), 0) &
                    Integer.MAX_VALUE;
        }
        catch (UnknownHostException e) {
            assert (false) : "Localhost should always be known.";
        }
        m_nodeId = id;
        m_log = NullLog.getInstance();
        m_nodes = new LongObjectMap<ClusterNode>();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e) {
            assert (false) : "SHA-1 is always suported.";
        }
        m_digest = md;
        m_sequence = System.currentTimeMillis();
        m_longBuf = new byte[8];
    }

    /**
     * Receives and handles a cluster administration message.
     *
     * @param   msg
     *        The {@link JSONItem} instance representing the cluster
     *        administration message.
     */
    public void onMessageReceived(long sender, JSONItem msg) {
        // Multicast can deliver this node's own packets back to it.
        if (sender == m_nodeId) { // ignore messages from ourselves
            return;
        }
        if (m_log.isLoggingEnabledForDebug()) {
            m_log.debug("[ClusterManager::onMessageReceived]: message is " +
                    msg);
        }
        // The anonymous handler clears this flag on any schema violation, so one failed constraint
        // rejects the message.
        final MutableBoolean ok = new MutableBoolean(true);
        SchemaHandler h = new SchemaHandler() {

            public void onViolation(ConstraintType type,
                                    JSONItem item,
                                    String reason) {
                ok.setBooleanValue(false);
                if (m_log.isLoggingEnabledForInfo()) {
                    m_log.info("[ClusterManager::onMessageReceived]: " +
                            "broadcast message [" + msg +
                            "] invalid - " + reason + ".");
                    }
                }
            };
        ClusterMessageSchema.getInstance().validate(h, msg);
        if (ok.getBooleanValue() && checkSignature(sender, msg)) {
            JSONItem type = msg.getProperty("type");
            // valueOf cannot fail on an unknown name here, because the schema already limited type
            // to EventType's names.
            switch (EventType.valueOf(type.toString())) {
                case STARTUP:
                    ClusterNode n = null;
                    try {
                        // Any earlier entry for this sender is replaced, since a STARTUP means the
                        // node has just begun.
                        n = new ClusterNode(sender, InetAddress.getByName(msg.getProperty("props.ip").toString()));
                        n.markAlive();
                    }
                    catch (UnknownHostException uhe) {
                        if (m_log.isLoggingEnabledForFatal()) {
                            m_log.fatal(
                              "[ClusterManager::onMessageReceived]: " +
                              "unable to resolve IP of new node.");
                        }
                    }
                    m_nodes.put(sender, n);
                    // The wave goes to the whole group, not only the newcomer; nodes that already
                    // know this node and see it alive leave their entry unchanged.
                    try {
                        Broadcast.getInstance().send(newEvent(EventType.WAVE,
                                                              getAddressProps(EventType.WAVE)));
                    }
                    catch (IOException ioe) {
                        if (m_log.isLoggingEnabledForFatal()) {
                            m_log.fatal(
                              "[ClusterManager::onMessageReceived]: unable " +
                              "to wave back to new node.");
                        }
                    }
                    break;
                case SHUTDOWN:
                    n = m_nodes.get(sender);
                    if (n != null) {
                        n.markDead();
                    }
                    else {
                        if (m_log.isLoggingEnabledForInfo()) {
                            m_log.info(
                              "[ClusterManager::onMessageReceived]: " +
                              "received shutdown message from unknown node - " +
                              msg + ".");
                        }
                    }
                    break;
                case WAVE:
                    // if this node is already known and alive, skip update
                    n = m_nodes.get(sender);
                    // A node already known and alive keeps its entry; an unknown or dead one is
                    // recreated and marked alive.
                    if (n == null || !n.isAlive()) {
                        try {
                            n = new ClusterNode(sender, InetAddress.getByName(
                                msg.getProperty("props.ip").toString()));
                            n.markAlive();
                        }
                        catch (UnknownHostException uhe) {
                            if (m_log.isLoggingEnabledForFatal()) {
                                m_log.fatal(
                                        "[ClusterManager::onMessageReceived]: "
                                        + "unable to resolve IP of new node.");
                                }
                            }
                            m_nodes.put(sender, n);
                        }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Looks up java:comp/env/cluster/ClusterManager through JNDI and falls back to the local
     * instance on a NamingException; ClusterManagerFactory hands out that same local instance for
     * the name.
     */
    public static ClusterManager getInstance() {
        // first try to look up ClusterManager in environment
        ClusterManager ret = null;
        try {
            Context env = (Context) new InitialContext().lookup("java:comp/env");
            ret = (ClusterManager) env.lookup("cluster/ClusterManager");
        } catch (NamingException e) {
            // couldn't find instance in context
            ret = getLocalInstance();
        }
        return ret;
    }

    /**
     * Gets the process's one local instance, without looking it up, so that
     * {@link ClusterManagerFactory} may hand it out under the name looked up.
     *
     * @return The local instance, created once.
     */
    static ClusterManager getLocalInstance() {
        // Locking the class makes concurrent first calls create only one instance.
        synchronized (ClusterManager.class) {
            if (local == null) {
                local = new ClusterManager();
            }
        }
        return local;
    }

    private static ClusterManager local = null;

    /**
     * The order matters: Broadcast must be started before this registers as a listener, and the
     * local node must be in m_nodes before getAddressProps reads it to build the STARTUP event.
     */
    public final void startup(String clusterName, Log log) throws Exception {
        m_clusterName = clusterName.getBytes("ASCII");
        m_log = log;
        Broadcast.getInstance().startup(m_nodeId, log);
        Broadcast.getInstance().add(this);
        m_nodes.put(m_nodeId, new ClusterNode(
                        m_nodeId,
                        InetAddress.getLocalHost()));
        Broadcast.getInstance().send(newEvent(EventType.STARTUP,
                                              getAddressProps(EventType.STARTUP)));
    }

    /**
     * The nested finally blocks make sure the listener is removed and Broadcast shut down even if
     * the SHUTDOWN send fails, and the log is reset even if those fail.
     */
    public final void shutdown() throws Exception {
        try {
            Broadcast.getInstance().send(newEvent(EventType.SHUTDOWN,
                                                  getAddressProps(EventType.SHUTDOWN)));
        }
        finally {
            try {
                Broadcast.getInstance().remove(this);
                Broadcast.getInstance().shutdown();
            }
            finally {
                m_log = NullLog.getInstance();
            }
        }
    }

    public final ClusterNode getLocal() {
        return m_nodes.get(m_nodeId);
    }

    public final ClusterNode nodeForHash(final int hash) {
        return m_nodes.get(0L);
    }

    public Iterator<ClusterNode> route(CharSequence key) {
        return NullIterator.getInstance();
    }

    private JSONItem newEvent(final EventType type) {
           return newEvent(type, null);
       }

    /**
     * Builds the event envelope: protocol version, source id as an int, the type's name and, when
     * given, the props.
     */
    private JSONItem newEvent(final EventType type, JSONItem props) {
        JSONObject o = new JSONObject();
        o.put("proto", new JSONInt(PROTO_VERSION));
        o.put("src", new JSONInt((int) m_nodeId));
        o.put("type", new JSONString(type.toString()));
        if (props != null) {
            o.put("props", props);
        }
        return o;
    }

    private JSONItem getAddressProps(final EventType type)  {
        // Starts from the local node's address props, which must include ip, and adds sig and seq.
        JSONItem props = getLocal().getAddressProps().copy();
        long seq;
        byte[] signature;
        synchronized (m_digest) {
            m_digest.reset();
            m_digest.update(m_clusterName);
            // Each signed event takes the next sequence number, inside the digest lock so two
            // events never share one.
            seq = ++m_sequence;
            NativeWriter.getInstance(true).implWriteLong(seq, m_longBuf, 0);
            m_digest.update(m_longBuf);
            NativeWriter.getInstance(true).implWriteLong(m_nodeId, m_longBuf, 0);
            m_digest.update(m_longBuf);
            // The digest input is the cluster name, the 8-byte sequence, the 8-byte node id, then
            // the type name joined to the ip string as UTF-8; checkSignature rebuilds it in the
            // same order.
            m_digest.update((type + props.getProperty("ip").toString()).getBytes(StandardCharsets.UTF_8));
            signature = m_digest.digest();
        }
        props.put("sig",
                new JSONString(Base64Encoder.encodeBytes(signature)));
        // The sequence is sent as a decimal string because the schema requires props.seq to be a
        // string.
        props.put("seq", new JSONString(String.valueOf(seq)));
        return props;
    }

    /**
     * Returns false for invalid base64, a signature mismatch or a sequence not above the last one
     * accepted from this sender. The signature is recomputed with the receiver's own cluster name
     * and the sender id taken from the packet, so a node with a different cluster name or id fails
     * the check.
     */
    private boolean checkSignature(final long sender, final JSONItem eventMessage) {
        // we don't need impl reads in here because the JSONSchema
        // ensures that the values we'll get are exactly what we want.
        JSONItem propSig = eventMessage.getProperty("props.sig");
        JSONItem propSeq = eventMessage.getProperty("props.seq");
        assert (propSig.isString() && propSeq.isString()) :
            "The ClusterMessageSchema should ensure this.";
        ByteArrayReference sig;
        try {
            sig = Base64Decoder.decode(propSig.asString());
        }
        catch (StreamCorruptedException se) {
            return false; // not valid base64.
        }
        byte[] hash;
        CharArrayReference seq = propSeq.asString();
        synchronized (m_digest) {
            m_digest.reset();
            m_digest.update(m_clusterName);
            // Parses the decimal sequence string back to the long that was signed.
            long s = SimpleIntParser.parseLong(seq, 0, seq.length());
            NativeWriter.getInstance(true).implWriteLong(s, m_longBuf, 0);
            m_digest.update(m_longBuf);
            NativeWriter.getInstance(true).implWriteLong(sender, m_longBuf, 0);
            m_digest.update(m_longBuf);
            m_digest.update((eventMessage.getProperty("type").toString() +
                    eventMessage.getProperty("props.ip").toString()).getBytes(StandardCharsets.UTF_8));
            hash = m_digest.digest();
            // a sequence number at or below the last one taken from the sender is a replay
            Long last = m_sequences.get(sender);
            // Worked case: if 1700 was last accepted from a sender, a message with seq 1700 is
            // refused and one with 1701 passes and becomes the new last; comparing and recording
            // under one lock keeps two threads from both accepting the same number.
            if (!equals(hash, sig) || (last != null && s <= last)) {
                return false;
            }
            m_sequences.put(sender, s);
        }
        return true;
    }

    /**
     * Equal only when the lengths match (20 bytes for SHA-1) and every byte matches.
     */
    private static boolean equals(byte[] hash, final ByteArrayReference sig) {
        int len = sig.getLength();
        if (len == hash.length) {
            boolean eq = true;
            for (int i = 0; i < len; i++) {
                if (hash[i] != sig.byteAt(i)) {
                    eq = false;
                    break;
                }
            }
            return eq;
        }
        return false;
    }

}
