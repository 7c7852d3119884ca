/*
 * Converts an EPAS reconciliation response into a ReconciliationResult, or its error condition
 * into a ReconciliationFailureResult, and builds a failure result straight from request
 * parameters. The success path copies the header ids, maps the reconciliation type, then turns
 * each TransactionTotals entry into a TransactionTotal carrying a nested list of PaymentTotal.
 * Null array entries are dropped, and enum values without an API counterpart become null with an
 * error log instead of an exception. The class holds no state and is used only through static
 * methods.
 */
package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.transaction_totals.PaymentTotal;
import com.solralio.vim.api.common.transaction_totals.TransactionTotal;
import com.solralio.vim.api.common.transaction_totals.TransactionTotalType;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.PaymentTotals;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.TransactionTotals;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.TransactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility functions to convert
 * reconciliation-response objects from the EPAS protocol to component results.
 */
public class ReconciliationResultMapper {

    /**
     * Shared by the static mapping helpers to log null, unhandled and unknown enum values.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReconciliationResultMapper.class);

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private ReconciliationResultMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Both header and response must be non-null, since their fields are read directly.
     */
    public static ReconciliationResult toReconciliationResult(
            MessageHeader header,
            ReconciliationResponse response
    ) {

        ReconciliationResult.Builder reconciliationResultBuilder = new ReconciliationResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .reconciliationType(ReconciliationResultMapper.toReconciliationType(response.ReconciliationType));

        // parse arrays
        List<TransactionTotal> transactionTotalList = new ArrayList<>();
        // A null or empty array yields an immutable empty list, replacing the ArrayList made at
        // the declaration; the builder therefore never receives null.
        if (response.TransactionTotals == null || response.TransactionTotals.length == 0) {
            transactionTotalList = Collections.emptyList();
        } else {
            for (TransactionTotals tt : response.TransactionTotals) {
                // Each non-null entry is converted field by field, with instrument type and
                // currency handled by ProtocolConverter and the nested totals by toPaymentTotals.
                TransactionTotal transactionTotal = (tt == null) ?
                        null :
                        new TransactionTotal.Builder()
                                .paymentInstrumentType(ProtocolConverter.convertPaymentInstrumentType(tt.PaymentInstrumentType))
                                .hostReconciliationId(tt.HostReconciliationID)
                                .cardBrand(tt.CardBrand)
                                .paymentCurrency(ProtocolConverter.parseCurrency(tt.PaymentCurrency))
                                .paymentTotals(ReconciliationResultMapper.toPaymentTotals(tt.PaymentTotals))
                                .build();

                // transactionTotal is null only when the array entry was null, so null entries are
                // skipped. Example: [A, null, B] gives a list of two.
                if (transactionTotal != null) {
                    transactionTotalList.add(transactionTotal);
                }
            }
        }

        reconciliationResultBuilder.transactionTotals(transactionTotalList);

        return reconciliationResultBuilder.build();
    }

    /**
     * Takes the request-side protocol enum by full name because the imported API enum has the same
     * simple name. A null type is logged and returns null.
     */
    private static ReconciliationType toReconciliationType(
            com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType reconciliationType
    ) {
        if (reconciliationType == null) {
            logger.error("ReconciliationType is null");
            return null;
        }

        switch (reconciliationType) {
            case AcquirerReconciliation:
                return ReconciliationType.AcquirerReconciliation;

            case PreviousReconciliation:
                return ReconciliationType.PreviousReconciliation;

            // These protocol types have no API counterpart; they are logged as unhandled and give
            // null rather than failing the mapping.
            case SaleReconciliation:
            case AcquirerSynchronisation:
                logger.error("Unhandled ReconciliationType: {}", reconciliationType);
                return null;

            // Reached only for protocol constants not listed above.
            default:
                logger.error("Unknown ReconciliationType: {}", reconciliationType);
                return null;
        }
    }

    /**
     * Returns an immutable empty list for null or empty input and a new ArrayList otherwise; null
     * entries are skipped.
     */
    private static List<PaymentTotal> toPaymentTotals(PaymentTotals[] paymentTotals) {

        if (paymentTotals == null || paymentTotals.length == 0) {
            return Collections.emptyList();
        } else {

            List<PaymentTotal> paymentTotalList = new ArrayList<>();
            for (PaymentTotals pt : paymentTotals) {
                PaymentTotal paymentTotal = ReconciliationResultMapper.toPaymentTotal(pt);

                if (paymentTotal != null) {
                    paymentTotalList.add(paymentTotal);
                }
            }

            return paymentTotalList;
        }
    }

    /**
     * Returns null only for a null entry, which the caller drops. An entry whose transaction type
     * cannot be mapped is still kept, with a null type and its count and amount copied unchanged.
     */
    private static PaymentTotal toPaymentTotal(PaymentTotals pt) {

        if (pt == null) {
            return null;
        }

        return new PaymentTotal.Builder()
                .transactionTotalType(toTransactionTotalType(pt.TransactionType))
                .transactionCount(pt.TransactionCount)
                .transactionAmount(pt.TransactionAmount)
                .build();
    }

    /**
     * Only Debit, Credit, ReverseDebit, ReverseCredit and CashAdvance have API counterparts; every
     * other value gives null.
     */
    private static TransactionTotalType toTransactionTotalType(TransactionType transactionType) {

        if (transactionType == null) {
            logger.error("TransactionType is null");
            return null;
        }

        switch (transactionType) {
            case Debit:
                return TransactionTotalType.Debit;

            case Credit:
                return TransactionTotalType.Credit;

            case ReverseDebit:
                return TransactionTotalType.ReverseDebit;

            case ReverseCredit:
                return TransactionTotalType.ReverseCredit;

            case CashAdvance:
                return TransactionTotalType.CashAdvance;

            // Protocol types with no API counterpart: logged as unhandled, and the PaymentTotal is
            // kept with a null type.
            case OneTimeReservation:
            case CompleteDeferred:
            case FirstReservation:
            case UpdateReservation:
            case CompletedReservation:
            case Declined:
            case Failed:
            case Award:
            case ReverseAward:
            case Redemption:
            case ReverseRedemption:
            case Rebate:
            case ReverseRebate:
                logger.error("Unhandled TransactionType: {}", transactionType);
                return null;

            default:
                logger.error("Unknown TransactionType: {}", transactionType);
                return null;
        }
    }

    /**
     * response.Response must be non-null. The reconciliation type is still mapped, so the failure
     * shows which reconciliation was requested, and the service id comes from the header.
     */
    public static ReconciliationFailureResult toReconciliationFailureResult(
            MessageHeader header,
            ReconciliationResponse response
    ) {

        return new ReconciliationFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .reconciliationType(ReconciliationResultMapper.toReconciliationType(response.ReconciliationType))
                .build();
    }

    /**
     * Built from the request parameters when there is no response: the reconciliation type is
     * already an API value and is copied directly, and no service id is set.
     */
    public static ReconciliationFailureResult createReconciliationFailureResult(
            ReconciliationParameters reconciliationParameters,
            String posId,
            FailureErrorType errorType,
            String additionalResponse
    ) {
        return new ReconciliationFailureResult.Builder()
                .ecrId(reconciliationParameters.getEcrId())
                .terminalId(posId)
                .error(errorType)
                .additionalReason(additionalResponse)
                .reconciliationType(reconciliationParameters.getReconciliationType())
                .build();
    }
}
