package no.obsavik.mobile.pos.hardware.terminal;

/**
 * The card that a deposit is made to, as the terminal reads it.
 */
public class CardData {
}
