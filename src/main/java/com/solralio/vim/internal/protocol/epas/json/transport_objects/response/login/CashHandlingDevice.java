/*
 * One cash device's currency, OK flag and coin or bill counts; the flag is a primitive, so it
 * reads false when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class CashHandlingDevice
        implements Serializable {

    public String Currency;

    public boolean CashHandlingOKFlag;

    public CoinsOrBills[] CoinsOrBills;
}
