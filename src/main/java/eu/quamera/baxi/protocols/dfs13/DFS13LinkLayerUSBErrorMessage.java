package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * An error of the USB terminal connection, reported to the USB link layer.
 */
public class DFS13LinkLayerUSBErrorMessage extends Message {

    public enum ErrorReason {
        INIT, CONNECTION, READ, WRITE, SCAN, DEVICE_NOT_FOUND, GENERAL
    }

    public final ErrorReason errorReason;

    public DFS13LinkLayerUSBErrorMessage(ErrorReason errorReason) {
        // Same message type as the TCP link layer error. The class and the getName prefix mark a
        // USB error.
        super(Message.Type.LINK_LAYER_ERROR);
        this.errorReason = errorReason;
    }

    @Override
    public String getName() {
        return "LINK_LAYER_USB_ERROR " + errorReason;
    }
}
