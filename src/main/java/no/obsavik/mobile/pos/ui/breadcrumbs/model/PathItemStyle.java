package no.obsavik.mobile.pos.ui.breadcrumbs.model;

import lombok.Data;

/**
 * The colours of the breadcrumb steps; the active (last) step has its own.
 */
@Data
public class PathItemStyle {
    /**
     * Colour ints; any left unset stay 0, which is fully transparent.
     */
    private int pathItemBackgroundColor;
    private int activePathItemBackgroundColor;
    private int pathItemTextColor;
    private int activePathItemTextColor;
}
