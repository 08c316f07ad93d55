// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from long keys to values.
 *
 * @param <V> The type of the values.
 */
public final class LongObjectMap<V> {

    private final Map<Long, V> m_map = new HashMap<Long, V>();

    public synchronized V get(long key) { return this.m_map.get(key); }

    public synchronized V put(long key, V value) { return this.m_map.put(key, value); }

    public synchronized V remove(long key) { return this.m_map.remove(key); }

    public synchronized void clear() { this.m_map.clear(); }
}
