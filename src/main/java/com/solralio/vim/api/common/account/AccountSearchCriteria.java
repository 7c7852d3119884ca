/*
 * Search filter for accounts: a required id search string, an optional set of statuses and an
 * optional operator id. The Builder gathers statuses into its own list, skipping nulls and
 * repeats. Its build method rejects a null search string before the private constructor takes the
 * values. The built criteria keeps the builder's list instance rather than a copy and exposes it
 * only through a read-only view.
 */
package com.solralio.vim.api.common.account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search criteria of Accounts on POS payment application.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class AccountSearchCriteria {

    private final String accountIdSearchString;
    private final List<AccountStatusType> accountStatus;
    private final String operatorId;

    public String getAccountIdSearchString() {
        return accountIdSearchString;
    }

    // Returns an unmodifiable view, so calling add on it throws UnsupportedOperationException.
    public List<AccountStatusType> getAccountStatus() {
        return Collections.unmodifiableList(accountStatus);
    }

    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public String toString() {
        return "AccountSearchCriteria{"
                +
                "accountIdSearchString=\'" + accountIdSearchString + '\''
                +
                ", accountStatus=" + accountStatus
                +
                ", operatorId=\'" + operatorId + '\''
                +
                '}';
    }

    public static class Builder {

        private String accountIdSearchString;
        private final List<AccountStatusType> accountStatus = new ArrayList<>();
        private String operatorId;


        public Builder() {

        }

        public Builder accountIdSearchString(final String accountIdSearchString) {
            this.accountIdSearchString = accountIdSearchString;
            return this;
        }

        /**
         * Keeps first-insertion order and drops duplicates: adding Open, Locked, Open and null
         * yields [Open, Locked]. contains is a linear scan over a list that can hold at most the
         * three status values.
         */
        public Builder addAccountStatus(AccountStatusType accountStatusType) {
            if (accountStatusType != null && !accountStatus.contains(accountStatusType)) {
                accountStatus.add(accountStatusType);
            }
            return this;
        }

        public Builder operatorId(final String operatorId) {
            this.operatorId = operatorId;
            return this;
        }

        public AccountSearchCriteria build() {
            validateParameters();
            return new AccountSearchCriteria(this);
        }

        /**
         * Only null is refused; an empty search string passes.
         */
        private void validateParameters() {
            if (accountIdSearchString == null) {
                throw new IllegalArgumentException("Account id search string is required.");
            }
        }
    }

    private AccountSearchCriteria(final Builder builder) {
        this.accountIdSearchString = builder.accountIdSearchString;
        this.accountStatus =
                builder.accountStatus != null ? builder.accountStatus : Collections.emptyList();
        this.operatorId = builder.operatorId;
    }
}
