/*
 * Carries the data read from a card: the ECR, terminal and service ids, two transaction ids, the
 * payment instrument data, and lists of loyalty accounts, tokens and token responses. The Builder
 * gathers the values, and build passes it to the private constructor, which copies them into final
 * fields. Single-value fields stay null when unset. Each list, however, is replaced by an empty
 * list when the builder holds null, so the three list getters never return null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyAccount;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenResponse;

import java.util.Collections;
import java.util.List;

/**
 * This object contains result of card info read request.
 */
public class CardInfoResult {

    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final TransactionId ecrTransactionId;
    private final TransactionId terminalTransactionId;
    private final PaymentInstrumentData paymentInstrumentData;
    /**
     * Each list field holds the same list object that was given to the builder, not a copy, and
     * its getter returns that object.
     */
    private final List<LoyaltyAccount> loyaltyAccounts;
    private final List<Token> tokens;
    private final List<TokenResponse> tokenResponses;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public TransactionId getEcrTransactionId() {
        return ecrTransactionId;
    }

    public TransactionId getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public PaymentInstrumentData getPaymentInstrumentData() {
        return paymentInstrumentData;
    }

    public List<LoyaltyAccount> getLoyaltyAccounts() {
        return loyaltyAccounts;
    }

    public List<Token> getTokens() {
        return tokens;
    }

    public List<TokenResponse> getTokenResponses() {
        return tokenResponses;
    }

    @Override
    public String toString() {
        // Strings are quoted and the rest use their own toString; a list that was never set prints
        // as [], for example tokens=[], because the constructor substitutes an empty list.
        return "CardInfoResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", serviceId='" + serviceId + '\'' +
            ", ecrTransactionId=" + ecrTransactionId + ", terminalTransactionId=" + terminalTransactionId +
            ", paymentInstrumentData=" + paymentInstrumentData +
            ", loyaltyAccounts=" + loyaltyAccounts + ", tokens=" + tokens +
            ", tokenResponses=" + tokenResponses + '}';
    }

    private CardInfoResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        ecrTransactionId = builder.ecrTransactionId;
        terminalTransactionId = builder.terminalTransactionId;
        paymentInstrumentData = builder.paymentInstrumentData;
        // A null list from the builder becomes Collections.emptyList(), which throws
        // UnsupportedOperationException on add, so code that adds to a returned list fails in that
        // case. For example, with tokens never set, getTokens().size() returns 0 instead of
        // throwing NullPointerException.
        loyaltyAccounts = builder.loyaltyAccounts != null ? builder.loyaltyAccounts : Collections.emptyList();
        tokens = builder.tokens != null ? builder.tokens : Collections.emptyList();
        tokenResponses = builder.tokenResponses != null ? builder.tokenResponses : Collections.emptyList();
    }

    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private String serviceId;
        private TransactionId ecrTransactionId;
        private TransactionId terminalTransactionId;
        private PaymentInstrumentData paymentInstrumentData;
        private List<LoyaltyAccount> loyaltyAccounts;
        private List<Token> tokens;
        private List<TokenResponse> tokenResponses;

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

        public Builder serviceId(String val) {
            serviceId = val;
            return this;
        }

        public Builder ecrTransactionId(TransactionId val) {
            ecrTransactionId = val;
            return this;
        }

        public Builder terminalTransactionId(TransactionId val) {
            terminalTransactionId = val;
            return this;
        }

        public Builder paymentInstrumentData(PaymentInstrumentData val) {
            paymentInstrumentData = val;
            return this;
        }

        /**
         * Passing null here is allowed and yields an empty list after build; a non-null list, even
         * an empty one, is kept as given.
         */
        public Builder loyaltyAccounts(List<LoyaltyAccount> val) {
            loyaltyAccounts = val;
            return this;
        }

        public Builder tokens(List<Token> val) {
            tokens = val;
            return this;
        }

        public Builder tokenResponses(List<TokenResponse> val) {
            tokenResponses = val;
            return this;
        }

        /**
         * No checks are made, so an empty builder yields null ids and instrument data together
         * with three empty lists.
         */
        public CardInfoResult build() {
            return new CardInfoResult(this);
        }

    }
}
