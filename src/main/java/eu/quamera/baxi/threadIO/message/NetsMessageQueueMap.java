/*
 * Process-wide registry of five message queue handlers, one per QueueType, held as a lazily
 * created singleton. init must run first to build the queues; getMessageQueueHandler then maps a
 * QueueType to its handler. A non-null FileAccess is what marks the registry as initialized.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;

@SuppressWarnings("FieldCanBeLocal")
public class NetsMessageQueueMap {
    private FileAccess fileAccess = null;
    private NetsMessageQueueHandler _QODFS13Controller;
    private NetsMessageQueueHandler _QODFS13LowLevel;
    private NetsMessageQueueHandler _QOBaxiCtrl;
    private NetsMessageQueueHandler _QOBaxiCtrlMsgRec;
    private NetsMessageQueueHandler _QOHost;


    /**
     * Holder class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe without explicit locking.
     */
    private static class MessageQueueMapHolder {

        private static final NetsMessageQueueMap INSTANCE = new NetsMessageQueueMap();
    }

    private NetsMessageQueueMap() {
    }

    public static NetsMessageQueueMap getInstance() {
        return MessageQueueMapHolder.INSTANCE;
    }

    /**
     * Creates the message queues; must be called before getMessageQueueHandler
     * @param fileAccess    the FileAccess object
     */
    public void init(FileAccess fileAccess) {
        // Each call builds fresh queues and handlers for all five types; handlers obtained before
        // a second init keep pointing at the old queues.
        this.fileAccess = fileAccess;
        _QODFS13Controller = new NetsMessageQueueHandler(new NetsMessageQueue(QueueType.DFS_13_CONTROLLER, fileAccess));
        _QODFS13LowLevel = new NetsMessageQueueHandler(new NetsMessageQueue(QueueType.DFS_13_LOW_LEVEL, fileAccess));
        _QOBaxiCtrl = new NetsMessageQueueHandler(new NetsMessageQueue(QueueType.BAXI_CTRL, fileAccess));
        _QOBaxiCtrlMsgRec = new NetsMessageQueueHandler(new NetsMessageQueue(QueueType.BAXI_CTRL_MSG_REC, fileAccess));
        _QOHost = new NetsMessageQueueHandler(new NetsMessageQueue(QueueType.HOST, fileAccess));
    }

    /**
     * Uses the enum constant name, for example HOST for QueueType.HOST.
     */
    public String getQueueName(QueueType type) {
        return type.name();
    }

    /*
     * Return the message queue handler based on the requested queue type.
     * Throws IllegalStateException if NetsMessageQueueMap is not initialized
     * Returns a NetsMessageQueueHandler
     */
    public NetsMessageQueueHandler getMessageQueueHandler(QueueType queueType) throws IllegalStateException {
        // Passing null to init leaves this check failing, so the registry still counts as
        // uninitialized.
        if(fileAccess == null) {
            throw new IllegalStateException("NetsMessageQueueMap has not been initialized");
        }

        NetsMessageQueueHandler handler = null;

        switch(queueType) {
            case DFS_13_CONTROLLER:
                handler = _QODFS13Controller;
                break;
            case DFS_13_LOW_LEVEL:
                handler = _QODFS13LowLevel;
                break;
            case BAXI_CTRL:
                handler = _QOBaxiCtrl;
                break;
            case HOST:
                handler = _QOHost;
                break;
            case BAXI_CTRL_MSG_REC:
                handler = _QOBaxiCtrlMsgRec;
                break;
            default:
                // Reached for a QueueType with no field here; if fatal returns, the caller
                // receives null.
                NetsError.getInstance().fatal("getQueueObject unexpected queueType");
                break;
        }
        return handler;
    }
}
