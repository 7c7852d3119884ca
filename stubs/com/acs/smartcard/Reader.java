// Stand-in for the ACS smart-card reader SDK (com.acs.smartcard, a vendor jar on no registry): a
// CCID reader on USB bulk endpoints — the card is powered with IccPowerOn, APDUs go in XfrBlock
// messages, and the slot's state follows the last answer.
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

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private static final int TIMEOUT = 2000;

    private final UsbManager manager;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private OnStateChangeListener listener;
    private int state = CARD_ABSENT;
    private byte sequence;

    public Reader(UsbManager manager) {
        this.manager = manager;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void open(UsbDevice device) {
        UsbInterface usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        connection = manager.openDevice(device);
        if (connection == null || in == null || out == null || !connection.claimInterface(usbInterface, true)) {
            throw new IllegalArgumentException("Cannot open the reader");
        }
    }

    public void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public int getState(int slotNum) {
        return state;
    }

    private void setState(int slotNum, int newState) {
        int previous = state;
        state = newState;
        if (listener != null && previous != newState) {
            listener.onStateChange(slotNum, previous, newState);
        }
    }

    /**
     * One CCID exchange: a 10-byte header with the message type, data length, slot and sequence,
     * then the data; the answer's data comes back, or an exception when the card failed.
     */
    private byte[] exchange(byte type, int slotNum, byte[] data, int dataLength) throws ReaderException {
        if (connection == null) {
            throw new ReaderException("The reader is not open");
        }
        byte[] message = new byte[10 + dataLength];
        message[0] = type;
        message[1] = (byte) dataLength;
        message[2] = (byte) (dataLength >> 8);
        message[5] = (byte) slotNum;
        message[6] = sequence++;
        System.arraycopy(data, 0, message, 10, dataLength);
        if (connection.bulkTransfer(out, message, message.length, TIMEOUT) < 0) {
            throw new ReaderException("Sending to the reader failed");
        }
        byte[] answer = new byte[10 + 261];
        int length = connection.bulkTransfer(in, answer, answer.length, TIMEOUT);
        if (length < 10) {
            throw new ReaderException("No answer from the reader");
        }
        int cardStatus = answer[7] & 0x03;
        if (cardStatus == 2) {
            setState(slotNum, CARD_ABSENT);
            throw new ReaderException("No card on the reader");
        }
        if ((answer[7] & 0x40) != 0) {
            throw new ReaderException("The card did not answer (error " + (answer[8] & 0xFF) + ")");
        }
        int dataLengthIn = (answer[1] & 0xFF) | ((answer[2] & 0xFF) << 8);
        return Arrays.copyOfRange(answer, 10, 10 + Math.min(dataLengthIn, length - 10));
    }

    public byte[] power(int slotNum, int action) throws ReaderException {
        if (action == CARD_POWER_DOWN) {
            exchange((byte) 0x63, slotNum, new byte[0], 0);
            setState(slotNum, CARD_PRESENT);
            return new byte[0];
        }
        byte[] atr = exchange((byte) 0x62, slotNum, new byte[0], 0);
        setState(slotNum, CARD_NEGOTIABLE);
        return atr;
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        setState(slotNum, CARD_SPECIFIC);
        return (preferredProtocols & PROTOCOL_T1) != 0 ? PROTOCOL_T1 : PROTOCOL_T0;
    }

    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer, int recvBufferLength) throws ReaderException {
        byte[] answer = exchange((byte) 0x6F, slotNum, sendBuffer, sendBufferLength);
        int length = Math.min(answer.length, recvBufferLength);
        System.arraycopy(answer, 0, recvBuffer, 0, length);
        return length;
    }
}
