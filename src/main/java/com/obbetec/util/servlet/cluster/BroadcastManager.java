/*
 * Declares a cluster manager's lifecycle, broadcast and node-listing operations; as a
 * BroadcastListener it also receives broadcast messages.
 */
package com.obbetec.util.servlet.cluster;

import com.rdta.util.log.Log;
import com.obbetec.util.json.JSONItem;

import java.util.List;

public interface BroadcastManager
        extends BroadcastListener
{

    void startup(int id, Log log);

    void shutdown();

    void notifyToAll(JSONItem eventMessage);

    void wave();

    JSONItem getMasterNodeInfo();

    List listAllNodes();
}
