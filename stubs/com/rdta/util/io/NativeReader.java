// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads numbers from byte arrays in one byte order.
 */
public final class NativeReader {

    private static final NativeReader LITTLE_ENDIAN = new NativeReader(ByteOrder.LITTLE_ENDIAN);

    private static final NativeReader BIG_ENDIAN = new NativeReader(ByteOrder.BIG_ENDIAN);

    private final ByteOrder m_order;

    private NativeReader(ByteOrder order) {
        this.m_order = order;
    }

    /**
     * @param littleEndian True for little-endian, false for big-endian.
     * @return The reader for that order.
     */
    public static NativeReader getInstance(boolean littleEndian) {
        return littleEndian ? LITTLE_ENDIAN : BIG_ENDIAN;
    }

    private ByteBuffer wrap(byte[] array) { return ByteBuffer.wrap(array).order(this.m_order); }

    public short implReadShort(byte[] array, int offset) { return wrap(array).getShort(offset); }

    public int implReadUnsignedShort(byte[] array, int offset) { return implReadShort(array, offset) & 0xffff; }

    public int implReadInt(byte[] array, int offset) { return wrap(array).getInt(offset); }

    public long implReadUnsignedInt(byte[] array, int offset) { return implReadInt(array, offset) & 0xffffffffL; }

    public long implReadLong(byte[] array, int offset) { return wrap(array).getLong(offset); }
}
