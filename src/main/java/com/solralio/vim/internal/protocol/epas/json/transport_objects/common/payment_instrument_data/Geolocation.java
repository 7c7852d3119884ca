/*
 * Holds a location as GeographicCoordinates, UTMCoordinates or both; a form left unset stays null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class Geolocation implements Serializable {
    public GeographicCoordinates GeographicCoordinates;
    public UTMCoordinates UTMCoordinates;
}
