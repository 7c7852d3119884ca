/*
 * Serializable Lombok data holder for a kitchen note with an id.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class KitchenMessageTemplate implements Serializable {
    private int id;
    /**
     * Starts empty rather than null.
     */
    private String note = "";

}
