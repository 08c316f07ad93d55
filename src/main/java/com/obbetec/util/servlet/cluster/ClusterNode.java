package com.obbetec.util.servlet.cluster;

import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONObject;
import com.obbetec.util.json.JSONString;
import com.obbetec.util.servlet.io.HttpInteraction;

import java.net.InetAddress;

/**
 * Represents a node in a cluster.
 */
public class ClusterNode {
    private final long m_nodeId;
    private final InetAddress m_address;
    private final JSONItem m_addressProps;
    private boolean m_isAlive;

    /**
     * Instantiate a new node with given id and address.
     *
     * @param nodeId The identifier of this node.
     * @param address The address of this node.
     * @throws NullPointerException If <code>address</code> is <code>null</code>.
     */
    public ClusterNode(final long nodeId, final InetAddress address) {
        m_nodeId = nodeId;
        m_address = address;
        m_addressProps = new JSONObject();
        m_addressProps.put("host", new JSONString(m_address.getHostName()));
        m_addressProps.put("ip", new JSONString(m_address.getHostAddress()));
    }

    /**
     * Returns {@code true} if this node instance is actually a proxy for the local node.
     *
     * @return {@code true} If this node is actually a proxy for the local node.
     */
    public final boolean isLocal() {
        return ClusterManager.getInstance().getLocal() == this;
    }

    /**
     * Get the address properties for this node.
     *
     * @return Address properties. Contains the "host" and "ip" keys.
     */
    public final JSONItem getAddressProps() {
        return m_addressProps;
    }

    /**
     * Get the {@code HttpInteraction} for communicating with another node in the
     * cluster.
     *
     * @return The {@link HttpInteraction} for this node or <code>null</code>.
     */
    public final HttpInteraction newHTTPInteraction() {
        return null;
    }

    /**
     * Returns {@code true} if this node is known to be alive.
     *
     * @return True if this node is alive.
     */
    public final boolean isAlive() {
        return m_isAlive;
    }

    /**
     * Marks this node as being alive.
     */
    public final void markAlive() {
        m_isAlive = true;
    }

    /**
     * Marks this node as dead.
     */
    public final void markDead() {
        m_isAlive = false;
    }
}
