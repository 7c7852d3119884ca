/*
 * Top-level envelope for a response: a MessageHeader plus one field for each response kind, which
 * covers admin, login, logout, card acquisition, payment, reversal, transaction status, balance
 * inquiry, reconciliation, print, display, account and account operation selection, input, enable
 * service and diagnosis. The class enforces nothing about which bodies are filled, and every field
 * starts null, so readers must check for the body they expect before using it.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis.DiagnosisResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.DisplayResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;

public class EpasSaleToPOIResponse {
    /**
     * Kept apart from the bodies; nothing here ties the header's contents to which body is set.
     */
    public MessageHeader MessageHeader;
    public AdminResponse AdminResponse;
    /**
     * Four field names drop the Epas prefix of their types (login, payment, reversal, transaction
     * status), so anything that maps by field name sees LoginResponse, PaymentResponse,
     * ReversalResponse and TransactionStatusResponse.
     */
    public EpasLoginResponse LoginResponse;
    public LogoutResponse LogoutResponse;
    public CardAcquisitionResponse CardAcquisitionResponse;
    public EpasPaymentResponse PaymentResponse;
    public EpasReversalResponse ReversalResponse;
    public EpasTransactionStatusResponse TransactionStatusResponse;
    public BalanceInquiryResponse BalanceInquiryResponse;
    public ReconciliationResponse ReconciliationResponse;
    public PrintResponse PrintResponse;
    public DisplayResponse DisplayResponse;
    public AccountSelectionResponse AccountSelectionResponse;
    public AccountOperationSelectionResponse AccountOperationSelectionResponse;
    public InputResponse InputResponse;
    public EnableServiceResponse EnableServiceResponse;
    public DiagnosisResponse DiagnosisResponse;
}
