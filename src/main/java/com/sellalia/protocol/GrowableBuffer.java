/*
 * Accumulates bytes in one array that grows in 1024-byte steps. append makes room through
 * ensureCapacity, which copies the used bytes into the larger array. reset empties the buffer but
 * keeps that array for reuse.
 */
package com.sellalia.protocol;

import com.sellalia.utils.QuoteFormatUtils;

public class GrowableBuffer {

    byte[] buffer = null;
    int length = 0;
    private int capacity = 0;

    public byte[] getBuffer() {
        return buffer;
    }

    public void reset() {
        if (length > 0) {
            QuoteFormatUtils.clearBytes(buffer, 0, length);
            length = 0;
        }
    }

    private int ensureCapacity(final int size) {
        if (size > capacity) {
            // Rounds up to a multiple of 1024: 1500 gives 2523 >> 10 = 2, then 2 << 10 = 2048. The
            // array never shrinks.
            final int newSize = (size + 1023) >> 10 << 10;
            final byte[] newBuff = new byte[newSize];
            if (length > 0) {
                System.arraycopy(buffer, 0, newBuff, 0, length);
            }
            buffer = newBuff;
            capacity = newSize;
        }
        return capacity;
    }

    public boolean append(final byte[] data, final int size) {
        boolean result = false;
        if (size > 0) {
            final int newSize = length + size;
            // Requests one spare byte, so appending 1024 bytes to an empty buffer allocates 2048.
            // A size of zero or less returns false and changes nothing.
            if (ensureCapacity(newSize + 1) >= newSize) {
                System.arraycopy(data, 0, buffer, length, size);
                length = newSize;
                result = true;
            }
        }
        return result;
    }
}
