/*
 * Adapts a UsbWrapper to the TerminalIO interface and also serves as its USBIOListener, so USB
 * callbacks become messages for the protocol threads. Open, close, send and state queries go to
 * the wrapper, while connect, disconnect and dispose do nothing. Received bytes and mapped errors
 * go to the DFS_13_LOW_LEVEL queue, and connect or disconnect events go to DFS_13_CONTROLLER using
 * the same socket-client commands as the TCP path. The connectionStatus flag keeps those events
 * from repeating.
 */
package eu.quamera.baxi.io;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerUSBErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

/**
 * The Class that handles usb comunication/ connection with the baxi protocol stack.
 * this USBWrapper is used to for the dfs13 and its different layers.
 **/
public class USBWrapperIO extends TerminalIO implements USBIOListener {

    private UsbWrapper usbWrapper;
    /**
     * Also cleared by a DeviceNotFound error, so the next CLIENT_CONNECTED is forwarded even
     * without a disconnect in between.
     */
    private boolean connectionStatus = false;
    private NetsMessageQueueMap msgQMap = null;
    private FileAccess fileAccess = null;

    public USBWrapperIO(NetsMessageQueueMap msgQMap, String vendorId, String productID, FileAccess fileAccess, Context context) {
        this.msgQMap = msgQMap;
        this.fileAccess = fileAccess;
        // The wrapper takes productID before vendorId, the reverse of this constructor's parameter
        // order.
        usbWrapper = new UsbWrapper(context, this, productID, vendorId);
    }


    @Override
    public boolean open(int timeoutMode, int baudRate, String params) {
        if (usbWrapper != null) {
            return this.usbWrapper.open(timeoutMode, baudRate, params);
        }
        return false;
    }

    @Override
    public boolean isOpen() {
        return usbWrapper.isOpen();
    }

    @Override
    public boolean close(boolean systemHalt) {
        // Unlike open and sendMessage, this calls the wrapper without checking it for null.
        return usbWrapper.close(systemHalt);
    }

    @Override
    public boolean sendMessage(byte[] data, int len) {
        if (usbWrapper != null) {
            // The wrapper's return value is not used; true is returned whenever a wrapper exists.
            usbWrapper.sendMessage(data, len);
            return true;
        }
        return false;
    }

    @Override
    public void sendErrorToLinkLayer(final USBErrorReason errorReason, String errorMessage) {
        DFS13LinkLayerUSBErrorMessage msgToLink = null;
        DFS13LinkLayerUSBErrorMessage.ErrorReason reason;

        // Every reason except Close is mapped to a link-layer reason, and unknown reasons fall
        // back to GENERAL rather than being treated as fatal.
        switch (errorReason) {
            case Init:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.INIT;
                break;
            case Close:
                BaxiDebug.Print(errorMessage);
                // A null reason leaves msgToLink null, so Close is only printed and logged.
                reason = null;
                break;
            case Connect:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.CONNECTION;
                break;
            case Read:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.READ;
                break;
            case Write:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.WRITE;
                break;
            case Scan:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.SCAN;
                break;
            case DeviceNotFound:
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.DEVICE_NOT_FOUND;
                // The device loss also resets the reported connection state.
                connectionStatus = false;
                break;
            default:
                // unknown reason: report a general error
                reason = DFS13LinkLayerUSBErrorMessage.ErrorReason.GENERAL;
                break;
        }
        if (reason != null) {
            msgToLink = new DFS13LinkLayerUSBErrorMessage(reason);
        }
        // log to file
        this.fileAccess.writeToLog(enTraceLevel.LOG_ERR, errorMessage);
        // send to link layer
        if (msgToLink != null) {
            // Sent only when a reason was mapped, so a Close error never reaches the low-level
            // thread.
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                    .send("TerminalIO (USBWrapperIO).sendErrorToLinkLayer", msgToLink);
        }
    }

    @Override
    public void sendToLinkLayer(byte[] data) {
        // Each chunk from the USB read thread becomes one DATA-type message on the low-level
        // queue.
        DataReceived msgToLink = new DataReceived(Message.Type.DATA);
        msgToLink.setdata(data);
        // Send message to DispatchThread
        msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                .send("TerminalIO (USBWrapperIO).sendToLinkLayer ", msgToLink);
    }

    @Override
    public void sendNotificationToLinkLayer(final USBNotificationType notifType) {
        ControlCommand notifMsg;

        switch (notifType) {
            case CLIENT_CONNECTED:
                if (!connectionStatus) {
                    // New msg to Controller thread: Socket client connected
                    notifMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
                    // Sent only on the first connect after a disconnect or device loss, then the
                    // flag is set so repeats are dropped.
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
                            .send("TerminalIO(UsbWrapperIO).ListenForClients", notifMsg);
                    // update status
                    connectionStatus = true;
                }
                break;
            case CLIENT_DISCONNECTED:
                if (connectionStatus) {
                    // New msg to Controller thread: Socket client disconnected
                    notifMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
                    // Forwarded only when a connect was reported earlier, so a close without a
                    // prior connect sends nothing.
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
                            .send("TerminalIO(UsbWrapperIO).ListenForClients", notifMsg);
                    // update status
                    connectionStatus = false;
                }
                break;
            default:
                // An unknown notification leaves the stored connection state unchanged.
                NetsError.getInstance().fatal("UsbWrapperIO: Could not send Notification to link layer. Notification unknown.");
                break;
        }
    }


    @Override
    public void sendLog(String msg) {
        // Wrapper log text is written at LOG_ALWAYS, while errors use LOG_ERR.
        fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, msg);
    }

    //unused MEthods in the USBIO
    @Override
    public boolean connect() {
        // The USB path needs no separate connect step, so this reports success without doing
        // anything.
        return true;
    }

    //unused MEthods in the USBIO
    @Override
    public boolean disconnect() {
        // Likewise reports success without acting; close is what ends the USB session.
        return true;
    }

    //unused MEthods in the USBIO
    @Override
    public void dispose() {

    }
}
