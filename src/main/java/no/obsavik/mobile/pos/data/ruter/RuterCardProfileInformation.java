/*
 * Gson-mapped profile state: the current_profile string plus the list of available profiles.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RuterCardProfileInformation implements Serializable {

    @SerializedName("current_profile")
    private String currentProfile;

    /**
     * Each entry prints as its rel through RuterCardAvailableProfile.toString.
     */
    @SerializedName("available_profiles")
    private List<RuterCardAvailableProfile> availableProfiles;


}
