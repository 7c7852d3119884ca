/*
 * Gson-mapped product bean with an id and a name.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterProduct implements Serializable {

    @SerializedName("product_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Overrides Lombok's generated toString so the product renders as its name alone.
     */
    public String toString() {
        return this.name;
    }
}
