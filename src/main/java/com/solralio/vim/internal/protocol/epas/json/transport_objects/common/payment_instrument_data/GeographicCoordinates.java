/*
 * Holds latitude and longitude as strings, so no numeric parsing happens here.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class GeographicCoordinates implements Serializable {
    public String Latitude;
    public String Longitude;
}
