/*
 * Reads a run of bits, most significant bit first, from a byte array into value[0]. When the run
 * crosses a byte edge, it recurses one byte at a time and joins the pieces by shifting. It returns
 * 1 on success and a negative code otherwise.
 */
package com.sellalia.protocol;

/**
 * 位操作类
 * 
 * 包含位读取方法
 */
class BitReader {
    /**
     * 位读取
     * 
     * @param data 被操作的缓冲区
     * @param len 缓冲区长度
     * @param bitpos 该缓冲区需要读的起始位置
     * @param value 要返回的变量
     * @param bitcount 需要读多少位到变量
     * @return 小于0失败，否则为成功
     */
    int readBits(byte[] data, int len, int bitpos, int[] value, int bitcount) {
        int ret = 1;
        int localValue[] = {0};

        if (data == null || value == null) {
            return -0x5FFFFFFE;
        }
        if (bitpos + bitcount > len) {
            return -0x5FFFFFF1;
        }

        value[0] = 0;

        int start = bitpos >> 3;	/* 起始的字节位置 */
        int dif = bitpos - (start << 3);	/* 起始位的偏移量 */
        // The run fits in this byte. For bitpos 2 and bitcount 3, the mask 0x3F keeps the low six
        // bits, and shifting right by 3 leaves the three bits after the first two.
        if (8 - dif >= bitcount) {
            //直接做个移位，取到位
            value[0] = ((data[start] & (0xff >> dif)) & 0xff)
                    >> (8 - dif - bitcount);
        } else {
            value[0] = data[start] & (0xff >> dif) & 0xff;

            int remainbitcount = bitcount - (8 - dif);
            // For bitpos 5 and bitcount 6, the low 3 bits of byte 0 come first, this call reads 3
            // bits from bitpos 8, and the two parts are joined by shifting the first left by 3.
            ret = readBits(data, len, bitpos + (8 - dif), localValue, remainbitcount);
            if (ret >= 0) {
                value[0] = (value[0] << remainbitcount) | localValue[0];
                ret = 1;
            }
        }

        return ret;
    }
}
