package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A grid of quick launch cells (QLM_MENU_GRID), sizeX by sizeY.
 */
@Data
public class QuickLaunchMenuGrid implements Serializable {
    private long id;
    private int sizeX;
    private int sizeY;
    /**
     * The cell that opens this grid; a cell finds its child grid through this back link.
     */
    private long parentCellId;
    private List<QuickLaunchMenuCell> cells = new ArrayList<>();
}
