/*
 * Client side of the connection: creates an RFCOMM socket to the given device's service record for
 * the UUID and connects it. The call blocks until it is connected or fails with an IOException,
 * which openAndListen reports as an error.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import no.obsavik.mobile.pos.display.connection.protocol.MessageCodec;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;

public class RxBluetoothClientSocket extends RxBluetoothBaseSocket {

    private final BluetoothDevice device;

    public RxBluetoothClientSocket(BluetoothDevice device,
                                   MessageCodec<MessageData> messageCodec) {
        super(messageCodec);
        this.device = device;
    }

    @Override
    protected BluetoothSocket openSocket(String name, UUID uuid) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
        socket.connect();
        return socket;
    }
}
