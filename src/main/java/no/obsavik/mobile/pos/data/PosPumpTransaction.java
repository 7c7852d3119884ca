/*
 * Serializable record of one fill on a pump, with volume, amount and price held as BigDecimal,
 * plus a locked flag and a lockedBy string.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class PosPumpTransaction implements Serializable {
    private Date date;
    private Integer fillSeq;
    private Integer pumpId;
    private BigDecimal volume;
    private BigDecimal amount;
    private Integer productId;
    private BigDecimal price;
    private Boolean locked;
    private String lockedBy;
    private String ctrlNumber;
}
