/*
 * Holds the outcome of a failed transaction status query as an immutable snapshot: callers fill a
 * Builder through chained setters, and build() copies its four fields into a new result whose
 * getters only read them back. No field is checked, so anything left unset on the Builder reads as
 * null and prints as null in toString.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

public class TransactionStatusFailureResult {
    private final String ecrId;
    private final FailureErrorType error;
    private final String additionalReason;
    private final String terminalId;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {return terminalId;}

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    @Override
    public String toString() {
        return "TransactionStatusFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                '}';
    }

    /**
     * Copies the builder's values as they are at build time, so later setter calls on the same
     * Builder do not change results already built.
     */
    private TransactionStatusFailureResult(Builder builder){
        this.ecrId = builder.ecrId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
        this.terminalId = builder.terminalId;
    }



    public static final class Builder{
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        public Builder(){}

        public final Builder ecrId(String val){
            ecrId=val;
            return this;
        }

        public final Builder terminalId(String val){
            terminalId=val;
            return this;
        }

        public final Builder error(FailureErrorType val){
            error=val;
            return this;
        }

        public final Builder additionalReason(String val){
            additionalReason=val;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a separate result from the Builder's current
         * values, so one Builder can produce several results.
         */
        public final TransactionStatusFailureResult build(){
            return new TransactionStatusFailureResult(this);
        }
    }

}
