package com.solralio.vim.api.device_requests.input;

import com.solralio.vim.api.common.signature_capture.Signature;

/**
 * Receiver interface used during input device requests.
 */
public interface InputReceiver {

    /**
     * Callback definition for successfully received confirmation input from the display message.
     *
     * @param confirmType returned value from display message.
     */
    void inputConfirmation(ConfirmType confirmType);

    /**
     * Callback definition for successfully received text input from the display message.
     *
     * @param data returned value from display message.
     */
    void inputText(String data);

    /**
     * Callback definition for successfully received signature input from the display message.
     *
     * @param signature returned value from display message.
     */
    void inputSignature(Signature signature);

    /**
     * Callback definition for cancel event of the display message.
     */
    void inputCancel();
}
