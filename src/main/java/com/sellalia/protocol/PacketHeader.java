/*
 * parseHeader fills these fields from a received frame, and encodeFrame sets them before
 * encodeHeader packs them. Unsigned header values are widened to int, while version, the flags and
 * kind stay signed bytes.
 */
package com.sellalia.protocol;

/**
 * Plain holder of public fields with no behavior of its own: the 16-byte frame header as
 * PacketCodec reads and writes it (byte layout in PacketCodec).
 */
public class PacketHeader {
    public int timestamp;   // 会话号 (session id), 0 until the server sets it
    public int sequence;    // 包体长度 (body length)
    public int port;        // 主类型 (main type)
    public int rate;        // 子类型 (child type)
    public byte version;    // 请求标记 (request tag, echoed by the reply)
    public int order;       // 请求序号 (request number)
    public int length;      // 错误码 (error code)
    public int count;       // 包序号 (package index, 0-based)
    public int code;        // 包总数 (package total)
    /**
     * status through reserved share byte 14 on the wire, and encodeHeader keeps only their low 2
     * or 1 bits.
     */
    public byte status;     // 加密: 0 plain, 1 encrypted
    public byte level;      // 压缩: 0 none, 1 LZW
    public byte mode;       // 2 = pushed update
    public byte priority;   // 1 = table body of the new protocol
    public byte reserved;   // 错误标志: 1 = body is error text
    public byte kind;       // body kind as given to PacketCodec.encode
}
