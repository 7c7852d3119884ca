/*
 * Serializable turnover figures for one category; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class TurnoverCategory implements Serializable {
    private String id;
    private String name;
    private int number;
    private double qty;
    private double amount;
}
