/*
 * Races connection attempts against each other. setParams stores the list, and connect() starts a
 * non-blocking connect to every resolvable entry. It then waits on one Selector for whichever
 * finishes first and records that one in a ConnectResult. close() closes the selector and every
 * channel still pending. Each connect() opens a new Selector that only close() releases, so
 * close() is expected after every connect.
 */
package com.sellalia.protocol;

import com.sellalia.utils.DebugLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 服务器连接
 *
 * Opens non-blocking connections to every address of the list at once and keeps the first that
 * completes. Address entries are "host:port", "host:port|label" or "host|port|..." (field 1 host, field 2 port).
 * The channel handed back stays in non-blocking mode, as the clients' read loops expect.
 * close() releases the attempts that were not used.
 */
public class ServerConnector {
    private static final String TAG = ServerConnector.class.getSimpleName();
    /**
     * Empty until setParams is called, so connect() on a fresh object starts nothing and returns
     * false.
     */
    private String[] addresses = new String[0];
    private Selector selector;
    /**
     * Every channel opened by connect() and not handed out; close() closes them.
     */
    private final List<SocketChannel> pending = new ArrayList<>();

    public void setParams(String[] list, int count) {
        // Copies at most count entries: a null list or a count of 0 or less gives an empty list,
        // and a 3-entry list with count 5 keeps 3.
        this.addresses = new String[Math.max(0, Math.min(count, list == null ? 0 : list.length))];
        if (this.addresses.length > 0) {
            System.arraycopy(list, 0, this.addresses, 0, this.addresses.length);
        }
    }

    /**
     * Waits at most timeoutMs for one of the addresses to accept. On success result holds the
     * channel, the address entry and its index, and true is returned.
     */
    public boolean connect(ConnectResult result, int timeoutMs) {
        try {
            this.selector = Selector.open();
            for (int i = 0; i < this.addresses.length; i++) {
                InetSocketAddress target = toSocketAddress(this.addresses[i]);
                // InetSocketAddress resolves the host when built, so an unknown host is skipped
                // before any channel is opened.
                if (target == null || target.isUnresolved()) {
                    continue;
                }
                SocketChannel channel = SocketChannel.open();
                // Added before connecting, so close() releases the channel even if connect or
                // register throws.
                this.pending.add(channel);
                channel.configureBlocking(false);
                try {
                    if (channel.connect(target)) {
                        // An immediate connect returns at once: later entries are not tried, and
                        // earlier attempts stay in pending for close().
                        return accept(result, channel, i);
                    }
                    // The entry's index rides along as the key's attachment, so a ready channel
                    // maps back to its address.
                    channel.register(this.selector, SelectionKey.OP_CONNECT, i);
                } catch (IOException e) {
                    DebugLog.logError(TAG, this.addresses[i] + ": " + e);
                }
            }
            // The timeout counts from the moment all attempts have been started.
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (!this.selector.keys().isEmpty()) {
                long left = deadline - System.currentTimeMillis();
                // left is checked first because select(0) would block without limit. A select that
                // returns 0 before the deadline loops again with the time remaining.
                if (left <= 0 || this.selector.select(left) == 0 && System.currentTimeMillis() >= deadline) {
                    break;
                }
                Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey selected = it.next();
                    it.remove();
                    SocketChannel channel = (SocketChannel) selected.channel();
                    // Cancelled before finishConnect, so a failed channel is not selected again
                    // and the loop ends once no key remains.
                    selected.cancel();
                    try {
                        if (channel.finishConnect()) {
                            return accept(result, channel, (Integer) selected.attachment());
                        }
                    } catch (IOException e) {
                        DebugLog.logError(TAG, this.addresses[(Integer) selected.attachment()] + ": " + e);
                    }
                }
                // Drops the cancelled keys, so a list whose every address refused ends at once.
                this.selector.selectNow();
            }
        } catch (IOException e) {
            DebugLog.logError(TAG, e.toString());
        }
        return false;
    }

    private boolean accept(ConnectResult result, SocketChannel channel, int index) {
        // Taking the winner out of pending keeps close() from closing the channel the caller now
        // owns.
        this.pending.remove(channel);
        result.channel = channel;
        result.address = this.addresses[index];
        result.label = index;
        return true;
    }

    /**
     * Closes the selector and every connection attempt that was not handed out.
     */
    public void close() {
        // A failure to close one channel is logged, and the remaining channels are still closed.
        for (SocketChannel channel : this.pending) {
            try {
                channel.close();
            } catch (IOException e) {
                DebugLog.logError(TAG, e.toString());
            }
        }
        this.pending.clear();
        if (this.selector != null) {
            try {
                this.selector.close();
            } catch (IOException e) {
                DebugLog.logError(TAG, e.toString());
            }
            // Nulled so that a second close() does nothing more with the selector.
            this.selector = null;
        }
    }

    /**
     * Examples: "host:8000|x" drops the label and splits at the last colon, "host|8000|x" takes
     * fields 1 and 2, and "host" with neither separator gives null.
     */
    private static InetSocketAddress toSocketAddress(String entry) {
        if (entry == null) {
            return null;
        }
        String host;
        String port;
        int bar = entry.indexOf('|');
        // lastIndexOf(':', bar) only looks before the first bar, so a colon after it does not
        // count.
        if (bar >= 0 && entry.lastIndexOf(':', bar) >= 0) {
            // "host:port|label"
            entry = entry.substring(0, bar);
            bar = -1;
        }
        if (bar >= 0) {
            host = entry.substring(0, bar);
            int end = entry.indexOf('|', bar + 1);
            port = end < 0 ? entry.substring(bar + 1) : entry.substring(bar + 1, end);
        } else {
            // Splitting at the last colon leaves any earlier colons in the host.
            int colon = entry.lastIndexOf(':');
            if (colon < 0) {
                return null;
            }
            host = entry.substring(0, colon);
            port = entry.substring(colon + 1);
        }
        try {
            return new InetSocketAddress(host.trim(), Integer.parseInt(port.trim()));
        } catch (IllegalArgumentException e) {
            DebugLog.logError(TAG, "bad address " + entry);
            return null;
        }
    }
}
