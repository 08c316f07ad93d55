package com.obbetec.util.servlet.cluster;

import com.obbetec.util.json.JSONItem;

public interface BroadcastListener
{

    /**
     * Receives and handles a cluster administration message.
     *
     * @param   msg
     *        The {@link JSONItem} instance representing the cluster
     *        administration message.
     */
    void onMessageReceived(long sender, JSONItem msg);

}
