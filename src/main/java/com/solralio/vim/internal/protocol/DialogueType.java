package com.solralio.vim.internal.protocol;

/**
 * Kind of dialogue in progress.
 */
public enum DialogueType {
    /**
     * DEVICE is set by InputReceiverHandler before each reply to a device input request.
     */
    DEVICE, SERVICE
}
