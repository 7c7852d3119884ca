/*
 * Describes one account: its id, status, optional lock owner and operator, currency and amounts.
 * The Builder collects the values, and build validates them in order: id, currency, status, lock
 * owner, then total. It throws IllegalArgumentException at the first failure. Otherwise the
 * private constructor copies the fields and fills in the remaining amount. Once built, the item
 * has no setters.
 */
package com.solralio.vim.api.common.account;

import com.solralio.vim.api.common.CurrencyType;

import java.math.BigDecimal;

/**
 * Item of Account.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class AccountItem {

    private final AccountId accountId;
    private final AccountStatusType status;
    // Non-null only when status is Locked, which build enforces.
    private final String accountLockedBy;
    private final String operatorId;
    private final CurrencyType currency;
    private final BigDecimal totalAmount;
    private final BigDecimal remainingAmount;

    public AccountId getAccountId() {
        return accountId;
    }

    public AccountStatusType getStatus() {
        return status;
    }

    public String getAccountLockedBy() {
        return accountLockedBy;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public CurrencyType getCurrency() {
        return currency;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getRemainingAmount() {
        return remainingAmount;
    }

    @Override
    public String toString() {
        return "AccountItem{"
                +
                "accountId=" + accountId
                +
                ", status=" + status
                +
                ", accountLockedBy=\'" + accountLockedBy + '\''
                +
                ", operatorId=\'" + operatorId + '\''
                +
                ", currency=" + currency
                +
                ", totalAmount=" + totalAmount
                +
                ", remainingAmount=" + remainingAmount
                +
                '}';
    }

    // Each builder method only stores its argument and returns the same builder, so calls chain in
    // any order. A later call for the same field overwrites the earlier one.
    public static final class Builder {

        /**
         * Inclusive upper bound for the total amount: 99999999.999999 passes, while 100000000 or
         * 99999999.9999991 is refused.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        private AccountId accountId;
        private AccountStatusType status;
        private String accountLockedBy;
        private String operatorId;
        private CurrencyType currency;
        private BigDecimal totalAmount;
        private BigDecimal remainingAmount;

        public Builder() {
        }

        public final Builder accountId(final AccountId accountId) {
            this.accountId = accountId;
            return this;
        }

        public final Builder status(final AccountStatusType status) {
            this.status = status;
            return this;
        }

        public final Builder accountLockedBy(final String accountLockedBy) {
            this.accountLockedBy = accountLockedBy;
            return this;
        }

        public final Builder operatorId(final String operatorId) {
            this.operatorId = operatorId;
            return this;
        }

        public final Builder currency(final CurrencyType currency) {
            this.currency = currency;
            return this;
        }

        public final Builder totalAmount(final BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
            return this;
        }

        public final Builder remainingAmount(final BigDecimal remainingAmount) {
            this.remainingAmount = remainingAmount;
            return this;
        }

        /**
         * Status is checked before the lock owner, so the lock rule never sees a null status.
         * Neither operatorId nor remainingAmount is checked.
         */
        public final AccountItem build() {
            validateAccountId();
            validateCurrency();
            validateStatus();
            validateAccountLockedBy();
            validateTotalAmount();
            return new AccountItem(this);
        }

        private void validateAccountId() {
            if (accountId == null) {
                throw new IllegalArgumentException("Account id is required.");
            }
        }

        private void validateCurrency() {
            if (currency == null) {
                throw new IllegalArgumentException("Currency is required.");
            }
        }

        private void validateStatus() {
            if (status == null) {
                throw new IllegalArgumentException("Status is required.");
            }
        }

        /**
         * With status Locked and accountLockedBy null, the first branch throws. With status Open
         * or Closed and accountLockedBy set, even to an empty string, the second branch throws. A
         * built item therefore has a lock owner exactly when it is Locked.
         */
        private void validateAccountLockedBy() {
            // accountLockedBy is required only if status is Locked, but not otherwise
            if (status == AccountStatusType.Locked && accountLockedBy == null) {
                throw new IllegalArgumentException("Account locked by is required if account status locked.");
            } else if (status != AccountStatusType.Locked && accountLockedBy != null) {
                throw new IllegalArgumentException("Account locked by allowed only if status locked.");
            }
        }

        /**
         * compareTo ignores scale, so 0.00 counts as zero and 1.50 equals 1.5. A total such as
         * 0.01 passes; the checks admit only amounts above zero and up to MAX_AMOUNT.
         */
        private void validateTotalAmount() {
            if (totalAmount == null) {
                throw new IllegalArgumentException("Total amount is required.");
            } else if (totalAmount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("Total amount " + totalAmount
                        + " is greater than maximum allowed amount " + MAX_AMOUNT);
            } else if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Total amount may not be zero.");
            } else if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Total amount cannot be less than zero.");
            }
        }
    }

    // Example: a totalAmount of 100 with no remainingAmount builds an item whose remaining amount
    // is 100. A remaining amount that is given is kept unchanged and is not compared with the
    // total or with MAX_AMOUNT.
    private AccountItem(final Builder builder) {
        this.accountId = builder.accountId;
        this.status = builder.status;
        this.accountLockedBy = builder.accountLockedBy;
        this.operatorId = builder.operatorId;
        this.currency = builder.currency;
        this.totalAmount = builder.totalAmount;
        // remainingAmount is optional, so if not given, set it to totalAmount
        this.remainingAmount = builder.remainingAmount != null ? builder.remainingAmount : builder.totalAmount;
    }
}
