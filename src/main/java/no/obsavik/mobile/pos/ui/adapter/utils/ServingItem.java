package no.obsavik.mobile.pos.ui.adapter.utils;

import lombok.Data;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Serving;

/**
 * A row of the servings list: a serving's header, or one order line under it (no serving for the
 * unassigned lines).
 */
@Data
public class ServingItem {
    /**
     * Null for the rows of the lines that belong to no serving.
     */
    private Serving serving;
    private OrderLine line;
    private boolean header;
}
