package com.sellalia.bean;

public class VersionInfo {
    /**
     * Every field except extraInfo and clientType is final and identical across instances.
     */
    public final int protocolVersion = 2;
    public final String clientName = "";
    public String extraInfo;
    public int clientType;

    public final int buildDate = 20150720;
    public final int buildTime = 131400;
    public final String versionText = "V1.29 B001(20150720)";
    public final int channelType = 0;
    public final int reserved = 0;
    public final String description = "";
}
