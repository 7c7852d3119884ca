/*
 * Immutable request for choosing an account operation, holding an ECR id, a required account item,
 * an ordered list of distinct operation results and an optional current-result value. Callers set
 * fields on the Builder, add results one at a time, then call build. Build checks the id, then the
 * account item, and hands the builder to the private constructor, which reads its fields. The
 * results list and the current result may be left empty or null.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.account.AccountItem;
import com.solralio.vim.api.common.account.AccountOperationResult;
import com.solralio.vim.api.common.account.CurrentAccountOperationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountOperationSelectionParameters {
    private final String ecrId;
    private final AccountItem accountItem;
    private final List<AccountOperationResult> accountOperationResult;
    private final CurrentAccountOperationResult currentAccountOperationResult;

    public String getEcrId() {
        return ecrId;
    }

    public AccountItem getAccountItem() {
        return accountItem;
    }

    /**
     * Returns a read-only view, so callers that try to add or remove entries get
     * UnsupportedOperationException instead of altering this request.
     */
    public List<AccountOperationResult> getAccountOperationResult() {
        return Collections.unmodifiableList(accountOperationResult);
    }

    public CurrentAccountOperationResult getCurrentAccountOperationResult() {
        return currentAccountOperationResult;
    }

    @Override
    public String toString() {
        return "AccountOperationSelectionParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", accountItem=" + accountItem +
                ", accountOperationResult=" + accountOperationResult +
                ", currentAccountOperationResult=" + currentAccountOperationResult +
                '}';
    }

    private AccountOperationSelectionParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.accountItem = builder.accountItem;
        this.accountOperationResult = (builder.accountOperationResults != null) ?
                builder.accountOperationResults :
                Collections.emptyList();
        this.currentAccountOperationResult = builder.currentAccountOperationResult;
    }

    public static class Builder {
        private String ecrId;
        private AccountItem accountItem;
        private final List<AccountOperationResult> accountOperationResults = new ArrayList<>();
        private CurrentAccountOperationResult currentAccountOperationResult;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder accountItem(AccountItem accountItem) {
            this.accountItem = accountItem;
            return this;
        }

        /**
         * Null is ignored and an entry equal to one already held is dropped, while first-insertion
         * order is kept: adding A, B, A yields [A, B]. Each call scans the list with contains, so
         * the cost grows with the number of results already added.
         */
        public Builder addAccountOperationResult(AccountOperationResult accountOperationResult) {
            if (accountOperationResult != null
                    && !accountOperationResults.contains(accountOperationResult)) {
                accountOperationResults.add(accountOperationResult);
            }
            return this;
        }

        public Builder currentAccountOperationResult(CurrentAccountOperationResult currentAccountOperationResult) {
            this.currentAccountOperationResult = currentAccountOperationResult;
            return this;
        }

        /**
         * The id is checked before the account item, so a builder missing both reports the EcrId
         * message. An empty results list and a null current result are both accepted.
         */
        public AccountOperationSelectionParameters build() {
            validateEcrId();
            validateAccountItem();
            return new AccountOperationSelectionParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateAccountItem() {
            // Only null is rejected here, with no further check of the item's contents.
            if (accountItem == null) {
                throw new IllegalArgumentException("Account item is required.");
            }
        }
    }
}
