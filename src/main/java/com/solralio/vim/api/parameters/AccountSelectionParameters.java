/*
 * Immutable request that offers a list of accounts for selection, tied to an ECR id. The Builder
 * collects distinct, non-null account items in insertion order. Build requires only the id, so a
 * request with no accounts at all is accepted.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.account.AccountItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountSelectionParameters {
    private final String ecrId;
    private final List<AccountItem> accountItems;

    public String getEcrId() {
        return ecrId;
    }

    /**
     * Read-only view: attempts to change it throw UnsupportedOperationException.
     */
    public List<AccountItem> getAccountItems() {
        return Collections.unmodifiableList(accountItems);
    }

    @Override
    public String toString() {
        return "AccountSelectionParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", accountItems=" + accountItems +
                '}';
    }

    private AccountSelectionParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.accountItems = (builder.accountItems != null) ?
                builder.accountItems : Collections.emptyList();
    }

    public static class Builder {
        private final List<AccountItem> accountItems = new ArrayList<>();
        private String ecrId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Skips null and any item equal to one already added. For example, adding X, null, X
         * leaves a single X.
         */
        public Builder addAccountItem(AccountItem accountItem) {
            if ((accountItem != null) && !accountItems.contains(accountItem)) {
                accountItems.add(accountItem);
            }
            return this;
        }

        /**
         * Only ecrId is validated, so an empty account list passes.
         */
        public AccountSelectionParameters build() {
            validateEcrId();
            return new AccountSelectionParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
