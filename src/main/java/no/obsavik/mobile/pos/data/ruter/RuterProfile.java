/*
 * Gson-mapped ticket profile with id, name, description and price; price arrives as a string, not
 * a number.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterProfile implements Serializable {

    @SerializedName("profile_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private String price;

    @SerializedName("description")
    private String description;

    /**
     * Returns just the name, replacing Lombok's generated toString.
     */
    public String toString() {
        return this.name;
    }
}
