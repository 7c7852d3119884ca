package se.galdavel.posapplib;

/**
 * How a card's data reached the terminal.
 */
public enum PosEntryModes {
    MAGSTRIPE, CHIP, CONTACTLESS, MANUAL
}
