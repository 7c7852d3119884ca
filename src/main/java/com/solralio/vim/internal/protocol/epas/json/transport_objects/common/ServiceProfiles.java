package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Defining services supported by particular POI terminal.
 * <ul>
 * <li>Request of a reconciliation message with POI Terminal.</li>
 * <li>One time reservation exists.</li>
 * <li>Service of a case, when transaction was interrupted
 * after reservation message and payment has not started.</li>
 * <li>Loyalty services</li>
 * <li>Manage stored value</li>
 * <li>Obtain PIN</li>
 * <li>Obtain data from magnetic stripe, manual entry, OCR or file.</li>
 * </ul>
 */
public enum ServiceProfiles {
    /**
     * Request of a reconciliation message with POI Terminal.
     */
    Synchro,
    /**
     * One time reservation exists.
     */
    OneTimeRes,
    /**
     * Service of a case, when transaction was interrupted after reservation
     * message and payment has not started.
     */
    Reservation,
    /**
     * Loyalty services
     */
    Loyalty,
    /**
     * Manage stored value
     */
    StoredValue,
    /**
     * Obtain PIN
     */
    PIN,
    /**
     * Obtain data from magnetic stripe, manual entry, OCR or file.
     */
    CardReader;
}
