/*
 * Serializable offline-period record holding start and end as plain strings.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosEventOffline implements Serializable {
    private String eventId;
    private String start;
    private String end;
}
