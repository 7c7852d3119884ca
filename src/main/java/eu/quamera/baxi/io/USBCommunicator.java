/*
 * Opens a USB device through the Android UsbManager, claims all its interfaces, picks bulk
 * endpoints from the last interface and writes a fixed series of control transfers to it. After a
 * successful open two inner threads run: a listener that blocks on bulk reads from the IN endpoint
 * and hands each chunk to the USBIOListener, and a sender that waits on sSendLock until
 * sendMessage posts a buffer, then writes it to the OUT endpoint. The fields mData, length and
 * pending form a one-slot mailbox guarded by sSendLock, so a second sendMessage before the sender
 * takes the first overwrites it. close stops both threads, releases the interface and closes the
 * connection; errors and connect or disconnect events go back through the listener.
 */
package eu.quamera.baxi.io;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class USBCommunicator {

    /**
     * Non-null from a successful open until close; the send, start and close methods use it as the
     * open flag.
     */
    private CommunicationAttributes commAttr = null;
    private UsbDevice device = null;

    private UsbManager usbManager = null;
    private USBIOListener usbIOListener = null;
    private ListenerThread listenerThread = null;
    private SendMessageThread sendMessageThread = null;
    private UsbDeviceConnection connection = null;
    /**
     * Replaced by a fresh copy on each sendMessage; the initial 4096-byte array is not read before
     * the first send sets pending.
     */
    private byte[] mData = new byte[4096];
    private int length;
    /**
     * True while a posted buffer has not yet been taken by the sender thread.
     */
    private boolean pending;

    /**
     * Static, so every instance of this class shares the same monitor for its mailbox and
     * wake-ups.
     */
    private static final Object[] sSendLock = new Object[]{};

    public USBCommunicator(USBIOListener usbIOListener, UsbManager usbManager) {
        this.usbIOListener = usbIOListener;
        this.usbManager = usbManager;
    }

    CommunicationAttributes findEndpoints(UsbDevice device) {
        CommunicationAttributes commAttr = new CommunicationAttributes();

        // The opened connection is kept in the field even when this method later returns null.
        connection = usbManager.openDevice(device);
        UsbInterface iface = null;

        for (int i = 0; i < device.getInterfaceCount(); ++i) {
            iface = device.getInterface(i);
            // Each interface is claimed with force set, and the first failed claim makes the whole
            // lookup return null.
            boolean helper = connection.claimInterface(iface, true);

            if (!helper) {
                return null;
            }
        }


        // Only the last interface is searched for endpoints; it needs at least two endpoints or
        // the lookup returns null.
        iface = device.getInterface(device.getInterfaceCount() - 1);
        if (iface.getEndpointCount() >= 2) {
            int tempCounter = 0;
            tempCounter = iface.getEndpointCount();
            for (int i = 0; i < tempCounter; i++) {
                // Non-bulk endpoints are skipped, and when several bulk endpoints share a
                // direction the last one found is kept.
                if (iface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (iface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                        commAttr.setOutEndpoint(iface.getEndpoint(i));
                    } else if (iface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                        commAttr.setInEndpoint(iface.getEndpoint(i));
                    }
                }
            }
        } else {
            return null;
        }

        int boudrate = 16696;
        int usbStopBits = 0;

        // Six control transfers with no data stage, zero length and no timeout; the second passes
        // usbStopBits and the fifth passes the boudrate value, and their return values are not
        // checked.
        connection.controlTransfer(0x40, 0, 0, 0, null, 0, 0);
        connection.controlTransfer(0x40, 0, 1, (usbStopBits), null, 0, 0);
        connection.controlTransfer(0x40, 0, 2, 0, null, 0, 0);
        connection.controlTransfer(0x40, 0x02, 0, 0, null, 0, 0);
        connection.controlTransfer(0x40, 3, boudrate, 0, null, 0, 0);
        connection.controlTransfer(0x40, 4, 8, 0, null, 0, 0);


        // The interface is kept so that stopListeningAndSending can release it later.
        commAttr.setDevice(device);
        commAttr.setIface(iface);
        commAttr.setIface(iface);
        return commAttr;
    }

    /**
     * On failure a Connect error is sent and no threads start. On success CLIENT_CONNECTED is sent
     * before either thread starts, and the sender starts 500 ms after the listener; if that sleep
     * is interrupted the exception propagates with only the listener running.
     */
    public synchronized boolean openCommunication(UsbDevice device) throws InterruptedException {
        this.device = device;
        CommunicationAttributes commAttr = findEndpoints(device);
        if (commAttr == null) {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Connect, "could not get endpoints for the usbinterface");
            return false;
        } else {
            this.commAttr = commAttr;
            usbIOListener.sendNotificationToLinkLayer(
                    USBNotificationType.CLIENT_CONNECTED);
            startListening(); //Start the listening thread.
            Thread.sleep(500);
            startSending(); //Start Sending messages
            return true;
        }
    }


    /**
     * Needs commAttr, which openCommunication sets first; otherwise a Read error is reported and
     * no thread starts.
     */
    private synchronized void startListening() {
        ListenerThread listen = null;
        if (this.commAttr != null) {
            listen = new ListenerThread();
            listenerThread = listen;
            listen.start();
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Read, "Trying to start listening thread before open");
        }

    }

    /**
     * Same guard as startListening, reporting a Write error when not open.
     */
    private synchronized void startSending() {
        SendMessageThread sender = null;

        if (this.commAttr != null) {
            sender = new SendMessageThread();
            sendMessageThread = sender;
            sender.start();
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write, "Trying to start sending thread before open");

        }
    }

    private synchronized void stopListeningAndSending() {
        // Stops the listener first (flag, interrupt, join for up to 500 ms), then the sender, and
        // only then releases the interface and closes the connection; any exception is reported as
        // a Close error.
        if (commAttr != null && commAttr.iface != null && listenerThread != null) {
            try {
                listenerThread.stopListening();
                listenerThread.interrupt();
                listenerThread.join(500);
                listenerThread = null;

                sendMessageThread.stopRunning();
                // The sender may be parked in wait() on this lock; the notify lets it see running
                // as false and return instead of relying only on the interrupt below.
                synchronized (sSendLock) {
                    sSendLock.notify();
                }

                sendMessageThread.interrupt();
                sendMessageThread.join(500);
                sendMessageThread = null;

                if (connection != null) {
                    if (commAttr.getIface() != null) {
                        connection.releaseInterface(commAttr.getIface());
                        commAttr.setIface(null);
                    }
                    connection.close();
                    connection = null;
                }
            } catch (Exception e) {
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close, "Could not close pipe due to " + e.getMessage());
            }
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close, "Trying to stop threads in closed state");
        }
    }

    public boolean isOpen() {
        // True only while attributes, interface and both thread references are all set, which
        // holds from a successful open until close.
        return commAttr != null && commAttr.iface != null && listenerThread != null && sendMessageThread != null;
    }

    /**
     * Clearing commAttr afterwards makes later sendMessage calls return false; calling close when
     * already closed returns false and sends nothing.
     */
    public synchronized boolean close() {
        if (commAttr != null) {
            stopListeningAndSending();
            usbIOListener.sendNotificationToLinkLayer(
                    USBNotificationType.CLIENT_DISCONNECTED);
            commAttr = null;
            return true;
        }
        return false;
    }

    /**
     * Returns true once the buffer is posted, not once it is written; write failures are reported
     * later by the sender thread. Arrays.copyOf pads with zeros when len exceeds data.length, so
     * data of 10 bytes with len 12 sends 12 bytes.
     */
    public synchronized boolean sendMessage(byte[] data, int len) {
        if (commAttr != null) {
            synchronized (sSendLock) {
                mData = Arrays.copyOf(data, len);
                length = len;
                pending = true;
                sSendLock.notifyAll();
            }
            return true;
        } else {
            return false;
        }
    }


    private class ListenerThread extends Thread {

        private boolean listening = true;

        @Override
        public void run() {
            listening = true;
            try {
                if (connection != null && commAttr != null) {
                    int usbResult = -1;
                    byte[] buffer;

                    while (listening) {
                        buffer = new byte[10240];
                        // A zero timeout makes the read block until data arrives; a result of 64
                        // forwards a 64-byte copy, and a result of 0 forwards an empty array.
                        usbResult = connection.bulkTransfer(commAttr.getInEndpoint(), buffer, 10240, 0);

                        if (usbResult >= 0) {
                            byte[] message = Arrays.copyOf(buffer, usbResult);
                            usbIOListener.sendToLinkLayer(message);
                        } else {
                            // a failed transfer ends the listening thread
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions during a read end the thread after reporting a Read error.
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Read, "Read error on listening thread.");
                listening = false;
            }
        }

        public void stopListening() {
            listening = false;
        }
    }

    private class SendMessageThread extends Thread {

        private boolean running = true;

        @Override
        public void run() {
            running = true;
            try {
                if (connection != null && commAttr != null) {
                    int usbResult = -1;
                    while (running) {
                        byte[] data;
                        int len;
                        synchronized (sSendLock) {
                            // The loop rechecks both flags after every wake-up, so spurious
                            // wake-ups and stop requests are handled the same way.
                            while (!pending && running) {
                                sSendLock.wait();
                            }
                            // The buffer is taken and pending cleared under the lock, so the write
                            // below runs outside it and sendMessage can post the next buffer
                            // meanwhile.
                            data = mData;
                            len = length;
                            pending = false;
                        }

                        // When woken by a stop request the thread returns without writing, even if
                        // a buffer was pending.
                        if (running) {
                            usbResult = connection.bulkTransfer(commAttr.getOutEndpoint(), data, len, 0);

                            // A negative transfer result reports a Write error and ends the
                            // thread.
                            if (usbResult < 0) {
                                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write, "Write error on sendMessageThread.");
                                running = false;
                            }
                        } else {
                            return;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt, as sent by stopListeningAndSending, ends the thread with a Close
                // error.
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close, "SendMessageThread is closed");
                running = false;
            } catch (Exception e) {
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write, "Write error on sendMessageThread due to: " + e.getMessage());
                running = false;
            }

        }

        public void stopRunning() {
            running = false;
        }

    }

    /**
     * Plain holder for the device, interface and bulk endpoints chosen by findEndpoints; either
     * endpoint may stay null if none of that direction was found.
     */
    class CommunicationAttributes {

        private UsbDevice device;
        private UsbEndpoint inEndpoint = null, outEndpoint = null;
        private UsbInterface iface;

        public UsbDevice getDevice() {
            return device;
        }

        public void setDevice(UsbDevice device) {
            this.device = device;
        }

        public UsbEndpoint getInEndpoint() {
            return inEndpoint;
        }

        public void setInEndpoint(UsbEndpoint endpoint) {
            this.inEndpoint = endpoint;
        }

        public UsbEndpoint getOutEndpoint() {
            return outEndpoint;
        }

        public void setOutEndpoint(UsbEndpoint endpoint) {
            this.outEndpoint = endpoint;
        }

        public UsbInterface getIface() {
            return iface;
        }

        public void setIface(UsbInterface iface) {
            this.iface = iface;
        }
    }

    /**
     * Set at the start of openCommunication, so it returns the last device passed in even when
     * that open failed.
     */
    public UsbDevice getUsbDevice(){
        return this.device;
    }


}
