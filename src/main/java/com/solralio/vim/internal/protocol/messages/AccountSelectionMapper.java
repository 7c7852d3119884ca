/*
 * Turns API-level account operation selection parameters and terminal information into outgoing
 * account operation selection requests in two parallel JSON object models, Epas and Nexo. Each
 * public builder first makes a message header with a new sequence value. It then converts the
 * account item and every recorded account operation result, and finally converts the current
 * account operation result. Each recorded result is mapped to a payment or reversal response,
 * depending on its operation. Its success or failure result is then broken down into sale data,
 * terminal data, payment type, instrument data and amounts through a chain of private converters
 * that the two protocol branches share. Missing or unknown input is logged as an error and usually
 * leaves the target field null rather than throwing.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.account.AccountOperationResult;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.payment_instrument_data.AlternativePaymentData;
import com.solralio.vim.api.common.sensitive_card_data.TrackFormatType;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.CardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.SensitiveCardData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data._vf_AlternativePaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.CurrentAccountOperationResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountDetails;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountDetails;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class for mapping {@link AccountOperationSelectionParameters} to account operation selection requests.
 */
public class AccountSelectionMapper {

    /**
     * Shared by every converter: unmapped or missing values are reported here as errors and the
     * mapping carries on with a null field instead of raising an exception.
     */
    private static final Logger log = LoggerFactory.getLogger(AccountSelectionMapper.class);

    /**
     * Throwing here, rather than only hiding the constructor, also blocks instances created
     * through reflection; the class is used only through its static methods.
     */
    private AccountSelectionMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Maps the given {@link AccountOperationSelectionParameters} and {@link TerminalInformation} to an
     * {@link EpasSaleToPOIRequest}.
     *
     * @param terminalInformation is the information of the payment terminal
     * @param parameters is the {@link AccountOperationSelectionParameters}.
     * @return the {@link EpasSaleToPOIRequest}.
     */
    public static EpasSaleToPOIRequest toEpasSaleRequest(final TerminalInformation terminalInformation,
                                                         final AccountOperationSelectionParameters parameters) {
        EpasSaleToPOIRequest poiRequest = new EpasSaleToPOIRequest();
        // The header is built before anything else and draws a fresh sequence value, so every call
        // to this builder uses up one sequence number even if later mapping steps log errors.
        poiRequest.MessageHeader = createMessageHeader(terminalInformation, parameters);
        EpasAccountOperationSelectionRequest accountOperationSelectionRequest =
            new EpasAccountOperationSelectionRequest();

        EpasAccountDetails accountDetails = null;
        EpasAccountOperationResult[] epasAccountOperationResult = null;
        if (null == parameters) {
            log.error("Cannot create mandatory field AccountDetails. Parameters missing!");
        } else {
            // The account item is converted by the shared ProtocolConverter, so the Epas and Nexo
            // requests carry the same account item representation.
            accountDetails = new EpasAccountDetails();
            accountDetails.AccountItem = ProtocolConverter.convertAccountItem(parameters.getAccountItem());
            List<AccountOperationResult> accountOperationResultList = parameters.getAccountOperationResult();
            // An empty list leaves the array null rather than creating a zero-length array, so
            // AccountOperationResult is null whenever no results were recorded.
            if (!accountOperationResultList.isEmpty()) {
                // The array has exactly the list's size and is filled in iteration order, so
                // element order matches the caller's list. For example, a list of [Refund result,
                // null] gives a two-element array whose second slot is null, because the
                // per-result converter returns null for a null entry.
                epasAccountOperationResult = new EpasAccountOperationResult[accountOperationResultList.size()];
                int i = 0;
                for (AccountOperationResult accountOperationResult : accountOperationResultList) {
                    epasAccountOperationResult[i++] = toEpasAccountOperationResult(accountOperationResult);
                }
            }
            accountDetails.AccountOperationResult = epasAccountOperationResult;
        }
        accountOperationSelectionRequest.AccountDetails = accountDetails;
        // The current operation result is converted separately from AccountDetails; a null current
        // result simply gives a null field.
        accountOperationSelectionRequest.CurrentAccountOperationResult =
            toCurrentAccountOperationResult(parameters.getCurrentAccountOperationResult());
        poiRequest.AccountOperationSelectionRequest = accountOperationSelectionRequest;

        return poiRequest;
    }

    /**
     * Maps the given {@link AccountOperationSelectionParameters} and {@link TerminalInformation} to an
     * {@link NexoSaleToPOIRequest}.
     *
     * @param terminalInformation is the information of the payment terminal.
     * @param parameters is the {@link AccountOperationSelectionParameters}.
     * @return the {@link NexoSaleToPOIRequest}.
     */
    public static NexoSaleToPOIRequest toNexoSaleRequest(final TerminalInformation terminalInformation,
                                                         final AccountOperationSelectionParameters parameters) {
        // Mirrors toEpasSaleRequest step for step, but fills the Nexo transport types and uses the
        // Nexo per-result converter.
        NexoSaleToPOIRequest poiRequest = new NexoSaleToPOIRequest();
        poiRequest.MessageHeader = createMessageHeader(terminalInformation, parameters);
        NexoAccountOperationSelectionRequest opSelectionRequest = new NexoAccountOperationSelectionRequest();

        NexoAccountDetails accountDetails = null;
        NexoAccountOperationResult[] nexoAccountOperationResult = null;
        if (null == parameters) {
            log.error("Cannot create mandatory field AccountDetails. Parameters missing!");
        } else {
            accountDetails = new NexoAccountDetails();
            accountDetails.AccountItem = ProtocolConverter.convertAccountItem(parameters.getAccountItem());
            List<AccountOperationResult> accountOperationResultList = parameters.getAccountOperationResult();
            // As in the Epas builder, no recorded results means a null array, not an empty one.
            if (!accountOperationResultList.isEmpty()) {
                nexoAccountOperationResult = new NexoAccountOperationResult[accountOperationResultList.size()];
                int i = 0;
                for (AccountOperationResult accountOperationResult : accountOperationResultList) {
                    // Results keep list order; each is mapped by toNexoAccountOperationResult,
                    // which differs from the Epas path only in its response types and in reversal
                    // responses lacking SaleData.
                    nexoAccountOperationResult[i++] = toNexoAccountOperationResult(accountOperationResult);
                }
            }
            accountDetails.AccountOperationResult = nexoAccountOperationResult;
        }
        opSelectionRequest.AccountDetails = accountDetails;
        opSelectionRequest.CurrentAccountOperationResult =
            toCurrentAccountOperationResult(parameters.getCurrentAccountOperationResult());
        poiRequest.AccountOperationSelectionRequest = opSelectionRequest;

        return poiRequest;
    }

    /**
     * Both public builders share this header, so Epas and Nexo requests get the same terminal id,
     * ECR id and message category, and differ only in their sequence values.
     */
    private static MessageHeader createMessageHeader(final TerminalInformation terminalInformation,
                                                     final AccountOperationSelectionParameters parameters){
        // A new value is drawn from the KIND_TWO sequence on each call, so two headers built back
        // to back never carry the same sequence string from this generator.
        String sequence = SequenceIdGenerator.nextSequence(SequenceKind.KIND_TWO);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(),
                                                 parameters.getEcrId(),
                                                 sequence,
                                                 MessageCategory.AccountOperationSelection);
    }

    /**
     * Maps one recorded result. The operation decides which response is filled: CompletePayment,
     * PartialPayment and Refund fill PaymentResponse, Reversal fills ReversalResponse, and
     * PrintAccount, PrintReceipt or an unmapped operation leave both responses null.
     */
    private static EpasAccountOperationResult toEpasAccountOperationResult(final AccountOperationResult result) {
        if (result == null) {
            log.error("AccountOperationResult is null");
            return null;
        }
        EpasAccountOperationResult accountOperationResult = new EpasAccountOperationResult();
        AccountOperation accountOperation = toAccountOperation(result.getAccountOperation());
        accountOperationResult.AccountOperation = accountOperation;

        // Refund is grouped with the payments, so a refund is reported inside a PaymentResponse,
        // not a ReversalResponse.
        if (accountOperation == AccountOperation.CompletePayment
                || accountOperation == AccountOperation.PartialPayment
                || accountOperation == AccountOperation.Refund) {
            // An empty response is put in place first, so if neither a success nor a failure
            // result is present the field still holds an object, not null, after the error is
            // logged.
            accountOperationResult.PaymentResponse = new EpasPaymentResponse();
            // A success result wins when both are set; the failure result is used only when no
            // success result exists. For example, a PartialPayment with only a failure result gets
            // a PaymentResponse whose Result is Failure.
            if (result.getTransactionResult() != null) {
                accountOperationResult.PaymentResponse = toEpasPaymentResponse(result.getTransactionResult());
            } else if (result.getTransactionFailureResult() != null) {
                accountOperationResult.PaymentResponse = toEpasPaymentResponse(result.getTransactionFailureResult());
            } else {
                log.error("Cannot create mandatory field PaymentResponse");
            }
        } else if (accountOperation == AccountOperation.Reversal) {
            // Same placeholder rule as for payments: the reversal response is never left null for
            // a Reversal operation, even with no result to map.
            accountOperationResult.ReversalResponse = new EpasReversalResponse();
            if (result.getTransactionResult() != null) {
                accountOperationResult.ReversalResponse = toEpasReversalResponse(result.getTransactionResult());
            } else if (result.getTransactionFailureResult() != null) {
                accountOperationResult.ReversalResponse = toEpasReversalResponse(result.getTransactionFailureResult());
            } else {
                log.error("Cannot create mandatory field ReversalResponse");
            }
        }

        return accountOperationResult;
    }

    /**
     * Same selection logic as the Epas variant, filling NexoPaymentResponse or
     * NexoReversalResponse instead.
     */
    private static NexoAccountOperationResult toNexoAccountOperationResult(final AccountOperationResult result) {
        if (result == null) {
            log.error("AccountOperationResult is null");
            return null;
        }
        NexoAccountOperationResult accountOperationResult = new NexoAccountOperationResult();
        AccountOperation accountOperation = toAccountOperation(result.getAccountOperation());
        accountOperationResult.AccountOperation = accountOperation;

        if (accountOperation == AccountOperation.CompletePayment
                || accountOperation == AccountOperation.PartialPayment
                || accountOperation == AccountOperation.Refund) {
            // Placeholder first, so a payment-type operation with neither result still carries a
            // non-null PaymentResponse.
            accountOperationResult.PaymentResponse = new NexoPaymentResponse();
            if (result.getTransactionResult() != null) {
                accountOperationResult.PaymentResponse = toNexoPaymentResponse(result.getTransactionResult());
            } else if (result.getTransactionFailureResult() != null) {
                accountOperationResult.PaymentResponse = toNexoPaymentResponse(result.getTransactionFailureResult());
            } else {
                log.error("Cannot create mandatory field PaymentResponse");
            }
        } else if (accountOperation == AccountOperation.Reversal) {
            // A Nexo reversal built here has no SaleData, unlike its Epas counterpart, because
            // toNexoReversalResponse sets only Response, POIData and ReversedAmount.
            accountOperationResult.ReversalResponse = new NexoReversalResponse();
            if (result.getTransactionResult() != null) {
                accountOperationResult.ReversalResponse = toNexoReversalResponse(result.getTransactionResult());
            } else if (result.getTransactionFailureResult() != null) {
                accountOperationResult.ReversalResponse = toNexoReversalResponse(result.getTransactionFailureResult());
            } else {
                log.error("Cannot create mandatory field ReversalResponse");
            }
        }

        return accountOperationResult;

    }

    /**
     * A successful payment becomes a Success response with sale and terminal transaction ids, plus
     * a payment result holding type, instrument data and the three amounts.
     */
    private static EpasPaymentResponse toEpasPaymentResponse(TransactionResult transactionResult) {
        EpasPaymentResponse epasPaymentResponse = new EpasPaymentResponse();
        epasPaymentResponse.Response = successResponse();
        epasPaymentResponse.SaleData = toSaleData(transactionResult.getEcrTransactionId());
        epasPaymentResponse.POIData = toPoiData(transactionResult.getTerminalTransactionId());

        EpasPaymentResult paymentResult = new EpasPaymentResult();
        paymentResult.PaymentType = toPaymentType(transactionResult.getTransactionType());
        paymentResult.PaymentInstrumentData = toPaymentInstrumentData(transactionResult.getPaymentInstrumentData());
        paymentResult.AmountsResp = toAmountsResp(transactionResult);

        epasPaymentResponse.PaymentResult = paymentResult;
        return epasPaymentResponse;
    }

    /**
     * The failure form carries the error condition and additional reason. It keeps type and
     * instrument data, but has no AmountsResp, because a failure result is not passed to
     * toAmountsResp.
     */
    private static EpasPaymentResponse toEpasPaymentResponse(TransactionFailureResult transactionFailureResult) {
        EpasPaymentResponse epasPaymentResponse = new EpasPaymentResponse();
        epasPaymentResponse.Response = failureResponse(transactionFailureResult);
        epasPaymentResponse.SaleData = toSaleData(transactionFailureResult.getEcrTransactionId());
        epasPaymentResponse.POIData = toPoiData(transactionFailureResult.getTerminalTransactionId());

        EpasPaymentResult paymentResult = new EpasPaymentResult();
        paymentResult.PaymentType = toPaymentType(transactionFailureResult.getTransactionType());
        paymentResult.PaymentInstrumentData =
                toPaymentInstrumentData(transactionFailureResult.getPaymentInstrumentData());

        epasPaymentResponse.PaymentResult = paymentResult;
        return epasPaymentResponse;
    }

    /**
     * For a successful reversal the reversed amount is taken from the authorized amount of the
     * transaction result.
     */
    private static EpasReversalResponse toEpasReversalResponse(TransactionResult transactionResult) {
        EpasReversalResponse epasReversalResponse = new EpasReversalResponse();
        epasReversalResponse.Response = successResponse();
        epasReversalResponse.SaleData = toSaleData(transactionResult.getEcrTransactionId());
        epasReversalResponse.POIData = toPoiData(transactionResult.getTerminalTransactionId());
        epasReversalResponse.ReversedAmount = transactionResult.getAuthorizedAmount();

        return epasReversalResponse;
    }

    /**
     * A failed reversal keeps both transaction ids but sets no ReversedAmount.
     */
    private static EpasReversalResponse toEpasReversalResponse(TransactionFailureResult transactionFailureResult) {
        EpasReversalResponse epasReversalResponse = new EpasReversalResponse();
        epasReversalResponse.Response = failureResponse(transactionFailureResult);
        epasReversalResponse.SaleData = toSaleData(transactionFailureResult.getEcrTransactionId());
        epasReversalResponse.POIData = toPoiData(transactionFailureResult.getTerminalTransactionId());

        return epasReversalResponse;
    }


    /**
     * Same fields as the Epas success payment response, in the Nexo payment types.
     */
    private static NexoPaymentResponse toNexoPaymentResponse(TransactionResult transactionResult) {
        NexoPaymentResponse nexoPaymentResponse = new NexoPaymentResponse();
        nexoPaymentResponse.Response = successResponse();
        nexoPaymentResponse.SaleData = toSaleData(transactionResult.getEcrTransactionId());
        nexoPaymentResponse.POIData = toPoiData(transactionResult.getTerminalTransactionId());

        NexoPaymentResult paymentResult = new NexoPaymentResult();
        paymentResult.PaymentType = toPaymentType(transactionResult.getTransactionType());
        paymentResult.PaymentInstrumentData = toPaymentInstrumentData(transactionResult.getPaymentInstrumentData());
        paymentResult.AmountsResp = toAmountsResp(transactionResult);

        nexoPaymentResponse.PaymentResult = paymentResult;
        return nexoPaymentResponse;
    }

    /**
     * As with Epas, the failure form has no AmountsResp.
     */
    private static NexoPaymentResponse toNexoPaymentResponse(TransactionFailureResult transactionFailureResult) {
        NexoPaymentResponse nexoPaymentResponse = new NexoPaymentResponse();
        nexoPaymentResponse.Response = failureResponse(transactionFailureResult);
        nexoPaymentResponse.SaleData = toSaleData(transactionFailureResult.getEcrTransactionId());
        nexoPaymentResponse.POIData = toPoiData(transactionFailureResult.getTerminalTransactionId());

        NexoPaymentResult paymentResult = new NexoPaymentResult();
        paymentResult.PaymentType = toPaymentType(transactionFailureResult.getTransactionType());
        paymentResult.PaymentInstrumentData =
                toPaymentInstrumentData(transactionFailureResult.getPaymentInstrumentData());

        nexoPaymentResponse.PaymentResult = paymentResult;
        return nexoPaymentResponse;
    }

    /**
     * Only POIData identifies the transaction here; SaleData is not set for Nexo reversals.
     */
    private static NexoReversalResponse toNexoReversalResponse(TransactionResult transactionResult) {
        NexoReversalResponse nexoReversalResponse = new NexoReversalResponse();
        nexoReversalResponse.Response = successResponse();
        nexoReversalResponse.POIData = toPoiData(transactionResult.getTerminalTransactionId());
        nexoReversalResponse.ReversedAmount = transactionResult.getAuthorizedAmount();

        return nexoReversalResponse;
    }

    /**
     * Failure reversal: Failure response and terminal transaction id only.
     */
    private static NexoReversalResponse toNexoReversalResponse(TransactionFailureResult transactionFailureResult) {
        NexoReversalResponse nexoReversalResponse = new NexoReversalResponse();
        nexoReversalResponse.Response = failureResponse(transactionFailureResult);
        nexoReversalResponse.POIData = toPoiData(transactionFailureResult.getTerminalTransactionId());

        return nexoReversalResponse;
    }

    /**
     * Maps by name for the six cases listed. Every other value is logged and gives null, as does
     * a null input.
     */
    private static AccountOperation toAccountOperation(final AccountOperationType accountOperationType) {
        if (null == accountOperationType) {
            log.error("AccountOperationType is null");
            return null;
        }

        AccountOperation accountOperation = null;
        // A null result from here reaches the per-result converters, which then fill neither a
        // payment nor a reversal response.
        switch (accountOperationType) {
            case CompletePayment:
                accountOperation = AccountOperation.CompletePayment;
                break;

            case PartialPayment:
                accountOperation = AccountOperation.PartialPayment;
                break;

            case PrintAccount:
                accountOperation = AccountOperation.PrintAccount;
                break;

            case PrintReceipt:
                accountOperation = AccountOperation.PrintReceipt;
                break;

            case Refund:
                accountOperation = AccountOperation.Refund;
                break;

            case Reversal:
                accountOperation = AccountOperation.Reversal;
                break;

            default:
                log.error("Discarding unknown AccountOperationType: {}", accountOperationType);
                break;
        }

        return accountOperation;
    }

    /**
     * Converts the operation that is in progress. A null input returns null without logging,
     * unlike most converters here, so a missing current result is treated as normal.
     */
    private static CurrentAccountOperationResult toCurrentAccountOperationResult(
            final com.solralio.vim.api.common.account.CurrentAccountOperationResult currentAccountOperationResult) {
        if (currentAccountOperationResult == null) {
            return null;
        }
        CurrentAccountOperationResult result = new CurrentAccountOperationResult();

        result.AccountOperation = toAccountOperation(currentAccountOperationResult.getAccountOperation());
        // The terminal transaction id is copied into a fresh identification object holding its id
        // and timestamp.
        result.POITransactionID = toTransactionIdentification(currentAccountOperationResult.getTerminalTransactionId());

        return result;
    }

    /**
     * Wraps the ECR-side transaction id as SaleTransactionID; a null id is logged and gives null
     * SaleData.
     */
    private static SaleData toSaleData(final TransactionId ecrTransactionId) {
        if (null == ecrTransactionId) {
            log.error("Cannot create mandatory field SaleData. TransactionId missing!");
            return null;
        }

        SaleData saleData = new SaleData();
        saleData.SaleTransactionID = toTransactionIdentification(ecrTransactionId);
        return saleData;
    }

    /**
     * Wraps the terminal-side transaction id as POITransactionID; a null id is logged and gives
     * null POIData.
     */
    private static POIData toPoiData(final TransactionId terminalTransactionId) {
        if (null == terminalTransactionId) {
            log.error("Cannot create mandatory field POIData. TransactionId missing!");
            return null;
        }

        POIData poiData = new POIData();
        poiData.POITransactionID = toTransactionIdentification(terminalTransactionId);
        return poiData;
    }

    /**
     * Copies only the id and timestamp into a new transport object; callers check for null first
     * where a missing id is expected.
     */
    private static TransactionIdentificationType toTransactionIdentification(final TransactionId transactionId) {
        final TransactionIdentificationType transactionIdentificationType = new TransactionIdentificationType();

        transactionIdentificationType.TransactionID = transactionId.getId();
        transactionIdentificationType.TimeStamp = transactionId.getTimestamp();

        return transactionIdentificationType;
    }

    /**
     * Maps the API transaction type to the payment type of the payment result.
     */
    private static PaymentType toPaymentType(final TransactionType paymentType)
    {
        if ( null == paymentType)
        {
            log.error("TransactionType is null");
            return null;
        }

        PaymentType paymentResultType = null;
        switch (paymentType)
        {
            // Purchase maps to Normal, not to a type of the same name; Refund maps by name.
            case Purchase:
                paymentResultType = PaymentType.Normal;
                break;
            case Refund:
                paymentResultType = PaymentType.Refund;
                break;
            // Every other transaction type is logged and leaves PaymentType null.
            default:
                log.error("Unhandled transaction type: {}", paymentType);
                break;
        }

        return paymentResultType;
    }

    /**
     * Authorized, cashback and tip amounts are copied as they are; only success results reach this
     * method.
     */
    private static AmountsResp toAmountsResp(final TransactionResult transactionResult) {
        AmountsResp amountsResp = new AmountsResp();
        amountsResp.AuthorizedAmount = transactionResult.getAuthorizedAmount();
        amountsResp.CashBackAmount = transactionResult.getCashbackAmount();
        amountsResp.TipAmount = transactionResult.getTipAmount();
        return amountsResp;
    }

    /**
     * Chooses the instrument builder by instrument type. A null input or a null type returns null
     * without logging; an unknown type is logged and also gives null.
     */
    private static PaymentInstrumentData toPaymentInstrumentData(final com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData paymentInstrumentData) {
        PaymentInstrumentData instrumentData = null;
        if (paymentInstrumentData != null && paymentInstrumentData.getPaymentInstrumentType() != null) {
            switch (paymentInstrumentData.getPaymentInstrumentType()) {
                case Cash:
                    instrumentData = toCashInstrumentData(paymentInstrumentData);
                    break;

                case Card:
                    instrumentData = toCardInstrumentData(paymentInstrumentData);
                    break;

                case AlternativePayment:
                    instrumentData = toAlternativeInstrumentData(paymentInstrumentData);
                    break;

                default:
                    log.error("Unknown payment instrument type: {}", paymentInstrumentData.getPaymentInstrumentType());
            }
        }
        return instrumentData;
    }

    /**
     * For cash only the instrument type is carried over; no card or alternative payment data is
     * set.
     */
    private static PaymentInstrumentData toCashInstrumentData(
            final com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData paymentInstrumentData) {
        PaymentInstrumentData instrumentData = new PaymentInstrumentData();
        instrumentData.PaymentInstrumentType =
            toPaymentInstrumentType(paymentInstrumentData.getPaymentInstrumentType());
        return instrumentData;
    }

    /**
     * Alternative payments carry the type plus a converted alternative payment block.
     */
    private static PaymentInstrumentData toAlternativeInstrumentData(
            final com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData paymentInstrumentData) {
        PaymentInstrumentData instrumentData = new PaymentInstrumentData();
        instrumentData.PaymentInstrumentType =
            toPaymentInstrumentType(paymentInstrumentData.getPaymentInstrumentType());
        instrumentData._vf_AlternativePaymentData =
            toAlternativePaymentData(paymentInstrumentData.getAlternativePaymentData());
        return instrumentData;
    }

    /**
     * Copies the brand, converts the entry mode through ProtocolConverter and wraps the provider
     * transaction id with the same id-and-timestamp conversion used for sale and terminal ids.
     */
    private static _vf_AlternativePaymentData toAlternativePaymentData(final AlternativePaymentData alternativePaymentData) {
        _vf_AlternativePaymentData _vf_alternativePaymentData = new _vf_AlternativePaymentData();
        _vf_alternativePaymentData.AlternativePaymentBrand = alternativePaymentData.getAlternativePaymentBrand();
        _vf_alternativePaymentData.EntryMode = ProtocolConverter.convertEntryModeType(alternativePaymentData.getEntryMode());
        _vf_alternativePaymentData.ProviderTransactionID =
                toTransactionIdentification(alternativePaymentData.getProviderTransactionId());
        return _vf_alternativePaymentData;
    }

    /**
     * Card payments carry the type plus converted card data.
     */
    private static PaymentInstrumentData toCardInstrumentData(
            final com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData paymentInstrumentData) {
        PaymentInstrumentData instrumentData = new PaymentInstrumentData();
        instrumentData.PaymentInstrumentType =
            toPaymentInstrumentType(paymentInstrumentData.getPaymentInstrumentType());
        instrumentData.CardData = toCardData(paymentInstrumentData.getCardData());
        return instrumentData;
    }

    /**
     * Copies brand, masked PAN and country code as they are; only the entry mode and the sensitive
     * data go through converters.
     */
    private static CardData toCardData(final com.solralio.vim.api.common.payment_instrument_data.CardData cardData) {
        CardData _cardData = new CardData();
        _cardData.PaymentBrand = cardData.getPaymentBrand();
        _cardData.MaskedPAN = cardData.getMaskedPan();
        _cardData.EntryMode = ProtocolConverter.convertEntryModeType(cardData.getEntryMode());
        _cardData.CardCountryCode = cardData.getCardCountryCode();
        _cardData.SensitiveCardData = toSensitiveCardData(cardData.getSensitiveCardData());
        return _cardData;
    }

    /**
     * Sensitive data is optional: a null input gives null without logging. Otherwise PAN, sequence
     * number, expiry date and track data are copied across.
     */
    private static SensitiveCardData toSensitiveCardData(
            final com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData sensitiveCardData) {
        SensitiveCardData _sensitiveCardData = null;
        if (null != sensitiveCardData) {
            _sensitiveCardData = new SensitiveCardData();
            _sensitiveCardData.PAN = sensitiveCardData.getPan();
            _sensitiveCardData.CardSeqNumb = sensitiveCardData.getCardSequenceNumber();
            _sensitiveCardData.ExpiryDate = sensitiveCardData.getExpiryDate();
            _sensitiveCardData.TrackData = toTrackDataArray(sensitiveCardData.getTrackData());
        }
        return _sensitiveCardData;
    }

    /**
     * Converts the track list element by element in list order. An empty list gives null rather
     * than a zero-length array, matching the rule for account operation results.
     */
    private static TrackData[] toTrackDataArray(
            final List<com.solralio.vim.api.common.sensitive_card_data.TrackData> trackDatas) {
        TrackData[] trackDataArray = null;
        if (!trackDatas.isEmpty()) {
            trackDataArray = new TrackData[trackDatas.size()];
            int i = 0;
            for (com.solralio.vim.api.common.sensitive_card_data.TrackData trackData : trackDatas) {
                trackDataArray[i++] = toTrackData(trackData);
            }
        }
        return trackDataArray;
    }

    /**
     * Track number and value are copied; only the format goes through a mapping.
     */
    private static TrackData toTrackData(final com.solralio.vim.api.common.sensitive_card_data.TrackData trackData) {
        TrackData _trackData = new TrackData();
        _trackData.TrackNumb = trackData.getTrackNumb();
        _trackData.TrackFormat = toTrackFormat(trackData.getTrackFormat());
        _trackData.TrackValue = trackData.getTrackValue();
        return _trackData;
    }

    /**
     * Maps each track format by name. A null format returns null silently, while an unlisted
     * format is logged and also returns null.
     */
    private static TrackFormat toTrackFormat(final TrackFormatType trackFormat) {
        TrackFormat format = null;
        if (null == trackFormat) {
            return format;
        }

        switch (trackFormat) {
            case ISO:
                format = TrackFormat.ISO;
                break;
            case JIS_I:
                format = TrackFormat.JIS_I;
                break;
            case JIS_II:
                format = TrackFormat.JIS_II;
                break;
            case AAMVA:
                format = TrackFormat.AAMVA;
                break;
            case CMC_7:
                format = TrackFormat.CMC_7;
                break;
            case E_13B:
                format = TrackFormat.E_13B;
                break;

            default:
                log.error("Unknown track format type: {}", trackFormat);
                break;
        }

        return format;
    }

    /**
     * Maps by name for the three instrument types. A null input returns null silently and any
     * other value is logged and gives null.
     */
    private static PaymentInstrumentType toPaymentInstrumentType(
            final com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType paymentInstrumentType) {
        PaymentInstrumentType instrumentType = null;

        if (null == paymentInstrumentType) {
            return instrumentType;
        }

        switch (paymentInstrumentType) {
            case AlternativePayment:
                instrumentType = PaymentInstrumentType.AlternativePayment;
                break;
            case Card:
                instrumentType = PaymentInstrumentType.Card;
                break;
            case Cash:
                instrumentType = PaymentInstrumentType.Cash;
                break;

            default:
                log.error("Unknown payment instrument type: {}", paymentInstrumentType);
                break;
        }

        return instrumentType;
    }

    /**
     * A success response sets only Result; ErrorCondition and AdditionalResponse stay unset.
     */
    private static Response successResponse() {
        Response response = new Response();
        response.Result = Result.Success;
        return response;
    }

    /**
     * A failure response carries the caller's additional reason text and the mapped error
     * condition alongside Result Failure.
     */
    private static Response failureResponse(final TransactionFailureResult failureResult) {
        Response response = new Response();
        response.Result = Result.Failure;
        response.AdditionalResponse = failureResult.getAdditionalReason();
        response.ErrorCondition = toErrorCondition(failureResult.getError());
        return response;
    }

    /**
     * Maps each failure error type to the error condition of the same name, with one exception
     * below; an unlisted value is logged and leaves the condition null.
     */
    private static ErrorCondition toErrorCondition(final FailureErrorType failureErrorType) {
        ErrorCondition ec = null;

        switch (failureErrorType) {
            case Aborted:
                ec = ErrorCondition.Aborted;
                break;
            case Busy:
                ec = ErrorCondition.Busy;
                break;
            case Cancel:
                ec = ErrorCondition.Cancel;
                break;
            case InProgress:
                ec = ErrorCondition.InProgress;
                break;
            case LoggedOut:
                ec = ErrorCondition.LoggedOut;
                break;
            case MessageFormat:
                ec = ErrorCondition.MessageFormat;
                break;
            case NotAllowed:
                ec = ErrorCondition.NotAllowed;
                break;
            case NotFound:
                ec = ErrorCondition.NotFound;
                break;
            case PaymentRestriction:
                ec = ErrorCondition.PaymentRestriction;
                break;
            case Refusal:
                ec = ErrorCondition.Refusal;
                break;
            case UnavailableService:
                ec = ErrorCondition.UnavailableService;
                break;
            // TemporaryUnavailable is the one case not mapped by name: it becomes DeviceOut.
            case TemporaryUnavailable:
                ec = ErrorCondition.DeviceOut;
                break;
            case UnreachableHost:
                ec = ErrorCondition.UnreachableHost;
                break;
            case WrongPIN:
                ec = ErrorCondition.WrongPIN;
                break;
            case InvalidCard:
                ec = ErrorCondition.InvalidCard;
                break;

            default:
                log.error("Unhandled error: '{}'", failureErrorType);
                break;
        }

        return ec;
    }
}
