package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * An error of the TCP terminal connection, reported to the TCP link layer.
 */
public class DFS13LinkLayerErrorMessage extends Message {

    public enum ErrorReason {
        INIT, TIMEOUT, SOCKET, MESSAGE_LENGTH
    }

    public final ErrorReason errorReason;

    /**
     * Shares the LINK_LAYER_ERROR type with the USB error message. Only the class and errorReason
     * tell them apart.
     */
    public DFS13LinkLayerErrorMessage(ErrorReason errorReason) {
        super(Message.Type.LINK_LAYER_ERROR);
        this.errorReason = errorReason;
    }

    @Override
    public String getName() {
        return "LINK_LAYER_ERROR " + errorReason;
    }
}
