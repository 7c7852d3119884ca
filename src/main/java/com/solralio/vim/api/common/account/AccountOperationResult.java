/*
 * Pairs an account operation type with its outcome, which is either a successful transaction
 * result or a failure result. The Builder stores the three values. Its build method checks that
 * the operation is set and that exactly one of the two outcomes is given, then the private
 * constructor copies them. Callers can tell success from failure by checking which of the two
 * getters returns non-null.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;

/**
 * Result data of Account operation.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class AccountOperationResult {

    private final AccountOperationType accountOperation;
    // Null exactly when transactionFailureResult is set, as build requires.
    private final TransactionResult transactionResult;
    // Null exactly when transactionResult is set.
    private final TransactionFailureResult transactionFailureResult;

    public AccountOperationType getAccountOperation() {
        return accountOperation;
    }

    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public TransactionFailureResult getTransactionFailureResult() {
        return transactionFailureResult;
    }

    @Override
    public String toString() {
        return "AccountOperationResult{"
                +
                "accountOperation=" + accountOperation
                +
                ", transactionResult=" + transactionResult
                +
                ", transactionFailureResult=" + transactionFailureResult
                +
                '}';
    }

    // Setters overwrite, so setting an outcome again replaces it, and passing null clears it
    // before build is called.
    public static final class Builder {

        private AccountOperationType accountOperation;
        private TransactionResult transactionResult;
        private TransactionFailureResult transactionFailureResult;

        public Builder() {
        }

        public final Builder accountOperation(final AccountOperationType accountOperation) {
            this.accountOperation = accountOperation;
            return this;
        }

        public final Builder transactionResult(final TransactionResult transactionResult) {
            this.transactionResult = transactionResult;
            return this;
        }

        public final Builder transactionFailureResult(final TransactionFailureResult transactionFailureResult) {
            this.transactionFailureResult = transactionFailureResult;
            return this;
        }

        /**
         * The operation is checked first, so with neither the operation nor an outcome set, the
         * message concerns the operation.
         */
        public final AccountOperationResult build() {
            validateAccountOperation();
            validateTransactionResult();
            return new AccountOperationResult(this);
        }

        private void validateAccountOperation() {
            if (accountOperation == null) {
                throw new IllegalArgumentException("Account operation is required.");
            }
        }

        /**
         * Four cases: both null throws, both set throws, and only one set passes. For example, a
         * CompletePayment with just a TransactionFailureResult builds, and its
         * getTransactionResult returns null.
         */
        private void validateTransactionResult() {
            if (transactionResult == null && transactionFailureResult == null) {
                throw new IllegalArgumentException("Transaction result or failure result is required.");
            } else if (transactionResult != null && transactionFailureResult != null) {
                throw new IllegalArgumentException("Only one transaction result possible.");
            }
        }
    }

    private AccountOperationResult(final Builder builder) {
        this.accountOperation = builder.accountOperation;
        this.transactionResult = builder.transactionResult;
        this.transactionFailureResult = builder.transactionFailureResult;
    }
}
