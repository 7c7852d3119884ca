/*
 * Carries the answer to a transaction status query: the ecrId, terminal and service identifiers, a
 * status type, and a success result and a failure result, each of which may be null. Values are
 * collected in the nested Builder by chained setters and copied once into final fields by the
 * private constructor, after which the object only exposes them through getters. Success is not
 * stored separately but is derived from which result is present.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.TransactionStatusType;

/**
 *An object for storing Transaction status information
 */
public class TransactionStatusResult {
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final TransactionStatusType transactionStatusType;
    private final TransactionResult transactionResult;
    private final TransactionFailureResult transactionFailureResult;

    public String getEcrId() {
        return ecrId;
    }
    public String getTerminalId() {
        return terminalId;
    }
    public String getServiceId() {return serviceId;}
    public TransactionStatusType getTransactionStatusType() {
        return transactionStatusType;
    }
    /**
     * Derived only from transactionResult: it returns true whenever a success result was set, even
     * if a failure result or a status type is also present, and false when it is null.
     */
    public boolean isTransactionSuccess() {
        return transactionResult != null;
    }
    public TransactionResult getTransactionResult() {
        return transactionResult;
    }
    public TransactionFailureResult getTransactionFailureResult() {
        return transactionFailureResult;
    }

    @Override
    public String toString() {
        return "TransactionStatusResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", transactionStatusType=" + transactionStatusType +
                ", transactionResult=" + transactionResult +
                ", transactionFailureResult=" + transactionFailureResult +
                '}';
    }

    /**
     * Copies the builder fields as they are at build time; unset ones stay null, and later changes
     * to the Builder do not reach this object.
     */
    private TransactionStatusResult(Builder builder){
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.serviceId = builder.serviceId;
        this.transactionStatusType = builder.transactionStatusType;
        this.transactionResult =  builder.transactionResult;
        this.transactionFailureResult =  builder.transactionFailureResult;
    }
    public static class Builder{
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private TransactionStatusType transactionStatusType;
        private TransactionResult transactionResult;
        private TransactionFailureResult transactionFailureResult;
        public Builder(){}

        public Builder ecrId(String val){
            ecrId=val;
            return this;
        }
        public Builder terminalId(String val){
            terminalId=val;
            return this;
        }
        public Builder serviceId(String val){
            serviceId=val;
            return this;
        }
        public Builder transactionStatusType(TransactionStatusType val){
            transactionStatusType=val;
            return this;
        }
        public Builder transactionResult(TransactionResult val){
            transactionResult=val;
            return this;
        }
        /**
         * The setter name differs from the field it fills, transactionFailureResult, which is the
         * value getTransactionFailureResult returns.
         */
        public Builder transactionFailure(TransactionFailureResult val){
            transactionFailureResult=val;
            return this;
        }
        public TransactionStatusResult build(){
            return new TransactionStatusResult(this);
        }
    }
}
