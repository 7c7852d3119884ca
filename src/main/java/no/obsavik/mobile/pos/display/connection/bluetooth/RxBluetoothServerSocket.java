/*
 * Server side of the connection: advertises an RFCOMM service under the given name and UUID on the
 * default adapter and blocks in accept until a client connects. The listening socket is closed
 * right after, so each openAndListen call accepts one connection.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import no.obsavik.mobile.pos.display.connection.protocol.MessageCodec;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;

public class RxBluetoothServerSocket extends RxBluetoothBaseSocket {

    public RxBluetoothServerSocket(MessageCodec<MessageData> messageCodec) {
        super(messageCodec);
    }

    @Override
    protected BluetoothSocket openSocket(String name, UUID uuid) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothServerSocket serverSocket =
                adapter.listenUsingRfcommWithServiceRecord(name, uuid);
        BluetoothSocket socket = serverSocket.accept();
        serverSocket.close();
        return socket;
    }
}
