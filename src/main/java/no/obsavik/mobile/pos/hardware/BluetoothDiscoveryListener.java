/*
 * Base type whose subclasses receive each Bluetooth discovery event through one abstract callback.
 */
package no.obsavik.mobile.pos.hardware;

public abstract class BluetoothDiscoveryListener
{
    public abstract void onBluetoothDiscoveryEvent(BluetoothDiscoveryEvent event);
}
