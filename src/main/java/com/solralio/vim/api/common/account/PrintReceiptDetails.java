/*
 * Immutable request details naming the two transaction identifiers a receipt print needs, created
 * only through the nested Builder. The Builder's setters store each id and return the builder so
 * calls can be chained. build() runs validateParameters and then passes the builder to the private
 * constructor, which copies both references. Every instance therefore holds a non-null ECR id and
 * a non-null terminal id.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.TransactionId;

/**
 * A class represents a request details for printing a receipt.
 *
 * @see Builder
 */

public class PrintReceiptDetails {

    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    @Override
    public String toString() {
        return "PrintReceiptDetails{" +
            "ecrTransactionId=" + ecrTransactionId +
            ", terminalTransactionId=" + terminalTransactionId +
            "}";
    }

    /**
     * Private, so Builder.build() is the only way in and validation always runs first. The
     * references are read when the object is built, so calling setters after build() changes only
     * later builds.
     */
    private PrintReceiptDetails(final Builder builder) {
        this.ecrTransactionId = builder.ecrTransactionId;
        this.terminalTransactionId = builder.terminalTransactionId;
    }

    public static final class Builder {

        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;

        /**
         * Identification number of a transaction.
         * Mandatory.
         *
         * @param ecrTransactionId an identification number of a transaction
         */
        public final Builder ecrTransactionId(final TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        /**
         * Identification number of a terminal transaction.
         * Mandatory.
         *
         * @param terminalTransactionId an identification number of a terminal transaction.
         */
        public final Builder terminalTransactionId(final TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        public final PrintReceiptDetails build() {
            // Validation comes before construction, so a failed check throws and no half-filled
            // object is ever returned.
            validateParameters();
            return new PrintReceiptDetails(this);
        }

        private void validateParameters() {
            // The ECR id is checked first, so when both ids are missing the exception names only
            // the ECR id.
            if (null == ecrTransactionId) {
                throw new IllegalArgumentException("Ecr transaction id is required.");
            }

            if (null == terminalTransactionId) {
                throw new IllegalArgumentException("Terminal transaction id is required.");
            }
        }
    }
}
