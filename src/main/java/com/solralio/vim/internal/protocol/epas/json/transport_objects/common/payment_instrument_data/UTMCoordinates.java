/*
 * Holds a UTM position as eastward, northward and zone strings, which are not parsed here.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class UTMCoordinates implements Serializable {
    public String UTMEastward;
    public String UTMNorthward;
    public String UTMZone;
}
