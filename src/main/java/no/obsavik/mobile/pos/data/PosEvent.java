package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/**
 * One row of the journal's EVENT table.
 */
@Data
public class PosEvent implements Serializable {
    private String id;
    private long datetime;
    private String shopId;
    private String posId;
    private String salespersonId;
    private String deviceId;
    private PosEventAction action;
    private String uuid;
}
