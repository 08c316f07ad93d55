package com.obbetec.util.servlet.cluster;

/**
 * The events that may occur in a cluster.
 */

enum EventType {
  /**
   * Fired when a node in the cluster starts.
   */
  STARTUP,

  /**
   * Fired when a node in the cluster shuts down.
   */
  SHUTDOWN,

  /**
   * Reserved for internal use.
   */
  WAVE
}
