package eu.quamera.baxi.io;

/**
 * Adding or renaming a constant needs the same change in PCLTcpNotificationType, or the conversion
 * by name throws.
 */
public enum TcpNotificationType {
    SOCKET_CLIENT_CONNECTED, SOCKET_CLIENT_DISCONNECTED
}
