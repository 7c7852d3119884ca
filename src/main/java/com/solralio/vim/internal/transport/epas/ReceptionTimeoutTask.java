/*
 * Timer task that tells its EpasTransportHandler a partial frame has waited too long. It logs any
 * exception so the shared Timer thread keeps running.
 */
package com.solralio.vim.internal.transport.epas;

import java.util.TimerTask;

final class ReceptionTimeoutTask extends TimerTask {
    private EpasTransportHandler handler;

    ReceptionTimeoutTask(EpasTransportHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            this.handler.onReceptionTimeout();
        } catch (Exception e) {
            EpasTransportHandler.logger.error("OnMessageReceptionTimeout exception: ", e);
        }

    }
}
