package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Qualification of generated notification.
 * <ul>
 * <li>Status display format text</li>
 * <li>Error text</li>
 * <li>Other display format text</li>
 * <li>Data enter button</li>
 * <li>Send POI Component state information message</li>
 * <li>Customer assistance needed</li>
 * <li>Cashier POI text or logo receipt request</li>
 * <li>Other POI text or logo document request</li>
 * <li>Voucher</li>
 * </ul>
 */
public enum InfoQualify {
    /**
     * Status display format text
     */
    Status,
    /**
     * Error text
     */
    Error,
    /**
     * Other display format text
     */
    Display,
    /**
     * Data enter button
     */
    Input,
    /**
     * POI Component state information message
     */
    POIReplication,
    /**
     * Customer assistance needed
     */
    CustomerAssistance,
    /**
     * Cashier POI text or logo receipt request
     */
    Receipt,
    /**
     * Other POI text or logo document request
     */
    Document,
    /**
     * Voucher
     */
    Voucher;
}
