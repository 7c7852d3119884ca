/*
 * Immutable card-information request made of an ECR id, a required ECR transaction id, optional
 * loyalty handling, a list of distinct token requests and an optional initial amount. Callers fill
 * the Builder and call build, which validates the id, the transaction id and the amount in that
 * order before the private constructor reads the builder's fields. Loyalty handling and token
 * requests are never validated, so they may be null or empty.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyHandlingType;
import com.solralio.vim.api.common.token.TokenRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardInfoParameters {
    private final String ecrId;
    private final TransactionId ecrTransactionId;
    private final LoyaltyHandlingType loyaltyHandlingType;
    private final List<TokenRequest> tokenRequests;
    /**
     * Null means no amount was given; when set, build guarantees it is strictly positive.
     */
    private final BigDecimal initialAmount;

    public String getEcrId() {
        return ecrId;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    /**
     * The getter and builder method drop the "Type" suffix that the field carries.
     */
    public LoyaltyHandlingType getLoyaltyHandling() {
        return loyaltyHandlingType;
    }

    /**
     * Read-only view, so modification attempts throw UnsupportedOperationException.
     */
    public List<TokenRequest> getTokenRequests() {
        return Collections.unmodifiableList(tokenRequests);
    }

    public BigDecimal getInitialAmount() {
        return initialAmount;
    }

    @Override
    public String toString() {
        return "CardInfoParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", ecrTransactionId=" + ecrTransactionId +
                ", loyaltyHandlingType=" + loyaltyHandlingType +
                ", tokenRequests=" + tokenRequests +
                ", initialAmount=" + initialAmount +
                '}';
    }

    private CardInfoParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.ecrTransactionId = builder.ecrTransactionId;
        this.loyaltyHandlingType = builder.loyaltyHandlingType;
        this.tokenRequests = builder.tokenRequests;
        this.initialAmount = builder.initialAmount;
    }

    public static class Builder {
        private final List<TokenRequest> tokenRequests = new ArrayList<>();
        private String ecrId;
        private TransactionId ecrTransactionId;
        private LoyaltyHandlingType loyaltyHandlingType;
        private BigDecimal initialAmount;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder ecrTransactionId(TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        public Builder loyaltyHandling(LoyaltyHandlingType loyaltyHandlingType) {
            this.loyaltyHandlingType = loyaltyHandlingType;
            return this;
        }

        /**
         * Null and entries equal to an existing one are ignored, and insertion order is kept:
         * adding T1, T2, T1 yields [T1, T2].
         */
        public Builder addTokenRequest(TokenRequest tokenRequest) {
            if (tokenRequest != null && !tokenRequests.contains(tokenRequest)) {
                tokenRequests.add(tokenRequest);
            }
            return this;
        }

        public Builder initialAmount(BigDecimal amount) {
            this.initialAmount = amount;
            return this;
        }

        /**
         * On the first failing check an IllegalArgumentException is thrown and no instance is
         * created.
         */
        public CardInfoParameters build() {
            validateParameters();
            return new CardInfoParameters(this);
        }

        /**
         * The order fixes which message a caller sees when several fields are bad. For example, a
         * missing id and a zero amount report only EcrId.
         */
        private void validateParameters() {
            validateEcrId();
            validateEcrTransactionId();
            validateInitialAmount();
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateEcrTransactionId() {
            if (isTransactionIdInvalid(ecrTransactionId)) {
                throw new IllegalArgumentException("EcrTransactionId is required.");
            }
        }

        /**
         * A transaction id counts as invalid if it is null, if its id string is null or empty, or
         * if its timestamp is null or has getTime() equal to 0. For example, a TransactionId with
         * id "T1" and a timestamp at time 0 is rejected even though its id is present.
         */
        private boolean isTransactionIdInvalid(TransactionId id) {
            return id == null
                    || id.getId() == null
                    || id.getId().isEmpty()
                    || id.getTimestamp() == null
                    || id.getTimestamp().getTime() == 0;
        }

        private void validateInitialAmount() {
            // A null amount skips both checks and is allowed.
            if (initialAmount != null) {
                // compareTo ignores scale, so new BigDecimal("0.00") also counts as zero and gets
                // the "may not be zero" message rather than being treated as a different value.
                if (initialAmount.compareTo(BigDecimal.ZERO) == 0) {
                    throw new IllegalArgumentException("InitialAmount may not be zero.");
                }
                // Reached only for non-zero amounts. For example, -1.50 compares below zero and is
                // rejected, while 0.01 passes.
                if (initialAmount.compareTo(BigDecimal.ZERO) < 0) {
                    throw new IllegalArgumentException("InitialAmount cannot be less than zero.");
                }
            }
        }
    }
}
