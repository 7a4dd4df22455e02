/*
 * ServerConnector writes it only on success; an untouched fresh instance keeps null, empty text
 * and -1.
 */
package com.sellalia.protocol;

import java.nio.channels.SocketChannel;

/**
 * Outcome of ServerConnector.connect: the connected channel (null on failure), the address
 * entry it reached, as given in the list, and that entry's index in the list (-1 when none).
 */
public class ConnectResult {
    public SocketChannel channel;
    public String address = "";
    public int label = -1;
}
