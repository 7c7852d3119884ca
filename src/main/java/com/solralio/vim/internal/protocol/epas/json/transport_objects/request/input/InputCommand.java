/*
 * Kinds of input an InputData can ask for, from a single key press to signature capture.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

public enum InputCommand {
    GetAnyKey,
    GetConfirmation,
    SiteManager,
    TextString,
    DigitString,
    DecimalString,
    GetFunctionKey,
    GetMenuEntry,
    Password,
    Email,
    Barcode,
    SignatureCapture
}
