package eu.quamera.baxi.io;

/**
 * Separate from the TCP reasons. Nothing shown converts between them.
 */
public enum USBErrorReason {
    Init, Close, Connect, Read, Write, Scan, DeviceNotFound
}
