/*
 * Carries a QR code string with its start and end times, all parsed by Gson as plain strings.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class RuterQrCode {
    /**
     * The fields are public, so they can be read directly as well as through the Lombok getters.
     */
    @SerializedName("code")
    public String code;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
}
