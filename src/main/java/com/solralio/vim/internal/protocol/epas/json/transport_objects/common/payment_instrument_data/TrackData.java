/*
 * One track record: its TrackFormat, an Integer TrackNumb and the TrackValue string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class TrackData implements Serializable {
    public TrackFormat TrackFormat;
    public Integer TrackNumb;
    public String TrackValue;
}
