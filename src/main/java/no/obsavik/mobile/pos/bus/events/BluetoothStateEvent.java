/*
 * Immutable bus event carrying one integer Bluetooth state code.
 */
package no.obsavik.mobile.pos.bus.events;

public class BluetoothStateEvent {

    public final int state;

    public BluetoothStateEvent(int state) {
        this.state = state;
    }

}
