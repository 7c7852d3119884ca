/*
 * Builds the payment request for a terminal, in epas or nexo form, from the terminal information
 * and the transaction parameters. The two public builders share the header, sale data, payment
 * transaction and payment data helpers, so both forms carry the same contents and differ only in
 * their message classes. The transaction type decides three things: whether an original terminal
 * transaction is referenced, whether card data reuse is switched off, and which payment type is
 * sent. Optional sections such as sale data, cashback, transaction conditions and screen additions
 * are null when their inputs are absent or empty.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.terminal_screen.ScreenAddition;
import com.solralio.vim.api.common.terminal_screen.ScreenAdditionType;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.PredefinedContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.AmountsReq;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentTransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.TransactionConditions;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment._vf_ApprovalScreenAdditions;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentRequestBuilder {

    private static final Logger logger = LoggerFactory.getLogger(PaymentRequestBuilder.class);

    private PaymentRequestBuilder() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Unlike a login, no protocol version is set on the header here.
     */
    public static EpasSaleToPOIRequest buildEpasPaymentRequest(TerminalInformation ti, TransactionParameters params) {
        EpasSaleToPOIRequest message = new EpasSaleToPOIRequest();
        message.MessageHeader = buildMessageHeader(ti, params);

        EpasPaymentRequest paymentRequest = new EpasPaymentRequest();
        paymentRequest.SaleData = buildSaleData(params);
        paymentRequest.PaymentTransaction = buildPaymentTransaction(params);
        paymentRequest.PaymentData = buildPaymentData(params);
        message.PaymentRequest = paymentRequest;

        return message;
    }

    public static NexoSaleToPOIRequest buildNexoPaymentRequest(TerminalInformation ti, TransactionParameters params) {
        NexoSaleToPOIRequest message = new NexoSaleToPOIRequest();
        message.MessageHeader = buildMessageHeader(ti, params);

        NexoPaymentRequest paymentRequest = new NexoPaymentRequest();
        paymentRequest.SaleData = buildSaleData(params); // nexo and epas sale data are same so calling same method
        paymentRequest.PaymentTransaction = buildPaymentTransaction(params);
        paymentRequest.PaymentData = buildPaymentData(params);
        message.PaymentRequest = paymentRequest;

        return message;
    }

    private static MessageHeader buildMessageHeader(TerminalInformation ti, TransactionParameters params) {
        // The caller's service id becomes the message sequence id, with Payment as the message
        // category.
        return MessageHeaderFactory.serviceMessageHeader(ti.getTerminalId(),
                params.getEcrId(), params.getServiceId(), MessageCategory.Payment);
    }

    private static SaleData buildSaleData(TransactionParameters params) {
        SaleData saleData = null;
        TransactionId ecrTransId = params.getEcrTransactionId();
        // Without an ECR transaction id the whole SaleData is null, so token requests and the
        // ECR-to-gateway and ECR-to-acquirer data are dropped as well.
        if (ecrTransId != null) {
            saleData = new SaleData();
            saleData.SaleTransactionID = new TransactionIdentificationType();
            saleData.SaleTransactionID.TransactionID = ecrTransId.getId();
            saleData.SaleTransactionID.TimeStamp = ecrTransId.getTimestamp();
            saleData._vf_TokenRequest = ProtocolConverter.convertTokenRequests(params.getTokenRequests());
            saleData.SaleToPOIData = params.getEcrToGatewayData();
            saleData.SaleToAcquirerData = params.getEcrToAcquirerData();
        }
        return saleData;
    }

    private static PaymentTransaction buildPaymentTransaction(TransactionParameters params) {
        PaymentTransaction paymentTransaction = new PaymentTransaction();
        paymentTransaction.AmountsReq = buildAmountsReq(params);
        // References the original transaction for a refund only when a terminal transaction id is
        // given, and always for a reservation completion.
        if ((params.getTransactionType() == TransactionType.Refund && params.getTerminalTransactionId() != null)
                || params.getTransactionType() == TransactionType.ReservationCompletion) {
            paymentTransaction.OriginalPOITransaction = buildOriginalPOITransaction(params);
        }
        paymentTransaction.TransactionConditions = buildTransactionConditions(params);
        return paymentTransaction;
    }

    private static AmountsReq buildAmountsReq(TransactionParameters params) {
        AmountsReq amountsReq = new AmountsReq();
        // Sends the name() of the currency enum constant.
        amountsReq.Currency = params.getCurrency().name();
        amountsReq.RequestedAmount = params.getAmount();
        amountsReq.CashBackAmount = positiveOrNull(params.getCashbackAmount());
        return amountsReq;
    }

    private static BigDecimal positiveOrNull(BigDecimal amount) {
        // Only strictly positive cashback is sent. Example: null, 0 and -5 all give null, so the
        // field is omitted, while 2.50 is kept as 2.50.
        return amount == null || amount.compareTo(BigDecimal.ZERO) <= 0 ?
                null : amount;
    }

    private static OriginalPOITransaction buildOriginalPOITransaction(TransactionParameters params) {
        OriginalPOITransaction origPOITransaction = new OriginalPOITransaction();
        // For a reservation completion without a terminal transaction id, this reference is null
        // while POIID is still filled.
        origPOITransaction.POITransactionID = buildTerminalTransactionId(params);
        // The original terminal id comes from the parameters, not from the terminal information
        // used for the header.
        origPOITransaction.POIID = params.getTerminalId();
        // Card data reuse is switched off explicitly only for refunds. For completions the flag
        // stays unset.
        if (params.getTransactionType() == TransactionType.Refund) {
            origPOITransaction.ReuseCardDataFlag = Boolean.FALSE;
        }
        return origPOITransaction;
    }

    private static TransactionIdentificationType buildTerminalTransactionId(TransactionParameters params) {
        TransactionIdentificationType terminalTransactionId = null;
        if (params.getTerminalTransactionId() != null) {
            terminalTransactionId = new TransactionIdentificationType();
            terminalTransactionId.TransactionID = params.getTerminalTransactionId().getId();
            terminalTransactionId.TimeStamp = params.getTerminalTransactionId().getTimestamp();
        }
        return terminalTransactionId;
    }

    private static TransactionConditions buildTransactionConditions(TransactionParameters params) {
        TransactionConditions conditions = null;
        // Example: force-offline with no screen additions gives conditions holding only the
        // offline flag TRUE, with additions null. Neither set gives null conditions.
        if (params.isForceOffline() || !params.getApprovalScreenAdditions().isEmpty()) {
            conditions = new TransactionConditions();
            if (params.isForceOffline()) {
                // Sent only as TRUE. When force-offline is off the flag is left out.
                conditions._vf_ForceOfflineFlag = Boolean.TRUE;
            }
            conditions._vf_ApprovalScreenAdditions = buildApprovalScreenAdditions(params.getApprovalScreenAdditions());
        }
        return conditions;
    }

    private static _vf_ApprovalScreenAdditions buildApprovalScreenAdditions(List<ScreenAddition> screenAdditions) {
        _vf_ApprovalScreenAdditions additions = null;
        // Returns null for an empty list, so force-offline alone does not send an empty additions
        // object.
        if (!screenAdditions.isEmpty()) {
            additions = new _vf_ApprovalScreenAdditions();
            additions.DisplayOutput = buildDisplayOutputs(screenAdditions);
        }
        return additions;
    }

    private static DisplayOutput[] buildDisplayOutputs(List<ScreenAddition> screenAdditions) {
        // Same size and order as the list, with one display output per addition.
        DisplayOutput[] displayOutputs = new DisplayOutput[screenAdditions.size()];
        int index = 0;
        for (ScreenAddition addition : screenAdditions) {
            displayOutputs[index++] = buildDisplayOutput(addition);
        }
        return displayOutputs;
    }

    private static DisplayOutput buildDisplayOutput(ScreenAddition addition) {
        DisplayOutput displayOutput = new DisplayOutput();
        // Every addition targets the customer display with the Display qualifier. Only format and
        // reference id vary.
        displayOutput.Device = Device.CustomerDisplay;
        displayOutput.InfoQualify = InfoQualify.Display;
        displayOutput.OutputContent = buildOutputContent(addition);
        return displayOutput;
    }

    private static OutputContent buildOutputContent(ScreenAddition addition) {
        OutputContent outputContent = new OutputContent();
        outputContent.OutputFormat = toOutputFormat(addition.getType());
        outputContent.PredefinedContent = buildPredefinedContent(addition.getReferenceId());
        return outputContent;
    }

    private static OutputFormat toOutputFormat(ScreenAdditionType additionType) {
        // Text maps to MessageRef and Image to ImageRef. Any other value, null included, is logged
        // and gives a null format, but the output is still built.
        if (additionType == ScreenAdditionType.Text) {
            return OutputFormat.MessageRef;
        } else if (additionType == ScreenAdditionType.Image) {
            return OutputFormat.ImageRef;
        } else {
            logger.warn("Unknown ScreenAdditionType value: '{}'", additionType);
        }
        return null;
    }

    private static PredefinedContent buildPredefinedContent(String refId) {
        PredefinedContent predefinedContent = new PredefinedContent();
        predefinedContent.ReferenceID = refId;
        return predefinedContent;
    }

    private static PaymentData buildPaymentData(TransactionParameters params) {
        PaymentData paymentData = new PaymentData();
        paymentData.PaymentType = toPaymentType(params);
        return paymentData;
    }

    private static PaymentType toPaymentType(TransactionParameters params) {
        PaymentType retVal = null;
        // Purchase is sent as the Normal payment type. Any type not listed is logged and gives
        // null PaymentData.PaymentType.
        switch (params.getTransactionType()) {
            case Purchase:
                retVal = PaymentType.Normal;
                break;
            case Refund:
                retVal = PaymentType.Refund;
                break;
            case OneTimeReservation:
                retVal = PaymentType.OneTimeReservation;
                break;
            case ReservationCompletion:
                retVal = PaymentType.Completion;
                break;
            default:
                logger.error("Unhandled transaction type: {}", params.getTransactionType());
        }
        return retVal;
    }

}
