package eu.quamera.baxi.threadIO;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Raw bytes passed between the IO wrappers, the link layer, the controller and the host.
 */
public class DataReceived extends Message {
    private byte[] _data;

    public DataReceived(Message.Type type) {
        super(type);
    }

    public byte[] getdata() {
        return _data;
    }

    /**
     * Stores the array itself, so the sender must not reuse it after handing the message on.
     */
    public void setdata(byte[] data) {
        _data = data;
    }

    @Override
    public String getName() {
        return "DATA_RECEIVED";
    }
}
