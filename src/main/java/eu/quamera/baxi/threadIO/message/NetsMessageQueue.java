/*
 * A FIFO list of messages tagged with a QueueType, paired with a manual-reset event that signals
 * whether messages are waiting.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.ManualResetEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class NetsMessageQueue {

    private QueueType   type;
    private ArrayList<Message> list = new ArrayList<>();
    private ManualResetEvent msgOnQueueEvent = new ManualResetEvent(false);
    private FileAccess fileAccess;


    public NetsMessageQueue(QueueType queueType, FileAccess fileAccess) {
        type = queueType;
        this.fileAccess = fileAccess;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it are seen by the queue.
     */
    public ArrayList<Message> getList() {
        return list;
    }

    public ManualResetEvent getEvent() {
        return msgOnQueueEvent;
    }

	/**
	 * Takes the head under the lock on this queue; on an empty queue it logs an error and returns
	 * null rather than waiting. When the removal empties the list, the event is reset so waiters
	 * block until something sets it again.
	 */
	public Message getMessageFromQueueAndBlockOnThreadEmpty() {
        synchronized (this) {
            Message msg = null;
            Iterator<Message> it = list.iterator();

            if (it.hasNext()) {
                msg = it.next();

                list.remove(0);
            }
            else {
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "GetMessageFromQueue queue empty !!");
            }

            if (list.isEmpty()) {
                msgOnQueueEvent.reset();
            }

            return msg;
        }
    }

    public QueueType getType() {
        return type;
    }

}
