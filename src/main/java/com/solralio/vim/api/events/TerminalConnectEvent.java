package com.solralio.vim.api.events;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.DecisionCallback;

/**
 * This event is issued by VIM API to inform the ECR that a new terminal is about to connect.
 * The ECR decides whether the terminal is accepted or rejected.
 */
public class TerminalConnectEvent {
    
    /**
     * Terminal acceptor encapsulates the decision
     */
    private final DecisionCallback terminalAcceptor;
    
    /**
     * Terminal information
     */
    private final TerminalInformation terminalInformation;
    
    /**
     * @param terminalAcceptor    - the acceptor that is told the ECR's decision
     * @param terminalInformation - terminal information obtained from the terminal
     */
    public TerminalConnectEvent(final DecisionCallback terminalAcceptor,
            final TerminalInformation terminalInformation) {
        this.terminalAcceptor = terminalAcceptor;
        this.terminalInformation = terminalInformation;
    }
    
    /**
     * Returns the information about the connecting terminal
     *
     * @return information about the connecting terminal
     */
    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }
    
    /**
     * Accepts the terminal
     */
    public void acceptTerminal() {
        // Hands the ECR's acceptance to the callback given at construction; a null callback fails
        // here with a NullPointerException.
        terminalAcceptor.accept();
    }
    
    /**
     * Rejects the terminal
     */
    public void rejectTerminal() {
        // Hands the rejection to the same callback as acceptTerminal(); which call wins when both
        // are made is up to the callback.
        terminalAcceptor.reject();
    }
    
    @Override
    public String toString() {
        // Prints only the terminal information, not the decision callback.
        return "TerminalConnectEvent{" +
                "terminalInformation=" + terminalInformation +
                '}';
    }
    
}
