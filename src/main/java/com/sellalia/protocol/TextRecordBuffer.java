/*
 * Keeps a record as text in a growable byte buffer. Each field is written as its decimal number,
 * byte 0x01, then the value, and every field after the first is preceded by 0x02; writeInt(5, 42)
 * followed by writeString(7, "ab") gives 5, 0x01, 42, 0x02, 7, 0x01, ab. Readers search this text
 * for a field tag and parse the value that follows, and drainTo copies the text out into a
 * caller's array.
 */
package com.sellalia.protocol;

import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

import java.text.DecimalFormat;

/**
 * 结构体字符缓冲区类
 * 
 * 包含缓冲区清理、字段写入、字段读取、日期时间解析等方法
 */
public class TextRecordBuffer {
    final char separator = (char) 0x01;
    /**
     * Holds the encoded text. Its length tells each writer whether a 0x02 delimiter must come
     * before the new field.
     */
    private final GrowableBuffer buffer = new GrowableBuffer();

    /**
     * 构造函数
     */
    public TextRecordBuffer() {}

    /**
     * 清空目标区域并复制缓冲内容
     * 
     * @param data 目标缓冲区
     * @param loc 起始位置
     * @param maxLen 最大长度
     * @return 复制的长度
     */
    public int drainTo(byte[] data, int loc, int maxLen) {
        int len = 0;

        if ((data != null) && (maxLen > 0)) {
            // The whole target window is zeroed first, so bytes past the copied text read as zero.
            QuoteFormatUtils.clearBytes(data, loc, maxLen);
        }

        if (buffer.length > 0) {
            // One byte is held back: with maxLen 10 and 20 buffered bytes, 9 are copied, so the
            // last byte of the window stays zero.
            len = Math.min(maxLen - 1, buffer.length);
            QuoteFormatUtils.copyCString(data, buffer.buffer, loc, len);
        }

        return len;
    }

    /**
     * 清理当前数据
     */
    public void clear() {
        buffer.reset();
    }

    /**
     * 添加数据
     * 
     * @param data 数据缓冲区
     * @param len 长度
     */
    public void appendBytes(byte[] data, int len) {
        buffer.append(data, len);
    }

    /**
     * 数据写入
     * 
     * @param field 字段编号
     * @param value 数据内容
     */
    public void writeString(int field, String value) {
        // The value bytes come from getBytes with the platform default charset, and the count
        // appended is what cStringLength reports for them.
        byte[] bytes = value.getBytes();
        StringBuffer buf = new StringBuffer();
        if (buffer.length > 0) {
            buf.append((char) 0x02).append(field).append((char) 0x01);
        } else {
            buf.append(field).append((char) 0x01);
        }
        // buf.length() serves as the byte count. This matches the encoded size while the tag holds
        // only digits, a minus sign and control bytes in an ASCII-compatible charset.
        buffer.append(buf.toString().getBytes(), buf.length());
        buffer.append(bytes, QuoteFormatUtils.cStringLength(bytes));
    }

    /**
     * 整数写入
     * 
     * @param field 字段编号
     * @param value 数据内容
     */
    public void writeInt(int field, int value) {
        StringBuffer buf = new StringBuffer();
        if (buffer.length > 0) {
            // The integer is written in decimal right after the tag, so -7 becomes the text -7.
            buf.append((char) 0x02).append(field).append((char) 0x01).append(value);
        } else {
            buf.append(field).append((char) 0x01).append(value);
        }
        buffer.append(buf.toString().getBytes(), buf.length());
    }

    /**
     * 日期时间写入（整数）
     * 
     * @param field 字段编号
     * @param date 日期
     * @param time 时间
     */
    public void writeDateTime(int field, int date, int time) {
        StringBuffer buf = new StringBuffer();
        // The date is zero-padded to 8 digits and the time to 6, joined by a space; date 1234567
        // with time 930 gives 01234567 000930, the layout that readDatePart and readSuffixInt cut
        // apart.
        DecimalFormat dformat = new DecimalFormat("00000000");
        String strdate = dformat.format(date);
        DecimalFormat tformat = new DecimalFormat("000000");
        String strtime = tformat.format(time);
        if (buffer.length > 0) {
            buf.append((char) 0x02).append(field).append((char) 0x01).append(strdate).append(' ').append(strtime);
        } else {
            buf.append(field).append((char) 0x01).append(strdate).append(' ').append(strtime);
        }
        buffer.append(buf.toString().getBytes(), buf.length());
    }

    /**
     * 读取数据
     * 
     * @param field 字段编号
     * @return 数据内容，未找到时为 null
     */
    public String readString(int field) {
        StringBuilder builder = new StringBuilder();
        if (buffer.length > 0) {
            int start = 0;
            byte[] data = buffer.getBuffer();
            StringBuffer tag = new StringBuffer().append(field).append((char) 0x01);
            int tdlen = tag.length();		//字段内容的偏移长度
            byte[] current = buffer.getBuffer();
            // 首字段不匹配时，查找以 0x02 开头的后续字段
            if (QuoteFormatUtils.compareBytes(current, tag.toString().getBytes(), tdlen) != 0) {
                tag.delete(0, tag.length());
                // Later fields are found by the sequence 0x02, number, 0x01, so a search for field
                // 5 cannot stop inside 15 or 25.
                tag.append((char) 0x02).append(field).append((char) 0x01);
                tdlen = tag.length();
                start = QuoteFormatUtils.indexOfBytes(data, 0, tag.toString().getBytes(), current.length);
                if (start < 0) {
                    return null;
                }
            }
            int i = start + tdlen;
            int count = 0;
            // 读取到 0x02、0x03 或结束符为止
            for (; data[i] != 0; ++i, ++count) {
                char c = (char) data[i];
                if (c == 0x02 || c == 0x03) {
                    break;
                }
                builder.append(c);
            }
            // The returned text is decoded from the raw bytes between the tag end and the stop
            // byte, using count as the length.
            return new String(data, start + tdlen, count);
        }
        return null;
    }

    /**
     * 读取整数
     * 
     * @param field 字段编号
     * @return 数据内容
     */
    public int readInt(int field) {
        String str = this.readString(field);
        int value = 0;
        try {
            // A missing field yields null, and Integer.parseInt(null) throws
            // NumberFormatException, so the result is 0 after a logged error. Non-numeric text
            // also gives 0.
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            DebugLog.logError(e.toString());
        }
        return value;
    }

    /**
     * 读取第 9 个字符之后的时间部分
     * 
     * @param field 字段编号
     * @return 数据内容
     */
    public int readSuffixInt(int field) {
        String str = this.readString(field);
        // Skips the 8 date digits and the space, so 01234567 000930 yields 930.
        str = (str == null) ? null : str.substring(9);
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            DebugLog.logError(e.toString());
        }
        return value;
    }

    /**
     * 读取日期部分的数据
     * 
     * @param field 字段编号
     * @return 数据内容
     */
    public int readDatePart(int field) {
        String str = this.readString(field);
        // Keeps the first 8 characters, so 01234567 000930 yields 1234567.
        str = (str == null) ? null : str.substring(0, 8);
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            DebugLog.logError(e.toString());
        }
        return value;
    }
}
