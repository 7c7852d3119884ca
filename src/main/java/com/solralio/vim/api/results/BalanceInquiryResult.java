/*
 * Carries the answer to a balance inquiry: the ECR and terminal ids and the payment account
 * status. The Builder gathers them and build copies them once through the private constructor into
 * final fields. None is checked, so the status may be null if it was never set.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.balance_inquiry.PaymentAccountStatus;

/**
 * This object contains result of a balance inquiry request
 */
public class BalanceInquiryResult {

    private final String ecrId;
    private final String terminalId;
    private final PaymentAccountStatus paymentAccountStatus;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public PaymentAccountStatus getPaymentAccountStatus() {
        return paymentAccountStatus;
    }

    @Override
    public String toString() {
        // The ids print in quotes and the status through its own toString, or as null when unset.
        return "BalanceInquiryResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", paymentAccountStatus=" + paymentAccountStatus + '}';
    }

    private BalanceInquiryResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        paymentAccountStatus = builder.paymentAccountStatus;
    }

    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private PaymentAccountStatus paymentAccountStatus;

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

        public Builder paymentAccountStatus(PaymentAccountStatus val) {
            paymentAccountStatus = val;
            return this;
        }

        /**
         * Setter calls made after this one only affect results built later.
         */
        public BalanceInquiryResult build() {
            return new BalanceInquiryResult(this);
        }
    }
}
