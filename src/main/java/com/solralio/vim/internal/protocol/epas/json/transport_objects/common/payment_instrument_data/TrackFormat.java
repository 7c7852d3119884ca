/*
 * Lists six track formats. Each @SerializedName gives Gson the text it reads and writes, so JIS_I
 * appears as "JIS-I".
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import com.google.gson.annotations.SerializedName;

public enum TrackFormat {
    @SerializedName("ISO")
    ISO,
    @SerializedName("JIS-I")
    JIS_I,
    @SerializedName("JIS-II")
    JIS_II,
    @SerializedName("AAMVA")
    AAMVA,
    @SerializedName("CMC-7")
    CMC_7,
    @SerializedName("E-13B")
    E_13B,

}
