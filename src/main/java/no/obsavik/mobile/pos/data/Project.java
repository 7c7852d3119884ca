/*
 * Serializable Lombok project record whose string fields start non-null, so their getters return
 * empty strings until set.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class Project implements Serializable {

    private int id;
    private String name = "";
    private String shopId = "";
    private String customerId = "";
    private int directoryId;
    /**
     * Boxed Integers, so both dates stay null when unset, unlike the int fields, which default to
     * 0.
     */
    private Integer fromDate;
    private Integer toDate;
    private String status = "0";

}
