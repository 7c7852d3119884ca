package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class supporting building reconciliation protocol messages
 */
public class ReconciliationMessageFactory {
    /**
     * Used only to report reconciliation types that have no mapping.
     */
    private static final Logger log = LoggerFactory.getLogger(ReconciliationMessageFactory.class);

    /**
     * Private constructor. Utility class.
     */
    private ReconciliationMessageFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Build EPAS reconciliation request
     * @param terminalInformation current active terminal info
     * @param reconcilationParameters ECR identifier and reconciliation type
     * @return built EpasSaleToPOIRequest
     */
    public static EpasSaleToPOIRequest buildEpasReconciliationRequest(final TerminalInformation terminalInformation,
                                                                      final ReconciliationParameters reconcilationParameters) {
        // Each call draws a new message ID.
        final EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = buildHeader(terminalInformation, reconcilationParameters);
        epasSaleToPOIRequest.ReconciliationRequest = buildReconciliationRequest(reconcilationParameters);

        return epasSaleToPOIRequest;
    }

    /**
     * Build NEXO reconciliation request
     * @param terminalInformation current active terminal info
     * @param reconcilationParameters ECR identifier and reconciliation type
     * @return built NexoSaleToPOIRequest
     */
    public static NexoSaleToPOIRequest buildNexoReconciliationRequest(final TerminalInformation terminalInformation,
                                                                      final ReconciliationParameters reconcilationParameters) {
        final NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = buildHeader(terminalInformation, reconcilationParameters);
        nexoSaleToPOIRequest.ReconciliationRequest = buildReconciliationRequest(reconcilationParameters);

        return nexoSaleToPOIRequest;
    }

    /**
     * Build message header
     *
     * @param terminalInformation terminal info providing the terminal ID
     * @param reconcilationParameters parameters providing the ECR identifier
     * @return built MessageHeader
     */
    private static MessageHeader buildHeader(final TerminalInformation terminalInformation,
                                             final ReconciliationParameters reconcilationParameters) {
        // Reconciliation uses the KIND_TWO sequence and a service header, unlike print, which uses
        // KIND_THREE and a device header.
        final String messageId = SequenceIdGenerator.nextSequence(SequenceKind.KIND_TWO);
        final MessageHeader messageHeader =
                MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), reconcilationParameters.getEcrId(),
                                                          messageId, MessageCategory.Reconciliation);

        return messageHeader;
    }

    /**
     * Build ReconciliationRequest protocol element
     * @param reconcilationParameters ECR identifier and reconciliation type
     * @return built ReconciliationRequest
     */
    private static ReconciliationRequest buildReconciliationRequest(final ReconciliationParameters reconcilationParameters) {
        final ReconciliationRequest reconciliationRequest = new ReconciliationRequest();
        // A type with no protocol mapping is logged and sent as null rather than rejected.
        reconciliationRequest.ReconciliationType = toReconciliationType(reconcilationParameters.getReconciliationType());

        return reconciliationRequest;
    }

    /**
     * Convert input general reconciliation type to matching ECR specific type
     *
     * @param type input reconciliation type
     * @return matching ECR specific type
     */
    private static ReconciliationType toReconciliationType(final com.solralio.vim.api.common.ReconciliationType type) {
        ReconciliationType reconciliationType = null;

        // A null type throws NullPointerException at this switch.
        switch(type) {
            case AcquirerReconciliation:
                reconciliationType = ReconciliationType.AcquirerReconciliation;
                break;
            case PreviousReconciliation:
                reconciliationType = ReconciliationType.PreviousReconciliation;
                break;
            default:
                log.error("Unknown reconciliation type: {}", type);
                break;
        }

        return reconciliationType;
    }
}
