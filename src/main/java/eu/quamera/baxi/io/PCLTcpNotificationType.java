package eu.quamera.baxi.io;

/**
 * Names must match TcpNotificationType, since PCLTcpServerWrapper converts by name with valueOf.
 */
public enum PCLTcpNotificationType {
    SOCKET_CLIENT_CONNECTED, SOCKET_CLIENT_DISCONNECTED
}
