package com.alnolix.pclservice;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB terminal behind the connection: bulk IN transfers take what the test queued in
 * fromTerminal (waiting at most the transfer's timeout), bulk OUT transfers land in toTerminal.
 */
@Implements(UsbDeviceConnection.class)
public class TerminalUsbDeviceConnectionShadow extends ShadowUsbDeviceConnection {

    /**
     * The bridge thread and the test thread both use these queues, hence blocking queues.
     */
    final BlockingQueue<Byte> fromTerminal = new LinkedBlockingQueue<>();
    final BlockingQueue<Byte> toTerminal = new LinkedBlockingQueue<>();

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        // Direction comes from bit 7 of the endpoint address: 0x02 is OUT and 0x81 is IN. An OUT
        // transfer always reports all bytes written.
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            for (byte b : Arrays.copyOfRange(buffer, offset, offset + length)) {
                toTerminal.add(b);
            }
            return length;
        }
        try {
            // Only the first byte is awaited, for up to the timeout. Later bytes are taken only if
            // already queued, up to length. For example, 8 queued bytes and length 64 give 8.
            Byte first = fromTerminal.poll(timeout, TimeUnit.MILLISECONDS);
            if (first == null) {
                // A negative result marks a failed transfer, here meaning no byte arrived in time.
                return -1;
            }
            buffer[offset] = first;
            int n = 1;
            Byte next;
            while (n < length && (next = fromTerminal.poll()) != null) {
                buffer[offset + n++] = next;
            }
            return n;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see the interrupt.
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
