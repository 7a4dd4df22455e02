/*
 * Serializable packet header with a fixed version and reserved field, plus a settable command id
 * and flags, whose defaults are 0 and 0x0005.
 */
package com.sellalia.bean;

import java.io.Serializable;

public class PacketHeader implements Serializable {
    public final byte protocolVersion = 0; // 协议版本
    public final String reserved = "0000000000000000000000000000000000000000"; //保留字段
    public short commandId = 0;    // 命令代码
    public short flags = 0x0005;
}
