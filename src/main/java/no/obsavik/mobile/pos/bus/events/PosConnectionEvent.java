/*
 * Immutable bus event that reports through isConnected whether the connection is up.
 */
package no.obsavik.mobile.pos.bus.events;

public class PosConnectionEvent {

    private final boolean isConnected;

    public PosConnectionEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }

}
