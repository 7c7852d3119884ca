/*
 * Lists eleven entry modes, shared by the card, stored-value, loyalty and alternative payment
 * classes.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

public enum EntryMode {
    RFID,
    Keyed,
    Manual,
    File,
    Scanned,
    MagStripe,
    ICC,
    SynchronousICC,
    Tapped,
    Contactless,
    Mobile,
}
