/*
 * Holds an account identifier together with a timestamp. The constructor rejects a null or empty
 * id and a null timestamp with IllegalArgumentException, so every instance carries both.
 */
package com.solralio.vim.api.common.account;

import java.util.Date;

/**
 * Identifier of Account on POS payment application.
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public class AccountId {

    private final String id;
    private final Date timestamp;

    public AccountId(final String idValue, final Date timeStamp) {

        // An empty id is refused as well as null, whereas TransactionId refuses only null.
        if (idValue == null || idValue.isEmpty()) {
            throw new IllegalArgumentException("Account id is required.");
        }
        if (timeStamp == null) {
            throw new IllegalArgumentException("Timestamp is required.");
        }

        this.id = idValue;
        this.timestamp = timeStamp;
    }

    public String getId() {
        return id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "AccountId{"
                +
                "id=\'" + id + '\''
                +
                ", timestamp=" + timestamp
                +
                '}';
    }
}
