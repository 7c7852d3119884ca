/*
 * Holds the IMEI, IMSI and MSISDN strings that MobileData refers to.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class SensitiveMobileData implements Serializable {
    public String IMEI;
    public String IMSI;
    public String MSISDN;
}
