/*
 * Check details as strings (bank, account, check and card numbers, country), plus one TrackData
 * record and a Personal or Company TypeCode.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class CheckData implements Serializable {
    public String AccountNumber;
    public String BankID;
    public String CheckCardNumber;
    public String CheckNumber;
    public String Country;
    public TrackData TrackData;
    public TypeCode TypeCode;
}
