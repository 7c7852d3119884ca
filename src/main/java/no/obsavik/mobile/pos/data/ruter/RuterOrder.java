/*
 * Serializable Lombok bean of six string fields, with start and end times kept as plain strings.
 */
package no.obsavik.mobile.pos.data.ruter;

import java.io.Serializable;

import lombok.Data;

@Data
public class RuterOrder implements Serializable {

    private String id;
    private String code;
    private String startTime;
    private String endTime;
    private String orderId;
    private String nodOrderGroupId;
}
