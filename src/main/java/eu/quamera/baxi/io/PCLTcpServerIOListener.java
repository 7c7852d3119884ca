package eu.quamera.baxi.io;

/**
 * Receives data, errors and connection changes from PCLTcpServerWrapper.
 */
public interface PCLTcpServerIOListener {

    /**
     * Same calls as TcpServerIOListener, with the PCL enum types.
     */
    void sendErrorToLinkLayer(PCLTcpErrorReason errorReason, String text);

    void sendNotificationToLinkLayer(PCLTcpNotificationType notification);

    void sendToLinkLayer(byte[] aDatagram);

    void sendLog(String text);
}
