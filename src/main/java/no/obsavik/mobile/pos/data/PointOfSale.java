package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/**
 * AccountManager.getSavedPos fills all three fields from stored parameters.
 */
@Data
public class PointOfSale implements Serializable {
    private String id;
    private String name;
    private String shopId;
}
