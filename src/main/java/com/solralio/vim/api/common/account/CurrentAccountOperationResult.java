/*
 * Reports which account operation is running and, optionally, the terminal transaction id tied to
 * it. The Builder takes both values, and build requires only the operation, so a result may carry
 * a null transaction id. The private constructor then copies the fields.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

/**
 * Result of current Account operation.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class CurrentAccountOperationResult {

    private final AccountOperationType accountOperation;
    // May be null, since build does not check it.
    private final TransactionId terminalTransactionId;

    public AccountOperationType getAccountOperation() {
        return accountOperation;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    @Override
    public String toString() {
        return "CurrentAccountOperationResult{"
                +
                "accountOperation=" + accountOperation
                +
                ", terminalTransactionId=" + terminalTransactionId
                +
                '}';
    }

    // Each setter overwrites the previous value and returns the same builder for chaining.
    public static final class Builder {

        private AccountOperationType accountOperation;
        private TransactionId terminalTransactionId;

        public Builder() {

        }

        public final Builder accountOperation(final AccountOperationType accountOperation) {
            this.accountOperation = accountOperation;
            return this;
        }

        public final Builder terminalTransactionId(final TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        public final CurrentAccountOperationResult build() {
            validateParameters();
            return new CurrentAccountOperationResult(this);
        }

        /**
         * A missing operation throws IllegalArgumentException before any object exists. For
         * example, building with only a TransactionId set fails, while building with only
         * PartialPayment succeeds.
         */
        private void validateParameters() {
            if (accountOperation == null) {
                throw new IllegalArgumentException("Account operation is required.");
            }
        }
    }

    private CurrentAccountOperationResult(final Builder builder) {
        this.terminalTransactionId = builder.terminalTransactionId;
        this.accountOperation = builder.accountOperation;
    }
}
