/*
 * Mirrors the request envelope for the POI-to-sale direction: one header plus one public field per
 * response body, each null unless set. Login, payment, reversal and transaction status use the
 * Nexo response types. The payment and reversal types are the same ones nested in account
 * operation results, so one response object can appear at either level. The other bodies reuse
 * common epas response types. This envelope has no field for abort or event notification, which
 * appear only on the request side.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response;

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
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

public class NexoSaleToPOIResponse {
    /**
     * One shared header for whichever body is set; nothing here ties its contents to the body
     * fields.
     */
    public MessageHeader MessageHeader;
    public AccountSelectionResponse AccountSelectionResponse;
    public AccountOperationSelectionResponse AccountOperationSelectionResponse;
    public NexoLoginResponse LoginResponse;
    public LogoutResponse LogoutResponse;
    public NexoPaymentResponse PaymentResponse;
    public NexoReversalResponse ReversalResponse;
    public BalanceInquiryResponse BalanceInquiryResponse;
    public CardAcquisitionResponse CardAcquisitionResponse;
    public AdminResponse AdminResponse;
    public InputResponse InputResponse;
    public DisplayResponse DisplayResponse;
    public PrintResponse PrintResponse;
    public DiagnosisResponse DiagnosisResponse;
    public ReconciliationResponse ReconciliationResponse;
    /**
     * Uses a Nexo type, while the matching field on the request envelope uses the common epas
     * TransactionStatusRequest.
     */
    public NexoTransactionStatusResponse TransactionStatusResponse;
    public EnableServiceResponse EnableServiceResponse;
}
