package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

import java.io.Serializable;
import java.util.Date;

/**
 * Unique account identifier */
public class SaleAccountID implements Serializable {

    /** Unique account ID */
    public String AccountID;

    /** Timestamp of account creation */
    public Date TimeStamp;
}
