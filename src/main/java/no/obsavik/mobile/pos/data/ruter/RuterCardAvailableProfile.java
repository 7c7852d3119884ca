/*
 * A selectable profile with a rel and a uri, mapped from JSON by Gson.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterCardAvailableProfile implements Serializable {

    @SerializedName("rel")
    private String rel;

    @SerializedName("uri")
    private String uri;

    @Override
    public String toString() {
        return rel;
    }
}
