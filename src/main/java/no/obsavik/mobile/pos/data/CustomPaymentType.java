/*
 * Serializable custom payment type whose accessors are generated by Lombok.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomPaymentType implements Serializable {
    private int id;
    private String name;
    /**
     * New instances start active until set otherwise.
     */
    private boolean active = true;
}
