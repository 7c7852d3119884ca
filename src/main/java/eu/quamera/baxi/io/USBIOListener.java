package eu.quamera.baxi.io;

/**
 * Receives data, errors and connection changes from the USB wrapper.
 */
public interface USBIOListener {

    /**
     * Same shape as TcpServerIOListener, with the USB enum types.
     */
    void sendErrorToLinkLayer(USBErrorReason errorReason, String errorMessage);

    void sendNotificationToLinkLayer(USBNotificationType notifType);

    void sendToLinkLayer(byte[] data);

    void sendLog(String msg);
}
