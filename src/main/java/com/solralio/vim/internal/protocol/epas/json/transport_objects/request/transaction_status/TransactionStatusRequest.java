/*
 * Transaction status query naming its target through MessageReference; the boxed reprint flag lets
 * null mean unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status;

import java.io.Serializable;

public class TransactionStatusRequest implements Serializable {
    public MessageReference MessageReference;
    public Boolean ReceiptReprintFlag;
}
