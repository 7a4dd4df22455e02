/*
 * Decodes a variable-width LZW bit stream from source into output and returns the number of bytes
 * produced, or a negative value on error. decompress reads each code through readBits and expands
 * it with unwindCode into stackBuffer, last byte first. It then copies the bytes out in order and
 * records a new dictionary entry that links the previous code to the first byte of the current
 * string. The tables are reused on every call, and nextFree restarts at 258, so entries from an
 * earlier call are overwritten.
 */
package com.sellalia.protocol;

class LzwDecoder extends BitReader
{
    private final short[] prefixCodes;
    private final short[] nextCodes;
    private final byte[] suffixChars;
    private final byte[] stackBuffer;
    
    public LzwDecoder() {
        this.prefixCodes = new short[9973];
        this.nextCodes = new short[9973];
        this.suffixChars = new byte[9973];
        this.stackBuffer = new byte[9973];
    }
    
    /**
     * Follows the nextCodes chain from code down to a literal below 256, pushing each suffix byte,
     * so stackBuffer ends up holding the string last byte first. Returns the new stack depth, or
     * the error value when an index would leave the 9973-entry tables.
     */
    private int unwindCode(int stackSize, int code) {
        while (code > 255) {
            if (stackSize >= 9973 || code >= 9973) {
                return -1610612719;
            }
            this.stackBuffer[stackSize] = this.suffixChars[code];
            code = this.nextCodes[code];
            ++stackSize;
        }
        this.stackBuffer[stackSize] = (byte)code;
        return stackSize + 1;
    }
    
    public int decompress(final byte[] source, final int sourceOffset, final byte[] output, final int outputLimit) {
        final int[] currentCode = new int[1];
        final int[] previousCode = new int[1];
        int bitPosition = 9;
        int width = 9;
        // bitPosition is counted relative to this bit offset.
        final int sourceBitOffset = sourceOffset << 3;
        int totalBits = this.readBits(source, sourceBitOffset, 0, currentCode, 9);
        if (totalBits < 0) {
            return totalBits;
        }
        // The first byte is stored without checking outputLimit, so output must hold at least one
        // byte. From here on totalBits counts output bytes.
        output[0] = (byte)currentCode[0];
        byte lastByte = (byte)currentCode[0];
        totalBits = 1;
        int nextFree = 258;
        while (true) {
            final int newBitCount = this.readBits(source, sourceBitOffset, bitPosition, previousCode, width);
            if (newBitCount <= 0) {
                return newBitCount;
            }
            // 256 ends the stream, 257 widens the code size by one bit
            if (previousCode[0] == 256) {
                break;
            }
            if (previousCode[0] == 257) {
                // Code 257 is read at the old width, and only the codes after it are one bit
                // wider.
                bitPosition += width;
                ++width;
            }
            else {
                bitPosition += width;
                int stackSize;
                // A code not yet in the dictionary is the previous string plus its own first byte.
                // For example, after literal 65 with nextFree 258, code 258 gives stack [65], then
                // unwindCode(1, 65) adds 65, producing the two bytes 65 65.
                if (previousCode[0] >= nextFree) {
                    this.stackBuffer[0] = lastByte;
                    stackSize = this.unwindCode(1, currentCode[0]);
                }
                else {
                    stackSize = this.unwindCode(0, previousCode[0]);
                }
                if (stackSize < 0) {
                    return stackSize;
                }
                if (stackSize > 9973) {
                    return -1610612719;
                }
                // The bottom of the stack is the first byte of the decoded string, kept for the
                // next dictionary entry.
                lastByte = this.stackBuffer[stackSize - 1];
                while (stackSize > 0) {
                    if (totalBits >= outputLimit) {
                        return -1610612722;
                    }
                    output[totalBits] = this.stackBuffer[stackSize - 1];
                    --stackSize;
                    ++totalBits;
                }
                if (nextFree >= 9973) {
                    return -1610612719;
                }
                // The new entry is the string of currentCode followed by lastByte, and currentCode
                // then takes the code just read.
                this.nextCodes[nextFree] = (short)currentCode[0];
                this.suffixChars[nextFree] = lastByte;
                ++nextFree;
                currentCode[0] = previousCode[0];
            }
        }
        return totalBits;
    }
}
