/*
 * Acts as the envelope for one sale-to-POI message: a MessageHeader plus one public field per
 * request kind, from printing and input through payment, reversal, admin, reconciliation, abort
 * and account operation selection. The class holds no logic, so nothing here checks which request
 * fields are set or how many; any field not filled stays null. Several fields are named without
 * the Epas prefix that their types carry, so search by the field name when tracing a request kind.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis.DiagnosisRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;

public class EpasSaleToPOIRequest
{
    /**
     * Header fields shared by all message kinds; it is the only field not tied to a single kind of
     * request.
     */
    public MessageHeader           MessageHeader;
    public PrintRequest            PrintRequest;
    public InputRequest            InputRequest;
    /**
     * The field name drops the Epas prefix of its type, and the same holds for PaymentRequest,
     * ReversalRequest and AccountOperationSelectionRequest.
     */
    public EpasLoginRequest        LoginRequest;
    public LogoutRequest           LogoutRequest;
    /**
     * Its type comes from the response event package, yet it is carried here in the request
     * envelope.
     */
    public EventNotification       EventNotification;
    public DisplayRequest          DisplayRequest;
    public AccountSelectionRequest AccountSelectionRequest;
    public EpasPaymentRequest      PaymentRequest;
    public EpasReversalRequest     ReversalRequest;
    public AdminRequest            AdminRequest;
    public EnableServiceRequest    EnableServiceRequest;
    public ReconciliationRequest   ReconciliationRequest;
    public DiagnosisRequest        DiagnosisRequest;
    /**
     * The abort payload refers to another message through its MessageReference field.
     */
    public AbortRequest            AbortRequest;
    public CardAcquisitionRequest  CardAcquisitionRequest;
    public BalanceInquiryRequest   BalanceInquiryRequest;
    /**
     * This request's package also supplies the MessageReference type that AbortRequest uses.
     */
    public TransactionStatusRequest    TransactionStatusRequest;
    public EpasAccountOperationSelectionRequest AccountOperationSelectionRequest;
}
