/*
 * Carries a successful account operation selection: the ECR and terminal ids, the account, the
 * chosen operation type and four optional detail objects, one each for partial payment, reversal,
 * refund and receipt printing. The Builder collects the values and build hands the builder to the
 * private constructor, which copies every field into a final field. Nothing in this class ties the
 * chosen operation type to the detail fields. The builder allows any combination and leaves unset
 * ones null, so callers must check for null on whichever details they read.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.PartialPaymentDetails;
import com.solralio.vim.api.common.account.PrintReceiptDetails;
import com.solralio.vim.api.common.account.RefundDetails;
import com.solralio.vim.api.common.account.ReversalDetails;

/**
 * This object contains result of the request to accept account selection operation
 */
public class AccountOperationSelectionResult {

    private final String ecrId;
    private final String terminalId;
    private final AccountId accountId;
    private final AccountOperationType selectedAccountOperation;
    /**
     * Each of these four detail fields is null unless its builder setter was called with a value.
     */
    private final PartialPaymentDetails partialPaymentDetails;
    private final ReversalDetails reversalDetails;
    private final RefundDetails refundDetails;
    private final PrintReceiptDetails printReceiptDetails;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public AccountOperationType getSelectedAccountOperation() {
        return selectedAccountOperation;
    }

    public PartialPaymentDetails getPartialPaymentDetails() {
        return partialPaymentDetails;
    }

    public ReversalDetails getReversalDetails() {
        return reversalDetails;
    }

    public RefundDetails getRefundDetails() {
        return refundDetails;
    }

    public PrintReceiptDetails getPrintReceiptDetails() {
        return printReceiptDetails;
    }

    @Override
    public String toString() {
        // The two ids are quoted and every other field is printed through its own toString, or as
        // a bare null when unset; for example, ecrId "E1" with nothing else set gives ecrId='E1',
        // terminalId='null', accountId=null and so on.
        return "AccountOperationSelectionResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", accountId=" + accountId +
            ", selectedAccountOperation=" + selectedAccountOperation + ", partialPaymentDetails=" + partialPaymentDetails +
            ", reversalDetails=" + reversalDetails + ", refundDetails=" + refundDetails + ", printReceiptDetails=" + printReceiptDetails + '}';
    }

    /**
     * Copies the builder state at build time; later setter calls on the same builder affect only
     * results built afterwards.
     */
    private AccountOperationSelectionResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        accountId = builder.accountId;
        selectedAccountOperation = builder.selectedAccountOperation;
        partialPaymentDetails = builder.partialPaymentDetails;
        reversalDetails = builder.reversalDetails;
        refundDetails = builder.refundDetails;
        printReceiptDetails = builder.printReceiptDetails;
    }

    /**
     * Declared final so it cannot be subclassed. Setters overwrite earlier values and return this
     * for chaining, and build may be called more than once to produce separate results with the
     * same values.
     */
    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private AccountId accountId;
        private AccountOperationType selectedAccountOperation;
        private PartialPaymentDetails partialPaymentDetails;
        private ReversalDetails reversalDetails;
        private RefundDetails refundDetails;
        private PrintReceiptDetails printReceiptDetails;

        public Builder() {
        }

        public Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public Builder accountId(AccountId val) {
            accountId = val;
            return this;
        }

        public Builder selectedAccountOperation(AccountOperationType val) {
            selectedAccountOperation = val;
            return this;
        }

        public Builder partialPaymentDetails(PartialPaymentDetails val) {
            partialPaymentDetails = val;
            return this;
        }

        public Builder reversalDetails(ReversalDetails val) {
            reversalDetails = val;
            return this;
        }

        public Builder refundDetails(RefundDetails val) {
            refundDetails = val;
            return this;
        }

        public Builder printReceiptDetails(PrintReceiptDetails val) {
            printReceiptDetails = val;
            return this;
        }

        /**
         * No checks are made here, so an empty builder yields a result with every field null.
         */
        public AccountOperationSelectionResult build() {
            return new AccountOperationSelectionResult(this);
        }
    }
}
