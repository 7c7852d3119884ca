package no.obsavik.mobile.pos.hardware.nfc.syc.usbrfidreader;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import no.obsavik.mobile.pos.error.L;

/**
 * The SYC USB RFID reader: Mifare blocks read and written with framed commands
 * (STX, length, command, data, XOR checksum, ETX). While started it polls for a card and hands
 * the text it holds to the listener.
 */
public class NfcManager {

    public interface OnCardReadListener {
        void onCardRead(String content);
    }

    /**
     * Milliseconds, used both as each bulk transfer's timeout and as the pause between polls.
     */
    private static final int TIMEOUT = 500;

    private final UsbDeviceConnection connection;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private OnCardReadListener listener;
    private Thread poller;
    /**
     * Volatile because the poller thread reads it while start and stop write it from other
     * threads.
     */
    private volatile boolean running;

    private NfcManager(UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.in = in;
        this.out = out;
    }

    /**
     * The first attached reader with a bulk in and out endpoint that may be opened, or null; smart
     * card readers are the Ruter reader's.
     */
    public static NfcManager open(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            // Skips devices with no interface, smart card readers and devices without permission,
            // since openDevice needs that permission.
            if (device.getInterfaceCount() == 0 || device.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID || !manager.hasPermission(device)) {
                continue;
            }
            UsbInterface usbInterface = device.getInterface(0);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            // With several bulk endpoints in one direction, the last one found is used.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in == null || out == null) {
                continue;
            }
            UsbDeviceConnection connection = manager.openDevice(device);
            if (connection != null && connection.claimInterface(usbInterface, true)) {
                return new NfcManager(connection, in, out);
            }
        }
        return null;
    }

    public void setOnCardReadListener(OnCardReadListener listener) {
        this.listener = listener;
    }

    /**
     * Two data bytes give seven bytes: STX, 3, command, d0, d1, checksum, ETX. The length byte
     * counts command plus data; the checksum XORs length, command and data but not STX or ETX.
     */
    static byte[] frame(byte command, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = Define.STX;
        frame[1] = (byte) (data.length + 1);
        frame[2] = command;
        System.arraycopy(data, 0, frame, 3, data.length);
        byte checksum = 0;
        for (int i = 1; i < data.length + 3; i++) {
            checksum ^= frame[i];
        }
        frame[data.length + 3] = checksum;
        frame[data.length + 4] = Define.ETX;
        return frame;
    }

    /**
     * The data of a reply frame, or null when the frame is broken or reports an error status.
     */
    static byte[] unframe(byte[] reply, int length) {
        // A reply is STX, then bytes from index 1, status at index 3, data from index 4, then
        // checksum and ETX; the checksum covers index 1 up to before itself.
        if (length < 5 || reply[0] != Define.STX || reply[length - 1] != Define.ETX) {
            return null;
        }
        byte checksum = 0;
        for (int i = 1; i < length - 2; i++) {
            checksum ^= reply[i];
        }
        // A nonzero status byte means the reader reported an error.
        if (checksum != reply[length - 2] || reply[3] != 0) {
            return null;
        }
        return Arrays.copyOfRange(reply, 4, length - 2);
    }

    /**
     * Synchronized so a write and the poller's read cannot interleave their request and reply
     * frames.
     */
    private synchronized byte[] transfer(byte command, byte[] data) {
        byte[] request = frame(command, data);
        if (connection.bulkTransfer(out, request, request.length, TIMEOUT) < 0) {
            return null;
        }
        byte[] reply = new byte[64];
        int length = connection.bulkTransfer(in, reply, reply.length, TIMEOUT);
        return length < 0 ? null : unframe(reply, length);
    }

    /**
     * Writes the text to the card on the reader; 0 when it was written.
     */
    public int write(String content) {
        // The text is padded with zeros or cut to one 16-byte block; characters outside ASCII
        // become '?'.
        byte[] block = Arrays.copyOf(content.getBytes(StandardCharsets.US_ASCII), 16);
        // -1 when either transfer failed or the reply was broken or reported an error.
        return transfer(Define.MF_Write, block) != null ? 0 : -1;
    }

    public String read() {
        byte[] data = transfer(Define.MF_Read, new byte[0]);
        if (data == null) {
            return null;
        }
        // The text ends at the first zero byte, matching the padding write adds.
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        poller = new Thread(() -> {
            String last = null;
            while (running) {
                String content = read();
                // The same content is reported once; since a failed read sets last to null, taking
                // the card away and back reports it again.
                if (content != null && !content.isEmpty() && !content.equals(last) && listener != null) {
                    listener.onCardRead(content);
                }
                last = content;
                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    // stop's interrupt ends the thread here, during the pause.
                    return;
                }
            }
        }, "NfcManager");
        poller.start();
    }

    /**
     * A read already in progress may still finish and reach the listener after this returns.
     */
    public synchronized void stop() {
        running = false;
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    public void close() {
        // Polling stops first so the poller does not use the connection while it closes.
        stop();
        try {
            connection.close();
        } catch (Exception e) {
            L.e(e);
        }
    }
}
