/*
 * Gson-mapped checkout bean; @SerializedName binds snake_case JSON keys to its three fields.
 */
package no.obsavik.mobile.pos.data.ruter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RuterCheckout implements Serializable {

    @SerializedName("profile_selection")
    private RuterProfileSelection profileSelection;

    @SerializedName("price")
    private String price;

    @SerializedName("create_link")
    private String createLink;

    /**
     * Delegates to profileSelection, so it throws NullPointerException when that field is null.
     */
    public List<RuterDetail> getDetails() {
        return profileSelection.getDetails();
    }
}
