/*
 * Receives identification outcomes: a pending terminal awaiting a decision, the accepted terminal
 * with its transport, and a check for terminals already accepted.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.converters.SignatureConverter;
import com.solralio.vim.internal.transport.Transport;

public interface IdentificationListener {

    void onTerminalIdentificationReceived(SignatureConverter signatureConverter);

    void onTerminalIdentificationFinished(TerminalInformation terminal, Transport connection);

    boolean isTerminalAlreadyAccepted(TerminalInformation terminal);
}
