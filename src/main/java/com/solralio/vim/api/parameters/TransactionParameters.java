/*
 * Collects and checks the fields of a payment request for purchase, reversal, refund, one-time
 * reservation or reservation completion before it is used. Each public subclass builder fixes the
 * transaction type in its constructor and makes public only the setters that fit that type,
 * returning its own type so chained calls keep access to them. The shared Builder holds the
 * values, and build() runs validateParameters(), which throws IllegalArgumentException at the
 * first broken rule. Only after every check has passed does build() call the private constructor,
 * which copies the builder's fields and draws a service id.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.terminal_screen.ScreenAddition;
import com.solralio.vim.api.common.token.TokenRequest;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unified parameter object for all transaction types used in the request payload.
 * <p/>
 * Use the concrete {@link Builder} implementations to build correct type of "this".
 */
public class TransactionParameters {

    /**
     * Fixed by the subclass builder's constructor; most validation rules below branch on it.
     */
    private final TransactionType transactionType;
    private final String ecrId;
    private final String terminalId;
    /**
     * Not settable through any builder: the constructor fills it from the SERVICE_ID sequence,
     * with one draw per built instance.
     */
    private final String serviceId;
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;
    private final CurrencyType currency;
    private final BigDecimal amount;
    private final BigDecimal cashbackAmount;
    /**
     * False unless forceOffline(true) is called, which only PurchaseBuilder exposes.
     */
    private final boolean forceOffline;
    private final String ecrToGatewayData;
    private final String ecrToAcquirerData;
    /**
     * Never null, because the builder starts both lists as empty ArrayLists and the constructor
     * takes them over as they are.
     */
    private final List<TokenRequest> tokenRequests;
    private final List<ScreenAddition> approvalScreenAdditions;

    /**
     * Transaction type.
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Unique identifier for the ECR.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Unique identifier for the VIM. Required for Reversal transactions.
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Unique identifier of the request. Generated automatically when creating parameter object.
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Transaction id set by ECR. Required for all transaction types except Reversal.
     */
    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    /**
     * Transaction id set by VIM.
     * Required for Reversal and ReservationCompletion.
     *
     *
     * @return Transaction id set by VIM.
     */
    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    /**
     * Currency to be used with the amount. Defaults to the configured default currency.
     */
    public CurrencyType getCurrency() {
        return currency;
    }

    /**
     * The amount of the transaction.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * The cashback amount of the purchase transaction. Only valid for Purchase transactions.
     */
    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    /**
     * Force offline flag makes the transaction complete offline. Only valid for Purchase transactions.
     *
     * @return true if set (=> offline flow) default false if not
     */
    public boolean isForceOffline() {
        return forceOffline;
    }


    /**
     * Additional data from ECR to be dispatched to Payment Gateway for further processing. UTF-8 encoded string.
     */
    public String getEcrToGatewayData() {
        return ecrToGatewayData;
    }

    /**
     * Additional data from ECR to be sent to Acquirer for further processing. UTF-8 encoded string.
     */
    public String getEcrToAcquirerData() {
        return ecrToAcquirerData;
    }

    /**
     * Tokenization runs the token generation flow during transactions.
     * Only valid for: Purchase, Refund
     */
    public List<TokenRequest> getTokenRequests() {
        // Read-only view over the list shared with the builder. Callers cannot add entries through
        // it, but addTokenRequest calls made on the same builder after build() show through it.
        return Collections.unmodifiableList(tokenRequests);
    }

    /**
     * Screen contents for customizing operations during transaction.
     *
     * @return Screen Contents
     */
    public List<ScreenAddition> getApprovalScreenAdditions() {
        // Same read-only view rule as getTokenRequests(), over the list shared with the builder.
        return Collections.unmodifiableList(approvalScreenAdditions);
    }

    @Override
    public String toString() {
        return "TransactionParameters{" +
                "transactionType=" + transactionType +
                ", ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", ecrTransactionId=" + ecrTransactionId +
                ", terminalTransactionId=" + terminalTransactionId +
                ", currency=" + currency +
                ", amount=" + amount +
                ", cashbackAmount=" + cashbackAmount +
                ", forceOffline=" + forceOffline +
                ", ecrToGatewayData='" + ecrToGatewayData + '\'' +
                ", ecrToAcquirerData='" + ecrToAcquirerData + '\'' +
                ", tokenRequests=" + tokenRequests +
                ", approvalScreenAdditions=" + approvalScreenAdditions +
                '}';
    }

    /**
     * Reached only from Builder.build() after validateParameters() has passed. Every field except
     * serviceId comes straight from the builder.
     */
    private TransactionParameters(Builder builder) {
        this.transactionType = builder.transactionType;
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        // A new value is drawn on each build() call, even when the same builder is built twice,
        // and none is drawn for input that fails validation.
        this.serviceId = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        this.ecrTransactionId = builder.ecrTransactionId;
        this.terminalTransactionId = builder.terminalTransactionId;
        this.currency = builder.currency;
        this.amount = builder.amount;
        this.cashbackAmount = builder.cashbackAmount;
        this.forceOffline = builder.forceOffline;
        this.ecrToGatewayData = builder.ecrToGatewayData;
        this.ecrToAcquirerData = builder.ecrToAcquirerData;
        // Both lists are taken by reference, not copied, so the instance and its builder hold the
        // same list objects.
        this.tokenRequests = builder.tokenRequests;
        this.approvalScreenAdditions = builder.approvalScreenAdditions;
    }

    /**
     * Holds the values for every transaction type. Its setters are protected and become public,
     * with a narrower return type, only in the subclass for each type that uses them.
     */
    private static class Builder {
        private final TransactionType transactionType;
        private String ecrId;
        private String terminalId;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        private BigDecimal amount;
        private BigDecimal cashbackAmount;
        /**
         * Evaluated when the builder is created. It takes the configured default currency if the
         * settings holder has an instance, and null otherwise, which validateCurrency() rejects
         * unless currency() is called. Builders without a currency setter, such as
         * ReversalBuilder, can pass that check only through this default.
         */
        private CurrencyType currency =
                SettingsHolder.getInstance() != null ?
                        SettingsHolder.getInstance().getConfig().getDefaultCurrency() : null;
        private boolean forceOffline;
        private String ecrToGatewayData;
        private String ecrToAcquirerData;
        private final List<TokenRequest> tokenRequests = new ArrayList<>();
        private final List<ScreenAddition> approvalScreenAdditions = new ArrayList<>();
        /**
         * Inclusive upper bound for amount: 99999999.999999 passes and 100000000 fails.
         */
        private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999999.999999");

        public Builder(TransactionType transactionType) {
            this.transactionType = transactionType;
        }

        protected Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        protected Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        protected Builder ecrTransactionId(TransactionId ecrTransactionId) {
            this.ecrTransactionId = ecrTransactionId;
            return this;
        }

        protected Builder terminalTransactionId(TransactionId terminalTransactionId) {
            this.terminalTransactionId = terminalTransactionId;
            return this;
        }

        protected Builder amount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        protected Builder cashbackAmount(BigDecimal cashbackAmount) {
            this.cashbackAmount = cashbackAmount;
            return this;
        }

        protected Builder currency(CurrencyType currency) {
            this.currency = currency;
            return this;
        }

        protected Builder forceOffline(boolean forceOffline) {
            this.forceOffline = forceOffline;
            return this;
        }

        protected Builder ecrToGatewayData(String ecrToGatewayData) {
            this.ecrToGatewayData = ecrToGatewayData;
            return this;
        }

        protected Builder ecrToAcquirerData(String ecrToAcquirerData) {
            this.ecrToAcquirerData = ecrToAcquirerData;
            return this;
        }

        /**
         * Ignores null and any request already present by equals(), so adding the same request
         * twice keeps one entry. Insertion order is otherwise kept.
         */
        protected Builder addTokenRequest(TokenRequest request) {
            if (request != null && !tokenRequests.contains(request)) {
                this.tokenRequests.add(request);
            }
            return this;
        }

        /**
         * Same rules as addTokenRequest: null and duplicates by equals() are dropped.
         */
        protected Builder addApprovalScreenAddition(ScreenAddition addition) {
            if (addition != null && !approvalScreenAdditions.contains(addition)) {
                this.approvalScreenAdditions.add(addition);
            }
            return this;
        }

        /**
         * Validation must finish before construction, so rejected input yields neither an instance
         * nor a service id.
         */
        public TransactionParameters build() {
            validateParameters();
            return new TransactionParameters(this);
        }

        /**
         * Throws at the first failing check, so only that message is reported. validateAmount()
         * must run before validateCashbackAmount(), which compares against amount; otherwise a
         * missing amount would end in a NullPointerException from compareTo instead of the "Amount
         * is required." message.
         */
        private void validateParameters() {
            validateTransactionType();
            validateEcrTransactionId();
            validateAmount();
            validateCashbackAmount();
            validateCurrency();
            validateEcrId();
            validateTerminalId();
            validateTerminalTransactionId();
            validateEcrToGatewayData();
            validateEcrToAcquirerData();
        }

        /**
         * The order of the checks decides the message: 100000000 hits the maximum check, and 0 or
         * 0.00 hits the zero check because compareTo ignores scale. A value of -5 passes the first
         * two checks and hits the negative check. Any positive value up to MAX_AMOUNT passes.
         */
        private void validateAmount() {
            if (amount == null) {
                throw new IllegalArgumentException("Amount is required.");
            }

            if (amount.compareTo(MAX_AMOUNT) > 0) {
                throw new IllegalArgumentException("Amount " + amount + " is greater than maximum allowed amount " + MAX_AMOUNT);
            }

            if (amount.compareTo(BigDecimal.ZERO) == 0) {
                throw new IllegalArgumentException("Amount may not be zero.");
            }

            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                throw new IllegalArgumentException("Amount cannot be less than zero.");
            }
        }

        /**
         * Optional: a null cashback skips every check. When it is set, the type must be Purchase
         * and the value must satisfy 0 <= cashback < amount. With amount 10.00, a cashback of 0 or
         * 9.99 passes and 10.00 fails.
         */
        private void validateCashbackAmount() {
            if (cashbackAmount != null) {
                if (transactionType != TransactionType.Purchase) {
                    throw new IllegalArgumentException("Cashback is only allowed for purchase transactions");
                }
                if (cashbackAmount.compareTo(BigDecimal.ZERO) < 0) {
                    throw new IllegalArgumentException("CashbackAmount cannot be less than zero");
                }

                // Equal counts as too large, so the cashback can never make up the whole amount.
                if (cashbackAmount.compareTo(amount) >= 0) {
                    throw new IllegalArgumentException("CashbackAmount " + cashbackAmount + " is greater than or equal to total amount " + amount);
                }
            }
        }

        /**
         * Applies to every transaction type, including those whose builder offers no currency
         * setter.
         */
        private void validateCurrency() {
            if (currency == null) {
                throw new IllegalArgumentException("Currency is required.");
            }
        }

        private void validateEcrTransactionId() {
            // Every type except Reversal needs a complete ecrTransactionId, as judged by
            // isTransactionIdInvalid().
            if (this.transactionType != TransactionType.Reversal && isTransactionIdInvalid(ecrTransactionId)) {
                throw new IllegalArgumentException("EcrTransactionId is required.");
            }
        }

        private void validateTransactionType() {
            if (transactionType == null) {
                throw new IllegalArgumentException("TransactionType is required.");
            }
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateTerminalId() {
            // Only Reversal requires terminalId; for other types any value, including null or
            // empty, is passed on unchecked.
            if (transactionType == TransactionType.Reversal && terminalIdIsInvalid()) {
                throw new IllegalArgumentException("TerminalId is required.");
            }
        }

        private void validateTerminalTransactionId() {
            // Reversal and ReservationCompletion both need the terminal's transaction id. Refund
            // can carry one but is not required to.
            if ((transactionType == TransactionType.Reversal || transactionType == TransactionType.ReservationCompletion) && isTransactionIdInvalid(terminalTransactionId)) {
                throw new IllegalArgumentException("TerminalTransactionId is required.");
            }
        }

        private void validateEcrToGatewayData() {
            // Null is allowed. A non-null string passes only if ByteUtils.canEncodeUtf8 accepts
            // it, and the error message quotes the whole string.
            if (ecrToGatewayData != null && !ByteUtils.canEncodeUtf8(ecrToGatewayData)) {
                throw new IllegalArgumentException("Invalid ecr-to-gateway data. Not possible to UTF-8 encode: " + ecrToGatewayData);
            }
        }

        private void validateEcrToAcquirerData() {
            // Same rule as for the gateway data: null is allowed, and other values must pass
            // ByteUtils.canEncodeUtf8.
            if (ecrToAcquirerData != null && !ByteUtils.canEncodeUtf8(ecrToAcquirerData)) {
                throw new IllegalArgumentException("Invalid ecr-to-acquirer data. Not possible to UTF-8 encode: " + ecrToAcquirerData);
            }
        }

        private boolean isTransactionIdInvalid(TransactionId transactionId) {
            // A transaction id counts as missing if it is null, has a null or empty id, has no
            // timestamp, or has a timestamp whose getTime() is zero.
            return transactionId == null ||
                    transactionId.getId() == null ||
                    transactionId.getId().isEmpty() ||
                    transactionId.getTimestamp() == null ||
                    transactionId.getTimestamp().getTime() == 0;
        }

        private boolean terminalIdIsInvalid() {
            // An empty string counts the same as null.
            return this.terminalId == null ||
                    this.terminalId.isEmpty();
        }
    }

    /**
     * TransactionParameters builder for Purchase transactions.
     * <p/>
     * Build the TransactionParameters using the builder with the following mandatory parameters:
     * - ecrId
     * - ecrTransactionId
     * - currency
     * - amount
     */
    public static class PurchaseBuilder extends Builder {
        /**
         * Fixes the type to Purchase. This is the only builder that exposes cashbackAmount and
         * forceOffline, so a cashback can only be set, and pass validation, here.
         */
        public PurchaseBuilder() {
            super(TransactionType.Purchase);
        }

        @Override
        public PurchaseBuilder ecrId(String ecrId) {
            super.ecrId(ecrId);
            return this;
        }

        @Override
        public PurchaseBuilder ecrTransactionId(TransactionId ecrTransactionId) {
            super.ecrTransactionId(ecrTransactionId);
            return this;
        }

        @Override
        public PurchaseBuilder currency(CurrencyType currency) {
            super.currency(currency);
            return this;
        }

        @Override
        public PurchaseBuilder amount(BigDecimal amount) {
            super.amount(amount);
            return this;
        }

        @Override
        public PurchaseBuilder cashbackAmount(BigDecimal cashbackAmount) {
            super.cashbackAmount(cashbackAmount);
            return this;
        }

        @Override
        public PurchaseBuilder forceOffline(boolean forceOffline) {
            super.forceOffline(forceOffline);
            return this;
        }

        @Override
        public PurchaseBuilder ecrToGatewayData(String ecrToGatewayData) {
            super.ecrToGatewayData(ecrToGatewayData);
            return this;
        }

        @Override
        public PurchaseBuilder ecrToAcquirerData(String ecrToAcquirerData) {
            super.ecrToAcquirerData(ecrToAcquirerData);
            return this;
        }

        @Override
        public PurchaseBuilder addTokenRequest(TokenRequest request) {
            super.addTokenRequest(request);
            return this;
        }

        @Override
        public PurchaseBuilder addApprovalScreenAddition(ScreenAddition addition) {
            super.addApprovalScreenAddition(addition);
            return this;
        }
    }

    /**
     * TransactionParameters builder for Reversal transactions.
     * <p/>
     * Build the TransactionParameters using the builder with the following mandatory parameters:
     * - ecrId
     * - terminalId
     * - terminalTransactionId
     * - amount
     */
    public static class ReversalBuilder extends Builder {
        /**
         * Fixes the type to Reversal, which needs terminalId and terminalTransactionId but not
         * ecrTransactionId. Its currency can come only from the configured default, because no
         * currency setter is exposed.
         */
        public ReversalBuilder() {
            super(TransactionType.Reversal);
        }

        @Override
        public ReversalBuilder ecrId(String ecrId) {
            super.ecrId(ecrId);
            return this;
        }

        @Override
        public ReversalBuilder ecrTransactionId(TransactionId ecrTransactionId) {
            super.ecrTransactionId(ecrTransactionId);
            return this;
        }

        @Override
        public ReversalBuilder terminalId(String terminalId) {
            super.terminalId(terminalId);
            return this;
        }

        @Override
        public ReversalBuilder terminalTransactionId(TransactionId terminalTransactionId) {
            super.terminalTransactionId(terminalTransactionId);
            return this;
        }

        @Override
        public ReversalBuilder amount(BigDecimal amount) {
            super.amount(amount);
            return this;
        }

    }

    /**
     * TransactionParameters builder for Refund transactions.
     * <p/>
     * Build the TransactionParameters using the builder with the following mandatory parameters:
     * - ecrId
     * - ecrTransactionId
     * - currency
     * - amount
     */
    public static class RefundBuilder extends Builder {
        /**
         * Fixes the type to Refund. Its rules match Purchase, except that no cashback or
         * forceOffline setter is exposed.
         */
        public RefundBuilder() {
            super(TransactionType.Refund);
        }

        @Override
        public RefundBuilder ecrId(String ecrId) {
            super.ecrId(ecrId);
            return this;
        }

        @Override
        public RefundBuilder ecrTransactionId(TransactionId ecrTransactionId) {
            super.ecrTransactionId(ecrTransactionId);
            return this;
        }

        @Override
        public RefundBuilder terminalTransactionId(TransactionId terminalTransactionId) {
            super.terminalTransactionId(terminalTransactionId);
            return this;
        }

        @Override
        public RefundBuilder amount(BigDecimal amount) {
            super.amount(amount);
            return this;
        }

        @Override
        public RefundBuilder currency(CurrencyType currency) {
            super.currency(currency);
            return this;
        }

        @Override
        public RefundBuilder ecrToGatewayData(String ecrToGatewayData) {
            super.ecrToGatewayData(ecrToGatewayData);
            return this;
        }

        @Override
        public RefundBuilder ecrToAcquirerData(String ecrToAcquirerData) {
            super.ecrToAcquirerData(ecrToAcquirerData);
            return this;
        }

        @Override
        public RefundBuilder addTokenRequest(TokenRequest request) {
            super.addTokenRequest(request);
            return this;
        }

        @Override
        public RefundBuilder addApprovalScreenAddition(ScreenAddition addition) {
            super.addApprovalScreenAddition(addition);
            return this;
        }

    }

    /**
     * TransactionParameters builder for OneTimeReservation transactions.
     * <p/>
     * Build the TransactionParameters using the builder with the following mandatory parameters:
     * - ecrId
     * - ecrTransactionId
     * - currency
     * - amount
     */
    public static class OneTimeReservationBuilder extends Builder {
        /**
         * Fixes the type to OneTimeReservation. Only the checks that apply to all non-Reversal
         * types are run, and no token requests or ECR data strings can be set through this
         * builder.
         */
        public OneTimeReservationBuilder() {
            super(TransactionType.OneTimeReservation);
        }

        @Override
        public OneTimeReservationBuilder ecrId(String ecrId) {
            super.ecrId(ecrId);
            return this;
        }

        @Override
        public OneTimeReservationBuilder ecrTransactionId(TransactionId ecrTransactionId) {
            super.ecrTransactionId(ecrTransactionId);
            return this;
        }

        @Override
        public OneTimeReservationBuilder currency(CurrencyType currency) {
            super.currency(currency);
            return this;
        }

        @Override
        public OneTimeReservationBuilder amount(BigDecimal amount) {
            super.amount(amount);
            return this;
        }

        @Override
        public OneTimeReservationBuilder addApprovalScreenAddition(ScreenAddition addition) {
            super.addApprovalScreenAddition(addition);
            return this;
        }
    }

    /**
     * TransactionParameters builder for ReservationCompletion transactions.
     * <p/>
     * Build the TransactionParameters using the builder with the following mandatory parameters:
     * - ecrId
     * - ecrTransactionId
     * - terminalTransactionId
     * - currency
     * - amount
     */
    public static class ReservationCompletionBuilder extends Builder {
        /**
         * Fixes the type to ReservationCompletion, which needs both ecrTransactionId and
         * terminalTransactionId besides the common fields.
         */
        public ReservationCompletionBuilder() {
            super(TransactionType.ReservationCompletion);
        }

        @Override
        public ReservationCompletionBuilder ecrId(String ecrId) {
            super.ecrId(ecrId);
            return this;
        }

        @Override
        public ReservationCompletionBuilder ecrTransactionId(TransactionId ecrTransactionId) {
            super.ecrTransactionId(ecrTransactionId);
            return this;
        }

        @Override
        public ReservationCompletionBuilder terminalId(String terminalId) {
            super.terminalId(terminalId);
            return this;
        }

        @Override
        public ReservationCompletionBuilder terminalTransactionId(TransactionId terminalTransactionId) {
            super.terminalTransactionId(terminalTransactionId);
            return this;
        }

        @Override
        public ReservationCompletionBuilder currency(CurrencyType currency) {
            super.currency(currency);
            return this;
        }

        @Override
        public ReservationCompletionBuilder amount(BigDecimal amount) {
            super.amount(amount);
            return this;
        }

        @Override
        public ReservationCompletionBuilder addApprovalScreenAddition(ScreenAddition addition) {
            super.addApprovalScreenAddition(addition);
            return this;
        }
    }
}
