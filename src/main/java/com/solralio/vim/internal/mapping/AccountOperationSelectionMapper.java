package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.PartialPaymentDetails;
import com.solralio.vim.api.common.account.PrintReceiptDetails;
import com.solralio.vim.api.common.account.RefundDetails;
import com.solralio.vim.api.common.account.ReversalDetails;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps account operation selection responses from the terminal to the API results.
 */
public final class AccountOperationSelectionMapper {

    private static final Logger logger = LoggerFactory.getLogger(AccountOperationSelectionMapper.class);

    private AccountOperationSelectionMapper() {
        throw new IllegalStateException("Utility class");
    }

    public static AccountOperationSelectionResult mapSelectionResult(MessageHeader header,
                                                                     AccountOperationSelectionResponse response) {
        AccountOperationSelectionResult.Builder builder = new AccountOperationSelectionResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .accountId(ProtocolConverter.convertAccountId(response.SaleAccountID));
        AccountOperationData data = response.AccountOperationData;
        if (data != null) {
            builder.selectedAccountOperation(toAccountOperationType(data.AccountOperation));
            if (data.PartialPaymentDetails != null) {
                builder.partialPaymentDetails(new PartialPaymentDetails.Builder()
                        .requestedAmount(data.PartialPaymentDetails.RequestedAmount)
                        .build());
            }
            if (data.RefundDetails != null) {
                builder.refundDetails(new RefundDetails.Builder()
                        .requestedAmount(data.RefundDetails.RequestedAmount)
                        .build());
            }
            if (data.ReversalDetails != null) {
                builder.reversalDetails(new ReversalDetails.Builder()
                        .terminalTransactionId(terminalTransactionId(data.ReversalDetails.OriginalPOITransaction))
                        .reversedAmount(data.ReversalDetails.ReversedAmount)
                        .build());
            }
            if (data.PrintReceiptDetails != null) {
                builder.printReceiptDetails(new PrintReceiptDetails.Builder()
                        .ecrTransactionId(ProtocolConverter.convertTransactionId(data.PrintReceiptDetails.SaleTransactionID))
                        .terminalTransactionId(terminalTransactionId(data.PrintReceiptDetails.OriginalPOITransaction))
                        .build());
            }
        }
        return builder.build();
    }

    public static AccountOperationSelectionFailureResult buildFailureResult(MessageHeader header,
                                                                            AccountOperationSelectionResponse response) {
        return new AccountOperationSelectionFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .accountId(ProtocolConverter.convertAccountId(response.SaleAccountID))
                .build();
    }

    public static AccountOperationSelectionFailureResult failureFromParameters(
            AccountOperationSelectionParameters parameters, String terminalId, FailureErrorType error,
            String additionalReason) {
        return new AccountOperationSelectionFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(additionalReason)
                .accountId(parameters.getAccountItem() == null ? null : parameters.getAccountItem().getAccountId())
                .build();
    }

    private static com.solralio.vim.api.common.TransactionId terminalTransactionId(OriginalPOITransaction transaction) {
        return transaction == null ? null : ProtocolConverter.convertTransactionId(transaction.POITransactionID);
    }

    private static AccountOperationType toAccountOperationType(AccountOperation accountOperation) {
        if (accountOperation == null) {
            return null;
        }
        switch (accountOperation) {
            case CompletePayment:
                return AccountOperationType.CompletePayment;
            case PartialPayment:
                return AccountOperationType.PartialPayment;
            case PrintAccount:
                return AccountOperationType.PrintAccount;
            case PrintReceipt:
                return AccountOperationType.PrintReceipt;
            case Refund:
                return AccountOperationType.Refund;
            case Reversal:
                return AccountOperationType.Reversal;
            default:
                logger.error("Unhandled AccountOperation: {}", accountOperation);
                return null;
        }
    }
}
