/*
 * Version details whose fields are all compile-time constants except extraInfo, the one value
 * callers can set.
 */
package com.sellalia.bean;

public class VersionInfo {
    public final int protocolVersion = 2;
    public final String clientName = "";
    public String extraInfo;

    public final int buildDate = 20150720;
    public final int buildTime = 131400;
    public final String versionText = "V1.29 B001(20150720)";
    public final int channelType = 0;
    public final int reserved = 0;
    public final String description = "";
}
