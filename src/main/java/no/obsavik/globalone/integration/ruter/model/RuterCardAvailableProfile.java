/*
 * Gson maps one entry of the available profiles list as rel and uri strings.
 */
package no.obsavik.globalone.integration.ruter.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RuterCardAvailableProfile {

    @SerializedName("rel")
    public String rel;

    @SerializedName("uri")
    public String uri;

}
