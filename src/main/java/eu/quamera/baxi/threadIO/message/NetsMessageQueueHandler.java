package eu.quamera.baxi.threadIO.message;

/**
 * Thread-safe access to one NetsMessageQueue: any thread sends, one thread receives.
 */
public class NetsMessageQueueHandler {

    private final NetsMessageQueue queue;

    public NetsMessageQueueHandler(NetsMessageQueue queue) {
        this.queue = queue;
    }

    public void send(String sender, Message msg) {
        send(sender, msg, false);
    }

    /**
     * A repost goes to the head of the queue, so it is handled before the messages waiting.
     */
    public void send(String sender, Message msg, boolean repost) {
        synchronized (queue) {
            if (repost) {
                queue.getList().add(0, msg);
            } else {
                queue.getList().add(msg);
            }
            // Set under the queue lock, so a receiver that has just found the list empty cannot
            // reset this signal away.
            queue.getEvent().set();
        }
    }

    /**
     * Waits for the next message; a timeout of 0 waits without limit. When a positive timeout
     * runs out a TIMEOUT message is returned; an interrupt returns null.
     */
    public Message receive(String receiver, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                long left = timeoutMs > 0 ? end - System.currentTimeMillis() : 0;
                // A positive timeout counts from the call, not per wait. 5000 ms stays 5000 ms in
                // total even if the event is set and cleared meanwhile.
                if (timeoutMs > 0 && (left <= 0 || !queue.getEvent().waitOne(left))) {
                    return new Message(Message.Type.TIMEOUT);
                }
                if (timeoutMs <= 0) {
                    queue.getEvent().waitOne(0);
                }
                synchronized (queue) {
                    if (!queue.getList().isEmpty()) {
                        return queue.getMessageFromQueueAndBlockOnThreadEmpty();
                    }
                    // The event was set but the list is empty, so it is reset under the lock and
                    // the wait starts again.
                    queue.getEvent().reset();
                }
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    public int numberOfMessagesInQueue() {
        synchronized (queue) {
            return queue.getList().size();
        }
    }
}
