package eu.quamera.baxi.threadIO.message;

/**
 * Tells the host and message listener threads that BAXI is closing.
 */
public class CloseMessage extends Message {

    public CloseMessage() {
        super(Message.Type.CLOSE);
        // Marked CLOSE both as message type and as user message type.
        _usrMsgType = UsrMsgType.CLOSE;
    }

    @Override
    public String getName() {
        return "CLOSE";
    }
}
