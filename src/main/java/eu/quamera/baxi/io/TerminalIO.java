package eu.quamera.baxi.io;

/**
 * Connection to the payment terminal used by the DFS13 link layer.
 */
public abstract class TerminalIO {

    public abstract void dispose();

    public abstract boolean connect();

    public abstract boolean disconnect();

    /**
     * comPort comes before baudRate here, unlike in PCLTcpServerWrapper.open.
     */
    public abstract boolean open(int comPort, int baudRate, String deviceString);

    public abstract boolean close(boolean systemHalt);

    public abstract boolean isOpen();

    public abstract boolean sendMessage(byte[] data, int length);
}
