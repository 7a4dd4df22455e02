/*
 * Protocol settings, with sessionId starting at -1 and the other fields preset.
 */
package com.sellalia.bean;

public class ProtocolSettings {
    public short sessionId = -1;
    public byte protocolId = 0x65;
    public byte majorVersion = 1;
    public byte minorVersion = 0;
    public short flags = 0;
}
