package no.obsavik.mobile.pos.ui.adapter.utils;

import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Serving;

/**
 * A serving and the order lines served with it.
 */
@Data
public class ServingPassObject {
    private Serving serving;
    /**
     * The order lines served with this serving.
     */
    private List<OrderLine> lines;
}
