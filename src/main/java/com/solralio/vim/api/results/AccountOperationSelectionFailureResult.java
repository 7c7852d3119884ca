/*
 * Carries the outcome of a failed account operation selection: the ECR and terminal ids, the error
 * type, a free-text reason and the account the attempt concerned. Values are gathered through the
 * nested Builder. Its build method passes the builder to the private constructor, which copies
 * each field once into a final field. No field is checked, so any of them may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.account.AccountId;

/** This object contains failure result of the request to accept account selection operation. */
public class AccountOperationSelectionFailureResult {

    private final String ecrId;
    private final String terminalId;
    private final FailureErrorType error;
    private final String additionalReason;
    private final AccountId accountId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        // Text fields are printed inside single quotes and the others bare, so an unset reason
        // shows as additionalReason='null' while an unset error shows as error=null.
        return "AccountOperationSelectionFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", accountId=" + accountId +
                '}';
    }

    /**
     * Reached only through Builder.build; it reads the builder's fields at that moment, so setters
     * called on the same builder afterwards do not change this object.
     */
    private AccountOperationSelectionFailureResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        accountId = builder.accountId;
    }

    /**
     * Each setter stores its argument, overwriting any earlier value, and returns the same builder
     * so calls can be chained; a fresh builder holds null in every field.
     */
    public static class Builder {

        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private AccountId accountId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder error(FailureErrorType error) {
            this.error = error;
            return this;
        }

        public Builder additionalReason(String additionalReason) {
            this.additionalReason = additionalReason;
            return this;
        }

        public Builder accountId(AccountId accountId) {
            this.accountId = accountId;
            return this;
        }

        public AccountOperationSelectionFailureResult build() {
            return new AccountOperationSelectionFailureResult(this);
        }
    }
}
