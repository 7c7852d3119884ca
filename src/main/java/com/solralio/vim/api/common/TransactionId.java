package com.solralio.vim.api.common;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.ids.SequenceIdGenerator;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * holds transaction id which includes sequence number and issue date-time.
 */
public class TransactionId {
    private static final Logger logger = LoggerFactory.getLogger(TransactionId.class);
    private final String id;
    private final Date timestamp;

    /**
     * includes arguments for id and time stamp.
     * @param idValue sequential id for transaction
     * @param timeStamp transaction issue date-time
     */
    public TransactionId(final String idValue, final Date timeStamp) {

        // Only null is rejected; an empty id is accepted here, unlike AccountId.
        if (idValue == null) {
            throw new IllegalArgumentException("Id is required.");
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

    /**
     * increments last transactionID and creates a new one, or uses the configured default
     * when no last transactionID is given.
     *
     * @param lastTransactionId last transaction ID
     * @return transactionId
     */
    public static TransactionId createNext(final String lastTransactionId) {
        String newTransactionId;
        try {
            // A null or empty last id falls back to the configured default instead of parsing.
            newTransactionId = lastTransactionId != null && !lastTransactionId.isEmpty()
                    ? generateNextTransactionId(lastTransactionId) : getDefaultTransactionId();
        } catch (final NumberFormatException e) {
            // A last id that does not parse as an int, such as "abc" or a value above 2147483647,
            // restarts the sequence at "1" instead of failing.
            logger.error("Error parsing last TransactionId: ", e);
            newTransactionId = "1";
        }

        // The timestamp is the creation time of the new id, not the time of the last transaction.
        return new TransactionId(newTransactionId, new Date());
    }

    private static String generateNextTransactionId(final String lastTransactionId) throws NumberFormatException {
        // Parses the last id as an int and hands it to the sequence generator; for example "41"
        // goes in as 41.
        return String.valueOf(SequenceIdGenerator.incrementSequence(Integer.parseInt(lastTransactionId)));
    }

    private static String getDefaultTransactionId() {
        final VimConfig vimConfig = SettingsHolder.getInstance().getConfig();
        if (vimConfig != null) {
            return String.valueOf(vimConfig.getDefaultTransactionId());
        }

        // Without a loaded configuration the default is "1", the same value used after a parse
        // error.
        logger.warn("Default TransactionId not available.");
        return "1";
    }

    @Override
    public String toString() {
        return "TransactionId{"
                + "id='" + id + '\''
                + ", timestamp=" + timestamp
                + '}';
    }
}
