package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Dates printed on a product label in addition to the product's own data.
 */
@Data
public class LabelExtender implements Serializable {
    private Date packageDate;
    private Date expireDate;
}
