package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Shop implements Serializable {
    private String id;
    private String name;
    private String orgNo;
    private String phone;
    private String email;
    private String address;
    private String zip;
    private String city;

    /**
     * For callers that know only the id and name; every other field stays null.
     */
    public Shop(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
