/*
 * Gson maps the profile information held by RuterCardContent: the current profile name and a list
 * of available profiles.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class RuterCardProfileInformation {

    @SerializedName("current_profile")
    public String currentProfile;

    @SerializedName("available_profiles")
    public List<RuterCardAvailableProfile> availableProfiles;

}
