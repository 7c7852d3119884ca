package eu.quamera.baxi.io;

/**
 * Names lack the SOCKET_ prefix of TcpNotificationType, so a conversion by name cannot map between
 * them.
 */
public enum USBNotificationType {
    CLIENT_CONNECTED, CLIENT_DISCONNECTED
}
