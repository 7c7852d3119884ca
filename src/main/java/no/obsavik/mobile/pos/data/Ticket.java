/*
 * Serializable Lombok @Data value describing a ticket's type, identifiers, use limits and validity
 * period.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class Ticket implements Serializable {

    private Long typeId;
    private String code;
    private String uuid;
    private String name;
    /**
     * The two flags and useLimit start as false and 0, and the remaining fields start null.
     */
    private Boolean isConsumable = false;
    private Integer useLimit = 0;
    private Boolean isTimeLimited = false;
    private String usedDatetime;
    private Integer periodUnit;
    private Integer periodAmount;
    private String startDatetime;
    private String endDatetime;

}
