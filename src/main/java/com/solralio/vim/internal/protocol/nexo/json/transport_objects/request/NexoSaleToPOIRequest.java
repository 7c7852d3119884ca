/*
 * Holds one sale-to-POI message as a single envelope: a shared message header plus one public
 * field per kind of request body. The class has no methods or checks, so whoever builds or reads
 * it decides which body fields are set. Login, payment, reversal and account-operation selection
 * use the Nexo types from this package tree. The other bodies reuse the common epas request types,
 * so the two protocols share most of their message shapes.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis.DiagnosisRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;

public class NexoSaleToPOIRequest {

    /**
     * Sits beside the bodies rather than inside them, so every body kind shares this one header
     * object.
     */
    public MessageHeader MessageHeader;
    /**
     * Nothing limits how many body fields are non-null at once, and any field never assigned stays
     * null.
     */
    public NexoLoginRequest LoginRequest;
    public LogoutRequest LogoutRequest;
    public NexoPaymentRequest PaymentRequest;
    public NexoReversalRequest ReversalRequest;
    public BalanceInquiryRequest BalanceInquiryRequest;
    public CardAcquisitionRequest CardAcquisitionRequest;
    public AdminRequest AdminRequest;
    public InputRequest InputRequest;
    public DisplayRequest DisplayRequest;
    public PrintRequest PrintRequest;
    public DiagnosisRequest DiagnosisRequest;
    public ReconciliationRequest ReconciliationRequest;
    public AbortRequest AbortRequest;
    /**
     * Uses the type from the epas response package even though it sits in this request envelope.
     */
    public EventNotification EventNotification;
    public AccountSelectionRequest AccountSelectionRequest;
    public TransactionStatusRequest TransactionStatusRequest;
    public NexoAccountOperationSelectionRequest AccountOperationSelectionRequest;
    public EnableServiceRequest EnableServiceRequest;
}
