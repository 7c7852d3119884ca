/*
 * Builds transaction status requests for the EPAS and NEXO protocols through static methods, each
 * pairing a service message header of category TransactionStatus with a body whose
 * MessageReference names the referenced service and its message category. Instances separately
 * hold a capability list and terminal information set through setters, and answer capability
 * checks, the terminal ID and the TCP connection settings from them; the static builders never
 * read this instance state. setTerminalInformation must be called before getTerminalId or either
 * connection getter, or those calls throw NullPointerException.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import java.util.ArrayList;
import java.util.List;

public class TransactionStatusMessageFactory  {
	/**
	 * Starts as an empty list, so supports returns false for every capability until
	 * setTerminalCapabilities is called.
	 */
	private List<TerminalCapabilitiesType> terminalCapabilities = new ArrayList<TerminalCapabilitiesType>();
	private TerminalInformation terminalInformation;

    /**
     * Build EPAS transaction status request
     * @param terminalInformation current active terminal info
     * @param transactionStatusParameters transaction status parameters
     * @return built EpasSaleToPOIRequest
     */
    public static EpasSaleToPOIRequest buildEpasTransactionStatusRequest(final TerminalInformation terminalInformation,
		final TransactionStatusParameters transactionStatusParameters) {
		// EPAS and NEXO requests get the same header and body built by the shared helpers; only
		// the envelope type differs.
		final EpasSaleToPOIRequest epasSaleRequest = new EpasSaleToPOIRequest();
		epasSaleRequest.MessageHeader = buildHeader(terminalInformation, transactionStatusParameters);
		epasSaleRequest.TransactionStatusRequest = buildTransactionStatusRequest(transactionStatusParameters);
	    return epasSaleRequest;
    }

    /**
     * Build NEXO transaction status request
     * @param terminalInformation current active terminal info
     * @param transactionStatusParameters transaction status parameters
     * @return built NexoSaleToPOIRequest
     */
    public static NexoSaleToPOIRequest buildNexoTransactionStatusRequest(final TerminalInformation terminalInformation,
		final TransactionStatusParameters transactionStatusParameters) {
		final NexoSaleToPOIRequest nexoSaleRequest = new NexoSaleToPOIRequest();
		nexoSaleRequest.MessageHeader = buildHeader(terminalInformation, transactionStatusParameters);
		nexoSaleRequest.TransactionStatusRequest = buildTransactionStatusRequest(transactionStatusParameters);
	    return nexoSaleRequest;
    }

	/**
	 * Build message header
	 *
	 * @param terminalInformation terminal info providing the terminal ID
	 * @param transactionStatusParameters parameters providing the ECR identifier
	 * @return built MessageHeader
	 */
	private static MessageHeader buildHeader(final TerminalInformation terminalInformation, final TransactionStatusParameters transactionStatusParameters) {
		// Each call draws a new ID from the same sequence kind the reconciliation factory uses, so
		// EPAS and NEXO requests built in turn get distinct message IDs.
		final String messageId = SequenceIdGenerator.nextSequence(SequenceKind.KIND_TWO);

		// The ECR ID comes from the parameters and the terminal ID from the terminal information,
		// so a null terminalInformation throws NullPointerException here.
		return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(),
			transactionStatusParameters.getEcrId(), messageId, MessageCategory.TransactionStatus);
	}

	private static TransactionStatusRequest buildTransactionStatusRequest(final TransactionStatusParameters transactionStatusParameters) {
		final TransactionStatusRequest transactionStatusRequest = new TransactionStatusRequest();
		transactionStatusRequest.MessageReference = buildMessageReference(transactionStatusParameters);

		return transactionStatusRequest;
	}

	private static MessageReference buildMessageReference(final TransactionStatusParameters transactionStatusParameters) {
		final MessageReference messageReference = new MessageReference();
		// The referenced service ID is copied as given; nothing here checks it.
		messageReference.ServiceID = transactionStatusParameters.getReferenceServiceId();
		// When the status type maps to no category, MessageCategory is left null.
		messageReference.MessageCategory = toMessageCategory(transactionStatusParameters.getTransactionStatusType());

		return messageReference;
	}
    
	private static MessageCategory toMessageCategory(final TransactionStatusType transactionStatusType) {
	    MessageCategory messageCategory = null;
	
	    // A null transactionStatusType makes this switch throw NullPointerException; any type
	    // other than Payment or Reversal falls to the default case and yields null, with nothing
	    // logged.
	    switch(transactionStatusType) {
	        case Payment:
	        	messageCategory = MessageCategory.Payment;
	            break;
	        case Reversal:
	        	messageCategory = MessageCategory.Reversal;
	            break;
	        default:
	            break;
	    }
	
	    return messageCategory;
	}
    
	/**
     * Setter method for TerminalCapabilities
     * @param terminalCapabilitiesList capabilities reported by the terminal
     */
    public void setTerminalCapabilities(List<TerminalCapabilitiesType> terminalCapabilitiesList) {
       // Stores the caller's list itself, so later changes to it are seen by supports; passing
       // null makes supports throw NullPointerException.
       terminalCapabilities = terminalCapabilitiesList;
    }

    /**
     * Setter method for terminal information
     * @param terminalInformation_ terminal information to use
     */
    public void setTerminalInformation(TerminalInformation terminalInformation_) {
    	terminalInformation = terminalInformation_;
    }

    /**
     * Method for checking if the terminal supports specified capability.
     * @param terminalCapabilitiesType - capability to check
     * @return true if the capability is among capabilities reported by the terminal. False otherwise.
     */
    public boolean supports(TerminalCapabilitiesType terminalCapabilitiesType) {
        // Linear scan comparing with ==, so a capability matches only when it is the same
        // constant; for example, an empty list gives false.
        for (TerminalCapabilitiesType tct: terminalCapabilities)
            if (tct == terminalCapabilitiesType)
                return true;
        return false;
    }
    
    public String getTerminalId() {
    	return terminalInformation.getTerminalId();
    }

    public ConnectionInitiationType getConnectionInitiationType() {
    	// The cast needs a TcpTerminalConnection; any other connection type throws
    	// ClassCastException, and a null connection throws NullPointerException.
    	return ((TcpTerminalConnection) terminalInformation.getTerminalConnection()).getConnectionInitiationType();
    }
    
    public ConnectionManagementType getConnectionManagementType() {
    	// Same cast as getConnectionInitiationType, so the same connection-type and null rules
    	// apply.
    	return ((TcpTerminalConnection) terminalInformation.getTerminalConnection()).getConnectionManagementType();
    }
}
