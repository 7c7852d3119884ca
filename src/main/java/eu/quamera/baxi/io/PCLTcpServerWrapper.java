package eu.quamera.baxi.io;

import android.content.Context;

import eu.quamera.baxi.properties.BaxiPropertyHandler;

/**
 * Server for an Ingenico terminal reached through PCL, which hands the terminal link to BAXI as
 * a local TCP connection with the same length-prefixed framing as the ip driver.
 */
public class PCLTcpServerWrapper implements TcpServerIOListener {

    /**
     * Every event from the TCP wrapper is passed straight on to this listener.
     */
    private final PCLTcpServerIOListener listener;
    private final TcpServerWrapper tcpWrapper;

    public PCLTcpServerWrapper(int port, PCLTcpServerIOListener listener, Context context) {
        this.listener = listener;
        // LinkControlTimeout is read in seconds and passed in milliseconds, so 30 gives 30000. It
        // is read once, here; a missing key gives 0.
        tcpWrapper = new TcpServerWrapper(BaxiPropertyHandler.getInstance().getPropertyAsInt("LinkControlTimeout") * 1000, port, this);
    }

    public void dispose() {
        tcpWrapper.dispose();
    }

    public boolean connect() {
        return tcpWrapper.connect();
    }

    public boolean disconnect() {
        return tcpWrapper.disconnect();
    }

    public boolean open(int baudRate, int comPort, String ipAddress) {
        return tcpWrapper.open(baudRate, comPort, ipAddress);
    }

    public boolean isOpen() {
        return tcpWrapper.isOpen();
    }

    public boolean close(boolean blocking) {
        return tcpWrapper.close(blocking);
    }

    public boolean sendMessage(byte[] data, int length) {
        return tcpWrapper.sendMessage(data, length);
    }

    @Override
    public void sendErrorToLinkLayer(TcpErrorReason errorReason, String errorMessage) {
        // valueOf throws IllegalArgumentException if a TcpErrorReason name has no PCL counterpart.
        listener.sendErrorToLinkLayer(PCLTcpErrorReason.valueOf(errorReason.name()), errorMessage);
    }

    @Override
    public void sendNotificationToLinkLayer(TcpNotificationType notifType) {
        // valueOf throws IllegalArgumentException if the two notification enums differ.
        listener.sendNotificationToLinkLayer(PCLTcpNotificationType.valueOf(notifType.name()));
    }

    @Override
    public void sendToLinkLayer(byte[] data) {
        listener.sendToLinkLayer(data);
    }

    @Override
    public void sendLog(String msg) {
        listener.sendLog(msg);
    }
}
