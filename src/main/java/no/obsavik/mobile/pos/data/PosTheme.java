/*
 * Enumerates two theme constants, DEFAULT and GRANITE_GRAY, which carry no extra data.
 */
package no.obsavik.mobile.pos.data;

public enum PosTheme {
    DEFAULT, GRANITE_GRAY
}
