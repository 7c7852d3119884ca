/*
 * Carries a successful account selection made on a terminal for an ECR, holding the two ids and
 * the chosen account. Among the result builders here it is the only one that validates: build
 * refuses to create a result without an account id.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.account.AccountId;

/**
 * This object contains result of the request to accept account selection
 */
public class AccountSelectionResult {

    private final String ecrId;
    private final String terminalId;
    private final AccountId accountId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "AccountSelectionResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", accountId=" + accountId +
                '}';
    }

    private AccountSelectionResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        accountId = builder.accountId;
    }

    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private AccountId accountId;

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

        /**
         * Validation runs before construction, so a missing account id throws
         * IllegalArgumentException and no object is created; ecrId and terminalId may still be
         * null.
         */
        public AccountSelectionResult build() {
            validateAccountId();
            return new AccountSelectionResult(this);
        }

        /**
         * Only null is rejected; any non-null AccountId passes, whatever its content.
         */
        private void validateAccountId() {
            if (accountId == null) {
                throw new IllegalArgumentException("Account id is required.");
            }
        }
    }
}
