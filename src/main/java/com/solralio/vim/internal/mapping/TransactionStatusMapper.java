/*
 * Turns a decoded transaction-status response, in either the EPAS or the nexo transport shape,
 * into a TransactionStatusResult, and builds TransactionStatusFailureResult values for status
 * requests that failed. The two from*TransactionStatus methods take the IDs from the outer message
 * header and read the status type from the message reference. They then inspect the repeated
 * response the terminal sent back: its header category picks payment or reversal, and its Result
 * picks whether ResultMapper builds a success result or a failure result. The category predicates
 * and toTransactionStatusType serve both protocol paths, and the class holds no state besides its
 * logger.
 */
package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasRepeatedMessageResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoRepeatedMessageResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionStatusMapper {
    private static final Logger logger = LoggerFactory.getLogger(TransactionStatusMapper.class);

    /**
     * Throwing here, rather than only hiding the constructor, makes even a reflective
     * instantiation fail, since the class is used only through its static methods.
     */
    private TransactionStatusMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Expects non-null messageHeader and response. When RepeatedMessageResponse is present, its
     * MessageHeader, its body, the chosen payment or reversal response and that response's
     * Response are all dereferenced without checks, so any missing part throws
     * NullPointerException. At most one of transactionResult and transactionFailure ends up
     * non-null. Both stay null when there is no repeated response, when the category is neither
     * Payment nor Reversal, or when the Result is neither Success nor Failure.
     */
    public static TransactionStatusResult fromEpasTransactionStatus(
            MessageHeader messageHeader,
            EpasTransactionStatusResponse response) {
        // The ECR, terminal and service IDs come from the outer status-response header, not from
        // the repeated message. The status type may be null; see toTransactionStatusType.
        var builder = new TransactionStatusResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionStatusType(toTransactionStatusType(response.MessageReference));

        // First pass: a repeated payment or reversal whose Result is Success becomes the
        // transactionResult. For example, a repeated Payment with Result.Success goes to
        // buildEpasPaymentResult. The same payment with Result.Failure leaves this null and is
        // picked up by the second pass instead.
        TransactionResult transactionResult = null;
        if (response.RepeatedMessageResponse != null) {
            if (isEpasPaymentMessage(response.RepeatedMessageResponse)) {
                EpasPaymentResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.PaymentResponse;
                if (statusResponse.Response.Result == Result.Success) {
                    // ResultMapper is handed the header of the repeated message, not the outer
                    // status-response header used for the IDs above.
                    transactionResult =  ResultMapper.buildEpasPaymentResult(response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else if (isEpasReversalMessage(response.RepeatedMessageResponse)) {
                EpasReversalResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (statusResponse.Response.Result == Result.Success) {
                    transactionResult = ResultMapper.buildEpasReversalResult(response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else {
                // For any other category no result is built, and the status result still carries
                // the header IDs and status type.
                logger.error(("TerminalId: {}, EcrId: {}, " +
                        "Unhandled RepeatedMessageResponse message category: '{}'"),
                        response.RepeatedMessageResponse.MessageHeader.POIID,
                        response.RepeatedMessageResponse.MessageHeader.SaleID,
                        response.RepeatedMessageResponse.MessageHeader.MessageCategory);
            }
        }
        builder.transactionResult(transactionResult);

        // Second pass mirrors the first but acts only on Result.Failure, so together the two
        // passes route one repeated response to either the success slot or the failure slot.
        TransactionFailureResult transactionFailureResult = null;
        if (response.RepeatedMessageResponse != null) {
            if (isEpasPaymentMessage(response.RepeatedMessageResponse)) {
                EpasPaymentResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.PaymentResponse;
                if (statusResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResultMapper.buildEpasPaymentFailure(null,
                            response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else if (isEpasReversalMessage(response.RepeatedMessageResponse)) {
                EpasReversalResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (statusResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResultMapper.buildEpasReversalFailure(
                            response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else {
                logger.error(("TerminalId: {}, EcrId: {}, " +
                                "Unhandled RepeatedMessageResponse message category: '{}'"),
                        response.RepeatedMessageResponse.MessageHeader.POIID,
                        response.RepeatedMessageResponse.MessageHeader.SaleID,
                        response.RepeatedMessageResponse.MessageHeader.MessageCategory);
            }
        }
        builder.transactionFailure(transactionFailureResult);

        return builder.build();
    }

    /**
     * Same flow as fromEpasTransactionStatus, using the nexo response types and the matching nexo
     * ResultMapper builders. The same null preconditions apply, and the outer header again
     * supplies the IDs.
     */
    public static TransactionStatusResult fromNexoTransactionStatus(
            MessageHeader messageHeader,
            NexoTransactionStatusResponse response) {
        var builder = new TransactionStatusResult.Builder()
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .serviceId(messageHeader.ServiceID)
                .transactionStatusType(toTransactionStatusType(response.MessageReference));

        // Success pass for nexo: Payment or Reversal with Result.Success fills transactionResult;
        // anything else leaves it null.
        TransactionResult transactionResult = null;
        if (response.RepeatedMessageResponse != null) {
            if (isNexoPaymentMessage(response.RepeatedMessageResponse)) {
                NexoPaymentResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.PaymentResponse;
                if (statusResponse.Response.Result == Result.Success) {
                    transactionResult =  ResultMapper.buildNexoPaymentResult(response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else if (isNexoReversalMessage(response.RepeatedMessageResponse)) {
                NexoReversalResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (statusResponse.Response.Result == Result.Success) {
                    transactionResult = ResultMapper.buildNexoReversalResult(response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else {
                logger.error(("TerminalId: {}, EcrId: {}, " +
                                "Unhandled RepeatedMessageResponse message category: '{}'"),
                        response.RepeatedMessageResponse.MessageHeader.POIID,
                        response.RepeatedMessageResponse.MessageHeader.SaleID,
                        response.RepeatedMessageResponse.MessageHeader.MessageCategory);
            }
        }
        builder.transactionResult(transactionResult);

        // Failure pass for nexo: only Result.Failure on a Payment or Reversal fills
        // transactionFailureResult.
        TransactionFailureResult transactionFailureResult = null;
        if (response.RepeatedMessageResponse != null) {
            if (isNexoPaymentMessage(response.RepeatedMessageResponse)) {
                NexoPaymentResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.PaymentResponse;
                if (statusResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResultMapper.buildNexoPaymentFailure(null,
                            response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else if (isNexoReversalMessage(response.RepeatedMessageResponse)) {
                NexoReversalResponse statusResponse = response.RepeatedMessageResponse.RepeatedResponseMessageBody.ReversalResponse;
                if (statusResponse.Response.Result == Result.Failure) {
                    transactionFailureResult = ResultMapper.buildNexoReversalFailure(
                            response.RepeatedMessageResponse.MessageHeader,
                            statusResponse);
                }
            } else {
                logger.error(("TerminalId: {}, EcrId: {}, " +
                                "Unhandled RepeatedMessageResponse message category: '{}'"),
                        response.RepeatedMessageResponse.MessageHeader.POIID,
                        response.RepeatedMessageResponse.MessageHeader.SaleID,
                        response.RepeatedMessageResponse.MessageHeader.MessageCategory);
            }
        }
        builder.transactionFailure(transactionFailureResult);

        return builder.build();
    }

    /**
     * Returns Payment or Reversal for those two categories and null in every other case, including
     * a missing reference or a missing category, so callers must accept a null status type. For
     * example, a reference with category Reversal maps to TransactionStatusType.Reversal, while
     * any other MessageCategory constant hits default and yields null.
     */
    private static TransactionStatusType toTransactionStatusType(MessageReference messageReference) {
        if (messageReference != null && messageReference.MessageCategory != null) {
            switch (messageReference.MessageCategory) {
                case Payment:
                    return TransactionStatusType.Payment;
                case Reversal:
                    return TransactionStatusType.Reversal;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Tests the repeated message's own header category, which is read independently of the outer
     * MessageReference category. The header must be non-null.
     */
    private static boolean isEpasPaymentMessage(EpasRepeatedMessageResponse repeatedMessageResponse) {
        return repeatedMessageResponse.MessageHeader.MessageCategory == MessageCategory.Payment;
    }

    private static boolean isEpasReversalMessage(EpasRepeatedMessageResponse repeatedMessageResponse) {
        return repeatedMessageResponse.MessageHeader.MessageCategory == MessageCategory.Reversal;
    }

    /**
     * Nexo versions of the EPAS checks: they compare against the same MessageCategory enum through
     * a different wrapper type.
     */
    private static boolean isNexoPaymentMessage(NexoRepeatedMessageResponse repeatedMessageResponse) {
        return repeatedMessageResponse.MessageHeader.MessageCategory == MessageCategory.Payment;
    }

    private static boolean isNexoReversalMessage(NexoRepeatedMessageResponse repeatedMessageResponse) {
        return repeatedMessageResponse.MessageHeader.MessageCategory == MessageCategory.Reversal;
    }

    /**
     * Used when the status request itself failed. The error type comes from ProtocolConverter,
     * which is given the response's ErrorCondition and the header, and AdditionalResponse is
     * copied unchanged. response.Response must be non-null, and no service ID is set.
     */
    public static TransactionStatusFailureResult toEpasFailureResult(MessageHeader header,
                                                                 EpasTransactionStatusResponse response) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(
                        ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Nexo version of toEpasFailureResult with the same field mapping and the same non-null
     * requirement on response.Response.
     */
    public static TransactionStatusFailureResult toNexoFailureResult(MessageHeader header,
                                                                 NexoTransactionStatusResponse response) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(
                        ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Builds a failure without any terminal response. The ECR ID comes from the request
     * parameters, and the terminal ID, error type and reason come directly from the caller.
     * parameters must be non-null.
     */
    public static TransactionStatusFailureResult createFailureResult(TransactionStatusParameters parameters,
                                                                     String terminalId, FailureErrorType failureErrorType,
                                                                     String additionalReason) {
        return new TransactionStatusFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(failureErrorType)
                .additionalReason(additionalReason)
                .build();
    }
}
