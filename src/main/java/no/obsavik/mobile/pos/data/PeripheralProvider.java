package no.obsavik.mobile.pos.data;

/**
 * Reordering constants changes ordinal(); renaming one changes name().
 */
public enum PeripheralProvider {
    NONE,
    NETS,
    SOLRALIO,
    SUMUP,
    VIM,
}
