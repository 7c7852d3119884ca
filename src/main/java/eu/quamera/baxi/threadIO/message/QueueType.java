package eu.quamera.baxi.threadIO.message;

/**
 * Identifies a message queue; ordinal values follow declaration order, so appending a constant
 * keeps the existing ordinals.
 */
public enum QueueType {
    DFS_13_CONTROLLER,
    DFS_13_LOW_LEVEL,
    BAXI_CTRL,
    BAXI_CTRL_MSG_REC,
    HOST
}
