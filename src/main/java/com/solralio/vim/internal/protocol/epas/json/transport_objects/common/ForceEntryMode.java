package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Force entry mode.
 * <ul>
 * <li>RFID card reader force entry mode</li>
 * <li>Keyed PAN entry force entry mode</li>
 * <li>Manual PAN entry force entry mode</li>
 * <li>Whole card-file entry force entry mode</li>
 * <li>Scanned OCR text entry force entry mode</li>
 * <li>Magnetic stripe reader force entry mode</li>
 * <li>ICC reader force entry mode</li>
 * <li>Synchronous ICC reader force entry mode</li>
 * <li>Tapped RFID card reader force entry mode</li>
 * <li>Contactless card reader force entry mode</li>
 * <li>Check reader force entry mode</li>
 * </ul>
 */
public enum ForceEntryMode {
    /**
     * RFID card reader
     */
    RFID,
    /**
     * Keyed PAN entry
     */
    Keyed,
    /**
     * Manual PAN entry
     */
    Manual,
    /**
     * Whole card-file entry
     */
    File,
    /**
     * Scanned OCR text entry
     */
    Scanned,
    /**
     * Magnetic stripe reader
     */
    MagStripe,
    /**
     * ICC reader
     */
    ICC,
    /**
     * synchronous ICC reader
     */
    SynchronousICC,
    /**
     * Tapped RFID card reader
     */
    Tapped,
    /**
     * Contactless card reader
     */
    Contactless,
    /**
     * Check reader
     */
    CheckReader;
}
