package com.solralio.vim.api.device_requests.input;

/**
 * Answer given to a confirmation input request.
 */
public enum ConfirmType {
    /**
     * Only two answers exist; a cancel is reported through a separate callback, not as a value
     * here.
     */
    Yes,  // Confirm that you want to do the specified action.
    No // Deny that you want to do the specified action.
}
