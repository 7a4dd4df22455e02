package com.sellalia.protocol;

/**
 * Plain holder of public fields with no behavior of its own.
 */
class FrameHeader {
    public byte kind;
    public byte flags;
    public byte variant;
    public byte reserved;
    public int offset;
    public short shape;
    public short span;
    public short key;
    public int limit;
    public int order;
    public byte rate;
    public short mode;
    public short stride;
    public short count;
    public byte level;
    public byte status;
}
