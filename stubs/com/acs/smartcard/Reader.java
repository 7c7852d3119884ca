// Stand-in for the ACS smart card reader SDK (com.acs.smartcard, vendor jar not served): drives a
// CCID reader (ACR122/ACR1252 and alike) over its USB bulk endpoints and reports slot changes
// from its interrupt endpoint.
package com.acs.smartcard;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class Reader {

    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_SWALLOWED = 3;
    public static final int CARD_POWERED = 4;
    public static final int CARD_NEGOTIABLE = 5;
    public static final int CARD_SPECIFIC = 6;

    public static final int CARD_POWER_DOWN = 0;
    public static final int CARD_COLD_RESET = 1;
    public static final int CARD_WARM_RESET = 2;

    public static final int PROTOCOL_T0 = 1;
    public static final int PROTOCOL_T1 = 2;

    private static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    private static final int PC_TO_RDR_ICC_POWER_OFF = 0x63;
    private static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    private static final int RDR_TO_PC_NOTIFY_SLOT_CHANGE = 0x50;
    private static final int TIMEOUT = 5000;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint bulkIn;
    private UsbEndpoint bulkOut;
    private UsbEndpoint interruptIn;
    private OnStateChangeListener listener;
    private final int[] states = new int[8];
    private byte sequence;
    private Thread notifier;

    public Reader(UsbManager usbManager) {
        this.usbManager = usbManager;
        Arrays.fill(states, CARD_UNKNOWN);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() != UsbConstants.USB_CLASS_CSCID) {
                continue;
            }
            usbInterface = candidate;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        bulkIn = endpoint;
                    } else {
                        bulkOut = endpoint;
                    }
                } else if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    interruptIn = endpoint;
                }
            }
        }
        if (usbInterface == null || bulkIn == null || bulkOut == null) {
            throw new IllegalArgumentException("Not a CCID reader: " + device.getDeviceName());
        }
        connection = usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            throw new IllegalArgumentException("Cannot open " + device.getDeviceName());
        }
        if (interruptIn != null) {
            notifier = new Thread(this::readSlotChanges, "acs-reader");
            notifier.setDaemon(true);
            notifier.start();
        }
    }

    public void close() {
        if (connection != null) {
            Thread thread = notifier;
            notifier = null;
            if (thread != null) {
                thread.interrupt();
            }
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    private void readSlotChanges() {
        byte[] buffer = new byte[interruptIn.getMaxPacketSize()];
        while (notifier != null && connection != null) {
            int length = connection.bulkTransfer(interruptIn, buffer, buffer.length, 1000);
            if (length < 2 || (buffer[0] & 0xFF) != RDR_TO_PC_NOTIFY_SLOT_CHANGE) {
                continue;
            }
            // two bits per slot: bit 0 present, bit 1 changed
            for (int slot = 0; slot < 4 && slot < (length - 1) * 4; slot++) {
                int bits = (buffer[1 + slot / 4] >> ((slot % 4) * 2)) & 0x03;
                if ((bits & 0x02) != 0) {
                    changeState(slot, (bits & 0x01) != 0 ? CARD_PRESENT : CARD_ABSENT);
                }
            }
        }
    }

    private void changeState(int slot, int state) {
        int previous = states[slot];
        states[slot] = state;
        if (listener != null && previous != state) {
            listener.onStateChange(slot, previous, state);
        }
    }

    public int getState(int slotNum) {
        return states[slotNum];
    }

    public byte[] power(int slotNum, int action) throws ReaderException {
        if (action == CARD_POWER_DOWN) {
            exchange(PC_TO_RDR_ICC_POWER_OFF, slotNum, new byte[0], (byte) 0);
            states[slotNum] = CARD_PRESENT;
            return null;
        }
        byte[] atr = exchange(PC_TO_RDR_ICC_POWER_ON, slotNum, new byte[0], (byte) 0);
        states[slotNum] = CARD_NEGOTIABLE;
        return atr;
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        if (connection == null) {
            throw new ReaderException("Reader is not open");
        }
        // No command reaches the reader here: the slot is only marked specific, and T=1 is chosen
        // when offered. The ACS SDK negotiates the protocol with the card.
        states[slotNum] = CARD_SPECIFIC;
        return (preferredProtocols & PROTOCOL_T1) != 0 ? PROTOCOL_T1 : PROTOCOL_T0;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength) throws ReaderException {
        byte[] response = exchange(PC_TO_RDR_XFR_BLOCK, slotNum, Arrays.copyOf(sendBuffer, sendBufferLength), (byte) 0);
        if (response.length > recvBufferLength) {
            throw new ReaderException("Response buffer too small: " + response.length);
        }
        System.arraycopy(response, 0, recvBuffer, 0, response.length);
        return response.length;
    }

    /**
     * Sends one CCID command and returns the data of the reader's answer (RDR_to_PC_DataBlock).
     */
    private synchronized byte[] exchange(int type, int slot, byte[] data, byte param) throws ReaderException {
        if (connection == null) {
            throw new ReaderException("Reader is not open");
        }
        byte seq = sequence++;
        byte[] command = new byte[10 + data.length];
        command[0] = (byte) type;
        command[1] = (byte) data.length;
        command[2] = (byte) (data.length >> 8);
        command[3] = (byte) (data.length >> 16);
        command[4] = (byte) (data.length >> 24);
        command[5] = (byte) slot;
        command[6] = seq;
        command[7] = param;
        System.arraycopy(data, 0, command, 10, data.length);
        if (connection.bulkTransfer(bulkOut, command, command.length, TIMEOUT) != command.length) {
            throw new ReaderException("Write to reader failed");
        }

        byte[] buffer = new byte[10 + 65538];
        int read = connection.bulkTransfer(bulkIn, buffer, buffer.length, TIMEOUT);
        if (read < 10 || buffer[6] != seq) {
            throw new ReaderException("No answer from reader");
        }
        int length = (buffer[1] & 0xFF) | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF) << 16 | (buffer[4] & 0xFF) << 24;
        int status = buffer[7] & 0xFF;
        if ((status & 0x40) != 0) {
            throw new ReaderException("Reader error " + (buffer[8] & 0xFF));
        }
        if ((status & 0x03) == 2) {
            states[slot] = CARD_ABSENT;
            throw new ReaderException("No card in slot " + slot);
        }
        return Arrays.copyOfRange(buffer, 10, 10 + Math.min(length, read - 10));
    }
}
