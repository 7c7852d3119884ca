package eu.quamera.baxi.io;

/**
 * Receives data, errors and connection changes from TcpServerWrapper.
 */
public interface TcpServerIOListener {

    /**
     * PCLTcpServerWrapper implements this to forward each call to its own listener.
     */
    void sendErrorToLinkLayer(TcpErrorReason errorReason, String errorMessage);

    void sendNotificationToLinkLayer(TcpNotificationType notifType);

    void sendToLinkLayer(byte[] data);

    void sendLog(String msg);
}
