/*
 * Serializable Lombok @Data value for one cash line, with every field null until set.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TurnoverCash implements Serializable {

    private String name;
    private String currency;
    private Integer qty;
    private Double calculated;
    private Double counted;
    private Double diff;

}
