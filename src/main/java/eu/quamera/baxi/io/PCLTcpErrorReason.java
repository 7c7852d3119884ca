package eu.quamera.baxi.io;

/**
 * Names must match TcpErrorReason one for one, since PCLTcpServerWrapper converts by name with
 * valueOf.
 */
public enum PCLTcpErrorReason {
    Init, Close, Receive, Send, Timeout, SocketListenError, MessageLength
}
