// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * A boolean that may be changed, as from an inner class.
 */
public final class MutableBoolean {

    private boolean m_value;

    public MutableBoolean(boolean value) {
        this.m_value = value;
    }

    public boolean getBooleanValue() { return this.m_value; }

    public void setBooleanValue(boolean value) { this.m_value = value; }
}
