/*
 * Converts between PacketHeader objects and the first 16 bytes of a frame. Senders write the body
 * after 16 reserved bytes, ciphering it first for the status-1 variants. They then call encode,
 * encodePacketPlain or encodePacketAlt, which all build a header in encodeFrame and write it with
 * encodeHeader. Receivers call parseHeader once 16 bytes have arrived and read sequence to learn
 * how much body follows.
 */
package com.sellalia.protocol;

import com.sellalia.utils.ByteUtils;

/**
 * 包头编解码
 *
 * Every frame on the certify, quote and trade links is a 16-byte header followed by the body.
 * The header is little-endian, like ByteUtils:
 *
 * <pre>
 * offset size field      meaning
 *  0     4   timestamp  session id (u32); 0 until the server has given one
 *  4     2   sequence   body length in bytes (u16), not counting the header
 *  6     1   port       main type (u8): 0 heartbeat, 16, 144, 145, 146, 150
 *  7     1   rate       child type (u8)
 *  8     1   version    request tag (u8): the request sets it, the reply echoes it
 *  9     1   order      request number (u8, low 8 bits)
 * 10     2   length     error code (i16) of an error reply, else 0
 * 12     1   count      package index (u8), 0-based
 * 13     1   code       package total (u8); the last package has count == code - 1
 * 14     1   flags      bits 0-1 status (0 plain, 1 encrypted), bits 2-3 level (0 none,
 *                       1 LZW), bits 4-5 mode (2 pushed update), bit 6 priority (1 table
 *                       body of the new protocol), bit 7 reserved (1 error, body is text)
 * 15     1   kind       body kind (u8) as the sender gives it (1 table body, 0 other)
 * </pre>
 *
 * encodeHeader and parseHeader are exact inverses for values within these widths. The encode
 * variants write a single-package request header (count 0, code 1) over the first 16 bytes of
 * a frame whose body the caller has already written after them.
 */
public class PacketCodec {

    public static final int HEAD_LEN = 16;

    /**
     * Writes head at buf[offset .. offset + 16). Returns 16, or -1 when buf is too short.
     */
    public static int encodeHeader(PacketHeader head, byte[] buf, int offset) {
        // Room for all 16 bytes is checked first, so on -1 nothing has been written.
        if (head == null || buf == null || offset < 0 || buf.length - offset < HEAD_LEN) {
            return -1;
        }
        ByteUtils.writeInt(buf, offset, head.timestamp);
        // The narrowing keeps only the low 16 bits, and encodeFrame keeps body lengths within
        // them.
        ByteUtils.writeShort(buf, offset + 4, (short) head.sequence);
        buf[offset + 6] = (byte) head.port;
        buf[offset + 7] = (byte) head.rate;
        buf[offset + 8] = head.version;
        buf[offset + 9] = (byte) head.order;
        ByteUtils.writeShort(buf, offset + 10, (short) head.length);
        buf[offset + 12] = (byte) head.count;
        buf[offset + 13] = (byte) head.code;
        // Each flag is masked to its width before shifting. Status 1 with priority 1 gives 0x01 |
        // 0x40 = 0x41, while a status of 5 would be written as 1.
        buf[offset + 14] = (byte) ((head.status & 0x03) | (head.level & 0x03) << 2 | (head.mode & 0x03) << 4
                | (head.priority & 0x01) << 6 | (head.reserved & 0x01) << 7);
        buf[offset + 15] = head.kind;
        return HEAD_LEN;
    }

    /**
     * Reads the header at the start of buf. Returns 16 when size holds a whole header, 0 when
     * fewer than 16 bytes are there yet, -1 on a missing buffer or holder.
     */
    public static int parseHeader(byte[] buf, int size, PacketHeader head) {
        if (buf == null || head == null) {
            return -1;
        }
        // size counts the bytes received so far, and 0 tells the caller to wait for more. The
        // header is always read from index 0.
        if (size < HEAD_LEN || buf.length < HEAD_LEN) {
            return 0;
        }
        head.timestamp = ByteUtils.readInt(buf, 0);
        // The masks give unsigned values, so a body length of 40000 reads back as 40000 rather
        // than a negative short.
        head.sequence = ByteUtils.readShort(buf, 4) & 0xFFFF;
        head.port = buf[6] & 0xFF;
        head.rate = buf[7] & 0xFF;
        // version and kind stay signed bytes, matching the byte fields they are written from.
        head.version = buf[8];
        head.order = buf[9] & 0xFF;
        // Read without a mask, so an error code keeps its i16 sign.
        head.length = ByteUtils.readShort(buf, 10);
        head.count = buf[12] & 0xFF;
        head.code = buf[13] & 0xFF;
        int flags = buf[14] & 0xFF;
        // Reverses the packing in encodeHeader: 0x41 gives status 1, priority 1, and 0 for level,
        // mode and reserved.
        head.status = (byte) (flags & 0x03);
        head.level = (byte) (flags >> 2 & 0x03);
        head.mode = (byte) (flags >> 4 & 0x03);
        head.priority = (byte) (flags >> 6 & 0x01);
        head.reserved = (byte) (flags >> 7 & 0x01);
        head.kind = buf[15];
        return HEAD_LEN;
    }

    /**
     * 明文帧: body not encrypted (status 0). length counts from offset and includes the 16
     * header bytes. Returns length, or -1 when it cannot hold a header or a u16 body length.
     */
    public static int encode(int mainType, int childType, int version, int session, int order, byte[] buf,
            int offset, int length, int kind) {
        // Status 0 and priority 0: the body goes out as written.
        return encodeFrame(mainType, childType, version, session, order, buf, offset, length, kind, 0, 0);
    }

    /**
     * 加密帧: the body was encrypted with the session key (status 1).
     */
    public static int encodePacketPlain(int mainType, int childType, int version, int session, int order,
            byte[] buf, int offset, int length, int kind) {
        // Only sets status 1; the caller must already have ciphered the body.
        return encodeFrame(mainType, childType, version, session, order, buf, offset, length, kind, 1, 0);
    }

    /**
     * 加密帧, new protocol: an encrypted RecordTable body (status 1, priority 1).
     */
    public static int encodePacketAlt(int mainType, int childType, int version, int session, int order,
            byte[] buf, int offset, int length, int kind) {
        return encodeFrame(mainType, childType, version, session, order, buf, offset, length, kind, 1, 1);
    }

    private static int encodeFrame(int mainType, int childType, int version, int session, int order, byte[] buf,
            int offset, int length, int kind, int status, int priority) {
        // length covers header plus body: 16 means an empty body, and 16 + 65535 is the largest
        // length accepted. buf must hold length bytes from offset.
        if (length < HEAD_LEN || length - HEAD_LEN > 0xFFFF || buf == null || buf.length - offset < length) {
            return -1;
        }
        // Fields not set here (the error code, level, mode and reserved) stay 0 from the new
        // object.
        PacketHeader head = new PacketHeader();
        head.timestamp = session;
        head.sequence = length - HEAD_LEN;
        head.port = mainType;
        head.rate = childType;
        head.version = (byte) version;
        head.order = order;
        head.count = 0;
        head.code = 1;
        head.status = (byte) status;
        head.priority = (byte) priority;
        head.kind = (byte) kind;
        encodeHeader(head, buf, offset);
        // The whole frame length, i.e. the number of bytes to send from offset.
        return length;
    }
}
