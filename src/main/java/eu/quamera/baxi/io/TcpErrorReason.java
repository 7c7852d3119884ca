package eu.quamera.baxi.io;

/**
 * Adding or renaming a constant needs the same change in PCLTcpErrorReason, or the conversion by
 * name throws.
 */
public enum TcpErrorReason {
    Init, Close, Receive, Send, Timeout, SocketListenError, MessageLength
}
