package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Asks the link layer to connect or disconnect the terminal link.
 */
public class DFS13LinkLayerControlMessage extends DFS13Message {

    public enum LinkControl {
        CONNECT, DISCONNECT
    }

    public final LinkControl linkControl;

    /**
     * getName adds the requested action, so logs show CONNECT or DISCONNECT.
     */
    public DFS13LinkLayerControlMessage(LinkControl linkControl) {
        super(Message.Type.LINK_LAYER_CONTROL);
        this.linkControl = linkControl;
    }

    @Override
    public String getName() {
        return "LINK_LAYER_CONTROL " + linkControl;
    }
}
