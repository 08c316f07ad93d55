// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Gives an iterator over nothing.
 */
public final class NullIterator {

    private NullIterator() {}

    public static <T> Iterator<T> getInstance() { return Collections.emptyIterator(); }
}
