package com.solralio.vim.api.common;

/**
 * describes how a card was read or entered.
 *
 */
public enum EntryModeType {

    /**
     * Radio frequency identification.
     */
    RFID,

    /**
     * Full Key Entered.
     */
    Keyed,

    /**
     * Manually entered.
     */
    Manual,

    /**
     * Data sent as input file.
     */
    File,

    /**
     * Barcode scan.
     */
    Scanned,

    /**
     * Mag Stripe.
     */
    MagStripe,

    /**
     * Integrated Circuit Card (Chip).
     */
    ICC,

    /**
     * Synchronous Integrated Circuit Card (Chip).
     */
    SynchronousICC,

    /**
     * Mag stripe or chip read by contactless antenna.
     */
    Tapped,

    /**
     * Contactless.
     */
    Contactless,

    /**
     * Mobile device.
     */
    Mobile
}
