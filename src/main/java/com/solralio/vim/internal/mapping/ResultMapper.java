/*
 * Converts terminal responses in two wire formats, EPAS and NEXO, into the library's public result
 * objects. Payment and reversal responses become TransactionResult through the build…Result
 * methods, or TransactionFailureResult through the build…Failure methods, which also carry the
 * response's error condition. A last builder makes a failure straight from the caller's
 * TransactionParameters. Each protocol builder copies the sale, terminal and service IDs from the
 * message header, then fills the rest through shared private helpers that turn protocol enums,
 * IDs, amounts and receipts into API types. The helpers share no state beyond the logger, and each
 * returns null or an empty list when its input is absent, so a missing optional block leaves the
 * matching result field unset instead of failing.
 */
package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.AuthenticationMethodType;
import com.solralio.vim.api.common.DocumentType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.receipt.Receipt;
import com.solralio.vim.api.common.receipt.ReceiptContent;
import com.solralio.vim.api.common.receipt.ReceiptFormatType;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AuthenticationMethod;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentAcquirerData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal._vf_ReversalAcquirerData;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapper from EPAS and NEXO responses to VIM transaction results and failures.
 */
public class ResultMapper {

    /**
     * Used only to report protocol values that the helpers cannot map; mapping then goes on with a
     * null field rather than throwing.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResultMapper.class);

    /**
     * All members are static; the constructor throws so that even a reflective instantiation fails
     * at once.
     */
    private ResultMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds transaction result from EPAS payment response and header.
     * @param header EPAS header.
     * @param response EPAS response.
     * @return Transaction result.
     */
    public static TransactionResult buildEpasPaymentResult(final MessageHeader header,
            final EpasPaymentResponse response) {

        // EPAS carries at most one authentication method per payment, unlike NEXO's array, so it
        // is wrapped into a list here to feed the same combine step that the NEXO path uses.
        final AuthenticationMethod authMethod = response.PaymentResult.AuthenticationMethod;
        final List<AuthenticationMethodType> authenticationMethodType;
        // No method at all gives an immutable empty list, while a method that cannot be mapped
        // gives an empty mutable list; either way combineAuthenticationMethods sees zero entries
        // and the single authentication method stays null.
        if (authMethod == null) {
            authenticationMethodType = Collections.emptyList();
        } else {
            authenticationMethodType = new ArrayList<>();
            final AuthenticationMethodType type = toAuthenticationMethodType(authMethod);
            if (type != null) {
                authenticationMethodType.add(type);
            }
        }
        // Tokens are converted once and the same list is passed to convertTokenResponses below, so
        // tokens and token responses come from one conversion.
        final List<Token> tokens =
                ProtocolConverter.convertTokens(response._vf_Token);

        // PaymentResult and POIData are dereferenced directly here, so an EPAS payment response
        // must carry both; acquirer fields are guarded because PaymentAcquirerData may be absent.
        // Receipts are read from PaymentResult.PaymentReceipt, unlike NEXO, where they sit on the
        // response itself.
        final TransactionResult.Builder builder = new TransactionResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .transactionType(toTransactionType(response.PaymentResult.PaymentType))
                .ecrTransactionId(toSaleTransactionId(response.SaleData))
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .terminalReconciliationId(response.POIData.POIReconciliationID)
                .authorizedAmount(extractAuthorizedAmount(response.PaymentResult.AmountsResp))
                .cashbackAmount(extractCashbackAmount(response.PaymentResult.AmountsResp))
                .tipAmount(extractTipAmount(response.PaymentResult.AmountsResp))
                .paymentInstrumentData(ProtocolConverter.convertPaymentInstrumentData(
                        response.PaymentResult.PaymentInstrumentData))
                .online(orTrue(response.PaymentResult.OnlineFlag))
                .authenticationMethod(combineAuthenticationMethods(authenticationMethodType))
                .authenticationMethods(authenticationMethodType)
                .acquirerMerchantId(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.MerchantID)
                .acquirerTerminalId(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.AcquirerPOIID)
                .acquirerTransactionId(toAcquirerTransactionId(response.PaymentResult.PaymentAcquirerData))
                .approvalCode(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.ApprovalCode)
                .receipts(toReceipts(response.PaymentResult.PaymentReceipt))
                .tokens(tokens)
                .tokenResponses(ProtocolConverter.convertTokenResponses(response._vf_TokenResponse, tokens));
        return builder.build();
    }

    /**
     * Builds transaction result from EPAS reversal response and header.
     * @param header EPAS header.
     * @param response EPAS response.
     * @return Transaction result.
     */
    public static TransactionResult buildEpasReversalResult(final MessageHeader header,
            final EpasReversalResponse response) {

        // A reversal has no PaymentResult: the type is fixed to Reversal, the reversed amount is
        // reported as the authorized amount, and both acquirer IDs come from
        // _vf_ReversalAcquirerData, each null when that block is missing. No authentication, tip,
        // cashback or token fields are set.
        return new TransactionResult.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .serviceId(header.ServiceID)
                        .transactionType(TransactionType.Reversal)
                        .ecrTransactionId(toSaleTransactionId(response.SaleData))
                        .terminalTransactionId(toPoiTransactionId(response.POIData))
                        .terminalReconciliationId(response.POIData.POIReconciliationID)
                        .authorizedAmount(response.ReversedAmount)
                        .acquirerTransactionId(toReversalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                        .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                        .receipts(toReceipts(response.PaymentReceipt))
                        .build();
    }

    /**
     * Builds transaction result from NEXO payment response and header.
     * @param header NEXO header.
     * @param response NEXO response.
     * @return Transaction result.
     */
    public static TransactionResult buildNexoPaymentResult(final MessageHeader header,
            final NexoPaymentResponse response) {

        // NEXO sends an array of authentication methods, and null or unmappable entries are
        // dropped; so two raw methods where one is SecuredChannel still yield a single type rather
        // than CombinedMethod.
        final List<AuthenticationMethodType> authenticationMethodType =
                toAuthenticationMethodTypes(response.PaymentResult.AuthenticationMethod);
        final List<Token> tokens =
                ProtocolConverter.convertTokens(response._vf_Token);

        // Same field mapping as the EPAS payment path, except that receipts are read from the
        // response's top-level PaymentReceipt array rather than from PaymentResult.
        return new TransactionResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .transactionType(toTransactionType(response.PaymentResult.PaymentType))
                .ecrTransactionId(toSaleTransactionId(response.SaleData))
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .terminalReconciliationId(response.POIData.POIReconciliationID)
                .authorizedAmount(extractAuthorizedAmount(response.PaymentResult.AmountsResp))
                .cashbackAmount(extractCashbackAmount(response.PaymentResult.AmountsResp))
                .tipAmount(extractTipAmount(response.PaymentResult.AmountsResp))
                .paymentInstrumentData(ProtocolConverter.convertPaymentInstrumentData(
                        response.PaymentResult.PaymentInstrumentData))
                .online(orTrue(response.PaymentResult.OnlineFlag))
                .authenticationMethod(combineAuthenticationMethods(authenticationMethodType))
                .authenticationMethods(authenticationMethodType)
                .acquirerMerchantId(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.MerchantID)
                .acquirerTerminalId(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.AcquirerPOIID)
                .acquirerTransactionId(toAcquirerTransactionId(response.PaymentResult.PaymentAcquirerData))
                .approvalCode(response.PaymentResult.PaymentAcquirerData == null
                        ? null : response.PaymentResult.PaymentAcquirerData.ApprovalCode)
                .receipts(toReceipts(response.PaymentReceipt))
                .tokens(tokens)
                .tokenResponses(ProtocolConverter.convertTokenResponses(response._vf_TokenResponse, tokens))
                .build();
    }

    /**
     * Builds transaction result from NEXO reversal response and header.
     * @param header NEXO header.
     * @param response NEXO response.
     * @return Transaction result.
     */
    public static TransactionResult buildNexoReversalResult(final MessageHeader header,
            final NexoReversalResponse response) {

        // Unlike the EPAS reversal, no sale transaction ID is mapped, so ecrTransactionId is not
        // set on NEXO reversal results.
        return new TransactionResult.Builder()
                        .ecrId(header.SaleID)
                        .terminalId(header.POIID)
                        .serviceId(header.ServiceID)
                        .transactionType(TransactionType.Reversal)
                        .terminalTransactionId(toPoiTransactionId(response.POIData))
                        .terminalReconciliationId(response.POIData.POIReconciliationID)
                        .authorizedAmount(response.ReversedAmount)
                        .acquirerTransactionId(toReversalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                        .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                        .receipts(toReceipts(response.PaymentReceipt))
                        .build();
    }

    /**
     * Turns a receipt array into API receipts in the same order. Null or empty input gives an
     * immutable empty list, and null entries are skipped, so three entries with one null yield a
     * list of two.
     */
    private static List<Receipt> toReceipts(final PaymentReceipt[] paymentReceipts) {
        if (paymentReceipts == null || paymentReceipts.length == 0) {
            return Collections.emptyList();
        }

        final List<Receipt> receipts = new ArrayList<>();
        for (final PaymentReceipt pr : paymentReceipts) {
            final Receipt receipt = toReceipt(pr);
            if (receipt != null) {
                receipts.add(receipt);
            }
        }
        return receipts;
    }

    /**
     * Treats a missing flag as true, so online is false only when the terminal explicitly sends
     * false; the receipt flags in toReceipt default the other way, to false.
     */
    private static boolean orTrue(final Boolean b) {
        if (b == null || b) {
            return true;
        }
        return false;
    }

    /**
     * Maps each method with toAuthenticationMethodType and keeps only non-null results, preserving
     * order; null or empty input gives an immutable empty list.
     */
    private static List<AuthenticationMethodType> toAuthenticationMethodTypes(
            final AuthenticationMethod[] authMethods) {
        if (authMethods == null || authMethods.length == 0) {
            return Collections.emptyList();
        }

        final List<AuthenticationMethodType> authTypes = new ArrayList<>();

        for (final AuthenticationMethod am : authMethods) {
            final AuthenticationMethodType type = toAuthenticationMethodType(am);
            if (type != null) {
                authTypes.add(type);
            }
        }
        return authTypes;
    }

    /**
     * Maps the eight methods the API knows one-to-one. Null input returns null without logging,
     * while a known-but-unsupported or unexpected value is logged and also returns null, which
     * both callers drop.
     */
    private static AuthenticationMethodType toAuthenticationMethodType(final AuthenticationMethod authMethod) {
        if (authMethod == null) {
            return null;
        }
        switch (authMethod) {
            case Bypass:
                return AuthenticationMethodType.Bypass;

            case ManualVerification:
                return AuthenticationMethodType.ManualVerification;

            case MerchantAuthentication:
                return AuthenticationMethodType.MerchantAuthentication;

            case OfflinePIN:
                return AuthenticationMethodType.OfflinePIN;

            case OnLinePIN:
                return AuthenticationMethodType.OnLinePIN;

            case PaperSignature:
                return AuthenticationMethodType.PaperSignature;

            case SignatureCapture:
                return AuthenticationMethodType.SignatureCapture;

            case UnknownMethod:
                return AuthenticationMethodType.UnknownMethod;

            // These three protocol values have no API counterpart and share one logged branch.
            case SecuredChannel:
            case SecureCertificate:
            case SecureNoCertificate:
                logger.error("Unhandled authentication method: {}", authMethod);
                return null;

            // Reached only by enum constants not listed above.
            default:
                logger.error("Unknown authentication method received: {}", authMethod);
                return null;
        }

    }

    /**
     * Collapses a list to one value: none gives null, exactly one gives that element, and two or
     * more, such as OfflinePIN plus PaperSignature, give CombinedMethod. The full list is still
     * set separately through authenticationMethods.
     */
    private static AuthenticationMethodType combineAuthenticationMethods(
            final List<AuthenticationMethodType> types) {
        if (types.isEmpty()) {
            return null;
        }
        if (types.size() == 1) {
            return types.get(0);
        }
        return AuthenticationMethodType.CombinedMethod;
    }

    /**
     * This and the next two helpers return null when the amounts block is absent, and otherwise
     * return the field as it stands, which may itself be null.
     */
    private static BigDecimal extractAuthorizedAmount(final AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        }
        return amountsResp.AuthorizedAmount;
    }

    private static BigDecimal extractCashbackAmount(final AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        }
        return amountsResp.CashBackAmount;
    }

    private static BigDecimal extractTipAmount(final AmountsResp amountsResp) {
        if (amountsResp == null) {
            return null;
        }
        return amountsResp.TipAmount;
    }

    /**
     * Defaults to Purchase only when no type is given; any type outside Normal, Refund,
     * OneTimeReservation and Completion is logged and gives null.
     */
    private static TransactionType toTransactionType(final PaymentType paymentType) {
        if (paymentType == null) {
            // A missing PaymentType is treated as a normal purchase.
            return TransactionType.Purchase;
        }

        switch (paymentType) {
            case Normal:
                return TransactionType.Purchase;

            case Refund:
                return TransactionType.Refund;

            case OneTimeReservation:
                return TransactionType.OneTimeReservation;

            // The protocol's Completion becomes the API's ReservationCompletion.
            case Completion:
                return TransactionType.ReservationCompletion;

            default:
                logger.error("Unhandled PaymentType: '{}'", paymentType);
                return null;
        }
    }

    /**
     * This helper and the four below share one shape: a null container gives null, otherwise the
     * named ID field goes through ProtocolConverter.convertTransactionId.
     */
    private static TransactionId toSaleTransactionId(final SaleData saleData) {
        if (saleData == null) {
            return null;
        }
        return ProtocolConverter.convertTransactionId(saleData.SaleTransactionID);
    }

    private static TransactionId toPoiTransactionId(final POIData poiData) {
        if (poiData == null) {
            return null;
        }
        return ProtocolConverter.convertTransactionId(poiData.POITransactionID);
    }

    private static TransactionId toAcquirerTransactionId(final PaymentAcquirerData paymentAcquirerData) {
        if (paymentAcquirerData == null) {
            return null;
        }
        return ProtocolConverter.convertTransactionId(paymentAcquirerData.AcquirerTransactionID);
    }

    private static TransactionId toReversalAcquirerTransactionId(final _vf_ReversalAcquirerData reversalAcquirerData) {
        if (reversalAcquirerData == null) {
            return null;
        }
        return ProtocolConverter.convertTransactionId(reversalAcquirerData.AcquirerTransactionID);
    }

    /**
     * Reads OriginalAcquirerTransactionID from the same block that the previous helper reads
     * AcquirerTransactionID from, so a reversal result can carry both.
     */
    private static TransactionId toOriginalAcquirerTransactionId(
            final _vf_ReversalAcquirerData reversalAcquirerData) {
        if (reversalAcquirerData == null) {
            return null;
        }
        return ProtocolConverter.convertTransactionId(reversalAcquirerData.OriginalAcquirerTransactionID);
    }

    /**
     * Builds one API receipt; null input gives null so toReceipts can skip it.
     */
    private static Receipt toReceipt(final PaymentReceipt paymentReceipt) {
        if (paymentReceipt == null) {
            return null;
        }

        final Receipt.Builder builder = new Receipt.Builder();
        builder.documentType(toDocumentType(paymentReceipt.DocumentQualifier));
        // Unlike orTrue, a missing signature or integrated-print flag counts as false.
        builder.signatureRequired(paymentReceipt.RequiredSignatureFlag != null && paymentReceipt.RequiredSignatureFlag);
        builder.integratedPrint(paymentReceipt.IntegratedPrintFlag != null && paymentReceipt.IntegratedPrintFlag);
        // toReceiptContent reads OutputContent's fields directly, so each non-null receipt must
        // carry content.
        builder.content(toReceiptContent(paymentReceipt.OutputContent));
        return builder.build();
    }

    private static ReceiptContent toReceiptContent(final OutputContent outputContent) {

        final ReceiptContent.Builder builder = new ReceiptContent.Builder();
        // An unsupported format leaves the format null, but the text is still converted.
        builder.format(toReceiptFormatType(outputContent.OutputFormat));
        builder.text(ProtocolConverter.convertOutputTexts(outputContent.OutputText));
        return builder.build();
    }

    /**
     * Only Text is supported; null and every other format are logged and give null, leaving the
     * receipt content without a format.
     */
    private static ReceiptFormatType toReceiptFormatType(final OutputFormat outputFormat) {
        if (outputFormat == null) {
            logger.error("OutputFormat is null");
            return null;
        }

        switch (outputFormat) {
            case Text:
                return ReceiptFormatType.Text;

            default:
                logger.error("Unsupported OutputFormat for PaymentReceipt: '{}'", outputFormat);
                return null;
        }
    }

    /**
     * Only cashier and customer receipts are valid here; a missing qualifier or any other document
     * kind is logged, and the receipt is still built, with a null document type, rather than
     * dropped.
     */
    private static DocumentType toDocumentType(final DocumentQualifier documentQualifier) {
        if (documentQualifier == null) {
            logger.error("PaymentReceipt missing mandatory DocumentQualifier");
            return null;
        }

        switch (documentQualifier) {
            case CashierReceipt:
                return DocumentType.CashierReceipt;

            case CustomerReceipt:
                return DocumentType.CustomerReceipt;

            default:
                logger.error("Illegal DocumentQualifier for PaymentReceipt: '{}'", documentQualifier);
                return null;
        }
    }

    /**
     * Builds transaction failure result from EPAS payment response and header.
     * @param header EPAS header.
     * @param response EPAS response.
     * @return Transaction result.
     */
    public static TransactionFailureResult buildEpasPaymentFailure(final EpasPaymentRequest paymentRequest,
            final MessageHeader header, final EpasPaymentResponse response) {
        // As in the success path, tokens are converted once and shared with the token-response
        // conversion.
        final List<Token> tokens = ProtocolConverter.convertTokens(response._vf_Token);

        // The error comes from the response's ErrorCondition, with the header passed along to
        // convertFailureError. PaymentResult may be absent on failure, so the acquirer ID is
        // guarded here.
        final TransactionFailureResult.Builder builder = new TransactionFailureResult.Builder()
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .ecrTransactionId(toSaleTransactionId(response.SaleData))
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .acquirerTransactionId(response.PaymentResult == null
                        ? null : toAcquirerTransactionId(response.PaymentResult.PaymentAcquirerData))
                .tokens(tokens)
                .tokenResponses(ProtocolConverter.convertTokenResponses(response._vf_TokenResponse, tokens));

        // The requested payment type is set first as a fallback. When the response has a
        // PaymentResult, its own type is set afterwards; so for a refund request answered with a
        // PaymentResult of type Normal, Purchase is the value set last.
        if (paymentRequest != null) {
            builder.transactionType(toTransactionType(paymentRequest.PaymentData.PaymentType));
        }

        // Instrument data, the online flag and receipts come only from PaymentResult, so a failure
        // without it sets none of them.
        if (response.PaymentResult != null) {
            builder.transactionType(toTransactionType(response.PaymentResult.PaymentType))
                    .paymentInstrumentData(ProtocolConverter.convertPaymentInstrumentData(
                            response.PaymentResult.PaymentInstrumentData))
                    .online(orTrue(response.PaymentResult.OnlineFlag))
                    .receipts(toReceipts(response.PaymentResult.PaymentReceipt));
        }

        return builder.build();
    }

    /**
     * Builds transaction failure result from EPAS reversal response and header.
     * @param header EPAS header.
     * @param response EPAS response.
     * @return Transaction result.
     */
    public static TransactionFailureResult buildEpasReversalFailure(final MessageHeader header,
            final EpasReversalResponse response) {

        // Reversal failures set the type directly and read receipts from the response itself, as
        // reversal results do.
        return new TransactionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .transactionType(TransactionType.Reversal)
                .ecrTransactionId(toSaleTransactionId(response.SaleData))
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .acquirerTransactionId(toReversalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                .receipts(toReceipts(response.PaymentReceipt))
                .build();
    }

    /**
     * Builds transaction failure result from NEXO payment response and header.
     * @param header NEXO header.
     * @param response NEXO response.
     * @return Transaction result.
     */
    public static TransactionFailureResult buildNexoPaymentFailure(final NexoPaymentRequest paymentRequest,
            final MessageHeader header, final NexoPaymentResponse response) {
        final List<Token> tokens = ProtocolConverter.convertTokens(response._vf_Token);
        // Same steps as the EPAS payment failure, using the NEXO response's own field layout.
        final TransactionFailureResult.Builder builder = new TransactionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .ecrTransactionId(toSaleTransactionId(response.SaleData))
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .acquirerTransactionId(response.PaymentResult == null
                        ? null : toAcquirerTransactionId(response.PaymentResult.PaymentAcquirerData))
                .tokens(tokens)
                .tokenResponses(ProtocolConverter.convertTokenResponses(response._vf_TokenResponse, tokens));

        if (paymentRequest != null) {
            builder.transactionType(toTransactionType(paymentRequest.PaymentData.PaymentType));
        }

        // Receipts come from the response's top-level array but are set only inside this check, so
        // a NEXO failure without PaymentResult reports no receipts even when the array is filled.
        if (response.PaymentResult != null) {
            builder.transactionType(toTransactionType(response.PaymentResult.PaymentType))
                    .paymentInstrumentData(ProtocolConverter.convertPaymentInstrumentData(
                            response.PaymentResult.PaymentInstrumentData))
                    .online(orTrue(response.PaymentResult.OnlineFlag))
                    .receipts(toReceipts(response.PaymentReceipt));
        }

        return builder.build();
    }

    /**
     * Builds transaction failure result from NEXO reversal response and header.
     * @param header NEXO header.
     * @param response NEXO response.
     * @return Transaction result.
     */
    public static TransactionFailureResult buildNexoReversalFailure(final MessageHeader header,
            final NexoReversalResponse response) {

        // As with NEXO reversal results, no sale transaction ID is mapped.
        return new TransactionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .transactionType(TransactionType.Reversal)
                .terminalTransactionId(toPoiTransactionId(response.POIData))
                .acquirerTransactionId(toReversalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                .originalAcquirerTransactionId(toOriginalAcquirerTransactionId(response._vf_ReversalAcquirerData))
                .receipts(toReceipts(response.PaymentReceipt))
                .build();
    }

    /**
     * Builds a failure from the caller's own transaction parameters and a given error type, with
     * no protocol header or response involved. The terminal ID is passed in separately, and the
     * terminal transaction, acquirer and receipt fields are not set.
     */
    public static TransactionFailureResult buildFailureResult(final TransactionParameters parameters,
            final String terminalId, final FailureErrorType errorType,
            final String additionalReason) {
        return new TransactionFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .serviceId(parameters.getServiceId())
                .error(errorType)
                .additionalReason(additionalReason)
                .transactionType(parameters.getTransactionType())
                .ecrTransactionId(parameters.getEcrTransactionId())
                .build();
    }
}
