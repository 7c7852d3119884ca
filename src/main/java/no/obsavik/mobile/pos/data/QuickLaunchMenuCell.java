package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * One button of a quick launch grid (QLM_CELL); a cell with a child grid opens that grid.
 */
@Data
public class QuickLaunchMenuCell implements Serializable {
    private long id;
    private long parentGridId;
    private int index;
    private String text;
    private String productId;
    private String barcode;
    private String image;
    private String backgroundColor;
    /**
     * Filled when the grid is read, from the grid whose PARENT_CELL_ID is this cell; it is not
     * stored with the cell.
     */
    private long childGridId;
    /**
     * The linked product's price, looked up when the grid is read; it is not stored with the cell.
     */
    private Decimal price;
    private Map<String, String> props;
}
