/*
 * Connection settings whose constant values are fixed, while host, port, credentials and
 * connection limit are set per use.
 */
package com.sellalia.bean;

public class ConnectionSettings {
    public final String serverAddress = "";
    public final String serverName = "";
    public final String clientId = "";
    public final String token = "";
    public final String channelKey = "";
    public final int timeoutSeconds = 60;
    public final int bufferSize = 256;
    public final int retryCount = 5;
    /**
     * host starts null, while userName and password start empty and maxConnections at 0.
     */
    public String host;
    public int port;
    public String userName = "";
    public String password = "";
    public int maxConnections;
}
