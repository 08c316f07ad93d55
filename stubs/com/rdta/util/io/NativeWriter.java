// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes numbers into byte arrays in one byte order.
 */
public final class NativeWriter {

    private static final NativeWriter LITTLE_ENDIAN = new NativeWriter(ByteOrder.LITTLE_ENDIAN);

    private static final NativeWriter BIG_ENDIAN = new NativeWriter(ByteOrder.BIG_ENDIAN);

    private final ByteOrder m_order;

    private NativeWriter(ByteOrder order) {
        this.m_order = order;
    }

    /**
     * @param littleEndian True for little-endian, false for big-endian.
     * @return The writer for that order.
     */
    public static NativeWriter getInstance(boolean littleEndian) {
        return littleEndian ? LITTLE_ENDIAN : BIG_ENDIAN;
    }

    /**
     * Writes a long in the platform's native byte order.
     */
    public static void writeLong(long value, byte[] array, int offset) {
        ByteBuffer.wrap(array).order(ByteOrder.nativeOrder()).putLong(offset, value);
    }

    public void implWriteShort(int value, byte[] array, int offset) {
        ByteBuffer.wrap(array).order(this.m_order).putShort(offset, (short) value);
    }

    public void implWriteLong(long value, byte[] array, int offset) {
        ByteBuffer.wrap(array).order(this.m_order).putLong(offset, value);
    }
}
