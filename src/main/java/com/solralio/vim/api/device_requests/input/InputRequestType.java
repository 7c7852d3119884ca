package com.solralio.vim.api.device_requests.input;

/**
 * Defines possible input types with which user can respond to an {@link InputRequestData} display.
 */
public enum InputRequestType {
    /**
     * The type decides which InputReceiver callback returns the result, for example Confirmation
     * goes to inputConfirmation and SignatureCapture goes to inputSignature.
     */
    Text,
    Password,
    Email,
    SignatureCapture,
    Confirmation
}
