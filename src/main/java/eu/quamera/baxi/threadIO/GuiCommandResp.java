package eu.quamera.baxi.threadIO;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * The controller's answer to a GuiCommand.
 */
public class GuiCommandResp extends Message {

    public enum Status {
        ACCEPT,
        REJECT,
        REJECT_CLOSED,
        REJECT_BUSY_WITH_REQ,
        REJECT_BUSY_WITH_ADM
    }

    private Status _status;

    /**
     * getName adds the status, so logs tell an accept from each kind of reject.
     */
    public GuiCommandResp(Status status) {
        super(Message.Type.GUI_COMMAND_RESP);
        _status = status;
    }

    public Status getstatus() {
        return _status;
    }

    @Override
    public String getName() {
        return "GUI_COMMAND_RESP " + _status;
    }
}
