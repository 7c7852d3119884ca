package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

/**
 * Cancels a transaction on the terminal from inside BAXI, by an administration cancel that the
 * controller handles without a reply to BaxiCtrl.
 */
public class InjectAbort {

    private static final int CANCEL_DELAY = 1000;
    private static final int ADMIN_CODE_CANCEL = 0x3132;

    private final NetsMessageQueueMap msgQueueMap;

    public InjectAbort(NetsMessageQueueMap msgQueueMap) {
        this.msgQueueMap = msgQueueMap;
    }

    /**
     * Sends the cancel after a short delay, so the terminal has answered the device attributes
     * first.
     */
    public void delayedAdminCancel() {
        // Runs on its own thread so the caller is not held for the delay. An interrupt during the
        // sleep drops the cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(CANCEL_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                GuiCommand cancel = new GuiCommand(GuiCommand.enCommand.GUICMD_INJECTED_ADMIN_CANCEL);
                cancel.setOperID("0000");
                cancel.setAdminCode(ADMIN_CODE_CANCEL);
                // Goes to the controller's queue like a BaxiCtrl command. The
                // GUICMD_INJECTED_ADMIN_CANCEL command marks it as internal.
                msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("InjectAbort.delayedAdminCancel", cancel);
            }
        }).start();
    }
}
