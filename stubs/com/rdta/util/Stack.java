// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

import java.util.ArrayDeque;

/**
 * A last in, first out stack.
 *
 * @param <T> The type of the items.
 */
public final class Stack<T> {

    private final ArrayDeque<T> m_items = new ArrayDeque<T>();

    public void push(T item) { this.m_items.push(item); }

    public T pop() { return this.m_items.pop(); }

    public boolean isEmpty() { return this.m_items.isEmpty(); }
}
