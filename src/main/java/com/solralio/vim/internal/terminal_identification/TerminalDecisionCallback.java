/*
 * Carries the listener's decision back to one TerminalIdentificationHandler. accept queues a
 * TERMINAL_ACCEPT event carrying this terminal, and reject queues a TERMINAL_REJECT event. Both
 * log the serial number first, and the worker thread acts on the decision later.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalDecisionCallback implements DecisionCallback {

    private static final Logger logger = LoggerFactory.getLogger(TerminalDecisionCallback.class);


    private final TerminalInformation information;

    private final TerminalIdentificationHandler handler;


    public TerminalDecisionCallback(TerminalInformation information, TerminalIdentificationHandler handler) {
        this.information = information;
        this.handler = handler;
    }

    @Override
    public final void accept() {
        logger.info("Terminal accepted: {}", information.getSerialNumber());
        handler.acceptTerminal(information);
    }

    @Override
    public final void reject() {
        logger.info("Terminal rejected: {}", information.getSerialNumber());
        handler.rejectTerminal();
    }
}
