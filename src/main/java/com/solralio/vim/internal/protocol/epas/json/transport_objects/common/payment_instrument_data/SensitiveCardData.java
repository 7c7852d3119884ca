/*
 * Card values kept apart from CardData: sequence number, expiry, PAN and an array of TrackData
 * records.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class SensitiveCardData implements Serializable {
    public String CardSeqNumb;
    public String ExpiryDate;
    public String PAN;
    public TrackData[] TrackData;
}
