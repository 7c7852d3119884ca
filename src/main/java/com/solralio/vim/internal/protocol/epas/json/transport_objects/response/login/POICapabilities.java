/*
 * Capability names for a terminal; POITerminalData stores capabilities as a String array, so its
 * values are not limited to these constants.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

public enum POICapabilities {
    CashierDisplay,
    CashierError,
    CashierInput,
    CustomerDisplay,
    CustomerError,
    CustomerInput,
    PrinterReceipt,
    PrinterDocument,
    PrinterVoucher,
    MagStripe,
    ICC,
    EMVContactless,
    CashHandling,
    BarcodeScan,
    ForceOffline,
    ChipDecisionOverwrite
}
