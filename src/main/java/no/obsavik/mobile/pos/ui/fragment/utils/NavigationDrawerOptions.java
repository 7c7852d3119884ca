package no.obsavik.mobile.pos.ui.fragment.utils;

/**
 * The reports the drawer offers: X shows the turnover so far, Z counts the cash and ends the day.
 */
public enum NavigationDrawerOptions {
    /**
     * Reordering these constants changes their ordinal() and the order of values().
     */
    X_REPORT,
    Z_REPORT
}
