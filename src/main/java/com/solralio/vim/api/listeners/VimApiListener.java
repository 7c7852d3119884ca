package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.MaintenanceEvent;

/**
 * One callback per event type reported by a terminal.
 */
public interface VimApiListener {
    void onAccountSearchEvent(AccountSearchEvent event);

    void onBarcodeScanEvent(BarcodeScanEvent event);

    void onCardEvent(CardEvent event);

    /**
     * Notifies the ECR that there has been an error in the communication with a terminal.
     *
     * @param event the communication error event
     */
    void onCommunicationErrorEvent(CommunicationErrorEvent event);

    /**
     * The event carries no ecrId, only the terminal id.
     */
    void onConnectionChangedEvent(ConnectionChangedEvent event);

    /**
     * The event type tells what changed, e.g. BeginMaintenance or Shutdown.
     */
    void onTerminalMaintenanceEvent(MaintenanceEvent event);
}
