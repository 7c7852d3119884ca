package com.solralio.vim.api.events;

import com.solralio.vim.api.common.account.AccountSearchCriteria;

import java.util.Date;

/**
 * Account search event reported by a payment terminal, carrying the account search criteria.
 * If no timestamp is set on the builder, the time of building is used.
 */
public class AccountSearchEvent {
    
    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    /**
     * May be null if the Builder was never given criteria; build() checks only the timestamp.
     */
    private final AccountSearchCriteria accountSearchCriteria;
    
    /**
     * Returns the ecrId of the account search request ECR
     * 
     * @return - The ecrId
     */
    public String getEcrId() {
        return ecrId;
    }
    
    /**
     * Returns the account search request terminalId
     * @return - the terminalId
     */
    public String getTerminalId() {
        return terminalId;
    }
    
    /**
     * Returns the timestamp of the account search request
     * 
     * @return - the timestamp {@link Date}
     */
    public Date getTimestamp() {
        return timestamp;
    }
    
    /**
     * Returns the account search criteria {@link AccountSearchCriteria}
     * @return - the account search criteria
     */
    public AccountSearchCriteria getAccountSearchCriteria() {
        return accountSearchCriteria;
    }
    
    @Override
    public String toString() {
        return "AccountSearchEvent{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", timestamp=" + timestamp +
                ", accountSearchCriteria=" + accountSearchCriteria +
                '}';
    }
    
    /**
     * Copies the Builder's fields; the event has no setters, so these values are fixed once built.
     */
    private AccountSearchEvent(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.timestamp = builder.timestamp;
        this.accountSearchCriteria = builder.accountSearchCriteria;
    }
    
    /**
     * Implement the Builder pattern.
     */
    public static final class Builder {
        
        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private AccountSearchCriteria accountSearchCriteria;
        
        /**
         * Set the ecrId
         * @param ecrId - The ecrId to set
         *
         * @return a {@link Builder}
         */
        public final Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }
        
        /**
         * Set the terminal Id
         *
         * @param terminalId - The terminalId to set
         * @return a {@link Builder}
         */
        public final Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }
        
        /**
         * Set the event timestamp
         *
         * @param timestamp - The timestamp to set
         * @return a {@link Builder}
         */
        public final Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }
        
        public final Builder accountSearchCriteria(AccountSearchCriteria accountSearchCriteria) {
            this.accountSearchCriteria = accountSearchCriteria;
            return this;
        }
        
        /**
         * Fills in the current time only when no timestamp was set, so a built event never has a
         * null timestamp. The Builder itself keeps that default, so building twice from the same
         * Builder reuses the first build's time.
         */
        public final AccountSearchEvent build() {
            if (timestamp == null) {
                timestamp = new Date();
            }
            return new AccountSearchEvent(this);
        }
    }
}
