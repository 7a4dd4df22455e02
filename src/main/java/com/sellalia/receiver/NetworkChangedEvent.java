/*
 * Immutable value holding one connectivity flag; receivers of the sticky post read the last known
 * state through isConnected.
 */
package com.sellalia.receiver;

/**
 * 网络变化事件，由 NetworkChangedReceiver 以 sticky 方式发到 EventBus
 */
public class NetworkChangedEvent {
    private final boolean connected;

    public NetworkChangedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
