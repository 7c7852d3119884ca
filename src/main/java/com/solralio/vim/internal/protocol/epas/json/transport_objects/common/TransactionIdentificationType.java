package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Transaction unique identifier
 */
public class TransactionIdentificationType implements Serializable {

    /**
     * Unique identification of sale transaction unique sequence allocated for
     * the day
     */
    public String TransactionID;

    /**
     * Time for sale system
     */
    public Date TimeStamp;
}
