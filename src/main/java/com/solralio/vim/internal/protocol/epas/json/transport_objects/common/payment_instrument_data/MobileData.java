/*
 * Mobile details: Geolocation, MaskedMSISDN, and country and network codes as strings. IMEI, IMSI
 * and MSISDN are kept apart in SensitiveMobileData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class MobileData implements Serializable {
    public Geolocation Geolocation;
    public String MaskedMSISDN;
    public String MobileCountryCode;
    public String MobileNetworkCode;
    public SensitiveMobileData SensitiveMobileData;
}
